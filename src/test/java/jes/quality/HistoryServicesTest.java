/*
 * Runs the zipper-table, record-compare and data-inherit history services as MVEL scripts through
 * JavaTask.runCore, against small tables made for each test. setUp creates the tables and seeds
 * source rows for two data dates. It also registers template columns in dis_template_info and
 * dis_template_column, and catalogue columns in owl_data_table and owl_table_column, so the
 * services can find the key and data-date columns. Each test passes a data date to script; the
 * assertions show the services read it wherever a script says ${date}. tearDown drops and deletes
 * everything setUp made, and setUp calls it first.
 */
package jes.quality;

import static org.junit.Assert.assertEquals;

import jes.AbstractOwlTest;
import jes.sys.commons.imp.owl.JavaTask;
import jes.sys.entity.owl.OwlRuntimeJob;
import jes.sys.entity.owl.OwlTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The history services a java task calls, with the SQL scripts seeded in jes_script.
 */
public class HistoryServicesTest extends AbstractOwlTest {

	@Before
	public void setUp() {
		// Clearing first means tables left by an aborted run cannot make the create statements
		// below fail.
		tearDown();
		jdbcTemplate.execute("create table w5_his_src (ID int, NAME varchar(10), AMT int, DIS_DATA_DATE varchar(10))");
		jdbcTemplate.execute("create table w5_inh_src (ID int, NAME varchar(10), DATA_DATE varchar(10))");
		jdbcTemplate.execute("create table w5_zip (ID int, NAME varchar(10), AMT int, ZIP_START_DATE varchar(10), ZIP_END_DATE varchar(10),"
				+ " ZIP_PRE_DATE varchar(10), DIS_DATA_DATE varchar(10))");
		jdbcTemplate.execute("create table w5_cmp (ID int, NAME varchar(10), AMT int, DIS_DATA_DATE varchar(10), DIS_OPERATE_FLAG varchar(1))");
		jdbcTemplate.execute("create table w5_fill (ID int, NAME varchar(10), MEMO varchar(10))");
		jdbcTemplate.execute("create table w5_full (ID int, NAME varchar(10), MEMO varchar(10))");
		// Day one holds IDs 1, 2 and 3. On day two, ID 1 changes (name a2, amount 11), ID 2 is
		// unchanged, ID 3 is gone and ID 4 is new; every expected result below follows from these
		// four cases.
		String rows = " values (1,'a',10,'2026-01-01'),(2,'b',20,'2026-01-01'),(3,'c',30,'2026-01-01'),(1,'a2',11,'2026-01-02'),(2,'b',20,'2026-01-02'),(4,'d',40,'2026-01-02')";
		jdbcTemplate.update("insert into w5_his_src" + rows);
		// The inherit source holds the same rows with the date in DATA_DATE, the column that
		// template W5_INH marks as its data date.
		jdbcTemplate.update("insert into w5_inh_src select ID, NAME, DIS_DATA_DATE from w5_his_src");
		// w5_fill carries the X names and the memos; w5_full starts out as a copy of day one.
		jdbcTemplate.update("insert into w5_fill values (1,'aX','m1'),(2,'bX','m2'),(3,'cX','m3')");
		jdbcTemplate.update("insert into w5_full values (1,'a','m1'),(2,'b','m2'),(3,'c','m3')");
		// Both templates are daily; their TABLE_NAME ties each template to its source table.
		jdbcTemplate.update("insert into dis_template_info (TEMPLATE_ID, TABLE_NAME, FREQENCE) values ('W5_HIS','w5_his_src','D'),('W5_INH','w5_inh_src','D')");
		// In both templates ID is the business key, and DIS_DATA_DATE or DATA_DATE is the
		// data-date column; the V1 values of W5_INH are used as they stand.
		jdbcTemplate.update("insert into dis_template_column (TEMPLATE_ID, COLUMN_ID, COLUMN_ORDER, BUSINESS_KEY, DATA_DATE_COLUMN, VALUE_TYPE, V1) values"
				+ " ('W5_HIS','ID',1,'Y','N','N',null),('W5_HIS','NAME',2,'N','N','S',null),('W5_HIS','AMT',3,'N','N','N',null),('W5_HIS','DIS_DATA_DATE',4,'N','Y','S',null),"
				+ " ('W5_INH','ID',1,'Y','N','N','I_ONLY'),('W5_INH','NAME',2,'N','N','S','I_COMP'),('W5_INH','MEMO',3,'N','N','S',null),('W5_INH','DATA_DATE',4,'N','Y','S',null)");
		// The catalogue entry, with ID as primary key, is what updateByOwl reads in place of a
		// template.
		jdbcTemplate.update("insert into owl_data_table (TABLE_NAME, FREQUENCY) values ('w5_his_src','D')");
		jdbcTemplate.update("insert into owl_table_column (TABLE_NAME, TABLE_COLUMN_ID, PRIMARY_KEY, DATA_DATE_COLUMN, VALUE_TYPE) values"
				+ " ('w5_his_src','ID','Y','N','N'),('w5_his_src','NAME','N','N','S'),('w5_his_src','AMT','N','N','N'),('w5_his_src','DIS_DATA_DATE','N','Y','S')");
	}

	@After
	public void tearDown() {
		// Uses if-exists clauses so it also works as the first step of setUp, when nothing may
		// exist yet.
		jdbcTemplate.execute("drop table if exists w5_his_src, w5_inh_src, w5_zip, w5_cmp, w5_fill, w5_full");
		jdbcTemplate.update("delete from dis_template_info where TEMPLATE_ID in ('W5_HIS','W5_INH')");
		jdbcTemplate.update("delete from dis_template_column where TEMPLATE_ID in ('W5_HIS','W5_INH')");
		jdbcTemplate.update("delete from owl_data_table where TABLE_NAME='w5_his_src'");
		jdbcTemplate.update("delete from owl_table_column where TABLE_NAME='w5_his_src'");
	}

	/**
	 * Wraps the script in a task W5_HISTORY and runs it under a job W5_NO_JOB that this test never
	 * inserts, with the given data date.
	 */
	private void script(String dataDate, String script) throws Throwable {
		OwlTask task = new OwlTask();
		task.setTaskId("W5_HISTORY");
		task.setConfigInfo(script);
		OwlRuntimeJob job = new OwlRuntimeJob();
		job.setOwlJobId("W5_NO_JOB");
		job.setDataDate(dataDate);
		new JavaTask().runCore(job, task);
	}

	/**
	 * Returns the list's toString, for example "[1|a|m1, 2|b|m2]", so one assertEquals compares
	 * all rows and their order.
	 */
	private String rows(String sql) {
		return jdbcTemplate.queryForList(sql, String.class).toString();
	}

	/**
	 * Orders by ID and then start date, so each key's chain of versions reads oldest first.
	 */
	private static final String ZIP = "select concat_ws('|',ID,AMT,ZIP_START_DATE,ZIP_END_DATE) from w5_zip order by ID, ZIP_START_DATE";

	@Test
	public void zipperByDisAndOwlThenRollBack() throws Throwable {
		// Day one through the template: each of the three keys opens a chain ending 9999-12-31.
		script("2026-01-01", "getServiceBean(\"jes.ioc.s.owl.ZipperTableService\").updateByDis(\"select * from w5_his_src where DIS_DATA_DATE='${date}'\", \"w5_zip\", \"W5_HIS\", null, \"${date}\")");
		String day1 = rows(ZIP);
		assertEquals("[1|10|2026-01-01|9999-12-31, 2|20|2026-01-01|9999-12-31, 3|30|2026-01-01|9999-12-31]", day1);
		// Day two through the catalogue: ID 1's old version closes at 2026-01-01 and a new one
		// opens, ID 2 stays open, ID 3 closes and ID 4 opens.
		script("2026-01-02", "getServiceBean(\"jes.ioc.s.owl.ZipperTableService\").updateByOwl(\"select * from w5_his_src where DIS_DATA_DATE='${date}'\", \"w5_zip\", \"w5_his_src\", null, \"${date}\")");
		assertEquals("[1|10|2026-01-01|2026-01-01, 1|11|2026-01-02|9999-12-31, 2|20|2026-01-01|9999-12-31, 3|30|2026-01-01|2026-01-01,"
				+ " 4|40|2026-01-02|9999-12-31]", rows(ZIP));
		// Rolling back day two is expected to restore exactly the day-one snapshot.
		script("2026-01-02", "getServiceBean(\"jes.ioc.s.owl.ZipperTableService\").rollBack(\"${date}\", \"w5_zip\", \"W5_HIS\")");
		assertEquals(day1, rows(ZIP));
	}

	@Test
	public void compareRecords() throws Throwable {
		// Compares day two with day one and writes only the differences: E for changed ID 1, D for
		// missing ID 3, A for new ID 4, and nothing for unchanged ID 2.
		script("2026-01-02", "getServiceBean(\"jes.ioc.s.owl.CompareRecordService\").updateByDis(\"select * from w5_his_src where DIS_DATA_DATE='${date}'\","
				+ " \"select * from w5_his_src where DIS_DATA_DATE='2026-01-01'\", \"w5_cmp\", \"W5_HIS\", \"${date}\")");
		assertEquals("[1|a2|E, 3|c|D, 4|d|A]", rows("select concat_ws('|',ID,NAME,DIS_OPERATE_FLAG) from w5_cmp where DIS_DATA_DATE='2026-01-02' order by ID"));
	}

	@Test
	public void inheritAndRemove() throws Throwable {
		// After the remove, w5_full keeps IDs 1 and 2 with their old values; ID 3, absent on day
		// two, is gone and ID 4 is not added.
		script("2026-01-02", "getServiceBean(\"jes.ioc.s.owl.DataInheritService\").fullUpdateRemove(\"select * from w5_inh_src where DATA_DATE='${date}'\","
				+ " \"select * from w5_inh_src where DATA_DATE='2026-01-01'\", \"w5_fill\", \"w5_full\", \"W5_INH\", \"${date}\")");
		assertEquals("[1|a|m1, 2|b|m2]", rows("select concat_ws('|',ID,NAME,MEMO) from w5_full order by ID"));
		// ID 4 is added with an empty memo because w5_fill has no row for it; ID 1 takes a2
		// because its name changed.
		script("2026-01-02", "getServiceBean(\"jes.ioc.s.owl.DataInheritService\").fullUpdate(\"w5_inh_src\", \"w5_fill\", \"w5_full\", \"W5_INH\", \"${date}\", \"D\")");
		// NAME kept from the fill table while unchanged since the last period, MEMO always from it
		assertEquals("[1|a2|m1, 2|bX|m2, 4|d|]", rows("select concat_ws('|',ID,NAME,ifnull(MEMO,'')) from w5_full order by ID"));
	}
}
