/*
 * Turns generation-type records into display data. It fills a readable sub-type name on each
 * record, and it builds selection lists of ordered maps in which each entry's checked flag tells
 * whether its key is among the selected keys. The grouped variant reuses the string-flag list,
 * adds a group field and converts the flag to a Boolean. Insertion-ordered maps keep id, key and
 * name first when serialised.
 */
package com.lc.ibps.form.builder.codegen;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.components.codegen.persistence.entity.DoTypePo;

/**
 * 生成类型的展示数据。
 */
public final class DoTypeBuilder {

	private DoTypeBuilder() {
	}

	/** 填写各记录的子分类名称。 */
	public static void build(List<DoTypePo> list) {
		for (DoTypePo po : list) {
			build(po);
		}
	}

	/** 填写子分类名称（"doType" 生成类型，"template" 模板）；po 可为 null。 */
	public static void build(DoTypePo po) {
		if (po != null) {
			// Unrecognised sub-types, including null, are shown unchanged; for example "custom"
			// stays "custom".
			po.setSubTypeName("doType".equals(po.getSubType()) ? "生成类型" : "template".equals(po.getSubType()) ? "模板" : po.getSubType());
		}
	}

	/** 选择列表：id、key、name、subType，checked 为 "true" 表示 key 已选中（见 {@link #selected}）。 */
	public static List<Map<String, String>> build(List<DoTypePo> list, String keys, String key) {
		// The selection is computed once, so each record's check is a list lookup; for example
		// keys "a,b" and records keyed a and c give checked "true" and "false".
		List<String> selected = selected(keys, key);
		List<Map<String, String>> rs = new ArrayList<Map<String, String>>();
		for (DoTypePo po : list) {
			Map<String, String> map = new LinkedHashMap<String, String>();
			map.put("id", po.getId());
			map.put("key", po.getKey());
			map.put("name", po.getName());
			map.put("subType", po.getSubType());
			map.put("checked", String.valueOf(selected.contains(po.getKey())));
			rs.add(map);
		}
		return rs;
	}

	/** 分组选择列表：同上，另带分组 group，checked 为布尔值；返回可追加的列表。 */
	public static List<Map<String, Object>> build(String groupKey, List<DoTypePo> list, String keys, String key) {
		List<Map<String, Object>> rs = new ArrayList<Map<String, Object>>();
		for (Map<String, String> item : build(list, keys, key)) {
			// Copying keeps the original key order, and the later put of checked replaces the
			// string with a Boolean in the same position.
			Map<String, Object> map = new LinkedHashMap<String, Object>(item);
			map.put("group", groupKey);
			map.put("checked", Boolean.valueOf(item.get("checked")));
			rs.add(map);
		}
		return rs;
	}

	public static List<Map<String, Object>> buildMapList(List<DoTypePo> list) {
		List<Map<String, Object>> rs = new ArrayList<Map<String, Object>>();
		for (DoTypePo po : list) {
			Map<String, Object> map = new LinkedHashMap<String, Object>();
			map.put("id", po.getId());
			map.put("key", po.getKey());
			map.put("name", po.getName());
			rs.add(map);
		}
		return rs;
	}

	/** 已选中的 key：keys（逗号分隔）不为空时是其中各项，否则是 key 本身。 */
	static List<String> selected(String keys, String key) {
		// Split items are not trimmed, so "a, b" selects "a" and " b". When keys is empty the list
		// holds key alone, even when key is null.
		return StringUtil.isNotEmpty(keys) ? Arrays.asList(keys.split(",")) : Arrays.asList(key);
	}
}
