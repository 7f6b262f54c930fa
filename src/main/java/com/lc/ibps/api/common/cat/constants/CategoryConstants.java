/*
 * Kinds of category; key() returns the type key, which is FORM_KIT_TYPE for form kit categories.
 */
package com.lc.ibps.api.common.cat.constants;

/**
 * 分类的种类。
 */
public enum CategoryConstants {

	/** 表单套件分类 */
	CAT_FORM_KIT("FORM_KIT_TYPE");

	private final String key;

	CategoryConstants(String key) {
		this.key = key;
	}

	public String key() {
		return key;
	}
}
