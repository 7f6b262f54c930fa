/*
 * Holds one data-transfer request together with its result, with static helpers that drop
 * duplicate requests and group results into a nested map by key and id.
 */
package com.lc.ibps.form.vo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * 模版业务数据转换的一项：数据模版 key、数据主键（可逗号分隔多个）、动态参数；map 是转换结果。
 */
public class DataTransferVo {

	private String key;
	private String id;
	private String dynamicParams;
	private Map<String, Object> map;

	/** 去掉 key、id、动态参数都相同的重复项，保持顺序。 */
	public static List<DataTransferVo> removeDuplication(List<DataTransferVo> list) {
		List<DataTransferVo> result = new ArrayList<DataTransferVo>();
		for (DataTransferVo vo : list) {
			// Duplicates are found by scanning the kept items, so cost grows quadratically with
			// list size; the first occurrence is kept, and two null fields compare equal.
			if (result.stream().noneMatch(r -> Objects.equals(r.key, vo.key) && Objects.equals(r.id, vo.id)
					&& Objects.equals(r.dynamicParams, vo.dynamicParams))) {
				result.add(vo);
			}
		}
		return result;
	}

	/** 结果按模版 key、再按主键归组：{key: {id: 结果}}。 */
	public static Map<String, Object> toObject(List<DataTransferVo> list) {
		Map<String, Object> result = new LinkedHashMap<String, Object>();
		for (DataTransferVo vo : list) {
			@SuppressWarnings("unchecked")
			Map<String, Object> byId = (Map<String, Object>) result.computeIfAbsent(vo.key, k -> new HashMap<String, Object>());
			// The id string is used whole, so a comma-separated id stays one entry, and a repeated
			// id under the same key keeps the last map.
			byId.put(vo.id, vo.map);
		}
		return result;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDynamicParams() {
		return dynamicParams;
	}

	public void setDynamicParams(String dynamicParams) {
		this.dynamicParams = dynamicParams;
	}

	public Map<String, Object> getMap() {
		return map;
	}

	public void setMap(Map<String, Object> map) {
		this.map = map;
	}
}
