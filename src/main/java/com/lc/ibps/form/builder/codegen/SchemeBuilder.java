/*
 * Builds the list of forms that a generation scheme may pick from, each as an ordered id/key/name
 * map, optionally narrowed to names containing a given text.
 */
package com.lc.ibps.form.builder.codegen;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.lc.ibps.api.form.model.IFormDef;
import com.lc.ibps.base.core.util.string.StringUtil;

/**
 * 生成方案的展示数据。
 */
public final class SchemeBuilder {

	private SchemeBuilder() {
	}

	/** 可选表单：id、key、name；formName 不为空时只留名称含有它的表单。 */
	public static List<Map<String, String>> build(List<IFormDef> formDefs, String formName) {
		List<Map<String, String>> rs = new ArrayList<Map<String, String>>();
		for (IFormDef formDef : formDefs) {
			// Matching is case-sensitive, and unnamed forms are dropped whenever a filter is
			// given; for example filter "Order" keeps "Sales Order" but not "order list".
			if (StringUtil.isNotEmpty(formName) && (formDef.getName() == null || !formDef.getName().contains(formName))) {
				continue;
			}
			Map<String, String> map = new LinkedHashMap<String, String>();
			map.put("id", formDef.getId());
			map.put("key", formDef.getKey());
			map.put("name", formDef.getName());
			rs.add(map);
		}
		return rs;
	}
}
