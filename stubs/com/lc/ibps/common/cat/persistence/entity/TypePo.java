/*
 * Stand-in: a category (type) of the common platform's category service, kept here in the table
 * IBPS_TYPE (see TypeServiceStandIn).
 */
package com.lc.ibps.common.cat.persistence.entity;

import com.lc.ibps.base.framework.persistence.entity.AbstractPo;

/**
 * 分类：categoryKey 是分类所属的种类。
 */
public class TypePo extends AbstractPo {

	private String categoryKey;
	private String name;
	private Integer sn;

	public String getCategoryKey() {
		return categoryKey;
	}

	public void setCategoryKey(String categoryKey) {
		this.categoryKey = categoryKey;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getSn() {
		return sn;
	}

	public void setSn(Integer sn) {
		this.sn = sn;
	}
}
