/*
 * Holds a table's name, comment, field configurations and child tables; TableModelService builds
 * it and nests one model per sub business object.
 */
package com.lc.ibps.components.codegen.model;

import java.util.ArrayList;
import java.util.List;

import com.lc.ibps.components.codegen.persistence.entity.FieldConfigPo;

/**
 * 表的模型：表名、注释、各列的字段配置，以及子表（业务对象的子对象）。
 */
public class TableModel {

	private String tableName;
	private String comment;
	/**
	 * Replaced wholesale by setFieldList, which accepts null as is.
	 */
	private List<FieldConfigPo> fieldList = new ArrayList<FieldConfigPo>();
	private List<TableModel> subTableList = new ArrayList<TableModel>();

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public List<FieldConfigPo> getFieldList() {
		return fieldList;
	}

	public void setFieldList(List<FieldConfigPo> fieldList) {
		this.fieldList = fieldList;
	}

	/**
	 * No setter: callers add sub-tables to this list in place, and it is never null.
	 */
	public List<TableModel> getSubTableList() {
		return subTableList;
	}
}
