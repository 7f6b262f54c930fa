/*
 * Checks the BO table lookups against the definitions that BoInstanceProviderTest.defineBos
 * upserts: a definition's table by code and version, and the column mapped to an attribute.
 */
package com.lc.ibps.form.provider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

import com.lc.ibps.ApiTestBase;

class BoTableProviderTest extends ApiTestBase {

	@Autowired
	private JdbcTemplate jdbc;

	@Test
	void tableOfADefinitionByCodeAndVersion() throws Exception {
		BoInstanceProviderTest.defineBos(jdbc);
		Map<?, ?> table = (Map<?, ?>) getJson("/bo/table/getByDefCodeVersion", "boCode", "remote", "boVersion", "1").get("data");
		assertEquals("T_REMOTE", table.get("name"));
		assertEquals("dataSource_Test", table.get("dsAlias"));
		// An undefined version gives null data, not an error state.
		assertNull(getJson("/bo/table/getByDefCodeVersion", "boCode", "remote", "boVersion", "2").get("data"));
	}

	@Test
	void columnOfAnAttribute() throws Exception {
		BoInstanceProviderTest.defineBos(jdbc);
		assertEquals("ORDER_DATE", ((Map<?, ?>) getJson("/bo/table/getByDefIdAttrCode", "defId", "bo-order", "attrCode", "orderDate").get("data")).get("columnName"));
		// Only orderDate has a column mapping row, so name yields null.
		assertNull(getJson("/bo/table/getByDefIdAttrCode", "defId", "bo-order", "attrCode", "name").get("data"));
	}
}
