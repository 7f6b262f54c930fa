/*
 * Data template kinds; key() returns dialog or valueSource.
 */
package com.lc.ibps.api.form.constants;

/**
 * 数据模版的类型：对话框、值来源。
 */
public enum DataTemplateType {

	DIALOG("dialog"), VALUE_SOURCE("valueSource");

	private final String key;

	DataTemplateType(String key) {
		this.key = key;
	}

	public String key() {
		return key;
	}
}
