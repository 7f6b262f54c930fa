/*
 * Entity for a data set: where its rows come from (a type and a source name, an optional SQL with
 * parameters), which data source it runs on, and its field tree as JSON. DataTemplateRepository
 * reads type, from, sql and dsAlias to build its query.
 */
package com.lc.ibps.form.data.persistence.entity;

import com.lc.ibps.base.framework.persistence.entity.AbstractPo;

/**
 * 数据集：从某数据源的表、视图、SQL、业务对象或第三方服务取数据，data 是其字段树（JSON 数组，
 * 每个节点 id、parentId、name、label、type、objName）。
 */
public class DatasetPo extends AbstractPo {

	/**
	 * Looked up through DatasetRepository.getDatasetByKey when a template loads or queries data.
	 */
	private String key;
	private String name;
	/** 类型：table、view、sql、bo、thirdparty（DatasetType）。 */
	private String type;
	/** 来源：表名、视图名、业务对象编码或服务 key。 */
	private String from;
	/**
	 * Alias of the data source that table, view and sql queries run on. For type bo, the business
	 * object table's own alias is used instead.
	 */
	private String dsAlias;
	/** 是否外部数据源（Y/N）。 */
	private String external;
	/**
	 * For type sql, the query wraps this text as the derived table "(sql) T_".
	 */
	private String sql;
	/** SQL 参数（JSON 数组，每项 name、value）。 */
	private String params;
	/**
	 * Field tree as a JSON array whose nodes have the shape of DatasetTreeVo.
	 */
	private String data;
	/** 分类 id。 */
	private String typeId;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}
}
