/*
 * Checks CaseRestoreUtil.autoRestore, which rewrites column names stored in metadata tables to
 * match the case of their business tables. The test seeds five tables and first runs the method
 * with auto.restore.case.open set to false, expecting no change. It then runs it with an empty
 * environment and polls, because the rewrite is expected to finish after the call returns while
 * the Redis key LOCK is held. Dataset crUpper has no data-source alias and crLower uses
 * dataSource_Demo. Names under crUpper, in the template, template-field and form-field rows, are
 * expected to become upper case, and names under crLower lower case.
 */
package com.lc.ibps.form.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.env.MockEnvironment;

import com.lc.ibps.ApiTestBase;

class CaseRestoreUtilTest extends ApiTestBase {

	/**
	 * The wait loop treats the pass as still running while this key exists.
	 */
	private static final String LOCK = "ibps-form:map:business.auto.restore.case:business.auto.restore.case.restore";

	@Autowired
	private JdbcTemplate jdbc;

	@Autowired
	private StringRedisTemplate redis;

	/**
	 * queryForObject throws unless exactly one row comes back.
	 */
	private String value(String sql) {
		return jdbc.queryForObject(sql, String.class);
	}

	@Test
	void storedNamesTakeTheCaseOfTheirBusinessTablesOnceAndNotWhenSwitchedOff() throws Exception {
		// a record left by another test whose dataset is gone would end the pass early
		for (String table : new String[] { "IBPS_DATASET", "IBPS_DATA_TEMPLATE", "IBPS_DATA_TEMPLATE_TPL", "IBPS_DATA_TEMPLATE_FIELD", "IBPS_FORM_FIELD" }) {
			jdbc.update("DELETE FROM " + table);
		}
		// crUpper has a NULL alias and crLower has an alias, which decides the target case of each
		// template's names.
		jdbc.update("INSERT INTO IBPS_DATASET (ID_, KEY_, NAME_, TYPE_, DS_ALIAS_) VALUES ('cr-ds1', 'crUpper', 'u', 'table', NULL), ('cr-ds2', 'crLower', 'l', 'table', 'dataSource_Demo')");
		// UNIQUE_ is seeded in the opposite case: cr-dt1 has 'id_' and is expected to become
		// 'ID_'; cr-dt2 has 'ID_' and is expected to become 'id_'.
		jdbc.update("INSERT INTO IBPS_DATA_TEMPLATE (ID_, KEY_, NAME_, DATASET_KEY_, UNIQUE_) VALUES ('cr-dt1', 'crDt1', 'a', 'crUpper', 'id_'), ('cr-dt2', 'crDt2', 'b', 'crLower', 'ID_')");
		// The name entries in the query, sort and export JSON are expected in upper case, while
		// the label and the whole display JSON stay as seeded.
		jdbc.update("INSERT INTO IBPS_DATA_TEMPLATE_TPL (ID_, TEMPLATE_ID_, QUERY_COLUMNS_, SORT_COLUMNS_, DISPLAY_COLUMNS_, EXPORT_COLUMNS_) VALUES ('cr-tpl', 'cr-dt1', "
				+ "'[{\"name\":\"name_\",\"label\":\"Name\"}]', '[{\"name\":\"age_\",\"sort\":\"desc\"}]', '{\"id_key\":\"id_\"}', '{\"fields\":[{\"name\":\"amount_\"}]}')");
		jdbc.update("INSERT INTO IBPS_DATA_TEMPLATE_FIELD (ID_, TEMPLATE_ID_, NAME_, LABEL_, OBJ_NAME_) VALUES ('cr-f', 'cr-dt1', 'name_', 'name_', 't_order')");
		jdbc.update("INSERT INTO IBPS_FORM_FIELD (ID_, FORM_ID_, NAME_, FIELD_OPTIONS_) VALUES ('cr-ff', 'cr-form', 'status', '{\"link_condition\":[{\"name\":\"status_\"}]}')");

		// The check follows the call directly, so a switched-off call must leave UNIQUE_
		// unchanged.
		MockEnvironment off = new MockEnvironment();
		off.setProperty("auto.restore.case.open", "false");
		CaseRestoreUtil.autoRestore(off);
		assertEquals("id_", value("SELECT UNIQUE_ FROM IBPS_DATA_TEMPLATE WHERE ID_ = 'cr-dt1'"));

		// The property is absent here, and the assertions below expect the pass to run.
		CaseRestoreUtil.autoRestore(new MockEnvironment());
		// The wait lasts at most 20 seconds; if it times out, the assertions below report what is
		// left.
		long end = System.currentTimeMillis() + 20000;
		// The loop waits for both the rewritten form field and the release of the lock, so the
		// later rows are read only after the pass ends.
		while ((!value("SELECT FIELD_OPTIONS_ FROM IBPS_FORM_FIELD WHERE ID_ = 'cr-ff'").contains("STATUS_") || Boolean.TRUE.equals(redis.hasKey(LOCK)))
				&& System.currentTimeMillis() < end) {
			Thread.sleep(100);
		}
		assertTrue(value("SELECT FIELD_OPTIONS_ FROM IBPS_FORM_FIELD WHERE ID_ = 'cr-ff'").contains("\"name\":\"STATUS_\""));
		assertEquals("ID_", value("SELECT UNIQUE_ FROM IBPS_DATA_TEMPLATE WHERE ID_ = 'cr-dt1'"));
		assertEquals("id_", value("SELECT UNIQUE_ FROM IBPS_DATA_TEMPLATE WHERE ID_ = 'cr-dt2'"));
		assertTrue(value("SELECT QUERY_COLUMNS_ FROM IBPS_DATA_TEMPLATE_TPL WHERE ID_ = 'cr-tpl'").contains("\"name\":\"NAME_\",\"label\":\"Name\""));
		assertTrue(value("SELECT SORT_COLUMNS_ FROM IBPS_DATA_TEMPLATE_TPL WHERE ID_ = 'cr-tpl'").contains("\"name\":\"AGE_\""));
		assertEquals("{\"id_key\":\"id_\"}", value("SELECT DISPLAY_COLUMNS_ FROM IBPS_DATA_TEMPLATE_TPL WHERE ID_ = 'cr-tpl'"));
		assertEquals("{\"fields\":[{\"name\":\"AMOUNT_\"}]}", value("SELECT EXPORT_COLUMNS_ FROM IBPS_DATA_TEMPLATE_TPL WHERE ID_ = 'cr-tpl'"));
		assertEquals("T_ORDER", value("SELECT OBJ_NAME_ FROM IBPS_DATA_TEMPLATE_FIELD WHERE ID_ = 'cr-f'"));
	}
}
