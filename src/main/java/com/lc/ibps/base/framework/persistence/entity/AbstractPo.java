/*
 * Holds the id field, which AbstractRepository.column maps to ID_, and serialises the object
 * through JacksonUtil.
 */
package com.lc.ibps.base.framework.persistence.entity;

import com.lc.ibps.base.core.util.JacksonUtil;

/**
 * 持久化对象基类：主键 ID_。
 */
public abstract class AbstractPo {

	protected String id;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String toJsonString() {
		return JacksonUtil.toJsonString(this);
	}
}
