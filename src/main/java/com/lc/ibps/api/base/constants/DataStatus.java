/*
 * Status values for stored data; each constant carries the lowercase string that getValue returns.
 */
package com.lc.ibps.api.base.constants;

/**
 * 数据状态：生效、恢复为默认、已删除。
 */
public enum DataStatus {

	ACTIVED("actived"),
	DEFAULT("default"),
	DELETED("deleted");

	private final String value;

	DataStatus(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
