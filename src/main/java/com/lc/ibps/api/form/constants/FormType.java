package com.lc.ibps.api.form.constants;

/**
 * 表单类型。
 */
public enum FormType {

	FORM("form");

	private final String key;

	FormType(String key) {
		this.key = key;
	}

	public String key() {
		return key;
	}
}
