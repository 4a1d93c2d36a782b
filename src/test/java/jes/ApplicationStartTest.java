package jes;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ApplicationStartTest extends AbstractOwlTest {

	@Test
	public void startsAgainstMariaDb() {
		assertEquals("DEV", jdbcTemplate.queryForObject("select ITEM_VALUE from jes_ss_config where ITEM_ID = 'JES_ENV_TYPE'", String.class));
	}
}
