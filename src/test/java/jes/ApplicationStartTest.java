/*
 * Checks that the full application context starts against the test database with logging wired
 * through. It also checks that the jobs page and its list endpoint answer. The page is rendered
 * through a generic view whose JSP file must exist, and its markup must point at the list URL that
 * the second request then calls with paging parameters.
 */
package jes;

import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.forwardedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import java.io.File;

import org.junit.Test;
import org.slf4j.LoggerFactory;
import org.slf4j.helpers.NOPLoggerFactory;
import org.springframework.http.MediaType;

public class ApplicationStartTest extends AbstractOwlTest {

	@Test
	public void startsAgainstMariaDb() {
		// The config table must hold DEV for JES_ENV_TYPE. With no such row, queryForObject throws
		// instead of returning null.
		assertEquals("DEV", jdbcTemplate.queryForObject("select ITEM_VALUE from jes_ss_config where ITEM_ID = 'JES_ENV_TYPE'", String.class));
		// what is logged through slf4j reaches log4j
		assertFalse(LoggerFactory.getILoggerFactory() instanceof NOPLoggerFactory);
	}

	@Test
	public void rendersTheJobsPageAndItsList() throws Exception {
		// The page's markup reaches the view in the model under content. The view name and
		// forwarded JSP are the same for any page served this way.
		Object page = mvc.perform(get("/owlJob.do").param("f", "OWL.0103")).andExpect(status().isOk()).andExpect(view().name("nojsp"))
				.andExpect(forwardedUrl("/WEB-INF/jsp/nojsp.jsp")).andReturn().getModelAndView().getModel().get("content");
		assertTrue(new File("src/main/webapp/WEB-INF/jsp/nojsp.jsp").isFile());
		assertTrue(((String) page).contains("listJobs.ajax?f=OWL.0103.list"));
		// The list reply must be JSON carrying a total count and a jobs array, whatever rows the
		// database holds.
		mvc.perform(get("/listJobs.ajax").param("f", "OWL.0103.list").param("start", "0").param("limit", "20")).andExpect(status().isOk())
				.andExpect(content().contentTypeCompatibleWith(MediaType.APPLICATION_JSON)).andExpect(content().string(containsString("\"total\":")))
				.andExpect(content().string(containsString("\"jobs\":[")));
	}
}
