/*
 * Bean of three String fields with accessors; the params text is stored as is, and nothing here
 * parses it or runs the SQL.
 */
package com.lc.ibps.form.vo;

/**
 * SQL 校验：数据源别名、SQL 与参数（JSON 对象，参数名 -> 值）。
 */
public class SqlValidateVo {

	private String dsAlias;
	private String sql;
	private String params;

	public String getDsAlias() {
		return dsAlias;
	}

	public void setDsAlias(String dsAlias) {
		this.dsAlias = dsAlias;
	}

	public String getSql() {
		return sql;
	}

	public void setSql(String sql) {
		this.sql = sql;
	}

	public String getParams() {
		return params;
	}

	public void setParams(String params) {
		this.params = params;
	}
}
