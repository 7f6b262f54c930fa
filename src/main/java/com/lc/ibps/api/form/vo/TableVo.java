/*
 * Mutable description of the table that a form binds to, with its fields and its nested
 * sub-tables; IFormbuilderStrategy.getTableVo returns it.
 */
package com.lc.ibps.api.form.vo;

import java.util.List;
import java.util.Map;

/**
 * 表单绑定的表（业务对象、数据库表或表配置）及其子表：id 是业务对象定义或表配置的 id，code 是编码（表名），name 是名称，relation 是子表与主表的关系，pk 是主键字段，fields 是各字段（name、label、type：数据类型）。
 */
public class TableVo {

	private String id;
	private String code;
	private String name;
	/**
	 * Relation of this sub-table to its parent, given as a string.
	 */
	private String relation;
	private String pk;
	private List<Map<String, String>> fields;
	/**
	 * Sub-tables nest to any depth, and each one is a TableVo with its own fields and sub-tables.
	 */
	private List<TableVo> subTableList;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRelation() {
		return relation;
	}

	public void setRelation(String relation) {
		this.relation = relation;
	}

	public String getPk() {
		return pk;
	}

	public void setPk(String pk) {
		this.pk = pk;
	}

	public List<Map<String, String>> getFields() {
		return fields;
	}

	public void setFields(List<Map<String, String>> fields) {
		this.fields = fields;
	}

	public List<TableVo> getSubTableList() {
		return subTableList;
	}

	public void setSubTableList(List<TableVo> subTableList) {
		this.subTableList = subTableList;
	}
}
