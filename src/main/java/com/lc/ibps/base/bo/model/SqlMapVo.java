/*
 * Immutable summary of a save: the main record's key and whether it was added or updated.
 */
package com.lc.ibps.base.bo.model;

/**
 * 保存语句的概要：主记录的主键与操作（add/update）。
 */
public class SqlMapVo {

	private final String mainKey;
	private final String op;

	public SqlMapVo(String mainKey, String op) {
		this.mainKey = mainKey;
		this.op = op;
	}

	public String getMainKey() {
		return mainKey;
	}

	public String getOp() {
		return op;
	}
}
