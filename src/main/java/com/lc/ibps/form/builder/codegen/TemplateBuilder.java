/*
 * Builds display data for code templates: a selection list with a string checked flag, and a plain
 * id/key/name list. Selection follows the same key-splitting rule as generation types.
 */
package com.lc.ibps.form.builder.codegen;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.lc.ibps.components.codegen.persistence.entity.TemplatePo;

/**
 * 代码模板的展示数据。
 */
public final class TemplateBuilder {

	private TemplateBuilder() {
	}

	/** 选择列表：id、key、name，checked 为 "true" 表示 key 已选中（keys 逗号分隔，为空时按 key）。 */
	public static List<Map<String, String>> build(List<TemplatePo> list, String keys, String key) {
		// Shares the helper with generation types so both lists read the comma-separated keys the
		// same way; a record is checked when its key appears in the split list.
		List<String> selected = DoTypeBuilder.selected(keys, key);
		List<Map<String, String>> rs = new ArrayList<Map<String, String>>();
		for (TemplatePo po : list) {
			Map<String, String> map = new LinkedHashMap<String, String>();
			map.put("id", po.getId());
			map.put("key", po.getKey());
			map.put("name", po.getName());
			map.put("checked", String.valueOf(selected.contains(po.getKey())));
			rs.add(map);
		}
		return rs;
	}

	public static List<Map<String, Object>> buildMapList(List<TemplatePo> list) {
		List<Map<String, Object>> rs = new ArrayList<Map<String, Object>>();
		for (TemplatePo po : list) {
			Map<String, Object> map = new LinkedHashMap<String, Object>();
			map.put("id", po.getId());
			map.put("key", po.getKey());
			map.put("name", po.getName());
			rs.add(map);
		}
		return rs;
	}
}
