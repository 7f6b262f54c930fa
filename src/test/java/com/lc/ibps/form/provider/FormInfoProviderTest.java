/*
 * Checks three informational form endpoints: the dataset type list, the table-name case for a data
 * source alias, and the async data-template export flag, which is read from a system property.
 */
package com.lc.ibps.form.provider;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.lc.ibps.ApiTestBase;

class FormInfoProviderTest extends ApiTestBase {

	@Test
	void datasetTypesAreListedWithTheirKeys() throws Exception {
		Map<String, Object> result = getJson("/form/info/findDatasetTypes");
		assertEquals(200, result.get("state"));
		List<?> types = (List<?>) result.get("data");
		// There are exactly five dataset types, and table is first.
		assertEquals(5, types.size());
		assertEquals("table", ((Map<?, ?>) types.get(0)).get("key"));
	}

	@Test
	void businessTableCaseFollowsTheDataSourceAlias() throws Exception {
		// With no alias the case is upper; the dataSource_Demo alias gives lower.
		assertEquals("upper", getJson("/form/info/getBusinessTableCase").get("data"));
		assertEquals("lower", getJson("/form/info/getBusinessTableCase", "dsAlias", "dataSource_Demo").get("data"));
	}

	@Test
	void asyncDataTemplateExportIsOffUnlessConfigured() throws Exception {
		assertEquals(false, getJson("/form/info/dataTemplateAsyncEnabled").get("data"));
		System.setProperty("com.lc.ibps.async.data.template.enabled", "true");
		try {
			assertEquals(true, getJson("/form/info/dataTemplateAsyncEnabled").get("data"));
		} finally {
			// Clearing the property in finally returns the flag to off for later tests.
			System.clearProperty("com.lc.ibps.async.data.template.enabled");
		}
	}
}
