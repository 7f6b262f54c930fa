/*
 * Persistent entity for one user's code template: key, display name, category, template text and
 * creator.
 */
package com.lc.ibps.components.codegen.persistence.entity;

import java.util.Date;

import com.lc.ibps.base.framework.persistence.entity.AbstractPo;

/**
 * 代码生成器模板：某用户的一个代码模板，按分类（typeId）归类。
 */
public class TemplatePo extends AbstractPo {

	/**
	 * Identifies a template per creator through TemplateRepository.getByKey; for seeded defaults
	 * it also names the .tpl resource.
	 */
	private String key;
	private String name;
	/**
	 * Changed in bulk by Template.updateType and filtered by findByTypeID.
	 */
	private String typeId;
	/**
	 * Template text; seeded defaults read it as UTF-8.
	 */
	private String content;
	private String creator;
	private Date createTime;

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

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreator() {
		return creator;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}
}
