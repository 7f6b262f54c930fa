/*
 * A reusable starting design: JacksonFormTemplateBuilder creates these, and its getData returns
 * content as the JSON of a new form.
 */
package com.lc.ibps.form.form.persistence.entity;

import com.lc.ibps.base.framework.persistence.entity.AbstractPo;

/**
 * 表单模板：content 是模板内容（JSON 对象）。
 */
public class FormTemplatePo extends AbstractPo {

	private String name;
	private String content;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
