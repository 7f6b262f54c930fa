/*
 * Persistent entity for a table's generation settings, carrying its field configurations in
 * fieldList and a display-only business object name. TableConfigRepository fills fieldList on
 * load, and TableConfig.saveCascade replaces it with the list it actually inserted.
 */
package com.lc.ibps.components.codegen.persistence.entity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.lc.ibps.base.framework.persistence.entity.AbstractPo;

/**
 * 代码生成器表配置：一张物理表（数据源 dsAlias 中的 tableName）的生成配置及其字段配置，
 * 可绑定业务对象（boId）与表单（formId）。
 */
public class TableConfigPo extends AbstractPo {

	/**
	 * One configuration per name: exsitTableConfig checks it, and getByTableName and
	 * loadCascadeByTableName look configurations up by it.
	 */
	private String tableName;
	private String comment;
	private String className;
	private String dsAlias;
	private String boId;
	private String formId;
	/**
	 * Filled from the current user by saveCascade only when empty and only on create, together
	 * with createTime.
	 */
	private String creator;
	private Date createTime;

	/** 字段配置（表 IBPS_CODEGEN_FIELD_CONFIG） */
	private List<FieldConfigPo> fieldList = new ArrayList<FieldConfigPo>();
	/** 绑定业务对象的名称，仅展示 */
	private String boName;

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getDsAlias() {
		return dsAlias;
	}

	public void setDsAlias(String dsAlias) {
		this.dsAlias = dsAlias;
	}

	public String getBoId() {
		return boId;
	}

	public void setBoId(String boId) {
		this.boId = boId;
	}

	public String getFormId() {
		return formId;
	}

	public void setFormId(String formId) {
		this.formId = formId;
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

	public List<FieldConfigPo> getFieldList() {
		return fieldList;
	}

	public void setFieldList(List<FieldConfigPo> fieldList) {
		// Null becomes an empty list, so getFieldList never returns null and saveCascade can
		// iterate it directly.
		this.fieldList = fieldList == null ? new ArrayList<FieldConfigPo>() : fieldList;
	}

	public String getBoName() {
		return boName;
	}

	public void setBoName(String boName) {
		this.boName = boName;
	}
}
