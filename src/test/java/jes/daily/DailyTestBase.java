package jes.daily;

import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.nio.charset.StandardCharsets;

import jes.AbstractOwlTest;

import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;
import org.springframework.web.servlet.ModelAndView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * The everyday screens' endpoints called as their pages call them: a URL, its f code and form fields or a JSON body.
 * Rows of these tests carry ids starting with W6_.
 */
public abstract class DailyTestBase extends AbstractOwlTest {

	private static final ObjectMapper JSON = new ObjectMapper();

	/** POSTs the form fields (name, value, name, value, ...) to url with its f code; the reply as text. */
	protected String post(String url, String f, String... nv) throws Exception {
		MockHttpServletRequestBuilder rq = MockMvcRequestBuilders.post("/" + url).param("f", f);
		for (int i = 0; i < nv.length; i += 2) {
			rq.param(nv[i], nv[i + 1]);
		}
		return send(rq);
	}

	/** POSTs a JSON body, the way the pages send their json forms. */
	protected String postJson(String url, String f, String body) throws Exception {
		return send(MockMvcRequestBuilders.post("/" + url).param("f", f).contentType(MediaType.APPLICATION_JSON).content(body));
	}

	protected String send(MockHttpServletRequestBuilder rq) throws Exception {
		return mvc.perform(rq).andExpect(status().isOk()).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
	}

	/** Opens a page: its view name, then the markup or script the view writes (model content or jsContent). */
	protected String[] page(String url, String f, String... nv) throws Exception {
		MockHttpServletRequestBuilder rq = MockMvcRequestBuilders.get("/" + url).param("f", f);
		for (int i = 0; i < nv.length; i += 2) {
			rq.param(nv[i], nv[i + 1]);
		}
		ModelAndView mv = mvc.perform(rq).andExpect(status().isOk()).andReturn().getModelAndView();
		Object body = mv.getModel().containsKey("jsContent") ? mv.getModel().get("jsContent") : mv.getModel().get("content");
		return new String[] { mv.getViewName(), (String) body };
	}

	protected JsonNode json(String url, String f, String... nv) throws Exception {
		return JSON.readTree(post(url, f, nv));
	}

	protected int count(String sql, Object... args) {
		return jdbcTemplate.queryForObject(sql, Integer.class, args);
	}

	protected void sql(String... statements) {
		for (String s : statements) {
			jdbcTemplate.update(s);
		}
	}
}
