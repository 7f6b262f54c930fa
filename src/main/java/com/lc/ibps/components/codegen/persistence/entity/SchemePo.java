/*
 * Persistent entity for a code generation scheme: a configured table, an optional form, a
 * category, and the ordered templates with their output paths. templateList is stored in a
 * separate table and attached by SchemeRepository.loadCascade.
 */
package com.lc.ibps.components.codegen.persistence.entity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.lc.ibps.base.framework.persistence.entity.AbstractPo;

/**
 * 代码生成方案：一张已配置的表（tableName）按所选代码模板（templateList）生成代码，
 * 可关联表单（formIdentity）并按分类（typeId）归类。
 */
public class SchemePo extends AbstractPo {

	private String name;
	/**
	 * Name of the configured table the scheme generates from; TableConfigRepository.getByTableName
	 * resolves such a name to its configuration.
	 */
	private String tableName;
	private String formIdentity;
	private String typeId;
	private String creator;
	private Date createTime;

	/** 方案的模板及其输出路径（表 IBPS_CODEGEN_SCHEME_TEMPLATE） */
	private List<SchemeTemplatePo> templateList = new ArrayList<SchemeTemplatePo>();
	/** 表单名称，仅展示 */
	private String formLabel;
	/** 类变量名（表配置类名首字母小写），仅展示 */
	private String classVar;
	/** 分类名称，仅展示 */
	private String typeName;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getFormIdentity() {
		return formIdentity;
	}

	public void setFormIdentity(String formIdentity) {
		this.formIdentity = formIdentity;
	}

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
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

	public List<SchemeTemplatePo> getTemplateList() {
		return templateList;
	}

	public void setTemplateList(List<SchemeTemplatePo> templateList) {
		// Null becomes an empty list; with the initialized field this keeps getTemplateList from
		// ever returning null, so callers can iterate without a check.
		this.templateList = templateList == null ? new ArrayList<SchemeTemplatePo>() : templateList;
	}

	public String getFormLabel() {
		return formLabel;
	}

	public void setFormLabel(String formLabel) {
		this.formLabel = formLabel;
	}

	public String getClassVar() {
		return classVar;
	}

	public void setClassVar(String classVar) {
		this.classVar = classVar;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}
}
