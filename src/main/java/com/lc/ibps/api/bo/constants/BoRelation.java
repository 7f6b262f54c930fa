/*
 * Relation of a child business object to its parent; getValue is the lowercase text kept in
 * BoDefPo.relation, which DataObjectModel compares ignoring case.
 */
package com.lc.ibps.api.bo.constants;

/**
 * 子业务对象与主业务对象的关系。
 */
public enum BoRelation {
	/** 一对一：数据中是一个对象 */
	ONE2ONE("one2one"),
	/** 一对多：数据中是对象数组 */
	ONE2MANY("one2many");

	private final String value;

	BoRelation(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
