/*
 * Drives the partition page (OWL.0114) and the retention page (OWL.0130) through MockMvc, then
 * runs the retention purge as a java task. setUp creates a table partitioned by range on DATA_DATE
 * and three keep tables. Their rows are dated relative to today, so each rule's outcome does not
 * depend on the day the test runs. call posts name/value pairs and returns the response body, and
 * page reads the model's "content" attribute. The retention tests register rules through the page,
 * call purge, and then read the surviving IDs with ids.
 */
package jes.quality;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.List;

import jes.AbstractOwlTest;
import jes.sys.commons.imp.owl.JavaTask;
import jes.sys.entity.owl.OwlRuntimeJob;
import jes.sys.entity.owl.OwlTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * Partition settings synchronised from the database, retention rules and the purge a java task runs.
 */
public class PartitionRetentionTest extends AbstractOwlTest {

	@Before
	public void setUp() {
		// Clearing first means tables left by an aborted run cannot make the create statements
		// below fail.
		tearDown();
		// Two range-columns partitions on DATA_DATE; the synchronised list is expected to report
		// this type and field.
		jdbcTemplate.execute("create table w5_part_t (ID int, DATA_DATE varchar(10)) partition by range columns(DATA_DATE)"
				+ " (partition p1 values less than ('2026-01-01'), partition p2 values less than (MAXVALUE))");
		for (String t : new String[] { "w5_keep_a", "w5_keep_b", "w5_keep_c" }) {
			jdbcTemplate.execute("create table " + t + " (ID int, DATA_DATE varchar(10), BRANCH varchar(5))");
			// Each keep table gets ID 1 dated 400 days back, IDs 2 and 3 40 days back and ID 4 one
			// day back, with branches X, Y, null and X.
			jdbcTemplate.update("insert into " + t + " values (1,?,'X'),(2,?,'Y'),(3,?,null),(4,?,'X')", day(400), day(40), day(40), day(1));
		}
	}

	@After
	public void tearDown() {
		// w5_keep_bak is made by the purge's backup or by failedBackupDeletesNothing, so it is
		// dropped with the rest.
		jdbcTemplate.execute("drop table if exists w5_part_t, w5_keep_a, w5_keep_b, w5_keep_c, w5_keep_bak");
		jdbcTemplate.update("delete from owl_partition_data where TABLE_ID='w5_part_t'");
		jdbcTemplate.update("delete from owl_maintenance_data where TABLE_ID like 'w5_keep_%'");
	}

	/**
	 * ISO form yyyy-MM-dd, the fieldType the rules declare; for example day(1) is yesterday's
	 * date.
	 */
	private static String day(int back) {
		return LocalDate.now().minusDays(back).toString();
	}

	/**
	 * The arguments alternate name and value; an odd count throws ArrayIndexOutOfBoundsException
	 * on the last name.
	 */
	private String call(String f, String url, String... params) throws Exception {
		MockHttpServletRequestBuilder b = post("/" + url).param("f", f);
		for (int i = 0; i < params.length; i += 2) {
			b.param(params[i], params[i + 1]);
		}
		return mvc.perform(b).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
	}

	private String page(String f, String url) throws Exception {
		return (String) mvc.perform(post("/" + url).param("f", f)).andReturn().getModelAndView().getModel().get("content");
	}

	@Test
	public void partitionsSynchronisedAndEdited() throws Exception {
		// The partition page must link to the synchronise action that the next call runs.
		assertTrue(page("OWL.0114", "owlTablePartition.do").contains("synchro.ajax"));
		assertTrue(call("OWL.0114", "synchro.ajax").contains("\"success\":true"));
		// Filters the list by exact table id, so total 1 means the synchronised table appears
		// once.
		String list = call("OWL.0114", "getTablePartitionList.ajax", "start", "0", "limit", "10", "f.TABLE_ID:eq", "w5_part_t");
		assertTrue(list, list.contains("\"total\":1") && list.contains("\"partitionType\":\"RANGE COLUMNS\"") && list.contains("\"partitionField\":\"DATA_DATE\""));
		// The rule is saved switched off (workFlag N) with keepKinds M.
		assertTrue(call("OWL.0114", "updatePartition.ajax", "tableId", "w5_part_t", "partitionType", "RANGE COLUMNS", "partitionField", "DATA_DATE",
				"fieldType", "yyyy-MM-dd", "keepKinds", "M", "workFlag", "N", "namingRules", "p${date}").contains("\"success\":true"));
		assertEquals("1", call("OWL.0114", "changWorkFlag.ajax", "tableId", "w5_part_t", "workFlag", "Y"));
		// Concatenating the three columns checks in one read that the update (yyyy-MM-dd, M) and
		// the flag change (Y) both persisted.
		assertEquals("yyyy-MM-ddMY", jdbcTemplate.queryForObject("select concat(FIELD_TYPE,KEEP_KINDS,WORK_FLAG) from owl_partition_data where TABLE_ID='w5_part_t'", String.class));
		assertTrue(call("OWL.0114", "searchTables.ajax", "query", "w5_part").contains("w5_part_t"));
		assertTrue(call("OWL.0114", "searchColumns.ajax", "tableName", "w5_part_t").contains("DATA_DATE"));
	}

	/**
	 * Every rule shares the data-date field DATA_DATE, the date format and the backup table
	 * w5_keep_bak; a null block argument is sent as a null blockField value.
	 */
	private String rule(String url, String table, String type, String freq, String kinds, String block, String flag) throws Exception {
		return call("OWL.0130", url, "tableId", table, "tableName", table, "datadateField", "DATA_DATE", "fieldType", "yyyy-MM-dd",
				"maintenanceType", type, "keepFrequency", freq, "keepKinds", kinds, "transientTable", "w5_keep_bak", "blockField", block, "workFlag", flag);
	}

	@Test
	public void retentionRulesAndPurgeFromJavaTask() throws Throwable {
		assertTrue(page("OWL.0130", "owlDataMaintenance.do").contains("addMaintenanceData.ajax"));
		// a block field left empty on the page is no block field
		assertTrue(rule("addMaintenanceData.ajax", "w5_keep_a", "B", "30", "D", "", "Y").contains("\"success\":true"));
		// A second add for w5_keep_a, this time with a null block field, is expected to be
		// refused.
		assertTrue(rule("addMaintenanceData.ajax", "w5_keep_a", "B", "30", "D", null, "Y").contains("\"success\":false"));
		// w5_keep_b keeps one year (keepKinds Y) and is split by BRANCH.
		rule("addMaintenanceData.ajax", "w5_keep_b", "N", "1", "Y", "BRANCH", "Y");
		rule("addMaintenanceData.ajax", "w5_keep_c", "N", "1", "D", null, "Y");
		// A rule on a table that does not exist, switched off, added only so that it can be
		// deleted next.
		rule("addMaintenanceData.ajax", "w5_keep_x", "N", "1", "D", null, "N");
		assertEquals("true", call("OWL.0130", "deleteMaintenanceData.ajax", "tableId", "w5_keep_x"));
		// w5_keep_c becomes two months with no block field, then is switched off so the purge
		// leaves it alone.
		assertTrue(rule("updateMaintenance.ajax", "w5_keep_c", "N", "2", "M", "", "Y").contains("\"success\":true"));
		assertEquals("1", call("OWL.0130", "changWorkFlag.ajax", "tableId", "w5_keep_c", "workFlag", "N"));
		// The like filter matches the rules of a, b and c, so total 3 confirms that w5_keep_x is
		// gone.
		String list = call("OWL.0130", "getDataMaintenanceList.ajax", "start", "0", "limit", "10", "f.TABLE_ID:like", "w5_keep_");
		assertTrue(list, list.contains("\"total\":3") && list.contains("\"keepKinds\":\"M\""));
		assertTrue(call("OWL.0130", "searchTables.ajax", "query", "w5_keep").contains("w5_keep_b"));
		assertTrue(call("OWL.0130", "searchColumns.ajax", "tableName", "w5_keep_b").contains("BRANCH"));

		// Adds a second 400-day-old row to w5_keep_b, this one with a null branch.
		jdbcTemplate.update("insert into w5_keep_b values (5,?,null)", day(400));
		purge();

		// 30 days kept, the older rows saved first
		assertEquals("[4]", ids("w5_keep_a").toString());
		// The three rows older than 30 days in w5_keep_a are copied to the backup before they are
		// deleted.
		assertEquals("[1, 2, 3]", ids("w5_keep_bak").toString());
		// one year kept, per branch: a null branch too
		assertEquals("[2, 3, 4]", ids("w5_keep_b").toString());
		// rule switched off
		assertEquals("[1, 2, 3, 4]", ids("w5_keep_c").toString());
		// Rules a and c were saved with an empty block field and are expected to store it as null;
		// the backslashes make the underscores literal in the like pattern.
		assertEquals(2, (int) jdbcTemplate.queryForObject("select count(*) from owl_maintenance_data where TABLE_ID like 'w5\\_keep\\_%' and BLOCK_FIELD is null", Integer.class));
		// After the run, w5_keep_a's rule is WAITTING and its DATADATE_LAST equals the date 30
		// days before today.
		assertEquals("WAITTING" + day(30), jdbcTemplate.queryForObject("select concat(RUN_FLAG,DATADATE_LAST) from owl_maintenance_data where TABLE_ID='w5_keep_a'", String.class));
	}

	@Test
	public void failedBackupDeletesNothing() throws Throwable {
		// a backup table of other columns: the backup fails, so nothing is deleted
		jdbcTemplate.execute("create table w5_keep_bak (ID int)");
		rule("addMaintenanceData.ajax", "w5_keep_a", "B", "30", "D", "", "Y");
		// Rules with and without a block field both have to stop when the backup fails.
		rule("addMaintenanceData.ajax", "w5_keep_b", "B", "30", "D", "BRANCH", "Y");
		purge();
		assertEquals("[1, 2, 3, 4]", ids("w5_keep_a").toString());
		assertEquals("[1, 2, 3, 4]", ids("w5_keep_b").toString());
	}

	/**
	 * Runs handleAllMaintenanceDatas under a job W5_NO_JOB with yesterday as the data date,
	 * covering every rule whose work flag is on.
	 */
	private void purge() throws Throwable {
		OwlTask task = new OwlTask();
		task.setTaskId("W5_PURGE");
		task.setConfigInfo("getServiceBean(\"jes.ioc.s.owl.DataMaintenanceService\").handleAllMaintenanceDatas()");
		OwlRuntimeJob job = new OwlRuntimeJob();
		job.setOwlJobId("W5_NO_JOB");
		job.setDataDate(day(1));
		new JavaTask().runCore(job, task);
	}

	/**
	 * Ordered by ID, so a list's toString such as "[2, 3, 4]" can be compared directly.
	 */
	private List<Integer> ids(String table) {
		return jdbcTemplate.queryForList("select ID from " + table + " order by ID", Integer.class);
	}
}
