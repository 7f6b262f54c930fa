/*
 * Form design modes; key() returns bo, table or codeGen, the same mode names that
 * IFormbuilderStrategy uses.
 */
package com.lc.ibps.api.form.constants;

/**
 * 表单设计模式：绑定业务对象、数据库表或代码生成的表配置。
 */
public enum FormMode {

	BO("bo"), TABLE("table"), CODE_GEN("codeGen");

	private final String key;

	FormMode(String key) {
		this.key = key;
	}

	public String key() {
		return key;
	}
}
