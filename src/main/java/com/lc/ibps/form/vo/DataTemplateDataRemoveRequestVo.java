/*
 * Request body for removing form data: the form key plus the primary keys of the rows; the array
 * is stored as given, without copying.
 */
package com.lc.ibps.form.vo;

/**
 * 删除表单数据的请求：表单 key 与数据主键。
 */
public class DataTemplateDataRemoveRequestVo {

	private String formKey;
	private String[] ids;

	public DataTemplateDataRemoveRequestVo() {
	}

	public DataTemplateDataRemoveRequestVo(String formKey, String[] ids) {
		this.formKey = formKey;
		this.ids = ids;
	}

	public String getFormKey() {
		return formKey;
	}

	public void setFormKey(String formKey) {
		this.formKey = formKey;
	}

	public String[] getIds() {
		return ids;
	}

	public void setIds(String[] ids) {
		this.ids = ids;
	}
}
