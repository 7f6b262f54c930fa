/*
 * Tests the mobile configuration endpoints of data templates: save, query, get and remove, the
 * rule of one default per template key, and how the default's config is cut down to what the
 * calling user may use. Each test uses its own template key, so rows left by other tests do not
 * affect its queries.
 */
package com.lc.ibps.form.provider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import org.junit.jupiter.api.Test;

import com.lc.ibps.ApiTestBase;
import com.lc.ibps.api.base.constants.StateEnum;

class DataTemplateAppProviderTest extends ApiTestBase {

	/**
	 * Buttons add (employees u1 and u2), del (rights of type none) and view (no rights), plus
	 * field amount open to all; the filtering test reads the outcome per user from this.
	 */
	private static final String CONFIG = "{\"buttons\":[{\"name\":\"add\",\"rights\":[{\"type\":\"employee\",\"rightsId\":\"u1,u2\"}]},"
			+ "{\"name\":\"del\",\"rights\":[{\"type\":\"none\"}]},{\"name\":\"view\"}],\"fields\":[{\"name\":\"amount\",\"rights\":[{\"type\":\"all\"}]}]}";

	private Map<String, Object> app(String templateKey, String name, String isDefault, String config) {
		Map<String, Object> po = new HashMap<String, Object>();
		po.put("templateKey", templateKey);
		po.put("name", name);
		po.put("isDefault", isDefault);
		po.put("config", config);
		return po;
	}

	@SuppressWarnings("unchecked")
	private List<Map<String, Object>> query(String templateKey) throws Exception {
		// Filters on one template key and sorts by NAME_ ascending, so rows come back in name
		// order.
		Map<String, Object> result = postJson("/data/template/app/query", "{\"parameters\":[{\"key\":\"Q^TEMPLATE_KEY_^EQUAL\",\"value\":\"" + templateKey
				+ "\"}],\"sorts\":[{\"field\":\"NAME_\",\"order\":\"ASC\"}]}");
		return (List<Map<String, Object>>) ((Map<String, Object>) result.get("data")).get("dataResult");
	}

	@Test
	void saveQueryGetAndRemove() throws Exception {
		assertEquals(200, postJson("/data/template/app/save", app("tplList", "a", null, "{}")).get("state"));
		assertEquals(200, postJson("/data/template/app/save", app("tplList", "b", null, null)).get("state"));
		List<Map<String, Object>> rows = query("tplList");
		assertEquals(2, rows.size());
		// isDefault was sent as null and comes back as N.
		assertEquals("N", rows.get(0).get("isDefault"));
		// Row 1 is b because of the name sort.
		String id = (String) rows.get(1).get("id");
		assertEquals("b", ((Map<?, ?>) getJson("/data/template/app/get", "id", id).get("data")).get("name"));
		assertEquals(200, postParams("/data/template/app/remove", "ids", id).get("state"));
		assertNull(getJson("/data/template/app/get", "id", id).get("data"));
	}

	@Test
	void theDefaultIsOnePerTemplateAndIsFilteredByTheUsersRights() throws Exception {
		postJson("/data/template/app/save", app("tplDef", "first", "Y", "{}"));
		postJson("/data/template/app/save", app("tplDef", "second", "N", CONFIG));
		String second = (String) query("tplDef").get(1).get("id");
		assertEquals(200, postParams("/data/template/app/setDefault", "id", second).get("state"));
		// Making second the default turns first, saved as Y, to N.
		assertEquals("N", query("tplDef").get(0).get("isDefault"));

		// X-User-Id selects the calling user; u2 keeps add, listed in its rightsId, and view,
		// which has no rights, but loses del.
		Map<?, ?> forU2 = (Map<?, ?>) call(get("/data/template/app/getDefaultByTempalteKey").param("templateKey", "tplDef").header("X-User-Id", "u2")).get("data");
		assertEquals("second", forU2.get("name"));
		assertEquals("{\"buttons\":[{\"name\":\"add\",\"rights\":[{\"type\":\"employee\",\"rightsId\":\"u1,u2\"}]},{\"name\":\"view\"}],"
				+ "\"fields\":[{\"name\":\"amount\",\"rights\":[{\"type\":\"all\"}]}]}", forU2.get("config"));
		Map<?, ?> forU3 = (Map<?, ?>) call(get("/data/template/app/getDefaultByTempalteKey").param("templateKey", "tplDef").header("X-User-Id", "u3")).get("data");
		// u3 is not listed for add, so only view is left; the field open to all stays for both
		// users.
		assertEquals("{\"buttons\":[{\"name\":\"view\"}],\"fields\":[{\"name\":\"amount\",\"rights\":[{\"type\":\"all\"}]}]}", forU3.get("config"));
		// Plain get returns the stored config unfiltered.
		assertEquals(CONFIG, ((Map<?, ?>) getJson("/data/template/app/get", "id", second).get("data")).get("config"));
	}

	@Test
	void saveRefusesAConfigThatIsNoJsonObjectAndSetDefaultAnUnknownId() throws Exception {
		// [1] is valid JSON but an array, so it is refused.
		Map<String, Object> bad = postJson("/data/template/app/save", app("tplBad", "x", null, "[1]"));
		assertEquals(StateEnum.ERROR_FORM_DATATPL_APP.getCode(), bad.get("state"));
		assertEquals("移动端配置（config）必须是JSON对象", bad.get("cause"));
		assertEquals("移动端配置【nope】不存在", postParams("/data/template/app/setDefault", "id", "nope").get("cause"));
	}
}
