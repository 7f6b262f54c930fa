/*
 * Operations a data log records, each with a lowercase code from getCode.
 */
package com.lc.ibps.base.framework.data.logger.event;

/**
 * 数据日志记下的操作。
 */
public enum DataCommand {
	CREATE("create"),
	UPDATE("update"),
	REMOVE("remove");

	private final String code;

	DataCommand(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}
}
