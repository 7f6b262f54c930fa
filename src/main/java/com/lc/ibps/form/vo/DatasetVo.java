/*
 * Mutable request bean of nine private String fields, each with a plain getter and setter, with no
 * logic or validation, so every field stays null until its setter runs.
 */
package com.lc.ibps.form.vo;

/**
 * 数据集查询对象：数据源、类型与来源，或数据集/数据模版 key；取字段时 queryName 筛选字段名。
 */
public class DatasetVo {

	private String datasetKey;
	private String templateKey;
	private String dsAlias;
	/**
	 * Kept as a String rather than a boolean, so whatever flag text the caller sends passes
	 * through unchanged.
	 */
	private String external;
	private String type;
	private String from;
	/**
	 * Raw SQL text and, on the next line, raw parameter text; this bean neither parses nor checks
	 * either of them.
	 */
	private String sql;
	private String params;
	private String queryName;

	public String getDatasetKey() {
		return datasetKey;
	}

	public void setDatasetKey(String datasetKey) {
		this.datasetKey = datasetKey;
	}

	public String getTemplateKey() {
		return templateKey;
	}

	public void setTemplateKey(String templateKey) {
		this.templateKey = templateKey;
	}

	public String getDsAlias() {
		return dsAlias;
	}

	public void setDsAlias(String dsAlias) {
		this.dsAlias = dsAlias;
	}

	public String getExternal() {
		return external;
	}

	public void setExternal(String external) {
		this.external = external;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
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

	public String getQueryName() {
		return queryName;
	}

	public void setQueryName(String queryName) {
		this.queryName = queryName;
	}
}
