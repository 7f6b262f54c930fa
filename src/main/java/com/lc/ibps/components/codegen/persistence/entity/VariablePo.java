/*
 * Persistent entity for one user's key/value variable, grouped by type.
 */
package com.lc.ibps.components.codegen.persistence.entity;

import java.util.Date;

import com.lc.ibps.base.framework.persistence.entity.AbstractPo;

/**
 * 代码生成器变量：某用户的一个键值，按类型分组。
 */
public class VariablePo extends AbstractPo {

	private String name;
	/**
	 * existKey keeps a key unique per creator and type, while getByKey and refresh match on key
	 * and creator alone.
	 */
	private String key;
	private String value;
	private String type;
	/**
	 * Owner; every lookup in VariableRepository is scoped to it.
	 */
	private String creator;
	private Date createTime;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCreator() {
		return creator;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}
}
