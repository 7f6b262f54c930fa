/*
 * Form types with lowercase keys; FORM is the plain form, and the other constants mark detail, kit
 * and combination forms.
 */
package com.lc.ibps.api.form.constants;

/**
 * 表单类型。
 */
public enum FormType {

	FORM("form"),
	/** 详情表单 */
	DETAIL("detail"),
	/** 表单套件 */
	KIT("kit"),
	/** 组合表单（不绑定业务对象） */
	COMBINATION("combination");

	private final String key;

	FormType(String key) {
		this.key = key;
	}

	public String key() {
		return key;
	}
}
