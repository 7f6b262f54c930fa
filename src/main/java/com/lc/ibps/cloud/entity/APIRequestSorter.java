/*
 * Sort field and direction as received; QueryFilterUtil treats any order other than DESC, ignoring
 * case, as ascending.
 */
package com.lc.ibps.cloud.entity;

/**
 * 排序：字段（列名）与方向（ASC/DESC）。
 */
public class APIRequestSorter {

	private String field;
	private String order;

	public String getField() {
		return field;
	}

	public void setField(String field) {
		this.field = field;
	}

	public String getOrder() {
		return order;
	}

	public void setOrder(String order) {
		this.order = order;
	}
}
