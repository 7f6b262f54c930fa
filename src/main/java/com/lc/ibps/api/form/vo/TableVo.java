package com.lc.ibps.api.form.vo;

import java.util.List;

/**
 * 表（业务对象）及其子表：code 是编码，name 是名称，relation 是子表与主表的关系。
 */
public class TableVo {

	private String code;
	private String name;
	private String relation;
	private List<TableVo> subTableList;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRelation() {
		return relation;
	}

	public void setRelation(String relation) {
		this.relation = relation;
	}

	public List<TableVo> getSubTableList() {
		return subTableList;
	}

	public void setSubTableList(List<TableVo> subTableList) {
		this.subTableList = subTableList;
	}
}
