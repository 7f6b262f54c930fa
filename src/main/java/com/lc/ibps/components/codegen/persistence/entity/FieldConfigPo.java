/*
 * Persistent entity for one column's configuration under a table configuration.
 * TableConfig.saveCascade matches name against the table's current column names and drops configs
 * whose column is gone.
 */
package com.lc.ibps.components.codegen.persistence.entity;

import com.lc.ibps.base.framework.persistence.entity.AbstractPo;

/**
 * 代码生成器字段配置：表配置（tableId）下一列的配置。
 */
public class FieldConfigPo extends AbstractPo {

	/**
	 * Set by TableConfig.saveCascade to the owning table configuration's id; FieldConfigRepository
	 * finds and deletes rows by it.
	 */
	private String tableId;
	/** 列名 */
	private String name;
	/** 属性名 */
	private String fieldName;
	private String comment;
	private String columnType;
	private Integer length;
	/** 是否主键："Y"/"N" */
	private String isPk;
	/**
	 * 1-based position assigned by saveCascade in list order; findByTableId sorts by it.
	 */
	private Integer sn;

	public String getTableId() {
		return tableId;
	}

	public void setTableId(String tableId) {
		this.tableId = tableId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getColumnType() {
		return columnType;
	}

	public void setColumnType(String columnType) {
		this.columnType = columnType;
	}

	public Integer getLength() {
		return length;
	}

	public void setLength(Integer length) {
		this.length = length;
	}

	public String getIsPk() {
		return isPk;
	}

	public void setIsPk(String isPk) {
		this.isPk = isPk;
	}

	public Integer getSn() {
		return sn;
	}

	public void setSn(Integer sn) {
		this.sn = sn;
	}
}
