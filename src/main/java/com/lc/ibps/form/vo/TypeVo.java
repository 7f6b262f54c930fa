/*
 * Bean pairing a category's own fields with the list of form definition entities in it, through
 * plain accessors and no logic.
 */
package com.lc.ibps.form.vo;

import com.lc.ibps.form.form.persistence.entity.FormDefPo;
import java.util.List;

/**
 * 一个分类及其中的表单（套件）。
 */
public class TypeVo {

	private String id;
	private String name;
	private String categoryKey;
	/**
	 * Integer wrapper, so an unset sort number is null rather than 0.
	 */
	private Integer sn;
	/**
	 * Holds the entity objects themselves and is null until set.
	 */
	private List<FormDefPo> formDefList;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCategoryKey() {
		return categoryKey;
	}

	public void setCategoryKey(String categoryKey) {
		this.categoryKey = categoryKey;
	}

	public Integer getSn() {
		return sn;
	}

	public void setSn(Integer sn) {
		this.sn = sn;
	}

	public List<FormDefPo> getFormDefList() {
		return formDefList;
	}

	public void setFormDefList(List<FormDefPo> formDefList) {
		this.formDefList = formDefList;
	}
}
