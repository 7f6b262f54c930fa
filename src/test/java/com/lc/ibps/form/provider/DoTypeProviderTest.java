/*
 * Exercises the /codegen/doType endpoints (save, paged query, get, the key-filtered and
 * category-filtered lists, and remove) and reads each response's state, data and variables.
 * Records are created through save, which finds the new id with an exact KEY_ query, so keys must
 * be unique. Each test uses its own key prefix and, where it filters by category, its own typeId,
 * so rows left by other tests do not change its expected lists. Some cases also save
 * code-generation templates through /codegen/template/save to fill the template lists.
 */
package com.lc.ibps.form.provider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.lc.ibps.ApiTestBase;

class DoTypeProviderTest extends ApiTestBase {

	/** 保存一条生成类型并返回其 id。 */
	private String save(String key, String subType, String typeId) throws Exception {
		Map<String, Object> po = new HashMap<String, Object>();
		po.put("key", key);
		po.put("name", key + "名");
		po.put("subType", subType);
		po.put("typeId", typeId);
		assertEquals(200, postJson("/codegen/doType/save", po).get("state"));
		// Q^KEY_^EQUAL is an exact match, so get(0) is the row just saved as long as no other test
		// reuses the key.
		return (String) rows(postJson("/codegen/doType/query", "{\"parameters\":[{\"key\":\"Q^KEY_^EQUAL\",\"value\":\"" + key + "\"}]}")).get(0).get("id");
	}

	/**
	 * Paged responses keep their rows under data.dataResult.
	 */
	@SuppressWarnings("unchecked")
	private List<Map<String, Object>> rows(Map<String, Object> result) {
		return (List<Map<String, Object>>) ((Map<String, Object>) result.get("data")).get("dataResult");
	}

	@SuppressWarnings("unchecked")
	private <T> T data(Map<String, Object> result) {
		return (T) result.get("data");
	}

	private List<Object> keys(List<Map<String, Object>> list) {
		return list.stream().map(m -> m.get("key")).collect(Collectors.toList());
	}

	@Test
	void queryPagesAndNamesTheSubType() throws Exception {
		save("pgA1", "template", "cat-pg");
		save("pgA2", "doType", "cat-pg");
		// With limit 1 and KEY_ ascending, page 2 holds pgA2, while pageResult.totalCount still
		// counts both rows in cat-pg.
		Map<String, Object> result = postJson("/codegen/doType/query", "{\"parameters\":[{\"key\":\"Q^TYPE_ID_^EQUAL\",\"value\":\"cat-pg\"}],"
				+ "\"requestPage\":{\"pageNo\":2,\"limit\":1},\"sorts\":[{\"field\":\"KEY_\",\"order\":\"ASC\"}]}");
		assertEquals(1, rows(result).size());
		assertEquals("pgA2", rows(result).get(0).get("key"));
		// subType doType is labelled 生成类型; template is labelled 模板, as the get test shows.
		assertEquals("生成类型", rows(result).get(0).get("subTypeName"));
		assertEquals(2, ((Map<?, ?>) ((Map<?, ?>) result.get("data")).get("pageResult")).get("totalCount"));
	}

	@Test
	@SuppressWarnings("unchecked")
	void getGivesTheTemplatesOrTheOtherDoTypesOfItsCategory() throws Exception {
		Map<String, Object> tpl = new HashMap<String, Object>();
		tpl.put("key", "getTpl");
		tpl.put("typeId", "cat-get");
		postJson("/codegen/template/save", tpl);
		String byTemplates = save("getA", "template", "cat-get");
		String byDoTypes = save("getB", "doType", "cat-get");
		// A template-subtype record gets the templates of its category in variables.templateList
		// and no doTypeList.
		Map<String, Object> result = getJson("/codegen/doType/get", "id", byTemplates);
		assertEquals("模板", ((Map<?, ?>) result.get("data")).get("subTypeName"));
		Map<?, ?> vars = (Map<?, ?>) result.get("variables");
		assertEquals("getTpl", ((Map<?, ?>) ((List<?>) vars.get("templateList")).get(0)).get("key"));
		assertNull(vars.get("doTypeList"));
		// A doType-subtype record gets the other records of its category. Here that is only getA,
		// even though getA's subType is template, and getB itself is left out.
		List<Map<String, Object>> others = (List<Map<String, Object>>) ((Map<?, ?>) getJson("/codegen/doType/get", "id", byDoTypes).get("variables")).get("doTypeList");
		assertEquals(List.of("getA"), keys(others));
		// An empty id returns a new, unsaved record whose creator is 1, and templateList is still
		// filled.
		Map<String, Object> fresh = getJson("/codegen/doType/get", "id", "");
		assertEquals("1", ((Map<?, ?>) fresh.get("data")).get("creator"));
		assertTrue(((List<?>) ((Map<?, ?>) fresh.get("variables")).get("templateList")).size() >= 1);
	}

	@Test
	void doTypeListAndGroupListFilterByKeyAndMarkTheChosen() throws Exception {
		save("grpA1", "doType", null);
		save("grpA2", "template", null);
		save("xgrpA3", "doType", null);
		// key grpA matches any key containing it, so xgrpA3 counts. subType doType drops grpA2,
		// and xgrpA3, named in keys, is marked as chosen.
		List<Map<String, Object>> list = data(getJson("/codegen/doType/doTypeList", "key", "grpA", "keys", "xgrpA3", "subType", "doType"));
		assertEquals(List.of("grpA1", "xgrpA3"), keys(list));
		// Here checked is the string "false" or "true", while doTypeGroupList below uses a
		// boolean.
		assertEquals(List.of("false", "true"), list.stream().map(m -> m.get("checked")).collect(Collectors.toList()));
		// grpA2, the key named in keys, comes last with group DoType and checked true. The other
		// matches come first under DoTypeKeys.
		List<Map<String, Object>> group = data(getJson("/codegen/doType/doTypeGroupList", "key", "grpA", "keys", "grpA2"));
		assertEquals(List.of("grpA1", "xgrpA3", "grpA2"), keys(group));
		assertEquals(List.of("DoTypeKeys", "DoTypeKeys", "DoType"), group.stream().map(m -> m.get("group")).collect(Collectors.toList()));
		assertEquals(true, group.get(2).get("checked"));
		// No match and empty keys give an empty list rather than an error.
		assertTrue(((List<?>) data(getJson("/codegen/doType/doTypeGroupList", "key", "no-such-key", "keys", ""))).isEmpty());
	}

	@Test
	void listJsonsByCategoryAndSubType() throws Exception {
		String self = save("ljA", "doType", "cat-lj");
		save("ljB", "doType", "cat-lj");
		save("ljC", "template", "cat-lj");
		assertEquals(List.of("ljA", "ljB"), keys(data(getJson("/codegen/doType/doTypeListJson", "typeId", "cat-lj", "subType", "doType"))));
		assertEquals(3, ((List<?>) data(getJson("/codegen/doType/doTypeListJson", "typeId", "cat-lj"))).size());
		// doTypeId leaves that record itself out. subType doType still returns ljC, whose subType
		// is template, giving ljB and ljC.
		assertEquals(List.of("ljB", "ljC"), keys(data(getJson("/codegen/doType/doTypeOrTemplateListJson", "doTypeId", self, "typeId", "cat-lj", "subType", "doType"))));
		postJson("/codegen/template/save", Map.of("key", "ljTpl", "typeId", "cat-lj"));
		// With subType template the endpoint lists templates saved through /codegen/template/save,
		// not doType records; any other subType gives an empty list.
		assertEquals(List.of("ljTpl"), keys(data(getJson("/codegen/doType/doTypeOrTemplateListJson", "typeId", "cat-lj", "subType", "template"))));
		assertTrue(((List<?>) data(getJson("/codegen/doType/doTypeOrTemplateListJson", "typeId", "cat-lj", "subType", "other"))).isEmpty());
	}

	@Test
	void removeDeletesEveryGivenId() throws Exception {
		String a = save("rmA", "doType", "cat-rm");
		String b = save("rmB", "doType", "cat-rm");
		// An unknown id in the comma-separated list does not fail the call, and both real rows are
		// gone afterwards.
		assertEquals(200, postParams("/codegen/doType/remove", "ids", a + "," + b + ",no-such-id").get("state"));
		assertNull(getJson("/codegen/doType/get", "id", a).get("data"));
		assertTrue(((List<?>) data(getJson("/codegen/doType/doTypeListJson", "typeId", "cat-rm"))).isEmpty());
	}
}
