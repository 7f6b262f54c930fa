/*
 * Immutable pair of a layout template's display name and key, set once in the constructor and read
 * through getters.
 */
package com.lc.ibps.form.data.vo;

/**
 * 表的布局模板（取自数据字典）：name 为名称，key 为模板的 key。
 */
public class TableTemplateVo {

	private String name;
	private String key;

	public TableTemplateVo(String name, String key) {
		this.name = name;
		this.key = key;
	}

	public String getName() {
		return name;
	}

	public String getKey() {
		return key;
	}
}
