/*
 * Display types for data templates; only LIST has a constant, and its key() is list.
 */
package com.lc.ibps.api.form.constants;

/**
 * 数据模版的展示类型：列表，其余（树）按树形取数。
 */
public enum DataTemplateShowType {

	LIST("list");

	private final String key;

	DataTemplateShowType(String key) {
		this.key = key;
	}

	public String key() {
		return key;
	}
}
