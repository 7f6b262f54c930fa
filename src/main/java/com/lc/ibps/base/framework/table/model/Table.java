/*
 * Pairs a table or view name with its columns; the list is stored as passed, so changes to it show
 * through getColumnList.
 */
package com.lc.ibps.base.framework.table.model;

import java.util.List;

/**
 * 表或视图的结构。
 */
public class Table {

	private String name;
	private List<Column> columnList;

	public Table(String name, List<Column> columnList) {
		this.name = name;
		this.columnList = columnList;
	}

	public String getName() {
		return name;
	}

	public List<Column> getColumnList() {
		return columnList;
	}
}
