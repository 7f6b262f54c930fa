/*
 * Tests the /form/template endpoints, which save, read, query and remove form templates whose
 * content must be a JSON object. The saveVo helper posts the "data" JSON, requires state 200 and
 * returns the new id from the response's variables map.
 */
package com.lc.ibps.form.provider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.lc.ibps.ApiTestBase;
import com.lc.ibps.api.base.constants.StateEnum;

class FormTemplateProviderTest extends ApiTestBase {

	private String saveVo(String data) throws Exception {
		Map<String, Object> result = postJson("/form/template/saveVo", Map.of("data", data));
		assertEquals(200, result.get("state"));
		return (String) ((Map<?, ?>) result.get("variables")).get("id");
	}

	@Test
	void saveVoThenGetContentNamesTheTemplate() throws Exception {
		// The content's own id "old" is replaced: getContent returns the template's record id in
		// that field.
		String id = saveVo("{\"name\":\"两栏\",\"content\":{\"id\":\"old\",\"layout\":\"two\"}}");
		assertEquals("两栏", ((Map<?, ?>) getJson("/form/template/get", "formTemplateId", id).get("data")).get("name"));
		Map<?, ?> content = json.readValue((String) getJson("/form/template/getContent", "formTemplateId", id).get("data"), Map.class);
		assertEquals(id, content.get("id"));
		assertEquals("two", content.get("layout"));
	}

	@Test
	void saveUpdatesAndQueryFindsByName() throws Exception {
		// Content may come as an escaped JSON string or as an object. Either way, the query
		// returns it as compact JSON text, here {"a":2} after the update.
		String id = saveVo("{\"name\":\"tpl-q\",\"content\":\"{\\\"a\\\":1}\"}");
		assertEquals(200, postParams("/form/template/save", "data", "{\"id\":\"" + id + "\",\"name\":\"tpl-q2\",\"content\":{\"a\":2}}").get("state"));
		Map<?, ?> page = (Map<?, ?>) postJson("/form/template/query",
				"{\"parameters\":[{\"key\":\"Q^NAME_^EQUAL\",\"value\":\"tpl-q2\"}],\"requestPage\":{\"pageNo\":1,\"limit\":5}}").get("data");
		List<?> rows = (List<?>) page.get("dataResult");
		assertEquals(1, rows.size());
		assertEquals("{\"a\":2}", ((Map<?, ?>) rows.get(0)).get("content"));
	}

	@Test
	void contentThatIsNoJsonObjectIsRefused() throws Exception {
		// Content that does not parse as a JSON object is refused with ERROR_FORM and that cause;
		// getContent for an unknown id gives the same state.
		Map<String, Object> result = postParams("/form/template/save", "data", "{\"name\":\"bad\",\"content\":\"plain text\"}");
		assertEquals(StateEnum.ERROR_FORM.getCode(), result.get("state"));
		assertEquals("模板内容（content）必须是JSON对象", result.get("cause"));
		assertEquals(StateEnum.ERROR_FORM.getCode(), getJson("/form/template/getContent", "formTemplateId", "nope").get("state"));
	}

	@Test
	void removeSeveralIds() throws Exception {
		String id1 = saveVo("{\"name\":\"rm1\",\"content\":{}}");
		String id2 = saveVo("{\"name\":\"rm2\",\"content\":{}}");
		// /remove takes several ids as one comma-separated parameter.
		assertEquals(200, postParams("/form/template/remove", "formTemplateIds", id1 + "," + id2).get("state"));
		assertNull(getJson("/form/template/get", "formTemplateId", id1).get("data"));
		assertNull(getJson("/form/template/get", "formTemplateId", id2).get("data"));
	}
}
