/*
 * Tests the form-definition history endpoints over HTTP, using the ApiTestBase helpers for
 * requests and a JdbcTemplate and Redis template for direct checks. form builds the JSON string of
 * a form, saveVo posts it under a parent id, and history lists saved rows filtered by that parent
 * id. Each test uses its own parent ids and form keys, so the parent-id filter keeps its rows
 * apart from those of other tests. One test sets a Redis key before a save and removes it
 * afterwards, so no other test finds it left behind.
 */
package com.lc.ibps.form.provider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.jdbc.core.JdbcTemplate;

import com.lc.ibps.ApiTestBase;
import com.lc.ibps.api.base.constants.StateEnum;

class FormDefHisProviderTest extends ApiTestBase {

	@Autowired
	private StringRedisTemplate redis;
	@Autowired
	private JdbcTemplate jdbc;

	/**
	 * Builds the JSON by plain concatenation with no escaping, so the arguments must not contain
	 * quotes. An empty id saves a new record, while an existing id makes the save target that
	 * record. The first field carries id f1 and a required option; the second has no id.
	 */
	private static String form(String id, String key, String mode) {
		return "{\"id\":\"" + id + "\",\"key\":\"" + key + "\",\"name\":\"表单" + key + "\",\"mode\":\"" + mode
				+ "\",\"code\":\"order\",\"boId\":\"bo1\",\"fields\":[{\"id\":\"f1\",\"name\":\"title\",\"label\":\"标题\","
				+ "\"field_type\":\"text\",\"field_options\":{\"required\":true}},{\"name\":\"qty\",\"field_type\":\"number\"}]}";
	}

	private Map<String, Object> saveVo(String data, String parentId, boolean deploy) throws Exception {
		Map<String, Object> vo = new HashMap<String, Object>();
		vo.put("data", data);
		vo.put("parentId", parentId);
		vo.put("saveAndDeploy", deploy);
		return postJson("/form/def/his/saveVo", vo);
	}

	@SuppressWarnings("unchecked")
	private List<Map<String, Object>> history(String parentId, String... extra) throws Exception {
		// The first filter always pins PARENT_ID_. The extra arguments must come as key/value
		// pairs: an odd count makes extra[i + 1] throw ArrayIndexOutOfBoundsException.
		StringBuilder params = new StringBuilder("[{\"key\":\"Q^PARENT_ID_^EQUAL\",\"value\":\"" + parentId + "\"}");
		for (int i = 0; i < extra.length; i += 2) {
			params.append(",{\"key\":\"").append(extra[i]).append("\",\"value\":\"").append(extra[i + 1]).append("\"}");
		}
		// The response data is a page map whose dataResult entry holds the rows.
		Map<?, ?> page = (Map<?, ?>) postJson("/form/def/his/query", "{\"parameters\":" + params + "]}").get("data");
		return (List<Map<String, Object>>) page.get("dataResult");
	}

	@Test
	void saveVoKeepsTheDesignWhichDesignAndGetReturn() throws Exception {
		// A plain save (no deploy) reports the parent id in variables.id, not the new history id,
		// so the history id has to be read back through the query.
		Map<String, Object> saved = saveVo(form("", "his1", "bo"), "p-1", false);
		assertEquals("p-1", ((Map<?, ?>) saved.get("variables")).get("id"));
		String id = (String) history("p-1").get(0).get("id");

		assertEquals("表单his1", ((Map<?, ?>) getJson("/form/def/his/get", "formDefId", id).get("data")).get("name"));
		assertEquals("order", ((Map<?, ?>) getJson("/form/def/his/getFormBoByFormId", "formDefId", id).get("data")).get("boCode"));
		// The stored form data is returned as the exact JSON string that was saved.
		assertEquals(form("", "his1", "bo"), getJson("/form/def/his/getFormDataByFormDefId", "formDefId", id).get("data"));
		// A boCode on design replaces the code in the returned JSON (order becomes order2) but
		// keeps the id and both fields. The codeGen build below still reports the saved code.
		Map<?, ?> design = json.readValue((String) getJson("/form/def/his/design", "formDefId", id, "boCode", "order2").get("data"), Map.class);
		assertEquals(id, design.get("id"));
		assertEquals("order2", design.get("code"));
		assertEquals(2, ((List<?>) design.get("fields")).size());
		Map<?, ?> built = json.readValue((String) getJson("/form/def/his/getBuildFormData", "formDefId", id, "mode", "codeGen").get("data"), Map.class);
		assertEquals("order", built.get("code"));
	}

	@Test
	void unknownIdsAndModesAreErrors() throws Exception {
		// An unknown id yields the ERROR_FORM state, and the cause text names the missing id.
		assertEquals(StateEnum.ERROR_FORM.getCode(), getJson("/form/def/his/design", "formDefId", "nope").get("state"));
		assertEquals("表单定义历史【nope】不存在", getJson("/form/def/his/getBuildFormData", "formDefId", "nope").get("cause"));
		saveVo(form("", "his2", "bo"), "p-2", false);
		String id = (String) history("p-2").get(0).get("id");
		assertEquals("不支持的表单设计模式【xyz】", getJson("/form/def/his/getBuildFormData", "formDefId", id, "mode", "xyz").get("cause"));
		// Data that is not valid JSON is refused with ERROR_FORM instead of being stored.
		assertEquals(StateEnum.ERROR_FORM.getCode(), saveVo("{not json", "p-2", false).get("state"));
	}

	@Test
	void queryFiltersByModeAndListAddsTheBoBinding() throws Exception {
		saveVo(form("", "q1", "bo"), "p-q", false);
		saveVo(form("", "q2", "codeGen"), "p-q", false);
		assertEquals(2, history("p-q").size());
		// Combines the mode filter with showType=list. Only list queries attach the formBo
		// binding, which is why the mode=bo query below returns rows with a null formBo.
		List<Map<String, Object>> codeGen = history("p-q", "mode", "codeGen", "showType", "list");
		assertEquals(1, codeGen.size());
		assertEquals("q2", codeGen.get(0).get("key"));
		assertEquals("order", ((Map<?, ?>) codeGen.get(0).get("formBo")).get("boCode"));
		assertNull(history("p-q", "mode", "bo").get(0).get("formBo"));
	}

	@Test
	void saveAndDeployWritesTheFormDefAndRefusesATakenKey() throws Exception {
		// Deploying with a null parent id writes the real form definition; variables.id is then
		// that form's id, and its history row is keyed by it (checked at the end of the test).
		Map<String, Object> saved = saveVo(form("", "dep1", "bo"), null, true);
		String formId = (String) ((Map<?, ?>) saved.get("variables")).get("id");
		assertEquals("dep1", jdbc.queryForObject("SELECT KEY_ FROM IBPS_FORM_DEF WHERE ID_ = ?", String.class, formId));
		// The SQL prefixes the name of the row whose ID_ is f1, so one list checks both that the
		// given field id was kept and the SN_ order; qty had no id, so only its name appears.
		assertEquals(List.of("f1:title", "qty"), jdbc.queryForList("SELECT CASE WHEN ID_ = 'f1' THEN 'f1:' ELSE '' END || NAME_"
				+ " FROM IBPS_FORM_FIELD WHERE FORM_ID_ = ? ORDER BY SN_", String.class, formId));
		assertEquals("bo1", jdbc.queryForObject("SELECT BO_ID_ FROM IBPS_FORM_BO WHERE FORM_ID_ = ?", String.class, formId));
		assertEquals(1, history(formId).size());

		// A second deploy of key dep1 is refused, and the empty history for parent other shows the
		// refusal happens before any history row is written.
		Map<String, Object> taken = saveVo(form("", "dep1", "bo"), "other", true);
		assertEquals("表单key已存在", taken.get("cause"));
		assertEquals(0, history("other").size());
	}

	@Test
	void aSaveOfARecordInProgressIsRefusedWithItsName() throws Exception {
		saveVo(form("", "lock1", "bo"), "p-l", false);
		String id = (String) history("p-l").get(0).get("id");
		// A value already present under this key makes the next save of the record look as if it
		// were in progress.
		String key = "ibps-form:map:form.def.his:" + id + ".save";
		redis.opsForValue().set(key, id);
		try {
			// Passing the existing id makes this a resubmit of the same record. The WARN cause
			// quotes the form name (表单lock1), not the key.
			Map<String, Object> busy = saveVo(form(id, "lock1", "bo"), "p-l", false);
			assertEquals(StateEnum.WARN.getCode(), busy.get("state"));
			assertEquals("【表单lock1】正在提交，请勿重复提交", busy.get("cause"));
		} finally {
			// The key is deleted in finally, so a failed assertion does not leave the record
			// blocked for the save below.
			redis.delete(key);
		}
		// Once the key is gone the save succeeds, leaves no key behind, and the first history row
		// for p-l now carries the new key.
		assertEquals(200, saveVo(form(id, "lock1b", "bo"), "p-l", false).get("state"));
		assertTrue(!redis.hasKey(key));
		assertEquals("lock1b", history("p-l").get(0).get("key"));
	}

	@Test
	void removeDeletesTheRecordsAndTheirBinding() throws Exception {
		saveVo(form("", "rm1", "bo"), "p-rm", false);
		saveVo(form("", "rm2", "bo"), "p-rm", false);
		List<Map<String, Object>> rows = history("p-rm");
		// remove takes the ids as one comma-separated string.
		String ids = rows.get(0).get("id") + "," + rows.get(1).get("id");
		assertEquals(200, postParams("/form/def/his/remove", "formDefIds", ids).get("state"));
		assertEquals(0, history("p-rm").size());
		// After removal the BO binding of the removed record is gone as well.
		assertNull(getJson("/form/def/his/getFormBoByFormId", "formDefId", (String) rows.get(0).get("id")).get("data"));
	}
}
