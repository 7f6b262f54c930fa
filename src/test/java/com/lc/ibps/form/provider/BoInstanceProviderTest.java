/*
 * Exercises the business-object instance endpoints against H2: blank objects from a definition,
 * saving a main row with its one-to-many and one-to-one sub rows, reading and removing them,
 * editing sub objects by key, the unique-value submit lock in Redis, and a BO whose table lives in
 * a second data source. defineBos upserts the definitions before each test; tests build request
 * JSON with order and withOptions and decode replies with data and read.
 */
package com.lc.ibps.form.provider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.jdbc.core.JdbcTemplate;

import com.lc.ibps.ApiTestBase;
import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.datasource.dynamic.DataSourceUtil;

/**
 * Rows are not cleaned up between tests, so checks go through the ids each save returns rather
 * than table-wide counts.
 */
class BoInstanceProviderTest extends ApiTestBase {

	@Autowired
	private JdbcTemplate jdbc;
	@Autowired
	private StringRedisTemplate redis;

	/**
	 * BO "order" v1 (table T_ORDER): attributes name, amount, orderDate (column ORDER_DATE), one-to-many "items"
	 * (T_ORDER_ITEM) and one-to-one "address" (T_ORDER_ADDR); both sub tables point to the order with ORDER_ID.
	 * BO "remote" v1 keeps its table T_REMOTE in the data source dataSource_Test.
	 */
	static void defineBos(JdbcTemplate jdbc) {
		// MERGE ... KEY(ID_) is an H2 upsert and the tables use IF NOT EXISTS, so this setup can
		// run before every test and from other test classes without duplicate-key errors.
		String[] sql = {
				"MERGE INTO IBPS_BO_DEF (ID_, CODE_, NAME_, VERSION_, PARENT_ID_, RELATION_, PK_, FK_) KEY(ID_) VALUES"
						+ " ('bo-order', 'order', '订单', 1, NULL, NULL, 'id', NULL),"
						+ " ('bo-item', 'items', '明细', 1, 'bo-order', 'one2many', 'id', 'ORDER_ID'),"
						+ " ('bo-addr', 'address', '地址', 1, 'bo-order', 'one2one', 'id', 'ORDER_ID'),"
						+ " ('bo-remote', 'remote', '外部', 1, NULL, NULL, 'id', NULL)",
				"MERGE INTO IBPS_BO_ATTR (ID_, DEF_ID_, CODE_, NAME_, DATA_TYPE_, PRECISION_) KEY(ID_) VALUES"
						+ " ('a1', 'bo-order', 'name', '名称', 'varchar', NULL), ('a2', 'bo-order', 'amount', '金额', 'number', 2),"
						+ " ('a3', 'bo-order', 'orderDate', '日期', 'date', NULL), ('a4', 'bo-item', 'product', '产品', 'varchar', NULL),"
						+ " ('a5', 'bo-item', 'qty', '数量', 'number', 0), ('a6', 'bo-addr', 'city', '城市', 'varchar', NULL),"
						+ " ('a7', 'bo-remote', 'name', '名称', 'varchar', NULL), ('a0', 'bo-order', 'id', '主键', 'varchar', NULL),"
						+ " ('a8', 'bo-item', 'id', '主键', 'varchar', NULL), ('a9', 'bo-addr', 'id', '主键', 'varchar', NULL)",
				"MERGE INTO IBPS_BO_TABLE (ID_, DEF_ID_, NAME_, DS_ALIAS_) KEY(ID_) VALUES ('t1', 'bo-order', 'T_ORDER', NULL),"
						+ " ('t2', 'bo-item', 'T_ORDER_ITEM', NULL), ('t3', 'bo-addr', 'T_ORDER_ADDR', ''), ('t4', 'bo-remote', 'T_REMOTE', 'dataSource_Test')",
				"MERGE INTO IBPS_BO_ATTR_COLUMN (ID_, DEF_ID_, ATTR_CODE_, COLUMN_NAME_) KEY(ID_) VALUES ('c1', 'bo-order', 'orderDate', 'ORDER_DATE')",
				"CREATE TABLE IF NOT EXISTS T_ORDER (ID VARCHAR(64) PRIMARY KEY, NAME VARCHAR(64), AMOUNT DECIMAL(10,2), ORDER_DATE TIMESTAMP)",
				"CREATE TABLE IF NOT EXISTS T_ORDER_ITEM (ID VARCHAR(64) PRIMARY KEY, ORDER_ID VARCHAR(64), PRODUCT VARCHAR(64), QTY INT)",
				"CREATE TABLE IF NOT EXISTS T_ORDER_ADDR (ID VARCHAR(64) PRIMARY KEY, ORDER_ID VARCHAR(64), CITY VARCHAR(64))" };
		for (String s : sql) {
			jdbc.execute(s);
		}
	}

	@BeforeEach
	void define() {
		defineBos(jdbc);
		// T_REMOTE is created through the dataSource_Test template because the remote BO's table
		// row names that data source.
		DataSourceUtil.getJdbcTemplate("dataSource_Test").execute("CREATE TABLE IF NOT EXISTS T_REMOTE (ID VARCHAR(64) PRIMARY KEY, NAME VARCHAR(64))");
	}

	/**
	 * Builds a save request whose data field is JSON text inside JSON, hence the escaped quotes;
	 * with a null id the data has no id and save inserts, otherwise it updates. order(null,
	 * "first") yields data {"name":"first","amount":12.5,"orderDate":86400000,...} with two items
	 * and one address.
	 */
	private static String order(String id, String name) {
		return "{\"boDef\":{\"code\":\"order\",\"version\":1,\"pk\":\"id\"},\"saveMode\":\"table\",\"data\":\"{"
				+ (id == null ? "" : "\\\"id\\\":\\\"" + id + "\\\",") + "\\\"name\\\":\\\"" + name + "\\\",\\\"amount\\\":12.5,"
				+ "\\\"orderDate\\\":86400000,\\\"items\\\":[{\\\"product\\\":\\\"pen\\\",\\\"qty\\\":2},{\\\"product\\\":\\\"ink\\\",\\\"qty\\\":1}],"
				+ "\\\"address\\\":{\\\"city\\\":\\\"Hangzhou\\\"}}\"}";
	}

	private static String withOptions(String body, String options) {
		// Drops the final closing brace and appends options, which must start with a comma and end
		// with the brace, so the body gains one more top-level field.
		return body.substring(0, body.length() - 1) + options;
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> data(Map<String, Object> result) throws Exception {
		// The reply's data entry is a map whose own data entry is JSON text, so a second decode is
		// needed to reach the object.
		return json.readValue((String) ((Map<String, Object>) result.get("data")).get("data"), Map.class);
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> read(String id) throws Exception {
		Map<String, Object> result = getJson("/bo/instance/getDataObject", "saveMode", "table", "bizId", id, "boCode", "order", "boVersion", "1");
		// Returns null when the reply carries no data, which is how the removal test sees a
		// deleted row.
		return result.get("data") == null ? null : data(result);
	}

	@Test
	void createGivesTheBlankObjectOfTheDefinitionMergedWithTheData() throws Exception {
		Map<String, Object> blank = data(getJson("/bo/instance/createDataObject", "boCode", "order", "boVersion", "1"));
		// The string comparison also checks key order, which holds because Jackson decodes into
		// LinkedHashMap: attributes first, then the one-to-one address as a blank object and the
		// one-to-many items as an empty list.
		assertEquals("{id=null, name=null, amount=null, orderDate=null, address={id=null, city=null}, items=[]}", blank.toString());
		Map<String, Object> given = data(postJson("/bo/instance/createDataObjectByVo", "{\"code\":\"order\",\"version\":1,\"data\":\"{\\\"name\\\":\\\"A\\\"}\"}"));
		assertEquals("A", given.get("name"));
		assertEquals(List.of(), given.get("items"));
		// Version 9 is not defined, so the reply carries an error state and a cause naming code
		// and version.
		Map<String, Object> missing = getJson("/bo/instance/createDataObject", "boCode", "order", "boVersion", "9");
		assertEquals(StateEnum.ERROR_FORM_BO_NOT_EXIST.getCode(), missing.get("state"));
		assertEquals("业务对象【order v9】不存在", missing.get("cause"));
	}

	@Test
	@SuppressWarnings("unchecked")
	void saveInsertsThenUpdatesMainAndSubRowsAndLogsBoth() throws Exception {
		// No id in the data, so the save is an add and the new key comes back as resultId.
		Map<String, Object> added = (Map<String, Object>) postJson("/bo/instance/save", order(null, "first")).get("data");
		assertEquals("add", added.get("op"));
		String id = (String) added.get("resultId");
		Map<String, Object> stored = read(id);
		assertEquals("first", stored.get("name"));
		assertEquals(12.5, stored.get("amount"));
		// Read through Number because Jackson decodes 86400000 as an Integer, since it fits in
		// int.
		assertEquals(86400000L, ((Number) stored.get("orderDate")).longValue());
		assertEquals("pen", ((List<Map<String, Object>>) stored.get("items")).get(0).get("product"));
		assertEquals("Hangzhou", ((Map<String, Object>) stored.get("address")).get("city"));

		// The replace text must match what order builds, escaped quotes and trailing comma
		// included, or the pen item stays and the checks below fail.
		String update = order(id, "second").replace("{\\\"product\\\":\\\"pen\\\",\\\"qty\\\":2},", "");
		assertEquals("update", ((Map<String, Object>) postJson("/bo/instance/save", update).get("data")).get("op"));
		stored = read(id);
		assertEquals("second", stored.get("name"));
		assertEquals(1, ((List<?>) stored.get("items")).size());
		// Sub rows are replaced, not added to: only the ink row is left for this order.
		assertEquals(1, jdbc.queryForObject("SELECT COUNT(*) FROM T_ORDER_ITEM WHERE ORDER_ID = ?", Integer.class, id));

		// The test expects the create entry first when the log is ordered by ID_; the update entry
		// holds old and new main fields, and its new data has no items array.
		List<Map<String, Object>> logs = jdbc.queryForList("SELECT COMMAND_, OLD_DATA_, NEW_DATA_ FROM IBPS_DATA_LOG WHERE BIZ_KEY_ = ? ORDER BY ID_", id);
		assertEquals("create", logs.get(0).get("COMMAND_"));
		assertNull(logs.get(0).get("OLD_DATA_"));
		assertEquals("update", logs.get(1).get("COMMAND_"));
		assertTrue(((String) logs.get(1).get("OLD_DATA_")).contains("\"name\":\"first\""));
		assertTrue(((String) logs.get(1).get("NEW_DATA_")).contains("\"name\":\"second\""));
		assertTrue(!((String) logs.get(1).get("NEW_DATA_")).contains("items"));
	}

	@Test
	void onlyTheTableSaveModeIsAccepted() throws Exception {
		// Only the saveMode value appears with unescaped quotes, so this replace changes that one
		// value and not the nested data.
		Map<String, Object> result = postJson("/bo/instance/save", order(null, "x").replace("\"table\"", "\"json\""));
		assertEquals(StateEnum.ERROR_FORM_BO.getCode(), result.get("state"));
		assertEquals("不支持的保存模式【json】", result.get("cause"));
		assertEquals("不支持的保存模式【db】", getJson("/bo/instance/getDataObject", "saveMode", "db", "bizId", "1", "boCode", "order", "boVersion", "1").get("cause"));
	}

	@Test
	@SuppressWarnings("unchecked")
	void removeDeletesTheRowsAndTheirSubRows() throws Exception {
		String id1 = (String) ((Map<String, Object>) postJson("/bo/instance/save", order(null, "r1")).get("data")).get("resultId");
		String id2 = (String) ((Map<String, Object>) postJson("/bo/instance/save", order(null, "r2")).get("data")).get("resultId");
		assertEquals(200, postParams("/bo/instance/removeDataObject", "saveMode", "table", "boCode", "order", "boVersion", "1", "ids", id1 + "," + id2).get("state"));
		assertNull(read(id1));
		assertNull(read(id2));
		// Sub rows of both orders, in T_ORDER_ITEM and T_ORDER_ADDR, are gone as well.
		assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM T_ORDER_ITEM WHERE ORDER_ID IN (?, ?)", Integer.class, id1, id2));
		assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM T_ORDER_ADDR WHERE ORDER_ID IN (?, ?)", Integer.class, id1, id2));
	}

	@Test
	@SuppressWarnings("unchecked")
	void subObjectsAreReadPutAndCreatedByKey() throws Exception {
		// Inserts key (a %s placeholder), item and newData before saveMode; String.format then
		// fills in the sub-object key. Order m1 is never saved; the results below come from the
		// posted data.
		String model = order("m1", "m").replace("\"saveMode\"", "\"key\":\"%s\",\"item\":{\"product\":\"cap\"},\"newData\":\"{\\\"name\\\":\\\"merged\\\"}\",\"saveMode\"");
		assertEquals("Hangzhou", data(postJson("/bo/instance/getDataObjectModel", String.format(model, "address"))).get("city"));
		// For the one-to-many key each element wraps its item as JSON text; index 1 is ink, the
		// second item posted.
		List<Map<String, Object>> items = (List<Map<String, Object>>) postJson("/bo/instance/getDataObjectModels", String.format(model, "items")).get("data");
		assertEquals("ink", json.readValue((String) items.get(1).get("data"), Map.class).get("product"));
		// The posted item is appended after pen and ink, so it sits at index 2.
		List<Map<String, Object>> put = (List<Map<String, Object>>) data(postJson("/bo/instance/putDataObjectModel", String.format(model, "items"))).get("items");
		assertEquals("cap", put.get(2).get("product"));
		assertEquals("merged", data(postJson("/bo/instance/mergeDataObject", String.format(model, "items"))).get("name"));
		// A sub object built from the items definition: every attribute null except qty, taken
		// from the given data.
		Map<String, Object> sub = data(postJson("/bo/instance/createSubDataObjectModel", "{\"code\":\"items\",\"version\":1,\"data\":\"{\\\"qty\\\":3}\"}"));
		assertEquals("{id=null, product=null, qty=3}", sub.toString());

		// Asking the one-to-one getter for the one-to-many key is an error.
		Map<String, Object> wrong = postJson("/bo/instance/getDataObjectModel", String.format(model, "items"));
		assertEquals(StateEnum.ERROR_FORM_BO.getCode(), wrong.get("state"));
		assertEquals("业务对象【order】没有one2one 子对象【items】", wrong.get("cause"));
	}

	@Test
	void aUniqueValueBeingSubmittedElsewhereIsRefusedAndItsLockKept() throws Exception {
		// Lock key made of the application prefix, the unique field name, the value busy and
		// ".save"; setting it first makes the save see that value as already being submitted.
		String lock = "ibps-form:map:bo.unique.name:busy.save";
		// The form options mark name as unique; both saves below send them.
		String options = ",\"formOptions\":\"{\\\"fields\\\":[{\\\"name\\\":\\\"name\\\",\\\"field_options\\\":{\\\"unique\\\":true}}]}\"}";
		redis.opsForValue().set(lock, "busy");
		try {
			Map<String, Object> refused = postJson("/bo/instance/save", withOptions(order(null, "busy"), options));
			assertEquals("【busy】正在提交，请勿重复提交", refused.get("cause"));
			// The refused save leaves in place the lock it did not take.
			assertTrue(redis.hasKey(lock));
		} finally {
			// Removed in finally so a failed check does not leave the value blocked.
			redis.delete(lock);
		}
		assertEquals(200, postJson("/bo/instance/save", withOptions(order(null, "free"), options)).get("state"));
		// After a successful save the lock for its value is gone.
		assertTrue(!redis.hasKey("ibps-form:map:bo.unique.name:free.save"));
	}

	@Test
	@SuppressWarnings("unchecked")
	void aBoTableIsWrittenInItsOwnDataSource() throws Exception {
		String body = "{\"boDef\":{\"code\":\"remote\",\"version\":1},\"saveMode\":\"table\",\"data\":\"{\\\"name\\\":\\\"far\\\"}\"}";
		String id = (String) ((Map<String, Object>) postJson("/bo/instance/save", body).get("data")).get("resultId");
		// The row is read back through dataSource_Test, where the BO's table row points.
		assertEquals("far", DataSourceUtil.getJdbcTemplate("dataSource_Test").queryForObject("SELECT NAME FROM T_REMOTE WHERE ID = ?", String.class, id));
		// Points the table at a data source that does not exist; the next save fails naming it.
		jdbc.update("UPDATE IBPS_BO_TABLE SET DS_ALIAS_ = 'dataSource_None' WHERE ID_ = 't4'");
		try {
			assertEquals("数据源【dataSource_None】不存在", postJson("/bo/instance/save", body).get("cause"));
		} finally {
			// Restored in finally so later use of this shared row sees dataSource_Test again.
			jdbc.update("UPDATE IBPS_BO_TABLE SET DS_ALIAS_ = 'dataSource_Test' WHERE ID_ = 't4'");
		}
	}
}
