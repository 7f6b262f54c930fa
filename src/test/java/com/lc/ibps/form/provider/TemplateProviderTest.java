/*
 * Drives the code-generation template endpoints under /codegen/template over HTTP through helpers
 * inherited from ApiTestBase: save, query, get, remove, init, templateList, setCategory and
 * templateByTypeListJson. The template helper builds a save body whose content holds a
 * ${className} placeholder. The query helper posts an equality filter with paging and an ascending
 * sort on KEY_, then unwraps data.dataResult. Each test saves rows under keys, type ids or
 * creators of its own, and its assertions count only rows matching those values.
 */
package com.lc.ibps.form.provider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.lc.ibps.ApiTestBase;

class TemplateProviderTest extends ApiTestBase {

	/**
	 * typeId is passed through as given; two tests pass null.
	 */
	private Map<String, Object> template(String key, String typeId) {
		Map<String, Object> po = new HashMap<String, Object>();
		po.put("key", key);
		po.put("name", key + "名");
		po.put("typeId", typeId);
		// Content is fixed, so get and templateByTypeListJson can be checked for returning it
		// unchanged.
		po.put("content", "class ${className} {}");
		return po;
	}

	@SuppressWarnings("unchecked")
	private List<Map<String, Object>> query(String column, String value) throws Exception {
		// The filter key has the form Q^column^EQUAL. For example, query("KEY_", "tplCrud") asks
		// for rows whose KEY_ equals tplCrud. Column and value are spliced into the JSON as they
		// are, so callers pass plain identifiers.
		Map<String, Object> data = (Map<String, Object>) postJson("/codegen/template/query", "{\"parameters\":[{\"key\":\"Q^" + column
				+ "^EQUAL\",\"value\":\"" + value + "\"}],\"requestPage\":{\"pageNo\":1,\"limit\":10},\"sorts\":[{\"field\":\"KEY_\",\"order\":\"ASC\"}]}").get("data");
		return (List<Map<String, Object>>) data.get("dataResult");
	}

	@SuppressWarnings("unchecked")
	private <T> T data(Map<String, Object> result) {
		return (T) result.get("data");
	}

	@Test
	void saveQueryGetAndRemove() throws Exception {
		Map<String, Object> saved = postJson("/codegen/template/save", template("tplCrud", "cat-crud"));
		assertEquals("保存模板成功", saved.get("message"));
		List<Map<String, Object>> rows = query("KEY_", "tplCrud");
		assertEquals(1, rows.size());
		// The id is taken from the query row, because only the message of the save reply is
		// checked.
		String id = (String) rows.get(0).get("id");
		Map<String, Object> po = data(getJson("/codegen/template/get", "id", id));
		assertEquals("class ${className} {}", po.get("content"));
		// The body sent to save set no creator, yet the stored row is expected to carry "1".
		assertEquals("1", po.get("creator"));
		// An unknown id is expected to give null data rather than an error state.
		assertNull(getJson("/codegen/template/get", "id", "no-such-id").get("data"));
		// Removing one real and one unknown id still answers state 200, and the real row is gone
		// afterwards.
		assertEquals(200, postParams("/codegen/template/remove", "ids", id + ",no-such-id").get("state"));
		assertTrue(query("KEY_", "tplCrud").isEmpty());
	}

	@Test
	void initAddsTheMissingDefaultTemplatesOfTheCurrentUser() throws Exception {
		// The caller's own "po" template is saved before init runs.
		Map<String, Object> own = template("po", null);
		own.put("creator", "u-init");
		postJson("/codegen/template/save", own);
		// Init runs twice. A final count of 2 shows that the second call adds nothing.
		for (int i = 0; i < 2; i++) {
			assertEquals(200, call(post("/codegen/template/init").header("X-User-Id", "u-init")).get("state"));
		}
		// Rows are sorted on KEY_ ascending, so "po" comes before "repository". Row 0 keeping the
		// placeholder content shows that init did not overwrite the existing template.
		List<Map<String, Object>> rows = query("CREATOR_", "u-init");
		assertEquals(2, rows.size());
		assertEquals("class ${className} {}", rows.get(0).get("content"));
		assertEquals("repository", rows.get(1).get("key"));
		assertTrue(((String) rows.get(1).get("content")).contains("public class ${className}Repository"));
	}

	@Test
	void templateListMarksTheChosenKeys() throws Exception {
		postJson("/codegen/template/save", template("tlA1", null));
		postJson("/codegen/template/save", template("xtlA2", null));
		// The key "tlA" matches both tlA1 and xtlA2, so the filter is a contains match rather than
		// a prefix match. From keys "xtlA2,other", only xtlA2 is marked, and checked comes back as
		// the string "true" or "false".
		List<Map<String, String>> list = data(getJson("/codegen/template/templateList", "key", "tlA", "keys", "xtlA2,other"));
		assertEquals(2, list.size());
		assertEquals("false", list.stream().filter(m -> m.get("key").equals("tlA1")).findFirst().get().get("checked"));
		assertEquals("true", list.stream().filter(m -> m.get("key").equals("xtlA2")).findFirst().get().get("checked"));
		// With keys empty, the template found by its exact key is still expected to be marked
		// checked.
		List<Map<String, String>> byKey = data(getJson("/codegen/template/templateList", "key", "tlA1", "keys", ""));
		assertEquals("true", byKey.get(0).get("checked"));
		// A key that matches nothing gives an empty list, not null.
		assertTrue(((List<?>) data(getJson("/codegen/template/templateList", "key", "no-such-key", "keys", ""))).isEmpty());
	}

	@Test
	void setCategoryMovesTheTemplatesAndSkipsUnknownIds() throws Exception {
		postJson("/codegen/template/save", template("catA", "cat-old"));
		postJson("/codegen/template/save", template("catB", "cat-old"));
		// The sort on KEY_ makes rows.get(0) catA.
		List<Map<String, Object>> rows = query("TYPE_ID_", "cat-old");
		// The unknown id is skipped without failing the call, so only catA moves.
		assertEquals(200, postParams("/codegen/template/setCategory", "typeId", "cat-new", "templateIds",
				rows.get(0).get("id") + ",no-such-id").get("state"));
		List<Map<String, Object>> moved = data(getJson("/codegen/template/templateByTypeListJson", "typeId", "cat-new"));
		assertEquals(1, moved.size());
		assertEquals("catA", moved.get(0).get("key"));
		assertEquals("class ${className} {}", moved.get(0).get("content"));
		// catB stays behind, leaving one template in cat-old.
		assertEquals(1, ((List<?>) data(getJson("/codegen/template/templateByTypeListJson", "typeId", "cat-old"))).size());
	}
}
