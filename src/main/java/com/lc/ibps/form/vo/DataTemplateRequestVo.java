/*
 * Plain request holder for saving either a template or a form data record; its fields are set and
 * read only through accessors, with no validation.
 */
package com.lc.ibps.form.vo;

/**
 * 模板保存请求（data 是模板的 JSON），或表单数据保存请求（表单 key、业务对象编码、主键与数据 JSON）。
 */
public class DataTemplateRequestVo {

	private String formKey;
	private String boCode;
	/** 数据主键，空时新增。 */
	private String pk;
	private String data;
	/** 页面版本。 */
	private Integer version;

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

	public String getBoCode() {
		return boCode;
	}

	public void setBoCode(String boCode) {
		this.boCode = boCode;
	}

	public String getPk() {
		return pk;
	}

	public void setPk(String pk) {
		this.pk = pk;
	}

	public Integer getVersion() {
		return version;
	}

	public void setVersion(Integer version) {
		this.version = version;
	}
}
