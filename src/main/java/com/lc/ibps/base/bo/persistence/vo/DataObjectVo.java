/*
 * Mutable input for creating a data object: the business object code, the definition version and
 * the initial data as JSON text.
 */
package com.lc.ibps.base.bo.persistence.vo;

/**
 * 创建数据对象的参数：业务对象编码、版本及初始数据（JSON）。
 */
public class DataObjectVo {

	private String code;
	private Integer version;
	private String data;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public Integer getVersion() {
		return version;
	}

	public void setVersion(Integer version) {
		this.version = version;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}
