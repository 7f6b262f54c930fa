/*
 * Ties a print template, by templateId, to one range value, so a template with several ranges
 * needs one record per range.
 */
package com.lc.ibps.form.form.persistence.entity;

import com.lc.ibps.base.framework.persistence.entity.AbstractPo;

/**
 * 表单打印模版的一个使用范围。
 */
public class FormPrintRangePo extends AbstractPo {

	private String templateId;
	private String range;

	public String getTemplateId() {
		return templateId;
	}

	public void setTemplateId(String templateId) {
		this.templateId = templateId;
	}

	public String getRange() {
		return range;
	}

	public void setRange(String range) {
		this.range = range;
	}
}
