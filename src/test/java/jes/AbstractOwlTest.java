package jes;

import javax.sql.DataSource;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.web.WebAppConfiguration;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;

/**
 * The program's own Spring XML against the MariaDB database of jdbc.properties; endpoints through MockMvc.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@WebAppConfiguration
@ContextConfiguration("classpath:applicationContext.xml")
public abstract class AbstractOwlTest {

	@Autowired
	protected WebApplicationContext context;

	@Autowired
	protected DataSource dataSource;

	protected JdbcTemplate jdbcTemplate;

	protected MockMvc mvc;

	/** The second database of the DB and TRANSFER tasks: system property test.src.db, default owl_src. */
	protected static String srcDb() {
		return System.getProperty("test.src.db", "owl_src");
	}

	@Before
	public void setUpMvc() {
		jdbcTemplate = new JdbcTemplate(dataSource);
		mvc = MockMvcBuilders.webAppContextSetup(context).build();
	}
}
