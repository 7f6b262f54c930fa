/*
 * Tests the form-definition endpoints end to end: saving, querying, design and build data, form
 * data with rights and scripts, links to data templates, kits, and export/import/copy. Before
 * every test the BO definitions are seeded, and each form built here binds to BO code order (boId
 * bo-order). save posts a form and fails the test with the returned cause when the state is not
 * 200; rows and data unwrap a paged result or a JSON string result. Extra fixtures are written
 * with MERGE ... KEY(ID_), an upsert by ID_, so repeating a seed leaves one row. Each test uses
 * its own form keys, because a duplicate key is refused.
 */
package com.lc.ibps.form.provider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockMultipartFile;

import com.lc.ibps.ApiTestBase;
import com.lc.ibps.api.base.constants.StateEnum;

class FormDefProviderTest extends ApiTestBase {

	@Autowired
	private JdbcTemplate jdbc;

	@BeforeEach
	void define() {
		BoInstanceProviderTest.defineBos(jdbc);
	}

	/** A form bound to BO "order": a text field, a date, an opinion, an auto number and a flow history field. */
	private static Map<String, Object> form(String key, String formType) {
		Map<String, Object> form = new HashMap<String, Object>();
		form.put("key", key);
		form.put("name", "表单" + key);
		form.put("mode", "bo");
		form.put("formType", formType);
		form.put("code", "order");
		form.put("boId", "bo-order");
		form.put("extendAttr", Map.of("urlForm", "Y", "urlFormValue", "/x/" + key));
		form.put("fields", List.of(Map.of("name", "name", "label", "名称", "field_type", "text"),
				Map.of("name", "orderDate", "label", "日期", "field_type", "datePicker", "field_options", Map.of("datefmt", "yyyy/MM/dd")),
				Map.of("name", "opinion", "label", "意见", "field_type", "approvalOpinion"),
				Map.of("name", "no", "label", "编号", "field_type", "autoNumber", "field_options", Map.of("identity", "no-" + key)),
				Map.of("name", "his", "label", "审批历史", "field_type", "bpmInstHis")));
		return form;
	}

	private Map<String, Object> saveVo(Map<String, Object> form) throws Exception {
		// The form goes to the server as a JSON string inside data, not as a nested object.
		return postJson("/form/def/saveVo", Map.of("data", json.writeValueAsString(form)));
	}

	private String save(String key, String formType) throws Exception {
		Map<String, Object> saved = saveVo(form(key, formType));
		// Passes the cause as the failure message, so a failing save shows the server's reason.
		assertEquals(200, saved.get("state"), String.valueOf(saved.get("cause")));
		return (String) ((Map<?, ?>) saved.get("variables")).get("id");
	}

	@SuppressWarnings("unchecked")
	private List<Map<String, Object>> rows(Map<String, Object> result) {
		return (List<Map<String, Object>>) ((Map<?, ?>) result.get("data")).get("dataResult");
	}

	private Map<?, ?> data(Map<String, Object> result) throws Exception {
		// Endpoints such as design return their data as a JSON string, which is parsed into a map
		// here.
		return json.readValue((String) result.get("data"), Map.class);
	}

	@Test
	void definitionsAreSavedQueriedCategorisedAndRemoved() throws Exception {
		String id = save("def1", "form");
		String detailId = save("def1d", "detail");
		// Saving the same key again is refused with the duplicate-key cause.
		assertEquals("表单key已存在", saveVo(form("def1", "form")).get("cause"));

		// The query keeps keys matching def1%, filters by BO code, asks for showType=list so
		// formBo is attached, and sorts by KEY_. The plain and detail forms both match, while
		// query4Detail keeps only the detail one.
		String query = "{\"parameters\":[{\"key\":\"Q^KEY_^LIKE\",\"value\":\"def1%\"},{\"key\":\"boCode\",\"value\":\"order\"},"
				+ "{\"key\":\"showType\",\"value\":\"list\"}],\"sorts\":[{\"field\":\"KEY_\",\"order\":\"ASC\"}]}";
		List<Map<String, Object>> list = rows(postJson("/form/def/query", query));
		assertEquals(2, list.size());
		assertEquals("bo-order", ((Map<?, ?>) list.get(0).get("formBo")).get("boId"));
		List<Map<String, Object>> details = rows(postJson("/form/def/query4Detail", query));
		assertEquals(1, details.size());
		assertEquals(detailId, details.get(0).get("id"));

		assertEquals(true, getJson("/form/def/isFormKeyExists", "formKey", "def1").get("data"));
		// A key counts as taken unless the only holder is the formDefId passed in, so checking
		// def1 against its own id returns false.
		assertEquals(false, getJson("/form/def/isFormKeyExists", "formKey", "def1", "formDefId", id).get("data"));
		assertNull(((Map<?, ?>) getJson("/form/def/getMainByFormKey", "formKey", "def1").get("data")).get("formBo"));
		// formBo is filled only when isCascade is true.
		Map<?, ?> cascade = (Map<?, ?>) getJson("/form/def/getMainByFormKey", "formKey", "def1", "isCascade", "true").get("data");
		assertEquals("order", ((Map<?, ?>) cascade.get("formBo")).get("boCode"));
		assertEquals(id, ((Map<?, ?>) getJson("/form/def/getFormBoByFormKey", "formKey", "def1").get("data")).get("formId"));
		assertEquals("order", ((Map<?, ?>) getJson("/form/def/getFormBoByFormId", "formDefId", id).get("data")).get("boCode"));

		assertEquals(200, postParams("/form/def/setCategory", "typeId", "t-1", "formIds", id + "," + detailId).get("state"));
		assertEquals("t-1", ((Map<?, ?>) getJson("/form/def/get", "formDefId", detailId).get("data")).get("typeId"));
		// The resave carries no typeId, yet the category set just before survives, so saveVo keeps
		// the stored typeId.
		Map<String, Object> resaved = form("def1", "form");
		resaved.put("id", id);
		saveVo(resaved);
		assertEquals("t-1", ((Map<?, ?>) getJson("/form/def/get", "formDefId", id).get("data")).get("typeId"));

		// Inserts a row with no FORM_TYPE_ so the next call can be seen filling it with form.
		jdbc.update("INSERT INTO IBPS_FORM_DEF (ID_, KEY_, NAME_, MODE_) VALUES ('def-null', 'def1n', 'n', 'bo')");
		assertEquals(200, postParams("/form/def/updateNullFormTypeToForm").get("state"));
		assertEquals("form", jdbc.queryForObject("SELECT FORM_TYPE_ FROM IBPS_FORM_DEF WHERE ID_ = 'def-null'", String.class));

		// Removes the saved form and the raw row together; the checks below confirm the form's
		// field rows and BO binding go with it.
		assertEquals(200, postParams("/form/def/remove", "formDefIds", id + ",def-null").get("state"));
		assertNull(getJson("/form/def/get", "formDefId", id).get("data"));
		assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM IBPS_FORM_FIELD WHERE FORM_ID_ = ?", Integer.class, id));
		assertNull(getJson("/form/def/getFormBoByFormId", "formDefId", id).get("data"));
	}

	@Test
	void designAndBuildComeFromTheFormTheBoAndTheTemplates() throws Exception {
		String id = save("des1", "form");
		// In bo mode the key is reported as the BO attribute name (id); in table mode it is the
		// column name (ID).
		assertEquals("id", getJson("/form/def/getPk", "boCode", "order", "boDefId", "bo-order", "mode", "bo").get("data"));
		assertEquals("ID", getJson("/form/def/getPk", "boCode", "T_ORDER", "boDefId", "", "mode", "table").get("data"));
		jdbc.update("MERGE INTO IBPS_CODEGEN_TABLE_CONFIG (ID_, TABLE_NAME_, COMMENT_) KEY(ID_) VALUES ('tc-des', 'T_DES', '配置')");
		// Gives the codegen table a key column and an int column. The design keeps only the
		// non-key column and maps int to a number field with empty options.
		jdbc.update("MERGE INTO IBPS_CODEGEN_FIELD_CONFIG (ID_, TABLE_ID_, NAME_, FIELD_NAME_, COMMENT_, COLUMN_TYPE_, IS_PK_, SN_) KEY(ID_) VALUES"
				+ " ('fc1', 'tc-des', 'ID_', 'id', '主键', 'varchar', 'Y', 1), ('fc2', 'tc-des', 'QTY_', 'qty', '数量', 'int', 'N', 2)");
		Map<?, ?> codeGen = data(getJson("/form/def/design", "boCode", "T_DES", "mode", "codeGen"));
		assertEquals(List.of(Map.of("name", "qty", "label", "数量", "field_type", "number", "field_options", Map.of())), codeGen.get("fields"));

		Map<?, ?> byId = data(getJson("/form/def/design", "formDefId", id));
		assertEquals(id, byId.get("id"));
		assertEquals("order", byId.get("code"));
		assertEquals(5, ((List<?>) byId.get("fields")).size());
		// For a saved form, the build data is identical to its design data.
		assertEquals(byId, data(getJson("/form/def/getBuildFormData", "formDefId", id)));

		// With buildMode=template, design returns the stored template content unchanged.
		jdbc.update("MERGE INTO IBPS_FORM_TEMPLATE (ID_, NAME_, CONTENT_) KEY(ID_) VALUES ('tpl-des', 't', '{\"fields\":[{\"name\":\"a\"}]}')");
		assertEquals("{\"fields\":[{\"name\":\"a\"}]}", getJson("/form/def/design", "buildMode", "template", "template", "tpl-des").get("data"));

		// The template parameter is URL-encoded JSON mapping each table to a template: the main
		// table gets layer2, and the items sub-table gets sub1 on its table-type field.
		String templates = URLEncoder.encode("{\"order\":\"layer2\",\"items\":\"sub1\"}", "UTF-8");
		Map<?, ?> byTable = data(getJson("/form/def/design", "boCode", "order", "buildMode", "table", "template", templates));
		assertEquals("layer2", byTable.get("template"));
		assertEquals("bo-order", byTable.get("boId"));
		List<?> fields = (List<?>) byTable.get("fields");
		// Main-table attributes come first in BO order and the sub-table comes last as one field;
		// the date attribute becomes a datePicker field.
		assertEquals(List.of("name", "amount", "orderDate", "address", "items"), fields.stream().map(f -> ((Map<?, ?>) f).get("name")).toList());
		Map<?, ?> items = (Map<?, ?>) fields.get(4);
		assertEquals("table", items.get("field_type"));
		assertEquals("sub1", ((Map<?, ?>) items.get("field_options")).get("template"));
		assertEquals("datePicker", ((Map<?, ?>) fields.get(2)).get("field_type"));
		assertEquals(5, ((List<?>) data(getJson("/form/def/design", "boCode", "order")).get("fields")).size());
		// An unknown BO code gives the BO-not-exist state.
		assertEquals(StateEnum.ERROR_FORM_BO_NOT_EXIST.getCode(), getJson("/form/def/design", "boCode", "nobo").get("state"));

		assertEquals(byId.get("key"), data(getJson("/form/def/getFormDataByFormDefId", "formDefId", id)).get("key"));
		assertEquals("order", data(getJson("/form/def/getFormDataByFormKey", "formKey", "des1")).get("code"));
		assertEquals("表单【nokey】不存在", getJson("/form/def/getFormDataByFormKey", "formKey", "nokey").get("cause"));
		// Removing code and boId saves a form with no BO binding, and it can still be loaded by
		// key.
		Map<String, Object> unbound = form("des1n", "form");
		unbound.remove("code");
		unbound.remove("boId");
		saveVo(unbound);
		assertEquals("des1n", data(getJson("/form/def/getFormDataByFormKey", "formKey", "des1n")).get("key"));
		// The unknown id x still yields an entry, so the result map has two entries.
		List<String> ids = new ArrayList<String>(List.of(id, "x"));
		assertEquals(2, ((Map<?, ?>) postJson("/form/def/getFormDataByFormDefIds", ids).get("data")).size());
		// Grows the list from 2 ids to 11 (x2 up to x10). 11 ids exceed the allowed number and
		// give the overstep state.
		while (ids.size() <= 10) {
			ids.add("x" + ids.size());
		}
		Map<String, Object> tooMany = postJson("/form/def/getFormDataByFormDefIds", ids);
		assertEquals(StateEnum.ERROR_FORM_OVERSTEP_GET_DATA_NUM.getCode(), tooMany.get("state"));

		// getFields returns the stored field list as a JSON string, in saved order.
		List<?> saved = json.readValue((String) getJson("/form/def/getFields", "formKey", "des1").get("data"), List.class);
		assertEquals("name", ((Map<?, ?>) saved.get(0)).get("name"));
		assertEquals("opinion", ((Map<?, ?>) ((List<?>) getJson("/form/def/findFormOptionField", "formKey", "des1").get("data")).get(0)).get("name"));
		// Searches every bpmInstHis field, not only this form's, so the test only checks that his
		// is among them.
		assertTrue(((List<?>) getJson("/form/def/findBpmInstHisField").get("data")).stream().anyMatch(f -> "his".equals(((Map<?, ?>) f).get("name"))));
		assertEquals("/x/des1", ((Map<?, ?>) getJson("/form/def/getExtendAttrs", "formKey", "des1").get("data")).get("urlFormValue"));
		assertEquals("{\"fields\":[]}", postJson("/form/def/buildFormOptionData", Map.of("data", "{\"fields\":[]}")).get("data"));
	}

	@Test
	void tablesTreesAndTemplates() throws Exception {
		String id = save("tab1", "form");
		// A lower-case table name still finds the upper-case T_ORDER_ITEM.
		List<?> tables = (List<?>) getJson("/form/def/getTableList", "tableName", "t_order").get("data");
		assertTrue(tables.stream().anyMatch(t -> "T_ORDER_ITEM".equals(((Map<?, ?>) t).get("name"))));

		List<?> tree = (List<?>) getJson("/form/def/buildTree", "boCode", "order").get("data");
		// Tree node ids are dotted paths, with the sub-table name as the parent of each of its
		// columns.
		assertTrue(tree.stream().anyMatch(n -> "items.qty".equals(((Map<?, ?>) n).get("id")) && "items".equals(((Map<?, ?>) n).get("parentId"))));

		String html = (String) getJson("/form/def/genTemplate", "formDefId", id).get("data");
		assertTrue(html.startsWith("<h3>订单</h3>"), html);
		assertTrue(html.contains("<input name=\"orderDate\" type=\"datePicker\"/>"), html);

		// layer2 is inserted before layer1, but the result lists layer1 first, so the main
		// templates follow SN_. The two subTables entries are checked below.
		jdbc.update("MERGE INTO IBPS_DICTIONARY (ID_, TYPE_KEY_, KEY_, NAME_, SN_) KEY(ID_) VALUES"
				+ " ('d1', 'layerTemplate', 'layer2', '两列', 2), ('d2', 'layerTemplate', 'layer1', '一列', 1), ('d3', 'subTemplate', 'sub1', '表格', 1)");
		Map<?, ?> selected = (Map<?, ?>) getJson("/form/def/selectTableTemplate", "boCode", "order").get("data");
		assertEquals(List.of("layer1", "layer2"), ((List<?>) selected.get("mainTableTemplates")).stream().map(t -> ((Map<?, ?>) t).get("key")).toList());
		assertEquals(2, ((List<?>) selected.get("subTables")).size());
	}

	@Test
	void formDataScriptsAndTime() throws Exception {
		save("dat1", "form");
		// The seeded row supplies the BO data that getFormData loads by primary key.
		jdbc.update("MERGE INTO T_ORDER (ID, NAME, AMOUNT, ORDER_DATE) KEY(ID) VALUES ('o-dat1', '甲', 3.5, TIMESTAMP '2024-05-06 07:08:09')");
		// A read right on field name is returned in the compact permissions form, with each field
		// name mapped to its right type.
		jdbc.update("MERGE INTO IBPS_FORM_RIGHTS (ID_, FORM_KEY_, RIGHTS_TYPE_, PERMISSION_, STATUS_) KEY(ID_) VALUES"
				+ " ('r-dat1', 'dat1', 'form', '{\"fields\":[{\"name\":\"name\",\"rights\":[{\"type\":\"read\"}]}]}', 'actived')");
		Map<?, ?> data = (Map<?, ?>) getJson("/form/def/getFormData", "formKey", "dat1", "pk", "o-dat1").get("data");
		Map<?, ?> boData = json.readValue((String) data.get("boData"), Map.class);
		assertEquals("甲", boData.get("name"));
		// The stored timestamp comes back formatted with the field's datefmt pattern.
		assertEquals("2024/05/06", boData.get("orderDate"));
		assertEquals(1, data.get("version"));
		assertEquals("{\"fields\":{\"name\":\"read\"}}", data.get("permissions"));
		assertEquals("dat1", json.readValue((String) data.get("form"), Map.class).get("key"));
		// With needFormDefData=false the form definition is left out of the result.
		Map<?, ?> noForm = (Map<?, ?>) getJson("/form/def/getFormData", "formKey", "dat1", "pk", "o-dat1", "needFormDefData", "false").get("data");
		assertNull(noForm.get("form"));
		assertEquals(StateEnum.ERROR_FORM_BOUND_DATA_TEMPLATE_DOES_NOT_EXIST.getCode(), getJson("/form/def/getFormData", "formKey", "nope").get("state"));
		// The dataset and data template let the read go through templateKey; an unknown
		// templateKey gives the data-not-found state.
		jdbc.update("MERGE INTO IBPS_DATASET (ID_, KEY_, DS_ALIAS_, EXTERNAL_) KEY(ID_) VALUES ('ds-dat1', 'dsDat1', 'dataSource_Default', 'N')");
		jdbc.update("MERGE INTO IBPS_DATA_TEMPLATE (ID_, KEY_, NAME_, DATASET_KEY_) KEY(ID_) VALUES ('dt-dat1', 'dtDat1', '订单列表', 'dsDat1')");
		Map<?, ?> viaTemplate = (Map<?, ?>) getJson("/form/def/getFormData", "formKey", "dat1", "pk", "o-dat1", "templateKey", "dtDat1", "rightsScope", "data").get("data");
		assertEquals("甲", json.readValue((String) viaTemplate.get("boData"), Map.class).get("name"));
		assertEquals(StateEnum.ERROR_DATA_TEMPLATE_DATA_NO_FOUND.getCode(), getJson("/form/def/getFormData", "formKey", "dat1", "templateKey", "none").get("state"));

		// Variables come from both the vars map and the JSON in varsStr: 6 * 7 + 1 = 43.
		Map<String, Object> script = new HashMap<String, Object>();
		script.put("script", "a * b + c");
		script.put("vars", Map.of("a", 6));
		script.put("varsStr", "{\"b\":7,\"c\":1}");
		assertEquals(43, postJson("/form/def/getScriptValue", script).get("data"));
		Map<String, Object> broken = postJson("/form/def/getScriptValue", Map.of("script", "a +* b"));
		assertEquals(StateEnum.ERROR_FORM_GROOVY_SCRIPT.getCode(), broken.get("state"));
		// A script that reads a JVM system property is rejected with the same Groovy-script error
		// state as a syntax error.
		Map<String, Object> host = postJson("/form/def/getScriptValue", Map.of("script", "System.getProperty('user.dir')"));
		assertEquals(StateEnum.ERROR_FORM_GROOVY_SCRIPT.getCode(), host.get("state"));

		long now = System.currentTimeMillis();
		// Allows up to 60 seconds of difference from the test's own clock.
		assertTrue(Math.abs(((Number) getJson("/form/def/getSystemTimestamp").get("data")).longValue() - now) < 60000);
	}

	@Test
	void linksToBosAutoNumbersAndKits() throws Exception {
		save("lnk1", "form");
		String kitId = save("lnk1k", "kit");
		String usedId = save("lnk1u", "form");
		// The template's ATTRS_ names form lnk1u through form_key, which marks that form as in
		// use.
		jdbc.update("MERGE INTO IBPS_DATA_TEMPLATE (ID_, KEY_, NAME_, ATTRS_) KEY(ID_) VALUES ('dt-lnk1', 'dtLnk1', '模版甲', '{\"form_key\":\"lnk1u\"}')");
		// With one used form and one free form, the result is a WARN whose cause names the form
		// and the template, and canDeleteFormIds lists only the kit.
		Map<String, Object> linked = getJson("/form/def/isLinked", "formIds", usedId + "," + kitId);
		assertEquals(StateEnum.WARN.getCode(), linked.get("state"));
		assertEquals("表单【表单lnk1u】已被数据模版【模版甲】使用", linked.get("cause"));
		assertEquals(kitId, ((Map<?, ?>) linked.get("variables")).get("canDeleteFormIds"));
		assertEquals(false, getJson("/form/def/isLinked", "formIds", kitId).get("data"));
		// A remove whose list includes a linked form fails as a whole, and the unlinked kit in the
		// same request stays.
		assertEquals(StateEnum.ERROR_FORM.getCode(), postParams("/form/def/remove", "formDefIds", kitId + "," + usedId).get("state"));
		assertNotNull(getJson("/form/def/get", "formDefId", kitId).get("data"));
		assertEquals(true, getJson("/form/def/isBindForm", "boKey", "order").get("data"));
		assertEquals(false, getJson("/form/def/isBindForm", "boKey", "none", "boId", "none").get("data"));
		// Listing forms by BO leaves out the kit-type form.
		List<?> forms = (List<?>) getJson("/form/def/findFormJsonByBo", "boCode", "order").get("data");
		assertTrue(forms.stream().anyMatch(f -> "lnk1".equals(((Map<?, ?>) f).get("key"))));
		assertFalse(forms.stream().anyMatch(f -> "lnk1k".equals(((Map<?, ?>) f).get("key"))));
		List<?> kits = (List<?>) getJson("/form/def/findFormByBoFormType", "boCode", "order", "formType", "kit").get("data");
		assertTrue(kits.stream().allMatch(f -> "kit".equals(((Map<?, ?>) f).get("formType"))));
		// An alias matches when it equals a saved autoNumber identity.
		assertEquals(true, getJson("/form/def/aliasIsUseByAutoNumber", "alias", "no-lnk1").get("data"));
		assertEquals(false, getJson("/form/def/aliasIsUseByAutoNumber", "alias", "no-other").get("data"));

		jdbc.update("MERGE INTO IBPS_TYPE (ID_, CATEGORY_KEY_, NAME_, SN_) KEY(ID_) VALUES ('kt1', 'FORM_KIT_TYPE', '人事', 1)");
		postParams("/form/def/setCategory", "typeId", "kt1", "formIds", kitId);
		// The first entry has id -1, and type kt1 holds the kit moved into it just before.
		List<?> types = (List<?>) getJson("/form/def/findKits").get("data");
		assertEquals("-1", ((Map<?, ?>) types.get(0)).get("id"));
		Map<?, ?> hr = (Map<?, ?>) types.stream().filter(t -> "kt1".equals(((Map<?, ?>) t).get("id"))).findFirst().get();
		assertEquals("lnk1k", ((Map<?, ?>) ((List<?>) hr.get("formDefList")).get(0)).get("key"));

		String kitQuery = "{\"parameters\":[{\"key\":\"name\",\"value\":\"lnk1\"},{\"key\":\"typeId\",\"value\":\"kt1\"}]}";
		List<Map<String, Object>> kitRows = rows(postJson("/form/def/query4FormKit", kitQuery));
		assertEquals(1, kitRows.size());
		assertEquals("订单", ((Map<?, ?>) kitRows.get(0).get("bo")).get("boName"));
		// The same query sent with X-User-Id 2 returns no rows, so the kit listing depends on the
		// calling user.
		assertEquals(0, rows(postJson("/form/def/query4FormKit", kitQuery, "X-User-Id", "2")).size());
	}

	private byte[] export(String id) throws Exception {
		// Uses MockMvc directly, because the export response is a zip body and not JSON.
		return mvc.perform(get("/form/def/exportForm").param("formDefIds", id)).andReturn().getResponse().getContentAsByteArray();
	}

	/**
	 * Reads every zip entry into a map from entry name to its UTF-8 text.
	 */
	private static Map<String, String> unzip(byte[] zip) throws Exception {
		Map<String, String> files = new HashMap<String, String>();
		try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
			for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) {
				files.put(e.getName(), new String(in.readAllBytes(), StandardCharsets.UTF_8));
			}
		}
		return files;
	}

	private Map<String, Object> importForm(byte[] zip) throws Exception {
		// Sends the zip as multipart part file and asks for the imported form to go into type
		// t-imp.
		return call(multipart("/form/def/importForm").file(new MockMultipartFile("file", "f.zip", "application/zip", zip)).param("typeId", "t-imp"));
	}

	@Test
	void formsMoveThroughExportImportAndCopy() throws Exception {
		String id = save("mov1", "form");
		jdbc.update("MERGE INTO IBPS_FORM_RIGHTS (ID_, FORM_KEY_, RIGHTS_TYPE_, PERMISSION_, STATUS_) KEY(ID_) VALUES ('r-mov1', 'mov1', 'form', '{}', 'actived')");
		jdbc.update("MERGE INTO IBPS_FORM_PRINT_TPL (ID_, KEY_, NAME_, FORM_KEY_, CONTENT_, VERSION_, IS_MAIN_) KEY(ID_) VALUES ('p-mov1', 'pm', '打印', 'mov1', '<p/>', 1, 'Y')");
		byte[] zip = export(id);
		Map<String, String> files = unzip(zip);
		// A single form exports as one XML entry that also carries its rights, print template and
		// BO code.
		assertEquals(1, files.size());
		String xml = files.values().iterator().next();
		assertTrue(xml.contains("<key>mov1</key>") && xml.contains("<formRights>") && xml.contains("<formPrintTemplate>") && xml.contains("<boCode>order</boCode>"), xml);

		// Importing while the form still exists fails with the handling-data state, so the form is
		// removed before the real import.
		assertEquals(StateEnum.ERROR_HANDLING_DATA.getCode(), importForm(zip).get("state"));
		postParams("/form/def/remove", "formDefIds", id);
		// The import restores the same id and takes typeId from the request. The five fields, the
		// BO binding, one rights row and the print template all come back.
		assertEquals(200, importForm(zip).get("state"));
		Map<?, ?> back = (Map<?, ?>) getJson("/form/def/get", "formDefId", id).get("data");
		assertEquals("t-imp", back.get("typeId"));
		assertEquals(5, jdbc.queryForObject("SELECT COUNT(*) FROM IBPS_FORM_FIELD WHERE FORM_ID_ = ?", Integer.class, id));
		assertEquals("bo-order", ((Map<?, ?>) getJson("/form/def/getFormBoByFormId", "formDefId", id).get("data")).get("boId"));
		assertEquals(1, jdbc.queryForObject("SELECT COUNT(*) FROM IBPS_FORM_RIGHTS WHERE FORM_KEY_ = 'mov1'", Integer.class));
		assertEquals("<p/>", jdbc.queryForObject("SELECT CONTENT_ FROM IBPS_FORM_PRINT_TPL WHERE ID_ = 'p-mov1'", String.class));

		Map<String, Object> pre = getJson("/form/def/preCopy", "formDefId", id);
		assertEquals(1, ((List<?>) ((Map<?, ?>) pre.get("variables")).get("bos")).size());
		// The copy gets a new id with the given key and name and keeps the BO binding; copying to
		// a key already in use is refused.
		Map<String, Object> copied = postJson("/form/def/copy", Map.of("id", id, "key", "mov1c", "name", "副本"));
		String copyId = (String) ((Map<?, ?>) copied.get("variables")).get("id");
		Map<?, ?> copy = data(getJson("/form/def/getFormDataByFormDefId", "formDefId", copyId));
		assertEquals("mov1c", copy.get("key"));
		assertEquals("副本", copy.get("name"));
		assertEquals("order", ((Map<?, ?>) getJson("/form/def/getFormBoByFormId", "formDefId", copyId).get("data")).get("boCode"));
		assertEquals("表单key已存在", postJson("/form/def/copy", Map.of("id", id, "key", "mov1c", "name", "x")).get("cause"));

		// Each entry is written at project/dir/fileName, and the expected content shows
		// surrounding whitespace is trimmed.
		Map<String, Object> vues = Map.of("project", "proj-mov1", "vues", List.of(Map.of("dir", "src/views", "fileName", "a.vue", "content", " <template/> ")));
		byte[] vueZip = mvc.perform(org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post("/form/def/exportVues")
				.contentType("application/json").content(json.writeValueAsString(vues))).andReturn().getResponse().getContentAsByteArray();
		assertEquals(Map.of("proj-mov1/src/views/a.vue", "<template/>"), unzip(vueZip));
		// A project name that climbs out of the archive root with .. is refused with ERROR_FORM.
		Map<String, Object> outside = Map.of("project", "../proj-out", "vues", List.of(Map.of("dir", "src", "fileName", "a.vue", "content", "<template/>")));
		assertEquals(StateEnum.ERROR_FORM.getCode(), postJson("/form/def/exportVues", outside).get("state"));
	}
}
