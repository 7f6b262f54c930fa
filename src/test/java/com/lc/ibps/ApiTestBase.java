/*
 * Abstract base for the HTTP tests: it starts the Spring Boot context under the test profile with
 * a MockMvc bean, and gives subclasses helpers that build a GET, a form POST or a JSON POST. Each
 * helper hands its request to call, which runs it and decodes the JSON reply into a Map, so every
 * test reads the same result shape.
 */
package com.lc.ibps;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Shared configuration of the HTTP tests: the real application on H2 in memory, called through MockMvc.
 */
@SpringBootTest
@AutoConfigureMockMvc
@ActiveProfiles("test")
public abstract class ApiTestBase {

	@Autowired
	protected MockMvc mvc;

	/**
	 * Created per test instance rather than injected, so it uses Jackson's default settings.
	 */
	protected final ObjectMapper json = new ObjectMapper();

	/** Runs the request and returns the APIResult as a map. */
	@SuppressWarnings("unchecked")
	protected Map<String, Object> call(MockHttpServletRequestBuilder request) throws Exception {
		// UTF-8 is the charset used when the response names none, so Chinese messages in the
		// result decode correctly.
		String body = mvc.perform(request).andReturn().getResponse().getContentAsString(java.nio.charset.StandardCharsets.UTF_8);
		return json.readValue(body, Map.class);
	}

	protected Map<String, Object> getJson(String url, String... params) throws Exception {
		MockHttpServletRequestBuilder request = get(url);
		// Arguments are name/value pairs: ("a", "1", "b") fails with
		// ArrayIndexOutOfBoundsException at params[3], so pass an even count.
		for (int i = 0; i < params.length; i += 2) {
			request.param(params[i], params[i + 1]);
		}
		return call(request);
	}

	protected Map<String, Object> postParams(String url, String... params) throws Exception {
		MockHttpServletRequestBuilder request = post(url);
		for (int i = 0; i < params.length; i += 2) {
			request.param(params[i], params[i + 1]);
		}
		return call(request);
	}

	protected Map<String, Object> postJson(String url, Object body, String... headers) throws Exception {
		// A String body is sent as is, which lets tests hand-write JSON with nested escaped
		// strings; any other object is serialized by Jackson.
		MockHttpServletRequestBuilder request = post(url).contentType(MediaType.APPLICATION_JSON)
				.content(body instanceof String ? (String) body : json.writeValueAsString(body));
		for (int i = 0; i < headers.length; i += 2) {
			request.header(headers[i], headers[i + 1]);
		}
		return call(request);
	}
}
