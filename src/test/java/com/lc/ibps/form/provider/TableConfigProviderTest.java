/*
 * Tests the /codegen/tableConfig/ endpoints. They save table configs with field lists and load
 * them merged with the table's live columns, pick the designer mode for a config, and list the
 * tables and columns of a data source or business object. The @BeforeEach seeding runs once per
 * JVM, guarded by the static ready flag. It creates tables in both the default and the demo data
 * source, with quoted lower-case names in the demo one, plus business objects on them and their
 * attribute-to-column mappings. config always sets className "Order", and queryOne requires
 * exactly one config per table name.
 */
package com.lc.ibps.form.provider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import com.lc.ibps.ApiTestBase;
import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.datasource.dynamic.DataSourceUtil;

class TableConfigProviderTest extends ApiTestBase {

	private static final String URL = "/codegen/tableConfig/";
	private static final String DEMO = "dataSource_Demo";
	private static boolean ready;

	@Resource
	private JdbcTemplate jdbcTemplate;

	/** Tables in both data sources, and business objects on them: tcMain (main, sub tcSub) and tcDemo in the demo data source. */
	@BeforeEach
	void tables() {
		if (ready) {
			return;
		}
		jdbcTemplate.execute("CREATE TABLE T_TC_ORDER (ID_ VARCHAR(64) PRIMARY KEY, ORDER_NO_ VARCHAR(32), AMOUNT_ DECIMAL(10,2))");
		// This column comment is what columnList reports for ORDER_NO_.
		jdbcTemplate.execute("COMMENT ON COLUMN T_TC_ORDER.ORDER_NO_ IS '订单号'");
		jdbcTemplate.execute("CREATE TABLE T_TC_BO_MAIN (ID_ VARCHAR(64) PRIMARY KEY, TITLE_ VARCHAR(64))");
		jdbcTemplate.execute("CREATE TABLE T_TC_BO_SUB (ID_ VARCHAR(64) PRIMARY KEY, PARENT_ID_ VARCHAR(64))");
		JdbcTemplate demo = DataSourceUtil.getJdbcTemplate(DEMO);
		// Quoted names keep lower case, and the demo lists below return them that way.
		demo.execute("CREATE TABLE \"t_tc_item\" (\"id\" VARCHAR(64) PRIMARY KEY, \"item_name\" VARCHAR(64))");
		demo.execute("CREATE TABLE \"t_tc_other\" (\"id\" VARCHAR(64))");
		// tcSub has tc-main as parent, so it is not a main business object; tcDemo's table is in
		// the demo data source.
		bo("tc-main", "tcMain", null, "T_TC_BO_MAIN", null);
		bo("tc-sub", "tcSub", "tc-main", "T_TC_BO_SUB", null);
		bo("tc-demo", "tcDemo", null, "t_tc_item", DEMO);
		// Attribute-to-column mappings: columnList reports them as attrCode, and fieldList uses
		// them as field names.
		jdbcTemplate.update("INSERT INTO IBPS_BO_ATTR_COLUMN (ID_, DEF_ID_, ATTR_CODE_, COLUMN_NAME_) VALUES ('tc-ac1', 'tc-main', 'title', 'TITLE_')");
		jdbcTemplate.update("INSERT INTO IBPS_BO_ATTR_COLUMN (ID_, DEF_ID_, ATTR_CODE_, COLUMN_NAME_) VALUES ('tc-ac2', 'tc-demo', 'itemName', 'item_name')");
		ready = true;
	}

	private void bo(String id, String code, String parentId, String table, String dsAlias) {
		// Each business object gets name code + "名" and one table row with id + "-t".
		jdbcTemplate.update("INSERT INTO IBPS_BO_DEF (ID_, CODE_, NAME_, VERSION_, PARENT_ID_) VALUES (?, ?, ?, 1, ?)", id, code, code + "名", parentId);
		jdbcTemplate.update("INSERT INTO IBPS_BO_TABLE (ID_, DEF_ID_, NAME_, DS_ALIAS_) VALUES (?, ?, ?, ?)", id + "-t", id, table, dsAlias);
	}

	@SuppressWarnings("unchecked")
	private <T> T data(Map<String, Object> result) {
		return (T) result.get("data");
	}

	private Map<String, Object> config(String tableName, String boId, String dsAlias) {
		Map<String, Object> po = new HashMap<String, Object>();
		po.put("tableName", tableName);
		po.put("className", "Order");
		po.put("boId", boId);
		po.put("dsAlias", dsAlias);
		return po;
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> queryOne(String tableName) throws Exception {
		Map<String, Object> page = data(postJson(URL + "query", "{\"parameters\":[{\"key\":\"Q^TABLE_NAME_^EQUAL\",\"value\":\"" + tableName + "\"}],\"requestPage\":{\"pageNo\":1,\"limit\":10}}"));
		List<Map<String, Object>> rows = (List<Map<String, Object>>) page.get("dataResult");
		assertEquals(1, rows.size());
		return rows.get(0);
	}

	private static List<Object> names(List<Map<String, Object>> list) {
		return list.stream().map(m -> m.get("name")).collect(Collectors.toList());
	}

	@Test
	@SuppressWarnings("unchecked")
	void saveQueryGetLoadAndRemove() throws Exception {
		// ORDER_NO_ has a custom field name and comment; GONE_ is not a column of the table.
		Map<String, Object> po = config("T_TC_ORDER", null, "dataSource_Default");
		List<Map<String, Object>> fields = new ArrayList<Map<String, Object>>();
		fields.add(Map.of("name", "ORDER_NO_", "fieldName", "no", "comment", "单号"));
		fields.add(Map.of("name", "GONE_", "fieldName", "gone"));
		po.put("fieldList", fields);
		assertEquals(200, postJson(URL + "save", po).get("state"));
		// A second config for the same table is refused as existing; an unknown data-source alias
		// is refused with the table-config state.
		assertEquals(StateEnum.ERROR_FORM_TABLE_CONFIGURATION_EXIST.getCode(), postJson(URL + "save", po).get("state"));
		assertEquals(StateEnum.ERROR_CODEGEN_TABLE_CONFIG.getCode(), postJson(URL + "save", config("T_TC_X", null, "no-such-alias")).get("state"));

		String id = (String) queryOne("T_TC_ORDER").get("id");
		Map<String, Object> got = getJson(URL + "get", "id", id);
		Map<String, Object> loaded = data(got);
		List<Map<String, Object>> fieldList = (List<Map<String, Object>>) loaded.get("fieldList");
		// get merges saved fields that still exist (ORDER_NO_) with the table's other columns,
		// AMOUNT_ and then ID_. GONE_ is dropped, AMOUNT_ gets the derived name "amount", and ID_
		// is flagged as primary key.
		assertEquals(List.of("ORDER_NO_", "AMOUNT_", "ID_"), names(fieldList));
		assertEquals("no", fieldList.get(0).get("fieldName"));
		assertEquals("单号", fieldList.get(0).get("comment"));
		assertEquals("amount", fieldList.get(1).get("fieldName"));
		assertEquals("Y", fieldList.get(2).get("isPk"));
		// The data-source list has the default alias first and exposes no url or password.
		List<Map<String, Object>> dataSources = (List<Map<String, Object>>) ((Map<String, Object>) got.get("variables")).get("dataSourceList");
		List<Object> aliases = dataSources.stream().map(m -> m.get("alias")).collect(Collectors.toList());
		assertEquals("dataSource_Default", aliases.get(0));
		assertTrue(aliases.contains(DEMO));
		assertTrue(dataSources.stream().allMatch(m -> m.get("url") == null && m.get("password") == null));
		// get without an id returns a new config whose creator is "1".
		assertEquals("1", ((Map<String, Object>) data(getJson(URL + "get"))).get("creator"));

		loaded.put("comment", "订单表");
		assertEquals(200, postJson(URL + "save", loaded).get("state"));
		// findByName matches part of the table name and returns id, name and the updated comment.
		List<Map<String, Object>> found = data(getJson(URL + "findByName", "tableName", "TC_ORD"));
		assertEquals(List.of(Map.of("id", id, "name", "T_TC_ORDER", "comment", "订单表")), found);

		Map<String, Object> byName = data(getJson(URL + "loadCascadeByTableName", "tableName", "T_TC_ORDER"));
		assertEquals(3, ((List<?>) byName.get("fieldList")).size());
		// throwException chooses between an error state and a 200 response with null data for an
		// unknown table.
		assertEquals(StateEnum.ERROR_CODEGEN_TABLE_CONFIG.getCode(), getJson(URL + "loadCascadeByTableName", "tableName", "T_TC_NONE", "throwException", "true").get("state"));
		Map<String, Object> none = getJson(URL + "loadCascadeByTableName", "tableName", "T_TC_NONE", "throwException", "false");
		assertEquals(200, none.get("state"));
		assertNull(none.get("data"));

		assertEquals(200, postParams(URL + "remove", "ids", id).get("state"));
		assertNull(data(getJson(URL + "get", "id", id)));
		// Removing a config also deletes its field configs.
		assertEquals(0, jdbcTemplate.queryForObject("SELECT COUNT(*) FROM IBPS_CODEGEN_FIELD_CONFIG WHERE TABLE_ID_ = ?", Integer.class, id));
	}

	@Test
	void designOpensTheDesignerForTheTableOrItsMainBusinessObject() throws Exception {
		postJson(URL + "save", config("T_TC_D1", null, "dataSource_Default"));
		postJson(URL + "save", config("T_TC_BO_MAIN", "tc-main", "dataSource_Default"));
		postJson(URL + "save", config("T_TC_BO_SUB", "tc-sub", "dataSource_Default"));
		postJson(URL + "save", config("T_TC_D2", "no-such-bo", "dataSource_Default"));
		// A config without a business object opens the codeGen designer on the table name. A
		// config bound to a main business object opens bo mode on its code. A sub or missing
		// business object gives result false with a message.
		assertEquals(Map.of("result", "true", "mode", "codeGen", "code", "T_TC_D1"), design("T_TC_D1"));
		assertEquals(Map.of("result", "true", "mode", "bo", "code", "tcMain"), design("T_TC_BO_MAIN"));
		assertEquals("tcMain名", queryOne("T_TC_BO_MAIN").get("boName"));
		assertEquals(Map.of("result", "false", "msg", "表配置绑定的业务对象不是主业务对象"), design("T_TC_BO_SUB"));
		assertEquals(Map.of("result", "false", "msg", "表配置绑定的业务对象不存在"), design("T_TC_D2"));
		assertEquals(StateEnum.ERROR_CODEGEN_TABLE_CONFIG.getCode(), getJson(URL + "design", "id", "no-such-id").get("state"));
	}

	private Map<String, Object> design(String tableName) throws Exception {
		return data(getJson(URL + "design", "id", (String) queryOne(tableName).get("id")));
	}

	@Test
	void tableListsOfADataSourceLeaveOutOrKeepOnlyBusinessObjectTables() throws Exception {
		// The match ignores case ("T_tc_"). With tableSource "table", T_TC_BO_MAIN is left out
		// because it is a main business-object table. T_TC_BO_SUB, which belongs to a sub object,
		// still counts as a plain table.
		assertEquals(List.of("T_TC_BO_SUB", "T_TC_ORDER"), tables("findTable", "T_tc_", "table", "", "dataSource_Default"));
		assertEquals(List.of("T_TC_BO_MAIN"), tables("findTable", "T_TC_", "bo", "", "dataSource_Default"));
		// In the demo source, "tc" matches both tables, but t_tc_item is tcDemo's table, so only
		// t_tc_other is listed.
		assertEquals(List.of("t_tc_other"), tables("findTable", "tc", "table", "", DEMO));
		// With a boId, the business object's own table is listed whatever data source is passed.
		assertEquals(List.of("t_tc_item"), tables("findTable", "", "bo", "tc-demo", "dataSource_Default"));
		assertEquals(List.of("t_tc_item"), tables("ptableList", "", "bo", "", DEMO));
		assertEquals(List.of("T_TC_BO_MAIN"), tables("ptableList", "T_TC", "bo", "tc-main", DEMO));
		// An unknown alias gives state 200 with null data, not an error state.
		Map<String, Object> unknown = getJson(URL + "findTable", "dsAlias", "no-such-alias");
		assertEquals(200, unknown.get("state"));
		assertNull(unknown.get("data"));
	}

	private List<Object> tables(String method, String tableName, String tableSource, String boId, String dsAlias) throws Exception {
		return names(data(getJson(URL + method, "tableName", tableName, "tableSource", tableSource, "boId", boId, "dsAlias", dsAlias)));
	}

	@Test
	void columnListsOfADataSourceOrABusinessObject() throws Exception {
		// columnName narrows by part of the column name: "no" matches ORDER_NO_ only.
		List<Map<String, Object>> columns = data(getJson(URL + "columnList", "tableName", "T_TC_ORDER", "columnName", "no", "dsAlias", "dataSource_Default"));
		assertEquals(1, columns.size());
		assertEquals("订单号", columns.get(0).get("comment"));
		// With a boId, each column carries the attribute code mapped to it; ID_ has none.
		columns = data(getJson(URL + "columnList", "tableName", "T_TC_BO_MAIN", "boId", "tc-main"));
		assertEquals(List.of("ID_", "TITLE_"), names(columns));
		assertNull(columns.get(0).get("attrCode"));
		assertEquals("title", columns.get(1).get("attrCode"));
		assertEquals(List.of("id", "item_name"), names(data(getJson(URL + "pcolumnList", "tableName", "t_tc_item", "dsAlias", DEMO))));
		// With a boId, field names come from the attribute codes: item_name becomes itemName.
		List<Map<String, Object>> fields = data(getJson(URL + "fieldList", "tableName", "t_tc_item", "boId", "tc-demo"));
		assertEquals("itemName", fields.get(1).get("fieldName"));
		// The lower-case name still finds the three columns of T_TC_ORDER in the default source.
		assertEquals(3, ((List<?>) data(getJson(URL + "fieldList", "tableName", "t_tc_order"))).size());
		// columnList with neither dsAlias nor boId is refused, and so is pcolumnList with an
		// unknown alias.
		assertEquals(StateEnum.ERROR_CODEGEN_TABLE_CONFIG.getCode(), getJson(URL + "columnList", "tableName", "T_TC_ORDER").get("state"));
		assertEquals(StateEnum.ERROR_CODEGEN_TABLE_CONFIG.getCode(), getJson(URL + "pcolumnList", "tableName", "T_TC_ORDER", "dsAlias", "no-such-alias").get("state"));
	}
}
