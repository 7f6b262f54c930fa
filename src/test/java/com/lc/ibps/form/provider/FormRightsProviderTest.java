/*
 * Tests the /form/rights endpoints, which store field rights at form, flow and node level and
 * resolve them into a per-field permission map for a user. permissionOf asks for a user's
 * permission with the user id in the X-User-Id header and parses the JSON string in "data".
 * nodePermission asks getPermission2 for node scope as user 7. statuses lists the status of every
 * rights row stored for a flow key, sorted and comma-joined, so the tests can watch rows being
 * replaced, reset, copied and removed.
 */
package com.lc.ibps.form.provider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.lc.ibps.ApiTestBase;
import com.lc.ibps.api.base.constants.StateEnum;

class FormRightsProviderTest extends ApiTestBase {

	/**
	 * Field title is read for user 2 and edit for everyone else. Field secret has only an edit
	 * rule for user 2, so any other user resolves it to hide.
	 */
	private static final String TITLE_READ_FOR_2 = "{\"fields\":[{\"name\":\"title\",\"rights\":[{\"type\":\"read\",\"users\":[\"2\"]},{\"type\":\"edit\"}]},"
			+ "{\"name\":\"secret\",\"rights\":[{\"type\":\"edit\",\"users\":[\"2\"]}]}]}";

	private Map<String, Object> rights(String formKey, String rightsType, String flowKey, String nodeId, String permission) {
		Map<String, Object> po = new HashMap<String, Object>();
		po.put("formKey", formKey);
		po.put("rightsType", rightsType);
		po.put("flowKey", flowKey);
		po.put("nodeId", nodeId);
		po.put("permission", permission);
		return po;
	}

	/**
	 * Fails at once unless the state is 200, then parses the permission JSON that "data" carries
	 * as a string.
	 */
	private Map<?, ?> permissionOf(String userId, String formKey, String flowKey, String rightsScope) throws Exception {
		Map<String, Object> result = call(get("/form/rights/getPermissionByUserId").param("formKey", formKey).param("flowKey", flowKey)
				.param("rightsScope", rightsScope).header("X-User-Id", userId));
		assertEquals(200, result.get("state"));
		return json.readValue((String) result.get("data"), Map.class);
	}

	private Map<?, ?> nodePermission(String formKey, String flowKey, String nodeId) throws Exception {
		Map<String, Object> vo = Map.of("rightsScope", "node", "userId", "7", "formKey", formKey,
				"rightsMap", Map.of("flowKey", flowKey, "nodeId", nodeId));
		return json.readValue((String) postJson("/form/rights/getPermission2", vo).get("data"), Map.class);
	}

	private String statuses(String flowKey) throws Exception {
		List<?> rows = (List<?>) getJson("/form/rights/findByFlowKey", "flowKey", flowKey).get("data");
		// Sorting makes the result independent of row order; for example, one replaced and one
		// live row give "actived,deleted".
		return rows.stream().map(r -> (String) ((Map<?, ?>) r).get("status")).sorted().collect(Collectors.joining(","));
	}

	@Test
	void eachUserGetsTheFirstRightsThatApplyAndAFlowWithoutOwnRightsTakesTheFormRights() throws Exception {
		assertEquals(200, postJson("/form/rights/savePermission", rights("fA", "form", null, null, TITLE_READ_FOR_2)).get("state"));
		// User 1 matches no rule limited to user 2, so title takes the open edit rule and secret,
		// which has no open rule, comes out as hide.
		assertEquals(Map.of("fields", Map.of("title", "edit", "secret", "hide")), permissionOf("1", "fA", "", "form"));
		// User 2 takes the first rule that names them, so title is read even though an open edit
		// rule follows.
		assertEquals(Map.of("fields", Map.of("title", "read", "secret", "edit")), permissionOf("2", "fA", "", "form"));
		// flowA has no rights of its own yet, so flow scope falls back to the form rights.
		assertEquals(Map.of("fields", Map.of("title", "edit", "secret", "hide")), permissionOf("1", "fA", "flowA", "flow"));

		// Once flowA has its own rights, they replace the form rights entirely: only title
		// appears, as hide.
		postJson("/form/rights/savePermission", rights("fA", "flow", "flowA", null, "{\"fields\":[{\"name\":\"title\",\"rights\":[{\"type\":\"hide\"}]}]}"));
		assertEquals(Map.of("fields", Map.of("title", "hide")), permissionOf("1", "fA", "flowA", "flow"));
		// getPermissionMap returns the stored field list of the form rights, with both fields.
		Map<?, ?> map = (Map<?, ?>) postJson("/form/rights/getPermissionMap", rights("fA", "form", null, null, null)).get("data");
		assertEquals(2, ((List<?>) map.get("fields")).size());

		// Resetting the flow drops its own rights, so flow scope falls back to the form rights
		// again.
		Map<String, Object> reset = postJson("/form/rights/resetRights", rights("fA", "flow", "flowA", null, null));
		assertEquals("初始化表单权限设置成功", reset.get("message"));
		assertEquals(Map.of("fields", Map.of("title", "edit", "secret", "hide")), permissionOf("1", "fA", "flowA", "flow"));
	}

	@Test
	void anUnknownScopeOrAPermissionOfTheWrongFormIsRefused() throws Exception {
		// An unknown rights scope is refused with a design-error state and the scope named in the
		// cause.
		Map<String, Object> result = getJson("/form/rights/getPermissionByUserId", "formKey", "fA", "rightsScope", "page");
		assertEquals(StateEnum.ERROR_FORM_DESIGN.getCode(), result.get("state"));
		assertEquals("权限类型【page】不存在", result.get("cause"));
		// "fields" must be a list; a string is refused and nothing is stored, so the form then
		// resolves to an empty map.
		result = postJson("/form/rights/savePermission", rights("fBad", "form", null, null, "{\"fields\":\"title\"}"));
		assertEquals(StateEnum.ERROR_FORM_DESIGN.getCode(), result.get("state"));
		assertEquals(Map.of(), permissionOf("1", "fBad", "", "form"));
	}

	@Test
	void flowPermissionsAreReplacedResetCopiedAndRemoved() throws Exception {
		postJson("/form/rights/savePermission", rights("fB", "form", null, null, "{\"fields\":[{\"name\":\"t\",\"rights\":[{\"type\":\"hide\"}]}]}"));
		// Keys shared by every payload below, all naming node n1 of flowB on form fB.
		String keys = "\"formKey\":\"fB\",\"flowKey\":\"flowB\",\"nodeId\":\"n1\",\"rightsScope\":\"node\"";
		Map<String, Object> first = Map.of("permission", "{" + keys + ",\"permission\":{\"fields\":[{\"name\":\"t\",\"rights\":[{\"type\":\"read\"}]}]}}");
		assertEquals(200, postJson("/form/rights/saveFlowPermission", first).get("state"));
		assertEquals(Map.of("fields", Map.of("t", "read")), nodePermission("fB", "flowB", "n1"));

		// primaryPermission names the row to replace: the old row is marked deleted and the new
		// one is active, as "actived,deleted" shows.
		Map<String, Object> second = Map.of("primaryPermission", "{" + keys + "}",
				"permission", "{" + keys + ",\"permission\":{\"fields\":[{\"name\":\"t\",\"rights\":[{\"type\":\"edit\"}]}]}}");
		postJson("/form/rights/saveFlowPermission", second);
		assertEquals("actived,deleted", statuses("flowB"));
		assertEquals(Map.of("fields", Map.of("t", "edit")), nodePermission("fB", "flowB", "n1"));

		// The reset keeps the deleted row and turns the live row into "default", after which node
		// n1 falls back to the form rights (hide).
		assertEquals(200, postJson("/form/rights/resetFlowPermission", Map.of("permission", "{" + keys + "}")).get("state"));
		assertEquals("default,deleted", statuses("flowB"));
		assertEquals(Map.of("fields", Map.of("t", "hide")), nodePermission("fB", "flowB", "n1"));

		// The copy carries the rows over with their statuses. A source flow with no rows creates
		// nothing, and removing flowB leaves the copy untouched.
		postJson("/form/rights/copyPermissionByFlowKey", Map.of("oldFlowKey", "flowB", "newFlowKey", "flowB2"));
		postJson("/form/rights/copyPermissionByFlowKey", Map.of("oldFlowKey", "flowNone", "newFlowKey", "flowB3"));
		assertEquals("default,deleted", statuses("flowB2"));
		assertEquals("", statuses("flowB3"));
		assertEquals(200, postParams("/form/rights/removeByFlowKey", "flowKey", "flowB").get("state"));
		assertEquals("", statuses("flowB"));
		assertEquals("default,deleted", statuses("flowB2"));
	}

	@Test
	void savingTheSameFormRightsTwiceKeepsOneRowEach() throws Exception {
		// Saving the same two node rights twice still leaves one active row per node.
		List<Map<String, Object>> list = List.of(rights("fD", "node", "flowD", "n1", "{}"), rights("fD", "node", "flowD", "n2", "{}"));
		assertEquals(200, postJson("/form/rights/saveFormRights", list).get("state"));
		assertEquals(200, postJson("/form/rights/saveFormRights", list).get("state"));
		assertEquals("actived,actived", statuses("flowD"));
	}
}
