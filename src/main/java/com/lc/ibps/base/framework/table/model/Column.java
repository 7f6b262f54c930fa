/*
 * Mutable description of one table or view column, as listed by ITableMeta and held in Table.
 */
package com.lc.ibps.base.framework.table.model;

/**
 * 表的一列。
 */
public class Column {

	private String name;
	private String comment;
	/** 数据库的类型名 */
	private String columnType;
	private int length;
	private boolean isPk;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	/**
	 * Named getIsPk rather than isPk, so bean tools see the property as isPk.
	 */
	public boolean getIsPk() {
		return isPk;
	}

	public void setIsPk(boolean isPk) {
		this.isPk = isPk;
	}
}
