/*
 * Bean of three fields with accessors; saveAndDeploy is a primitive boolean, so it is false unless
 * its setter is called.
 */
package com.lc.ibps.form.vo;

/**
 * 表单定义保存请求：data 是设计器的表单 JSON。
 */
public class FormDefRequestVo {

	/**
	 * Held as raw text; nothing here parses it.
	 */
	private String data;
	private String parentId;
	private boolean saveAndDeploy;

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public boolean isSaveAndDeploy() {
		return saveAndDeploy;
	}

	public void setSaveAndDeploy(boolean saveAndDeploy) {
		this.saveAndDeploy = saveAndDeploy;
	}
}
