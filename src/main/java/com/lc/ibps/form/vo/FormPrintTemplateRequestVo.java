/*
 * Bean of six fields with plain accessors and no logic; nothing is validated, so each field reads
 * null until set.
 */
package com.lc.ibps.form.vo;

/**
 * 表单打印模版保存、发布请求：data 是 {"name": 名称, "content": 版面 JSON 对象}。
 */
public class FormPrintTemplateRequestVo {

	private String formPrintTemplateId;
	/**
	 * Raw JSON text; this class does not check its name/content shape.
	 */
	private String data;
	private String formKey;
	private String key;
	/**
	 * A String, not a boolean, so the flag's text form is kept exactly as sent.
	 */
	private String isMain;
	/**
	 * Integer wrapper, so a missing version stays null instead of becoming 0.
	 */
	private Integer version;

	public String getFormPrintTemplateId() {
		return formPrintTemplateId;
	}

	public void setFormPrintTemplateId(String formPrintTemplateId) {
		this.formPrintTemplateId = formPrintTemplateId;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getFormKey() {
		return formKey;
	}

	public void setFormKey(String formKey) {
		this.formKey = formKey;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getIsMain() {
		return isMain;
	}

	public void setIsMain(String isMain) {
		this.isMain = isMain;
	}

	public Integer getVersion() {
		return version;
	}

	public void setVersion(Integer version) {
		this.version = version;
	}
}
