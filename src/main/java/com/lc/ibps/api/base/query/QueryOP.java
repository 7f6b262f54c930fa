/*
 * Comparison operators for query filters, each holding the SQL text that sql() returns; IS_NULL
 * and NOTNULL are complete predicates that take no value.
 */
package com.lc.ibps.api.base.query;

/**
 * 查询条件的比较方式及其 SQL 运算符。
 */
public enum QueryOP {

	EQUAL("="), NOT_EQUAL("<>"), LIKE("LIKE"), GREAT(">"), GREAT_EQUAL(">="), LESS("<"), LESS_EQUAL("<="), IN("IN"), IS_NULL("IS NULL"), NOTNULL("IS NOT NULL");

	private final String sql;

	QueryOP(String sql) {
		this.sql = sql;
	}

	public String sql() {
		return sql;
	}
}
