/*
 * Single-field bean with a getter and setter for the key name.
 */
package com.lc.ibps.form.vo;

/**
 * 表单绑定对象的主键名。
 */
public class PkVo {

	private String pk;

	public String getPk() {
		return pk;
	}

	public void setPk(String pk) {
		this.pk = pk;
	}
}
