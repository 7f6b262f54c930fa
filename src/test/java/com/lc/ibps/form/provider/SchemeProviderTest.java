/*
 * Tests the code-generation scheme endpoints under /codegen/scheme/: saving, reading, copying and
 * removing schemes, finding forms for a table, and rendering each scheme template into a file.
 * Rendering can be synchronous, in the background with the result pushed to the user, or written
 * to the workspace and deploy folders under target/codegen. The @BeforeEach seeding runs once per
 * JVM, guarded by the static poTemplateId. It creates table T_SC_ORDER, its table config, five
 * variables for USER, and two templates. Rendered file paths come from each template's path
 * expression, so PO_PATH renders to PO_FILE. The background test switches on a system property and
 * reads the messages SocketMessageUtil holds for USER.
 */
package com.lc.ibps.form.provider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import com.lc.ibps.ApiTestBase;
import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.socket.utils.SocketMessageUtil;

class SchemeProviderTest extends ApiTestBase {

	private static final String URL = "/codegen/scheme/";
	private static final String USER = "u-scheme";
	/**
	 * FreeMarker path expression. With packageUrl org.acme.erp.crm and className Order it renders
	 * to PO_FILE.
	 */
	private static final String PO_PATH = "src/main/java/${packageUrl?replace('.', '/')}/${className}Po.java";
	private static final String PO_FILE = "src/main/java/org/acme/erp/crm/OrderPo.java";
	/**
	 * Static because JUnit creates a new instance for each test; the ids must survive between them
	 * so seeding happens only once.
	 */
	private static String poTemplateId;
	private static String badTemplateId;

	@Resource
	private JdbcTemplate jdbcTemplate;

	/** Table T_SC_ORDER with its table config, the user's variables and two code templates (one naming an unknown variable). */
	@BeforeEach
	void data() throws Exception {
		// Seeding runs only on the first call; a second CREATE TABLE would fail because the table
		// already exists.
		if (poTemplateId != null) {
			return;
		}
		jdbcTemplate.execute("CREATE TABLE T_SC_ORDER (ID_ VARCHAR(64) PRIMARY KEY, NAME_ VARCHAR(64))");
		postJson("/codegen/tableConfig/save", Map.of("tableName", "T_SC_ORDER", "className", "Order", "comment", "订单", "dsAlias", "dataSource_Default"));
		// The rendered package in the gen test shows packageUrl built from domain, cAlias,
		// cPlatform and sys (org.acme.erp.crm), with module appended (sales).
		String[][] variables = {{"domain", "org"}, {"cAlias", "acme"}, {"cPlatform", "erp"}, {"sys", "crm"}, {"module", "sales"}};
		for (String[] variable : variables) {
			postJson("/codegen/variable/save", Map.of("key", variable[0], "name", variable[0], "value", variable[1], "type", "base", "creator", USER));
		}
		// Renders the package, the table comment, the developer and one entry per field. #{kept}
		// is not FreeMarker ${} syntax, so it reaches the output unchanged.
		poTemplateId = template("scPo", "package ${packageUrl}.${module};\n/** ${comment} ${developer} */\nclass ${className}Po {<#list fields as f> ${f.fieldName};</#list> } #{kept}");
		// Names a variable the render model lacks, so rendering this template fails.
		badTemplateId = template("scBad", "${nope}");
	}

	@SuppressWarnings("unchecked")
	private String template(String key, String content) throws Exception {
		postJson("/codegen/template/save", Map.of("key", key, "name", key, "content", content));
		Map<String, Object> page = data(postJson("/codegen/template/query", "{\"parameters\":[{\"key\":\"Q^KEY_^EQUAL\",\"value\":\"" + key + "\"}]}"));
		return (String) ((List<Map<String, Object>>) page.get("dataResult")).get(0).get("id");
	}

	@SuppressWarnings("unchecked")
	private <T> T data(Map<String, Object> result) {
		return (T) result.get("data");
	}

	/**
	 * A scheme with exactly one template and its path expression.
	 */
	private Map<String, Object> scheme(String name, String tableName, String templateId, String path) {
		Map<String, Object> po = new HashMap<String, Object>();
		po.put("name", name);
		po.put("tableName", tableName);
		po.put("templateList", List.of(Map.of("templateId", templateId, "path", path)));
		return po;
	}

	@SuppressWarnings("unchecked")
	private List<Map<String, Object>> query(String name) throws Exception {
		Map<String, Object> page = data(postJson(URL + "query", "{\"parameters\":[{\"key\":\"Q^NAME_^EQUAL\",\"value\":\"" + name + "\"}],\"requestPage\":{\"pageNo\":1,\"limit\":10}}"));
		return (List<Map<String, Object>>) page.get("dataResult");
	}

	private String save(Map<String, Object> po) throws Exception {
		assertEquals(200, postJson(URL + "save", po).get("state"));
		// Takes the first scheme with that name, so each test uses a distinct scheme name.
		return (String) query((String) po.get("name")).get(0).get("id");
	}

	private Map<String, Object> asUser(MockHttpServletRequestBuilder request) throws Exception {
		return call(request.header("X-User-Id", USER));
	}

	@Test
	@SuppressWarnings("unchecked")
	void saveQueryGetCopyAndRemove() throws Exception {
		jdbcTemplate.update("INSERT INTO IBPS_FORM_DEF (ID_, KEY_, NAME_, MODE_) VALUES ('sc-form', 'scForm', '订单表单', 'codeGen')");
		Map<String, Object> po = scheme("scCrud", "T_SC_ORDER", poTemplateId, PO_PATH);
		po.put("formIdentity", "sc-form");
		jdbcTemplate.update("INSERT INTO IBPS_TYPE (ID_, CATEGORY_KEY_, NAME_, SN_) VALUES ('sc-type', 'CODEGEN_SCHEME', '订单类', 1)");
		po.put("typeId", "sc-type");
		String id = save(po);

		// get adds derived fields: formLabel from the form's name, typeName from the type row, and
		// classVar from className with its first letter lowered ("Order" becomes "order").
		Map<String, Object> got = data(getJson(URL + "get", "id", id));
		assertEquals("订单表单", got.get("formLabel"));
		assertEquals("order", got.get("classVar"));
		assertEquals("订单类", got.get("typeName"));
		assertEquals(PO_PATH, ((List<Map<String, Object>>) got.get("templateList")).get(0).get("path"));
		// The save with an unknown typeId is accepted, but the next get of the scheme fails with
		// the service-type state.
		got.put("typeId", "no-such-type");
		postJson(URL + "save", got);
		assertEquals(StateEnum.ERROR_SERVICE_REQUEST_SERVICE_TYPE.getCode(), getJson(URL + "get", "id", id).get("state"));
		assertNull(data(getJson(URL + "get", "id", "no-such-id")));

		// The copy keeps the name and takes the calling user as creator, which is why the query
		// below finds two "scCrud" rows.
		assertEquals(200, call(post(URL + "copy").param("id", id).header("X-User-Id", "u-copy")).get("state"));
		List<Map<String, Object>> copies = query("scCrud");
		assertEquals(2, copies.size());
		String copyId = (String) copies.stream().filter(m -> !id.equals(m.get("id"))).findFirst().get().get("id");
		assertEquals("u-copy", copies.stream().filter(m -> copyId.equals(m.get("id"))).findFirst().get().get("creator"));
		assertEquals(StateEnum.ERROR_CODEGEN_SCHEME.getCode(), postParams(URL + "copy", "id", "no-such-id").get("state"));

		// Removing the schemes also deletes their template links.
		assertEquals(200, postParams(URL + "remove", "ids", id + "," + copyId).get("state"));
		assertTrue(query("scCrud").isEmpty());
		assertEquals(0, jdbcTemplate.queryForObject("SELECT COUNT(*) FROM IBPS_CODEGEN_SCHEME_TEMPLATE WHERE SCHEME_ID_ IN (?, ?)", Integer.class, id, copyId));
	}

	@Test
	void findFormListsTheFormsOfTheTableOrOfItsBoundBusinessObject() throws Exception {
		// sc-f1 is bound to T_SC_ORDER directly through BO_CODE_. sc-f2 is bound to business
		// object scBo, which table config T_SC_BOUND points to. T_SC_GONE points to a business
		// object that does not exist.
		jdbcTemplate.update("INSERT INTO IBPS_FORM_DEF (ID_, KEY_, NAME_, MODE_) VALUES ('sc-f1', 'scF1', '订单录入', 'codeGen'), ('sc-f2', 'scF2', '订单审批', 'bo')");
		jdbcTemplate.update("INSERT INTO IBPS_FORM_BO (ID_, FORM_ID_, BO_CODE_) VALUES ('sc-fb1', 'sc-f1', 'T_SC_ORDER'), ('sc-fb2', 'sc-f2', 'scBo')");
		jdbcTemplate.update("INSERT INTO IBPS_BO_DEF (ID_, CODE_, NAME_, VERSION_) VALUES ('sc-bo', 'scBo', 'scBo', 1)");
		jdbcTemplate.update("INSERT INTO IBPS_CODEGEN_TABLE_CONFIG (ID_, TABLE_NAME_, BO_ID_) VALUES ('sc-tc1', 'T_SC_BOUND', 'sc-bo'), ('sc-tc2', 'T_SC_GONE', 'sc-no-bo')");
		assertEquals(List.of(Map.of("id", "sc-f1", "key", "scF1", "name", "订单录入")), data(getJson(URL + "findForm", "tableName", "T_SC_ORDER")));
		// formName narrows by part of the form name; "录入" does not occur in sc-f2's name, so the
		// next call finds nothing.
		assertEquals(List.of(Map.of("id", "sc-f2", "key", "scF2", "name", "订单审批")), data(getJson(URL + "findForm", "tableName", "T_SC_BOUND", "formName", "审批")));
		assertEquals(List.of(), data(getJson(URL + "findForm", "tableName", "T_SC_BOUND", "formName", "录入")));
		assertEquals(List.of(), data(getJson(URL + "findForm", "tableName", "T_SC_GONE")));
	}

	@Test
	void genRendersTheTemplatesOverTheTableConfigAndTheUsersVariables() throws Exception {
		// Without the async property, saveGen renders at once and returns a map from file path to
		// content. ${developer} renders as 管理员 for USER.
		Map<String, Object> saved = postJson(URL + "saveGen", scheme("scGen", "T_SC_ORDER", poTemplateId, PO_PATH), "X-User-Id", USER);
		assertEquals(false, ((Map<?, ?>) saved.get("variables")).get("async"));
		Map<String, String> files = data(saved);
		assertEquals("package org.acme.erp.crm.sales;\n/** 订单 管理员 */\nclass OrderPo { id; name; } #{kept}", files.get(PO_FILE));

		String id = (String) query("scGen").get(0).get("id");
		String other = save(scheme("scGen2", "T_SC_ORDER", poTemplateId, "other/${classVar}.txt"));
		// gen re-renders a saved scheme. Two ids give two files because the second path differs,
		// and one unknown id in the list fails the whole call.
		assertEquals(Map.of(PO_FILE, files.get(PO_FILE)), data(asUser(get(URL + "gen").param("id", id))));
		assertEquals(2, ((Map<?, ?>) data(asUser(get(URL + "gen").param("id", id + "," + other)))).size());
		assertEquals(StateEnum.ERROR_CODEGEN_SCHEME.getCode(), asUser(get(URL + "gen").param("id", id + ",no-such-id")).get("state"));

		assertEquals(StateEnum.ERROR_CODEGEN_TABLE_CONFIG.getCode(), postJson(URL + "saveGen", scheme("scGenNoTable", "T_SC_NONE", poTemplateId, PO_PATH)).get("state"));
		Map<String, Object> bad = postJson(URL + "saveGen", scheme("scGenBad", "T_SC_ORDER", badTemplateId, "bad.txt"));
		assertEquals(StateEnum.ERROR_CODEGEN_SCHEME.getCode(), bad.get("state"));
		// A render error is passed through with the FreeMarker message, prefixed by the template
		// key.
		assertEquals("模板【scBad】渲染失败：The following has evaluated to null or missing:\n==> nope  [in template \"scBad\" at line 1, column 3]", bad.get("cause"));
		// Paths that climb out of the output folder with "../", or that end in "..", are refused.
		assertEquals(StateEnum.ERROR_CODEGEN_SCHEME.getCode(), postJson(URL + "saveGen", scheme("scGenOut", "T_SC_ORDER", poTemplateId, "../${className}.java")).get("state"));
		assertEquals(StateEnum.ERROR_CODEGEN_SCHEME.getCode(), postJson(URL + "saveGen", scheme("scGenSelf", "T_SC_ORDER", poTemplateId, "x/.."), "X-User-Id", USER).get("state"));
	}

	@Test
	@SuppressWarnings("unchecked")
	void genInTheBackgroundPushesTheCodeToTheUser() throws Exception {
		// Enables background generation for this test only; the finally block clears it so the
		// other tests stay synchronous.
		System.setProperty("com.lc.ibps.async.scheme.enabled", "true");
		try {
			Map<String, Object> saved = postJson(URL + "saveGen", scheme("scAsync", "T_SC_ORDER", poTemplateId, PO_PATH), "X-User-Id", USER);
			assertEquals(true, ((Map<?, ?>) saved.get("variables")).get("async"));
			assertNull(saved.get("data"));
			Map<String, Object> message = awaitMessage(1);
			assertEquals("codegen", message.get("type"));
			assertTrue(((Map<String, String>) json.readValue((String) message.get("body"), Map.class)).get(PO_FILE).startsWith("package org.acme.erp.crm.sales;"));

			// In the background, an unknown id still returns 200. The failure comes as a second
			// message from user "-1".
			assertEquals(200, asUser(get(URL + "gen").param("id", "no-such-id")).get("state"));
			message = awaitMessage(2);
			assertEquals("-1", message.get("fromUserId"));
			assertEquals("生成代码失败：生成方案【no-such-id】不存在", message.get("body"));
		} finally {
			System.clearProperty("com.lc.ibps.async.scheme.enabled");
		}
	}

	private Map<String, Object> awaitMessage(int count) throws InterruptedException {
		// Polls at most 100 times at 50 ms, about 5 seconds. count is cumulative because the
		// messages of USER are not cleared between calls.
		for (int i = 0; i < 100 && SocketMessageUtil.getMessages(USER).size() < count; i++) {
			Thread.sleep(50);
		}
		List<Map<String, Object>> messages = SocketMessageUtil.getMessages(USER);
		assertEquals(count, messages.size());
		// Returns the newest message, after requiring exactly count messages.
		return messages.get(count - 1);
	}

	@Test
	void genWorkspaceAndDeployWriteTheFilesUnderTheirFolders() throws Exception {
		Path workspace = Paths.get("target/codegen/workspace", PO_FILE);
		Path deployed = Paths.get("target/codegen/deploy/ws/Order.txt");
		// Deletes earlier output so the checks below only pass on files written by this run.
		Files.deleteIfExists(workspace);
		Files.deleteIfExists(deployed);
		assertEquals(200, postJson(URL + "saveGenWorkspace", scheme("scWs", "T_SC_ORDER", poTemplateId, PO_PATH), "X-User-Id", USER).get("state"));
		assertTrue(new String(Files.readAllBytes(workspace), StandardCharsets.UTF_8).startsWith("package org.acme.erp.crm.sales;"));

		String id = save(scheme("scDeploy", "T_SC_ORDER", poTemplateId, "ws/${className}.txt"));
		// genWorkspace renders into target/codegen/workspace under the template path. deploy then
		// writes the same path under target/codegen/deploy.
		assertEquals(200, asUser(post(URL + "genWorkspace").param("id", id)).get("state"));
		assertTrue(Files.exists(Paths.get("target/codegen/workspace/ws/Order.txt")));
		assertEquals(200, asUser(post(URL + "deploy").param("id", id)).get("state"));
		assertTrue(new String(Files.readAllBytes(deployed), StandardCharsets.UTF_8).contains("class OrderPo"));
		assertEquals(StateEnum.ERROR_CODEGEN_SCHEME.getCode(), postParams(URL + "deploy", "id", "no-such-id").get("state"));
		assertEquals(StateEnum.ERROR_CODEGEN_TABLE_CONFIG.getCode(), postJson(URL + "saveGenWorkspace", scheme("scWsNoTable", "T_SC_NONE", poTemplateId, PO_PATH)).get("state"));
	}
}
