/*
 * Dataset types, each with a key and a display label. Because of @JsonFormat with Shape.OBJECT,
 * Jackson writes a constant as an object built from its getters, for example
 * {"key":"table","label":"表"}, and not as its name.
 */
package com.lc.ibps.api.form.constants;

import com.fasterxml.jackson.annotation.JsonFormat;

/**
 * 数据集类型。
 */
@JsonFormat(shape = JsonFormat.Shape.OBJECT)
public enum DatasetType {

	TABLE("table", "表"), VIEW("view", "视图"), SQL("sql", "SQL"), BO("bo", "业务对象"), THIRD_PARTY("thirdparty", "第三方接口");

	private final String key;
	private final String label;

	DatasetType(String key, String label) {
		this.key = key;
		this.label = label;
	}

	/**
	 * Returns the same value as getKey; getKey is the bean getter that Jackson uses for the key
	 * property.
	 */
	public String key() {
		return key;
	}

	public String getKey() {
		return key;
	}

	public String getLabel() {
		return label;
	}
}
