/*
 * Drives the /codegen/variable endpoints: save with key uniqueness per creator, query, get,
 * remove, refresh of default variables, and findByUserId. findByUserId returns a flat map from
 * variable key to value. A query sent without an X-User-Id header is expected to return rows of
 * every creator, while one sent with the header returns only that user's rows. Each test saves
 * under creators of its own, such as u-dup or u-ref, so its counts are not mixed with other tests.
 */
package com.lc.ibps.form.provider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.lc.ibps.ApiTestBase;
import com.lc.ibps.api.base.constants.StateEnum;

class VariableProviderTest extends ApiTestBase {

	/**
	 * Type is always "base". Creator is set in the body, so ownership can vary without changing
	 * the caller of the request.
	 */
	private Map<String, Object> variable(String key, String value, String creator) {
		Map<String, Object> po = new HashMap<String, Object>();
		po.put("key", key);
		po.put("name", key);
		po.put("value", value);
		po.put("type", "base");
		po.put("creator", creator);
		return po;
	}

	@SuppressWarnings("unchecked")
	private List<Map<String, Object>> rows(Map<String, Object> result) {
		return (List<Map<String, Object>>) ((Map<String, Object>) result.get("data")).get("dataResult");
	}

	/**
	 * headers are name and value pairs handed on to postJson. The filter is KEY_ equality, with
	 * page 1 of 10.
	 */
	private Map<String, Object> queryByKey(String key, String... headers) throws Exception {
		return postJson("/codegen/variable/query", "{\"parameters\":[{\"key\":\"Q^KEY_^EQUAL\",\"value\":\"" + key + "\"}],"
				+ "\"requestPage\":{\"pageNo\":1,\"limit\":10}}", headers);
	}

	@Test
	void saveRefusesADuplicateKeyOfTheSameCreator() throws Exception {
		assertEquals(200, postJson("/codegen/variable/save", variable("dupKey", "a", "u-dup")).get("state"));
		Map<String, Object> again = postJson("/codegen/variable/save", variable("dupKey", "b", "u-dup"));
		// The duplicate is expected to give the ERROR_CODEGEN_VARIABLE code, with a cause that
		// names the key.
		assertEquals(StateEnum.ERROR_CODEGEN_VARIABLE.getCode(), again.get("state"));
		assertEquals("变量【dupKey】已存在", again.get("cause"));
		// The same key under another creator is accepted, so uniqueness holds per key and creator
		// pair.
		assertEquals(200, postJson("/codegen/variable/save", variable("dupKey", "c", "u-other")).get("state"));
	}

	@Test
	void queryShowsAllToTheSuperUserAndOwnRowsToOthers() throws Exception {
		postJson("/codegen/variable/save", variable("seenKey", "x", "u-a"));
		postJson("/codegen/variable/save", variable("seenKey", "y", "u-b"));
		Map<String, Object> all = queryByKey("seenKey");
		assertEquals(2, rows(all).size());
		// pageResult.totalCount is expected to agree with the number of rows returned.
		assertEquals(2, ((Map<?, ?>) ((Map<?, ?>) all.get("data")).get("pageResult")).get("totalCount"));
		// As u-b, only the row with value "y" is visible.
		List<Map<String, Object>> own = rows(queryByKey("seenKey", "X-User-Id", "u-b"));
		assertEquals(1, own.size());
		assertEquals("y", own.get(0).get("value"));
	}

	@Test
	void getAndRemoveSeveralIds() throws Exception {
		postJson("/codegen/variable/save", variable("rmKey", "1", "u-rm"));
		postJson("/codegen/variable/save", variable("rmKey2", "2", "u-rm"));
		// This query has no requestPage. Sorting on KEY_ puts rmKey before rmKey2, which fixes
		// which id is which.
		List<Map<String, Object>> saved = rows(postJson("/codegen/variable/query",
				"{\"parameters\":[{\"key\":\"Q^CREATOR_^EQUAL\",\"value\":\"u-rm\"}],\"sorts\":[{\"field\":\"KEY_\",\"order\":\"ASC\"}]}"));
		String id1 = (String) saved.get(0).get("id");
		String id2 = (String) saved.get(1).get("id");
		assertEquals("rmKey", ((Map<?, ?>) getJson("/codegen/variable/get", "id", id1).get("data")).get("key"));
		// Both ids go in one comma-separated call, and get of the second then gives null data.
		assertEquals(200, postParams("/codegen/variable/remove", "ids", id1 + "," + id2).get("state"));
		assertNull(getJson("/codegen/variable/get", "id", id2).get("data"));
	}

	@Test
	void refreshAddsTheMissingDefaultsForTheCurrentUser() throws Exception {
		// The user's own sys value is saved before refresh.
		postJson("/codegen/variable/save", variable("sys", "mine", "u-ref"));
		// Refresh keeps sys as "mine" and is expected to add defaults built from it: menuUrl
		// "/mine/demo" and packageUrl "com.lc.ibps.mine".
		assertEquals(200, call(org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post("/codegen/variable/refresh")
				.header("X-User-Id", "u-ref")).get("state"));
		Map<String, Object> vars = (Map<String, Object>) getJson("/codegen/variable/findByUserId", "userId", "u-ref").get("data");
		assertEquals("mine", vars.get("sys"));
		assertEquals("/mine/demo", vars.get("menuUrl"));
		assertEquals("com.lc.ibps.mine", vars.get("packageUrl"));
	}

	@Test
	void findByUserIdFallsBackToTheCurrentUser() throws Exception {
		postJson("/codegen/variable/save", variable("sys", "crm", "u-find"));
		postJson("/codegen/variable/save", variable("module", "order", "u-find"));
		postJson("/codegen/variable/save", variable("domain", "org", "u-find"));
		// menuUrl is expected as "/" + sys + "/" + module, so "/crm/order", and packageUrl as the
		// saved domain value "org". developer and email come from the X-User-Fullname and
		// X-User-Email headers of this request.
		Map<String, Object> vars = (Map<String, Object>) call(org.springframework.test.web.servlet.request.MockMvcRequestBuilders
				.get("/codegen/variable/findByUserId").param("userId", "u-find").header("X-User-Fullname", "Zhang San")
				.header("X-User-Email", "zs@example.com")).get("data");
		assertEquals("/crm/order", vars.get("menuUrl"));
		assertEquals("org", vars.get("packageUrl"));
		assertEquals("Zhang San", vars.get("developer"));
		assertEquals("zs@example.com", vars.get("email"));
		// No platform variable was saved, and none is expected to be added.
		assertTrue(!vars.containsKey("platform"));
	}
}
