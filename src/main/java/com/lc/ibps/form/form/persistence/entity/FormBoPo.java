/*
 * Links one form definition, through formId, to a business object named by boCode and boId; the
 * repositories filter on these as FORM_ID_, BO_CODE_ and BO_ID_.
 */
package com.lc.ibps.form.form.persistence.entity;

import com.lc.ibps.base.framework.persistence.entity.AbstractPo;

/**
 * 表单与业务对象（或表）的绑定。
 */
public class FormBoPo extends AbstractPo {

	private String formId;
	private String boId;
	private String boCode;

	public String getFormId() {
		return formId;
	}

	public void setFormId(String formId) {
		this.formId = formId;
	}

	public String getBoId() {
		return boId;
	}

	public void setBoId(String boId) {
		this.boId = boId;
	}

	public String getBoCode() {
		return boCode;
	}

	public void setBoCode(String boCode) {
		this.boCode = boCode;
	}
}
