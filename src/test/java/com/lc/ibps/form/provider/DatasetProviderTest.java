/*
 * Drives the dataset endpoints under /data/dataset/ through the ApiTestBase request helpers and
 * checks each JSON response by its state code, cause, data and variables. A once-only setup writes
 * an order table and view, a lowercase item table in the demo data source, a business-object
 * definition and three service rows. The tests list these objects, save datasets against them and
 * read their columns back. Each test uses its own dataset keys, so tests share the fixture rows
 * but not the datasets they create. Helpers build request bodies (dataset, vo) and pull names out
 * of either a plain or a paged list (names).
 */
package com.lc.ibps.form.provider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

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

class DatasetProviderTest extends ApiTestBase {

	private static final String URL = "/data/dataset/";
	/**
	 * Two-node field tree stored as every saved dataset's data. Node 2 is the NO_ column under
	 * node 1, the T_DS_ORDER table, and treesOfADataset reads this back through buildTree and
	 * getDatasetTree.
	 */
	private static final String TREE = "[{\"id\":\"1\",\"name\":\"T_DS_ORDER\",\"label\":\"订单\"},"
			+ "{\"id\":\"2\",\"parentId\":\"1\",\"name\":\"NO_\",\"label\":\"订单号\",\"type\":\"varchar\",\"objName\":\"T_DS_ORDER\"}]";
	/**
	 * Static, so it survives across test instances. tables() runs before every test but must build
	 * the fixture only once, because repeating CREATE TABLE for an existing table would fail.
	 */
	private static boolean ready;

	@Resource
	private JdbcTemplate jdbcTemplate;

	/** An order table and view in the default data source, an item table in the demo one, a BO on the order table, registered services. */
	@BeforeEach
	void tables() {
		if (ready) {
			return;
		}
		jdbcTemplate.execute("CREATE TABLE T_DS_ORDER (ID_ VARCHAR(64) PRIMARY KEY, NO_ VARCHAR(32), AMOUNT_ DECIMAL(10,2))");
		jdbcTemplate.execute("COMMENT ON COLUMN T_DS_ORDER.NO_ IS '订单号'");
		jdbcTemplate.execute("CREATE VIEW V_DS_ORDER AS SELECT ID_, NO_ FROM T_DS_ORDER");
		// Quoted lowercase identifiers keep their case, so tablesViewsAndServices can expect the
		// listed name t_ds_item.
		DataSourceUtil.getJdbcTemplate("dataSource_Demo").execute("CREATE TABLE \"t_ds_item\" (\"id\" VARCHAR(64))");
		// BO code dsOrderBo is tied to T_DS_ORDER through IBPS_BO_TABLE. The bo-type dataset in
		// columnsOfATableAViewASqlAndABoDataset is expected to list that table's three columns.
		jdbcTemplate.update("INSERT INTO IBPS_BO_DEF (ID_, CODE_, NAME_, VERSION_) VALUES ('ds-bo', 'dsOrderBo', '订单', 1)");
		jdbcTemplate.update("INSERT INTO IBPS_BO_TABLE (ID_, DEF_ID_, NAME_) VALUES ('ds-bo-t', 'ds-bo', 'T_DS_ORDER')");
		// s3 is flagged as a directory (IS_DIR_ Y). Its name also contains 接口, the filter used in
		// tablesViewsAndServices.
		jdbcTemplate.update("INSERT INTO IBPS_SERVICE (ID_, KEY_, NAME_, IS_DIR_) VALUES ('s1', 'crmApi', 'CRM 接口', 'N'), ('s2', 'erpApi', 'ERP 接口', 'N'), ('s3', 'apis', '接口目录', 'Y')");
		ready = true;
	}

	/**
	 * Request body for save. The display name is the key plus 名 (dsOrders becomes dsOrders名, as
	 * the category query expects), the data source is always dataSource_Default and external is N.
	 */
	private Map<String, Object> dataset(String key, String type, String from, String sql) {
		Map<String, Object> po = new HashMap<String, Object>();
		po.put("key", key);
		po.put("name", key + "名");
		po.put("type", type);
		po.put("from", from);
		po.put("sql", sql);
		po.put("dsAlias", "dataSource_Default");
		po.put("external", "N");
		po.put("data", TREE);
		return po;
	}

	/**
	 * Posts the dataset and fails with the response cause as message unless state is 200. Returns
	 * the new id from variables.
	 */
	private String save(String key, String type, String from, String sql) throws Exception {
		Map<String, Object> result = postJson(URL + "save", dataset(key, type, from, sql));
		assertEquals(200, result.get("state"), String.valueOf(result.get("cause")));
		return (String) ((Map<?, ?>) result.get("variables")).get("id");
	}

	/**
	 * Accepts two response shapes: data as a page map whose dataResult holds the rows, or data as
	 * the list itself. Each row contributes its alias when it has that key, otherwise its name.
	 */
	@SuppressWarnings("unchecked")
	private List<Object> names(Map<String, Object> result) {
		assertEquals(200, result.get("state"), String.valueOf(result.get("cause")));
		Object data = result.get("data");
		List<Map<String, Object>> list = (List<Map<String, Object>>) (data instanceof Map ? ((Map<?, ?>) data).get("dataResult") : data);
		return list.stream().map(m -> m.containsKey("alias") ? m.get("alias") : m.get("name")).collect(Collectors.toList());
	}

	/**
	 * Filter body for tableOrViewList and columnList. from is the name filter for listings and the
	 * object name for column lookups, and dsAlias may be null for services.
	 */
	private Map<String, Object> vo(String type, String from, String dsAlias, String external) {
		Map<String, Object> vo = new HashMap<String, Object>();
		vo.put("type", type);
		vo.put("from", from);
		vo.put("dsAlias", dsAlias);
		vo.put("external", external);
		return vo;
	}

	@Test
	@SuppressWarnings("unchecked")
	void dataSourcesComeWithoutConnectionDetails() throws Exception {
		// All three data-source endpoints must return the same three aliases in this order, and no
		// entry may carry a password or url.
		for (String path : new String[] { "queryDataSource", "queryDataSourceAll", "getAllDataSourceVo" }) {
			Map<String, Object> result = getJson(URL + path);
			assertEquals(List.of("dataSource_Default", "dataSource_Test", "dataSource_Demo"), names(result));
			Object data = result.get("data");
			for (Map<String, Object> vo : (List<Map<String, Object>>) (data instanceof Map ? ((Map<?, ?>) data).get("dataResult") : data)) {
				assertNull(vo.get("password"));
				assertNull(vo.get("url"));
			}
		}
	}

	@Test
	@SuppressWarnings("unchecked")
	void saveQueryGetCopyAndCategory() throws Exception {
		String id = save("dsOrders", "table", "T_DS_ORDER", null);
		// The same key saved with another type and object is rejected with ERROR_FORM_DATASET_KEY,
		// so keys are unique across types.
		assertEquals(StateEnum.ERROR_FORM_DATASET_KEY.getCode(), postJson(URL + "save", dataset("dsOrders", "view", "V_DS_ORDER", null)).get("state"));
		// Paged LIKE query on KEY_. Only dsOrders matches at this point because the copy is
		// created further down.
		Map<String, Object> page = (Map<String, Object>) postJson(URL + "query",
				"{\"parameters\":[{\"key\":\"Q^KEY_^LIKE\",\"value\":\"%dsOrders%\"}],\"requestPage\":{\"pageNo\":1,\"limit\":10}}").get("data");
		assertEquals(1, ((List<?>) page.get("dataResult")).size());
		assertEquals("dsOrders", ((Map<?, ?>) getJson(URL + "get", "datasetId", id).get("data")).get("key"));

		// Copy takes a new key and name. The copy keeps the source's from value T_DS_ORDER but
		// carries the new name 副本.
		assertEquals(200, postJson(URL + "copy", Map.of("datasetId", id, "datasetKey", "dsOrdersCopy", "datasetName", "副本")).get("state"));
		Map<?, ?> copy = (Map<?, ?>) getJson(URL + "getByKey", "datasetKey", "dsOrdersCopy").get("data");
		assertEquals("副本", copy.get("name"));
		assertEquals("T_DS_ORDER", copy.get("from"));
		assertEquals(StateEnum.ERROR_FORM_DATASET_NULL.getCode(), postJson(URL + "copy", Map.of("datasetId", "nope", "datasetKey", "x", "datasetName", "x")).get("state"));

		// datasetIds is a comma-separated list; here both the original and the copy move to
		// category cat-ds.
		assertEquals(200, postParams(URL + "setCategory", "typeId", "cat-ds", "datasetIds", id + "," + copy.get("id")).get("state"));
		// Sorted by KEY_ ascending, dsOrders precedes dsOrdersCopy, so the names are dsOrders名
		// then 副本.
		assertEquals(List.of("dsOrders名", "副本"), names(postJson(URL + "query",
				"{\"parameters\":[{\"key\":\"Q^TYPE_ID_^EQUAL\",\"value\":\"cat-ds\"}],\"sorts\":[{\"field\":\"KEY_\",\"order\":\"ASC\"}]}")));
	}

	@Test
	@SuppressWarnings("unchecked")
	void treesOfADataset() throws Exception {
		save("dsTree", "table", "T_DS_ORDER", null);
		// buildTree returns TREE as a flat list in stored order, so index 1 is the NO_ node with
		// its parentId and objName intact.
		List<Map<String, Object>> flat = (List<Map<String, Object>>) getJson(URL + "buildTree", "datasetKey", "dsTree").get("data");
		assertEquals("1", flat.get(1).get("parentId"));
		assertEquals("T_DS_ORDER", flat.get(1).get("objName"));
		// getDatasetTree returns the tree as a JSON string. It is parsed here into a root whose
		// children hold the table node, with the NO_ column under that node.
		Map<String, Object> nested = json.readValue((String) getJson(URL + "getDatasetTree", "datasetKey", "dsTree").get("data"), Map.class);
		List<Map<String, Object>> roots = (List<Map<String, Object>>) nested.get("children");
		assertEquals("NO_", ((List<Map<String, Object>>) roots.get(0).get("children")).get(0).get("name"));

		save("dsCrm", "thirdparty", "crmApi", null);
		// For a thirdparty dataset the matching service row comes back in variables.service, here
		// the one with key crmApi.
		assertEquals("CRM 接口", ((Map<?, ?>) ((Map<?, ?>) getJson(URL + "buildTree", "datasetKey", "dsCrm").get("variables")).get("service")).get("name"));
		save("dsGone", "thirdparty", "goneApi", null);
		// A thirdparty dataset can be saved against a service key that does not exist; the error
		// appears only when the tree is built.
		assertEquals("服务【goneApi】不存在", getJson(URL + "buildTree", "datasetKey", "dsGone").get("cause"));
		assertEquals(StateEnum.ERROR_FORM_DATASET_NULL.getCode(), getJson(URL + "getDatasetTree", "datasetKey", "nope").get("state"));
	}

	@Test
	void removeRefusesADatasetBoundToADataTemplate() throws Exception {
		String bound = save("dsBound", "table", "T_DS_ORDER", null);
		String free = save("dsFree", "table", "T_DS_ORDER", null);
		jdbcTemplate.update("INSERT INTO IBPS_DATA_TEMPLATE (ID_, KEY_, DATASET_KEY_) VALUES ('dt-bound', 'tplBound', 'dsBound')");
		// One bound id in the batch makes the whole call return ERROR_DATA_SET_DELETE. The
		// template row links the dataset by key, not by id.
		assertEquals(StateEnum.ERROR_DATA_SET_DELETE.getCode(), postParams(URL + "remove", "datasetIds", bound + "," + free).get("state"));
		// Removing the unbound dataset on its own succeeds, after which get returns no data.
		assertEquals(200, postParams(URL + "remove", "datasetIds", free).get("state"));
		assertNull(getJson(URL + "get", "datasetId", free).get("data"));
	}

	@Test
	void tablesViewsAndServices() throws Exception {
		// The lowercase filter ds_ord matches T_DS_ORDER, and type table leaves out the view
		// V_DS_ORDER.
		assertEquals(List.of("T_DS_ORDER"), names(postJson(URL + "tableOrViewList", vo("table", "ds_ord", "dataSource_Default", "N"))));
		// With external Y and dataSource_Demo the listing comes from the demo source, where
		// t_ds_item is the single match for ds_.
		assertEquals(List.of("t_ds_item"), names(postJson(URL + "tableOrViewList", vo("table", "ds_", "dataSource_Demo", "Y"))));
		assertEquals(List.of("V_DS_ORDER"), names(postJson(URL + "tableOrViewList", vo("view", "ds_ord", "dataSource_Default", "N"))));
		// Services are listed without a data source, and the directory row s3 is not among the
		// results.
		assertEquals(List.of("crmApi", "erpApi"), names(postJson(URL + "tableOrViewList", vo("thirdparty", "接口", null, "N"))));
		// An unknown alias yields ERROR_DATA_DATASOURCE_NOT_FOUND, and the cause text names the
		// alias.
		Map<String, Object> unknown = postJson(URL + "tableOrViewList", vo("table", "", "nope", "Y"));
		assertEquals(StateEnum.ERROR_DATA_DATASOURCE_NOT_FOUND.getCode(), unknown.get("state"));
		assertEquals("数据源【nope】不存在", unknown.get("cause"));
	}

	@Test
	@SuppressWarnings("unchecked")
	void columnsOfATableAViewASqlAndABoDataset() throws Exception {
		Map<String, Object> table = postJson(URL + "columnList", vo("table", "T_DS_ORDER", "dataSource_Default", "N"));
		// Columns come back in table order. The COMMENT ON COLUMN text appears as comment on NO_,
		// the second entry.
		assertEquals(List.of("ID_", "NO_", "AMOUNT_"), names(table));
		assertEquals("订单号", ((List<Map<String, Object>>) table.get("data")).get(1).get("comment"));
		Map<String, Object> view = vo("view", "V_DS_ORDER", "dataSource_Default", "N");
		// queryName no narrows the view's columns to NO_.
		view.put("queryName", "no");
		assertEquals(List.of("NO_"), names(postJson(URL + "columnList", view)));

		// Column names come from the select-list aliases, so ORDER_NO appears rather than NO_. The
		// #{min} placeholder is given no value for this lookup.
		save("dsSql", "sql", null, "SELECT NO_ AS ORDER_NO, AMOUNT_ FROM T_DS_ORDER WHERE AMOUNT_ > #{min}");
		assertEquals(List.of("ORDER_NO", "AMOUNT_"), names(postJson(URL + "findColumnList", Map.of("datasetKey", "dsSql"))));
		save("dsBo", "bo", "dsOrderBo", null);
		jdbcTemplate.update("INSERT INTO IBPS_DATA_TEMPLATE (ID_, KEY_, DATASET_KEY_) VALUES ('dt-bo', 'tplBo', 'dsBo')");
		// Lookup by templateKey runs from template tplBo to dataset dsBo, then BO dsOrderBo, then
		// table T_DS_ORDER, giving its three columns.
		assertEquals(List.of("ID_", "NO_", "AMOUNT_"), names(postJson(URL + "findColumnList", Map.of("templateKey", "tplBo"))));
		// An unknown template key is reported as ERROR_FORM_DATASET_KEY.
		assertEquals(StateEnum.ERROR_FORM_DATASET_KEY.getCode(), postJson(URL + "findColumnList", Map.of("templateKey", "nope")).get("state"));
		// Without type or from, the sql field is checked instead, and a DELETE is refused with
		// ILLEGAL_DATABASE_SQL_NOT_SELECT.
		Map<String, Object> untyped = vo(null, null, "dataSource_Default", "N");
		untyped.put("sql", "DELETE FROM T_DS_ORDER");
		assertEquals(StateEnum.ILLEGAL_DATABASE_SQL_NOT_SELECT.getCode(), postJson(URL + "columnList", untyped).get("state"));
	}

	@Test
	void validateSql() throws Exception {
		// Parameters arrive as a JSON string. The value A'1 holds a quote, and the SQL still
		// validates as true.
		Map<String, Object> valid = postJson(URL + "validateSql",
				Map.of("sql", "SELECT * FROM T_DS_ORDER WHERE NO_ = #{no} AND AMOUNT_ > #{min}", "params", "{\"no\":\"A'1\",\"min\":10}"));
		assertEquals(true, valid.get("data"));
		// A misspelled keyword gets the same not-a-select code as a DELETE, with data false.
		Map<String, Object> garbled = postJson(URL + "validateSql", Map.of("sql", "SELEC * FROM T_DS_ORDER"));
		assertEquals(false, garbled.get("data"));
		assertEquals(StateEnum.ILLEGAL_DATABASE_SQL_NOT_SELECT.getCode(), garbled.get("state"));
		Map<String, Object> delete = postJson(URL + "validateSql", Map.of("sql", "DELETE FROM T_DS_ORDER"));
		assertEquals(false, delete.get("data"));
		assertEquals(StateEnum.ILLEGAL_DATABASE_SQL_NOT_SELECT.getCode(), delete.get("state"));
		// A well-formed SELECT on a missing table gets a different code, ERROR_FORM_DATASET, still
		// with data false.
		Map<String, Object> missing = postJson(URL + "validateSql", Map.of("sql", "SELECT * FROM T_DS_MISSING"));
		assertEquals(false, missing.get("data"));
		assertEquals(StateEnum.ERROR_FORM_DATASET.getCode(), missing.get("state"));
	}
}
