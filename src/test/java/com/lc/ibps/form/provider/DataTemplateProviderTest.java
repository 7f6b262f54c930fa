/*
 * Tests the data template endpoints end to end: defining templates and looking them up, querying
 * data through them as lists, trees, dialogs and links, saving and removing form data, exporting
 * to Excel and to a zip, importing that zip, and uploading a sheet. The before-each hook upserts
 * the BO, form and dataset rows and deletes leftover customer rows and dtCust templates;
 * saveTemplate and saveCustomer go through the save endpoints, and request and paged build the
 * query bodies those endpoints read.
 */
package com.lc.ibps.form.provider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockMultipartFile;

import com.lc.ibps.ApiTestBase;
import com.lc.ibps.api.base.constants.StateEnum;

/**
 * Data templates on the dataset "dtCustDs" (table T_DT_CUST) of the BO "dtcust", bound to the form "dtCustForm".
 */
class DataTemplateProviderTest extends ApiTestBase {

	@Autowired
	private JdbcTemplate jdbc;

	/**
	 * Base list template: fixed filter AMOUNT > 0, a named filter byName matching NAME by
	 * parameter kw, sort by AMOUNT descending, and the AMOUNT display and export columns for
	 * employee 2 only. Variants are made with String.replace, so each replaced fragment must match
	 * this text exactly.
	 */
	private static final String LIST = "{\"key\":\"dtCust\",\"name\":\"客户\",\"type\":\"default\",\"showType\":\"list\",\"datasetKey\":\"dtCustDs\","
			+ "\"unique\":\"ID\",\"attrs\":{\"need_page\":true},\"fields\":[{\"name\":\"NAME\",\"label\":\"名称\",\"field_type\":\"text\"},"
			+ "{\"name\":\"AMOUNT\",\"label\":\"金额\",\"field_type\":\"number\"}],\"templates\":[{\"template_type\":\"default\","
			+ "\"display_columns\":[{\"name\":\"NAME\"},{\"name\":\"AMOUNT\",\"rights\":[{\"type\":\"employee\",\"rightsId\":\"2\"}]}],\"result_columns\":[{\"name\":\"NAME\"}],"
			+ "\"filter_conditions\":[{\"name\":\"AMOUNT\",\"op\":\"GREAT\",\"value\":0},{\"name\":\"NAME\",\"op\":\"LIKE\",\"param\":\"kw\",\"key\":\"byName\"}],"
			+ "\"sort_columns\":[{\"name\":\"AMOUNT\",\"sort\":\"desc\"}],\"export_columns\":{\"fields\":[{\"name\":\"NAME\",\"label\":\"名称\"},"
			+ "{\"name\":\"AMOUNT\",\"label\":\"金额\",\"rights\":[{\"type\":\"employee\",\"rightsId\":\"2\"}]}]}}]}";

	@BeforeEach
	void define() {
		// The upserts define BO dtcust with parentId mapped to PARENT_ID, form dtCustForm bound to
		// it, the table dataset dtCustDs and the BO dataset dtCustBoDs; the closing deletes clear
		// customer rows, templates and mobile configs whose keys start with dtCust, so each test
		// starts empty.
		String[] sql = { "CREATE TABLE IF NOT EXISTS T_DT_CUST (ID VARCHAR(64) PRIMARY KEY, NAME VARCHAR(64), AMOUNT DECIMAL(10,2), PARENT_ID VARCHAR(64), ISDELETED VARCHAR(1))",
				"MERGE INTO IBPS_BO_DEF (ID_, CODE_, NAME_, VERSION_, PK_) KEY(ID_) VALUES ('bo-dtcust', 'dtcust', '客户', 1, 'id')",
				"MERGE INTO IBPS_BO_ATTR (ID_, DEF_ID_, CODE_, NAME_, DATA_TYPE_) KEY(ID_) VALUES ('dt0', 'bo-dtcust', 'id', '主键', 'varchar'),"
						+ " ('dt1', 'bo-dtcust', 'name', '名称', 'varchar'), ('dt2', 'bo-dtcust', 'amount', '金额', 'number'),"
						+ " ('dt3', 'bo-dtcust', 'parentId', '上级', 'varchar'), ('dt4', 'bo-dtcust', 'isDeleted', '已删除', 'varchar')",
				"MERGE INTO IBPS_BO_ATTR_COLUMN (ID_, DEF_ID_, ATTR_CODE_, COLUMN_NAME_) KEY(ID_) VALUES ('dtc1', 'bo-dtcust', 'parentId', 'PARENT_ID')",
				"MERGE INTO IBPS_BO_TABLE (ID_, DEF_ID_, NAME_) KEY(ID_) VALUES ('dtt', 'bo-dtcust', 'T_DT_CUST')",
				"MERGE INTO IBPS_FORM_DEF (ID_, KEY_, NAME_, MODE_, DATA_) KEY(ID_) VALUES ('dtf', 'dtCustForm', '客户', 'bo', '{\"fields\":[{\"name\":\"name\"}]}')",
				"MERGE INTO IBPS_FORM_BO (ID_, FORM_ID_, BO_ID_, BO_CODE_) KEY(ID_) VALUES ('dtfb', 'dtf', 'bo-dtcust', 'dtcust')",
				"MERGE INTO IBPS_DATASET (ID_, KEY_, NAME_, TYPE_, FROM_, DATA_) KEY(ID_) VALUES ('dtds', 'dtCustDs', '客户', 'table', 'T_DT_CUST',"
						+ " '[{\"id\":\"1\",\"name\":\"NAME\",\"label\":\"名称\",\"objName\":\"T_DT_CUST\"},{\"id\":\"2\",\"name\":\"AMOUNT\",\"label\":\"金额\",\"objName\":\"T_DT_CUST\"}]')",
				"MERGE INTO IBPS_DATASET (ID_, KEY_, NAME_, TYPE_, FROM_) KEY(ID_) VALUES ('dtdsbo', 'dtCustBoDs', '客户', 'bo', 'dtcust')",
				"DELETE FROM T_DT_CUST", "DELETE FROM IBPS_DATA_TEMPLATE WHERE KEY_ LIKE 'dtCust%'",
				"DELETE FROM IBPS_DATA_TEMPLATE_APP WHERE TEMPLATE_KEY_ LIKE 'dtCust%'" };
		for (String s : sql) {
			jdbc.execute(s);
		}
	}

	private String saveTemplate(String data) throws Exception {
		Map<String, Object> result = postJson("/data/template/saveVo", Map.of("data", data));
		// The whole result serves as the failure message, so a refused save shows its cause.
		assertEquals(200, result.get("state"), String.valueOf(result));
		// New ids come back under variables, not data.
		return (String) vars(result).get("id");
	}

	private String saveCustomer(String pk, String name, double amount, String parentId) throws Exception {
		// Map.of throws on a null value, so name and parentId must be given; roots use "0" as
		// parent.
		String data = json.writeValueAsString(Map.of("name", name, "amount", amount, "parentId", parentId));
		// Copied into a HashMap because Map.of is immutable and pk is added only for an update.
		Map<String, Object> body = new java.util.HashMap<String, Object>(Map.of("formKey", "dtCustForm", "boCode", "dtcust", "data", data));
		// With pk the save updates that row and returns the same id.
		if (pk != null) {
			body.put("pk", pk);
		}
		Map<String, Object> result = postJson("/data/template/saveFormDataVo", body);
		assertEquals(200, result.get("state"), String.valueOf(result));
		return (String) vars(result).get("id");
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> vars(Map<String, Object> result) {
		return (Map<String, Object>) result.get("variables");
	}

	@SuppressWarnings("unchecked")
	private static <T> T data(Map<String, Object> result) {
		// Checks state 200 before the unchecked cast to whatever type the caller expects.
		assertEquals(200, result.get("state"), String.valueOf(result));
		return (T) result.get("data");
	}

	private static Map<String, Object> request(Object... params) {
		List<Map<String, Object>> list = new java.util.ArrayList<Map<String, Object>>();
		// Pairs become entries of parameters: ("key", "dtCust") gives one entry with key "key" and
		// value "dtCust"; an odd count throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < params.length; i += 2) {
			list.add(Map.of("key", params[i], "value", params[i + 1]));
		}
		return Map.of("parameters", list);
	}

	private static Map<String, Object> paged(Map<String, Object> request, int pageNo, int limit) {
		// Copies the request and adds requestPage; paged(r, 1, 2) asks for the first page of 2
		// rows.
		Map<String, Object> map = new java.util.HashMap<String, Object>(request);
		map.put("requestPage", Map.of("pageNo", pageNo, "limit", limit));
		return map;
	}

	@Test
	@SuppressWarnings("unchecked")
	void templates() throws Exception {
		String id = saveTemplate(LIST);
		// Saving the same key again is refused.
		assertEquals(StateEnum.ERROR_FORM_DATATPL_KEY_ALREADY_EXISTS.getCode(), postJson("/data/template/saveVo", Map.of("data", LIST)).get("state"));
		// The form-parameter save returns "1"; the dialog variant changes only the key and the
		// type.
		Map<String, Object> saved = postParams("/data/template/save", "data", LIST.replace("\"dtCust\"", "\"dtCustDialog\"").replace("\"default\",\"showType\"", "\"dialog\",\"showType\""));
		assertEquals("1", saved.get("data"));
		assertEquals(true, data(getJson("/data/template/isKeyExists", "dataTemplateKey", "dtCustDialog")));
		// With its own id passed, dtCust does not count as taken.
		assertEquals(false, data(getJson("/data/template/isKeyExists", "dataTemplateKey", "dtCust", "dataTemplateId", id)));

		Map<String, Object> page = data(postJson("/data/template/query", request("Q^KEY_^LIKE", "dtCust", "showType", "list")));
		List<Map<String, Object>> rows = (List<Map<String, Object>>) page.get("dataResult");
		// Both templates match the LIKE and have showType list; each row carries its template list
		// and its dataset.
		assertEquals(2, rows.size());
		assertEquals(1, ((List<?>) rows.get(0).get("tplList")).size());
		assertEquals("T_DT_CUST", ((Map<?, ?>) rows.get(0).get("datasetPo")).get("from"));

		assertEquals("dtCust", ((Map<?, ?>) data(getJson("/data/template/get", "dataTemplateId", id))).get("key"));
		Map<?, ?> built = json.readValue((String) data(getJson("/data/template/getByKey", "dataTemplateKey", "dtCust")), Map.class);
		assertEquals("AMOUNT", ((Map<?, ?>) ((List<?>) ((Map<?, ?>) ((List<?>) built.get("templates")).get(0)).get("sort_columns")).get(0)).get("name"));
		// Without a user header the AMOUNT column, for employee 2 only, is left out; with user 2
		// both columns stay.
		assertEquals(1, ((List<?>) ((Map<?, ?>) ((List<?>) built.get("templates")).get(0)).get("display_columns")).size());
		built = json.readValue((String) data(call(get("/data/template/getByKey").param("dataTemplateKey", "dtCust").header("X-User-Id", "2"))), Map.class);
		assertEquals(2, ((List<?>) ((Map<?, ?>) ((List<?>) built.get("templates")).get(0)).get("display_columns")).size());
		assertEquals(StateEnum.ERROR_FORM_TEMPLATE_KEY_INVALID.getCode(), getJson("/data/template/getByKey", "dataTemplateKey", "nope").get("state"));
		assertTrue(((String) data(getJson("/data/template/getById", "dataTemplateId", id))).contains("\"key\":\"dtCust\""));
		assertTrue(((String) data(getJson("/data/template/getBuildDataById", "dataTemplateId", id))).contains("\"datasetKey\":\"dtCustDs\""));
		assertTrue(((String) data(getJson("/data/template/getBuildDataByKey", "dataTemplateKey", "dtCustDialog"))).contains("\"type\":\"dialog\""));
		// dataTemplateKeys maps names to keys, and the reply's data is keyed by those names.
		Map<String, Object> both = data(getJson("/data/template/getTemplateData", "dataTemplateKeys", "{\"a\":\"dtCust\",\"b\":\"dtCustDialog\"}"));
		assertTrue(((Map<?, ?>) both.get("data")).get("b").toString().contains("dtCustDialog"));

		Map<String, Object> copied = postJson("/data/template/copy", Map.of("id", id, "key", "dtCustCopy", "name", "副本"));
		String copyId = (String) vars(copied).get("id");
		// The copy has its own field list of two entries.
		assertEquals(2, ((List<?>) ((Map<?, ?>) data(getJson("/data/template/get", "dataTemplateId", copyId))).get("fieldList")).size());
		// A second copy to the same key is refused.
		assertEquals(StateEnum.ERROR_FORM_DATATPL_KEY_ALREADY_EXISTS.getCode(), postJson("/data/template/copy", Map.of("id", id, "key", "dtCustCopy")).get("state"));
		postParams("/data/template/setCategory", "typeId", "t9", "dataTemplateIds", copyId);
		assertEquals("t9", ((Map<?, ?>) data(getJson("/data/template/get", "dataTemplateId", copyId))).get("typeId"));
		postParams("/data/template/remove", "dataTemplateIds", copyId);
		// Removing the copy also removes its rows in IBPS_DATA_TEMPLATE_TPL.
		assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM IBPS_DATA_TEMPLATE_TPL WHERE TEMPLATE_ID_ = ?", Integer.class, copyId));
	}

	@Test
	@SuppressWarnings("unchecked")
	void data() throws Exception {
		saveTemplate(LIST);
		saveTemplate(LIST.replace("\"dtCust\"", "\"dtCustDialog\"").replace("\"default\",\"showType\"", "\"dialog\",\"showType\""));
		// Tree variant: display_columns becomes an object naming the id, parent id and name
		// columns, with root parent "0".
		saveTemplate(LIST.replace("\"dtCust\"", "\"dtCustTree\"").replace("\"list\"", "\"tree\"").replace("\"display_columns\":[{\"name\":\"NAME\"},{\"name\":\"AMOUNT\",\"rights\":[{\"type\":\"employee\",\"rightsId\":\"2\"}]}]",
				"\"display_columns\":{\"id_key\":\"ID\",\"pid_key\":\"PARENT_ID\",\"name_key\":\"NAME\",\"root_pid\":\"0\",\"root_label\":\"全部\"}"));
		// Alice is the root; Bob, Carol and Zero hang under her; the fifth save updates her to
		// Alicia with amount 40.
		String a = saveCustomer(null, "Alice", 30, "0");
		String b = saveCustomer(null, "Bob", 20, a);
		saveCustomer(null, "Carol", 10, a);
		saveCustomer(null, "Zero", 0, a);
		assertEquals(a, saveCustomer(a, "Alicia", 40, "0"));
		assertEquals("Alicia", jdbc.queryForObject("SELECT NAME FROM T_DT_CUST WHERE ID = ?", String.class, a));

		// list: filter AMOUNT > 0, sorted by AMOUNT desc, 2 a page
		Map<String, Object> page = data(postJson("/data/template/queryDataByKey", paged(request("key", "dtCust"), 1, 2)));
		List<Map<String, Object>> rows = (List<Map<String, Object>>) page.get("dataResult");
		// Amounts 40, 20, 10, 0: Zero fails AMOUNT > 0 and the rest sort to Alicia, Bob, Carol, so
		// page one of 2 holds Alicia and Bob and the total is 3.
		assertEquals(Arrays.asList("Alicia", "Bob"), Arrays.asList(rows.get(0).get("NAME"), rows.get(1).get("NAME")));
		assertEquals(3, ((Map<?, ?>) page.get("pageResult")).get("totalCount"));
		// The named condition byName with kw "ob" leaves only Bob.
		page = data(postJson("/data/template/queryDataByKey", request("key", "dtCust", "filterConditionKey", "byName", "dynamicParams", "{\"kw\":\"ob\"}")));
		assertEquals(1, ((List<?>) page.get("dataResult")).size());
		Map<String, Object> tree = postJson("/data/template/queryDataByKey", request("key", "dtCustTree"));
		// The root parent id comes back under variables; the 3 rows match the three customers that
		// pass AMOUNT > 0.
		assertEquals("0", vars(tree).get("rootPId"));
		assertEquals(3, ((List<?>) ((Map<?, ?>) data(tree)).get("dataResult")).size());
		// With is_script true the root_pid text is evaluated as an expression, so "1 - 1" yields
		// root "0".
		saveTemplate(LIST.replace("\"dtCust\"", "\"dtCustTreeScript\"").replace("\"list\"", "\"tree\"").replace("\"display_columns\":[{\"name\":\"NAME\"},{\"name\":\"AMOUNT\",\"rights\":[{\"type\":\"employee\",\"rightsId\":\"2\"}]}]",
				"\"display_columns\":{\"id_key\":\"ID\",\"pid_key\":\"PARENT_ID\",\"name_key\":\"NAME\",\"root_pid\":\"1 - 1\",\"is_script\":true}"));
		assertEquals("0", vars(postJson("/data/template/queryDataByKey", request("key", "dtCustTreeScript"))).get("rootPId"));

		// The built config of the dialog template, turned back into JSON text to pass as
		// response_data.
		String responseData = json.writeValueAsString(((Map<?, ?>) data(postJson("/data/template/querySelectorDataByKey", request("key", "dtCustDialog", "type", "dialog")))).get("responseData"));
		page = data(postJson("/data/template/queryDataTable", paged(request("response_data", responseData, "Q^NAME^LIKE", "o"), 1, 10)));
		// "o" matches Bob, Carol and Zero; Zero fails AMOUNT > 0, so 2 rows.
		assertEquals(2, ((List<?>) page.get("dataResult")).size());
		assertEquals(3, ((List<?>) data(postJson("/data/template/queryTreeData", request("response_data", responseData)))).size());
		assertEquals("dtCustDialog", ((Map<?, ?>) ((Map<?, ?>) data(getJson("/data/template/getSelectorDataByKey", "dataTemplateKey", "dtCustDialog"))).get("dataTemplate")).get("key"));
		assertEquals(1, ((List<?>) data(postJson("/data/template/querySelectorData", request("queryName", "客", "cascade", "true")))).size());
		// The first row under the AMOUNT-descending sort, Alicia with 40.
		assertEquals("Alicia", ((Map<?, ?>) data(postJson("/data/template/queryLinkageData", request("key", "dtCust")))).get("NAME"));
		Map<String, Object> link = data(postJson("/data/template/queryLinkData", paged(request("key", "dtCust", "queryKey", "NAME", "queryValue", "ar"), 1, 10)));
		// "ar" matches only Carol.
		assertEquals(1, link.get("totalCount"));
		link = data(postJson("/data/template/queryLinkData", paged(request("key", "dtCust", "queryKey", "NAME", "queryValue", "o", "isAlldata", "true"), 1, 1)));
		// With isAlldata the limit of 1 is not applied: Bob and Carol both come back.
		assertEquals(2, link.get("totalCount"));
		assertEquals(2, ((List<?>) link.get("data")).size());
		// An unknown key gives result false rather than an error state.
		assertEquals(false, ((Map<?, ?>) data(postJson("/data/template/queryLinkData", request("key", "nope")))).get("result"));
		assertEquals(3, ((List<?>) data(postJson("/data/template/queryLinkDataByKey", request("key", "dtCust")))).size());
		// Two comma-separated ids give two rows, and the title is the template's name.
		Map<String, Object> byId = data(postJson("/data/template/queryDataById", request("key", "dtCust", "id", a + "," + b)));
		assertEquals(2, ((List<?>) byId.get("data")).size());
		assertEquals("客户", byId.get("title"));
		saveTemplate(LIST.replace("\"dtCust\"", "\"dtCustRef\"").replace("\"display_columns\":[{\"name\":\"NAME\"}",
				"\"display_columns\":[{\"name\":\"NAME\",\"field_options\":{\"dialog\":\"dtCustDialog\",\"store_mode\":\"id\"}}"));
		// NAME now has a dialog option storing ids, so its value is looked up through
		// dtCustDialog; the row is expected to carry a #title# entry.
		Map<String, Object> unmatched = data(postJson("/data/template/queryDataById", request("key", "dtCustRef", "id", a)));
		assertTrue(((Map<?, ?>) ((List<?>) unmatched.get("data")).get(0)).containsKey("#title#"));
		assertTrue(((String) data(getJson("/data/template/customDialog", "dataTemplateKey", "dtCustDialog"))).contains("\"datasetKey\":\"dtCustDs\""));
		List<Map<String, Object>> transfer = data(postJson("/data/template/transfer", Arrays.asList(Map.of("key", "dtCust", "id", b), Map.of("key", "dtCust", "id", b))));
		// The same key and id twice give one entry.
		assertEquals(1, transfer.size());
		Map<String, Object> object = data(postJson("/data/template/transferObject", Arrays.asList(Map.of("key", "dtCust", "id", b))));
		// Nested by template key, then id, then a data list of rows.
		assertEquals("Bob", ((Map<?, ?>) ((List<?>) ((Map<?, ?>) ((Map<?, ?>) object.get("dtCust")).get(b)).get("data")).get(0)).get("NAME"));
		Map<String, Object> byIds = data(postJson("/data/template/transferByIds", Map.of("templateKey", "dtCust", "ids", Arrays.asList(a, "none"))));
		assertEquals("Alicia", ((Map<?, ?>) byIds.get(a)).get("NAME"));
		// An unknown id is kept as a key with a null value.
		assertTrue(byIds.containsKey("none") && byIds.get("none") == null);
		assertEquals(3, ((List<?>) data(getJson("/custom/query/getAllDataByAlias", "alias", "dtCustDialog"))).size());
		// The list template dtCust is refused, while the dialog over the BO dataset below returns
		// the same 3 rows.
		assertEquals(StateEnum.ERROR_FORM_TEMPLATE_KEY_INVALID.getCode(), getJson("/custom/query/getAllDataByAlias", "alias", "dtCust").get("state"));
		saveTemplate(LIST.replace("\"dtCust\"", "\"dtCustBo\"").replace("\"default\",\"showType\"", "\"dialog\",\"showType\"").replace("dtCustDs", "dtCustBoDs"));
		assertEquals(3, ((List<?>) data(getJson("/custom/query/getAllDataByAlias", "alias", "dtCustBo"))).size());

		postJson("/data/template/removeFormDataByLogic", Map.of("formKey", "dtCustForm", "ids", Arrays.asList(b)));
		// Logical removal only sets ISDELETED to "1"; the row stays.
		assertEquals("1", jdbc.queryForObject("SELECT ISDELETED FROM T_DT_CUST WHERE ID = ?", String.class, b));
		assertEquals(200, postJson("/data/template/removeFormData", Map.of("formKey", "dtCustForm", "ids", Arrays.asList(b))).get("state"));
		assertEquals(200, postParams("/data/template/removeFormData", "formKey", "dtCustForm", "ids", a).get("state"));
		// Bob and Alicia are gone for good, leaving Carol and Zero.
		assertEquals(2, jdbc.queryForObject("SELECT COUNT(*) FROM T_DT_CUST", Integer.class));
	}

	private Workbook export(String responseData, String userId) throws Exception {
		// Posts an exportAll request as the given user and reads the reply bytes as a workbook.
		byte[] bytes = mvc.perform(post("/data/template/exportData").contentType(MediaType.APPLICATION_JSON).header("X-User-Id", userId)
				.content(json.writeValueAsString(request("response_data", responseData, "action", "exportAll")))).andReturn().getResponse().getContentAsByteArray();
		return WorkbookFactory.create(new ByteArrayInputStream(bytes));
	}

	@Test
	@SuppressWarnings("unchecked")
	void moving() throws Exception {
		String id = saveTemplate(LIST);
		saveCustomer(null, "Alice", 30, "0");
		saveCustomer(null, "Bob", 20, "0");
		Map<String, Object> responseData = (Map<String, Object>) ((Map<?, ?>) data(postJson("/data/template/querySelectorDataByKey",
				request("key", "dtCust", "type", "default")))).get("responseData");
		String rd = json.writeValueAsString(responseData);

		// the AMOUNT column is only for user 2; NAME, without rights, is for everyone
		Sheet sheet = export(rd, "1").getSheetAt(0);
		// One header cell: NAME only.
		assertEquals(1, sheet.getRow(0).getLastCellNum());
		sheet = export(rd, "2").getSheetAt(0);
		Row header = sheet.getRow(0);
		assertEquals(Arrays.asList("名称", "金额"), Arrays.asList(header.getCell(0).getStringCellValue(), header.getCell(1).getStringCellValue()));
		// Alice, 30, sorts before Bob, 20; one header row plus two data rows make 3.
		assertEquals("Alice", sheet.getRow(1).getCell(0).getStringCellValue());
		assertEquals(3, sheet.getPhysicalNumberOfRows());

		// This variant returns file details instead of the workbook bytes.
		Map<String, String> file = data(postJson("/data/template/exportDataNew", request("response_data", rd, "action", "exportAll")));
		assertTrue(file.get("fileName").endsWith(".xlsx"));
		// The check is switched on by this system property, cleared in finally so other tests in
		// the same JVM are not affected.
		System.setProperty("com.lc.ibps.data.template.export.check.enabled", "true");
		try {
			assertEquals(200, postJson("/data/template/checkExportData", request("response_data", rd)).get("state"));
			assertEquals(StateEnum.ERROR_FORM_TEMPLATE_NO_RELEVANT_DATA_INFORMATION_FOUND.getCode(), postJson("/data/template/checkExportData", request("response_data", "{\"datasetKey\":\"none\"}")).get("state"));
		} finally {
			System.clearProperty("com.lc.ibps.data.template.export.check.enabled");
		}
		Map<String, Object> named = (Map<String, Object>) responseData.get("export_columns");
		// A first column with a label but no name is added before NAME and AMOUNT; user 1 still
		// gets one header cell.
		responseData.put("export_columns", Map.of("fields", List.of(Map.of("label", "备注"), ((List<?>) named.get("fields")).get(0), ((List<?>) named.get("fields")).get(1))));
		assertEquals(1, export(json.writeValueAsString(responseData), "1").getSheetAt(0).getRow(0).getLastCellNum());
		responseData.remove("export_columns");
		// With no export columns at all, exportDataNew refuses.
		assertEquals(StateEnum.ERROR_FORM_SET_EXPORT_FIELD.getCode(),
				postJson("/data/template/exportDataNew", request("response_data", json.writeValueAsString(responseData))).get("state"));

		// Adds a mobile config for dtCust before exporting; after the template is removed and the
		// zip imported, exactly one such row exists, since queryForObject fails on zero or
		// several.
		jdbc.update("INSERT INTO IBPS_DATA_TEMPLATE_APP (ID_, TEMPLATE_KEY_, NAME_, IS_DEFAULT_) VALUES ('dtapp', 'dtCust', '手机', 'Y')");
		byte[] zip = mvc.perform(get("/data/template/exportTemplate").param("templateIds", id)).andReturn().getResponse().getContentAsByteArray();
		postParams("/data/template/remove", "dataTemplateIds", id);
		Map<String, Object> imported = call(multipart("/data/template/importTemplate").file(new MockMultipartFile("file", "t.zip", "application/zip", zip)).param("typeId", "t1"));
		assertEquals(200, imported.get("state"), String.valueOf(imported));
		Map<String, Object> po = data(getJson("/data/template/get", "dataTemplateId", id));
		// The import keeps the template's id and takes the typeId sent with the upload.
		assertEquals("t1", po.get("typeId"));
		assertEquals(2, ((List<?>) po.get("fieldList")).size());
		assertEquals("手机", jdbc.queryForObject("SELECT NAME_ FROM IBPS_DATA_TEMPLATE_APP WHERE TEMPLATE_KEY_ = 'dtCust'", String.class));
		// Importing the same zip again is refused because the key now exists.
		assertEquals(StateEnum.ERROR_FORM_DATATPL_KEY_ALREADY_EXISTS.getCode(),
				call(multipart("/data/template/importTemplate").file(new MockMultipartFile("file", "t.zip", "application/zip", zip))).get("state"));

		XSSFWorkbook book = new XSSFWorkbook();
		Sheet upload = book.createSheet();
		// Header row of field labels, then two data rows, built in memory.
		String[][] cells = { { "名称", "金额" }, { "U1", "5" }, { "U2", "6" } };
		for (int r = 0; r < cells.length; r++) {
			Row row = upload.createRow(r);
			for (int c = 0; c < 2; c++) {
				row.createCell(c).setCellValue(cells[r][c]);
			}
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		book.write(bos);
		List<?> parsed = data(call(multipart("/data/template/upload").file(new MockMultipartFile("file", "u.xlsx", "application/octet-stream", bos.toByteArray()))));
		// Three sheet rows, header included, parse to 2 entries.
		assertEquals(2, parsed.size());
		Map<String, Object> saved = postJson("/data/template/saveUploadVo",
				Map.of("formKey", "dtCustForm", "data", "[{\"name\":\"U1\",\"amount\":5},{\"name\":\"U2\",\"amount\":6}]"));
		// The amount variable counts saved rows: 2, so the table holds Alice, Bob, U1 and U2.
		assertEquals(2, vars(saved).get("amount"));
		assertEquals(4, jdbc.queryForObject("SELECT COUNT(*) FROM T_DT_CUST", Integer.class));
		// Without formKey the save is refused.
		assertEquals(StateEnum.ERROR_FORM_PASS_IN_FORMKEY_VALUE.getCode(), postJson("/data/template/saveUploadVo", Map.of("data", "[]")).get("state"));
	}
}
