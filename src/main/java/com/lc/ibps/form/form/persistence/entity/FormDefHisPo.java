/*
 * Extends FormDefPo so a history record holds the same design data, attributes and binding slots,
 * plus its own creation time.
 */
package com.lc.ibps.form.form.persistence.entity;

import java.util.Date;

/**
 * 表单定义历史：parentId 是所属表单定义的 id。
 */
public class FormDefHisPo extends FormDefPo {

	private String parentId;
	private Date createTime;

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}
}
