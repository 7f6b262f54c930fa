/*
 * Stores one version of a print template; content is the layout PdfExporter renders. createNewPo
 * starts a new record from an existing one.
 */
package com.lc.ibps.form.form.persistence.entity;

import com.lc.ibps.base.framework.persistence.entity.AbstractPo;

/**
 * 表单打印模版：同一 key 与 formKey 的各条记录是一个模版的各个版本，isMain 为 Y 的是主版本；
 * content 是版面的 JSON（见 PdfExporter）。
 */
public class FormPrintTemplatePo extends AbstractPo {

	private String key;
	private String name;
	private String formKey;
	private String content;
	private Integer version;
	private String isMain;

	/** 复制一份（不带 id），用作新记录。 */
	public static FormPrintTemplatePo createNewPo(FormPrintTemplatePo po) {
		FormPrintTemplatePo newPo = new FormPrintTemplatePo();
		newPo.setKey(po.getKey());
		newPo.setName(po.getName());
		newPo.setFormKey(po.getFormKey());
		newPo.setContent(po.getContent());
		newPo.setVersion(po.getVersion());
		newPo.setIsMain(po.getIsMain());
		return newPo;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFormKey() {
		return formKey;
	}

	public void setFormKey(String formKey) {
		this.formKey = formKey;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Integer getVersion() {
		return version;
	}

	public void setVersion(Integer version) {
		this.version = version;
	}

	public String getIsMain() {
		return isMain;
	}

	public void setIsMain(String isMain) {
		this.isMain = isMain;
	}
}
