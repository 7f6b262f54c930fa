/*
 * Entity for one field of a data template: the owning template's id, a column name with its label
 * and owning object, a control type with JSON options, and an order number, all with plain
 * accessors.
 */
package com.lc.ibps.form.data.persistence.entity;

import com.lc.ibps.base.framework.persistence.entity.AbstractPo;

/**
 * 数据模版的字段：数据集中的列（name，所属对象 objName）及其控件类型与选项（JSON）。
 */
public class DataTemplateFieldPo extends AbstractPo {

	/**
	 * Id of the owning DataTemplatePo; DataTemplateFieldRepository reads and deletes fields by it.
	 */
	private String templateId;
	private String name;
	private String label;
	private String objName;
	private String fieldType;
	/**
	 * JSON text stored unparsed.
	 */
	private String fieldOptions;
	/** 顺序。 */
	private Integer sn;

	public String getTemplateId() {
		return templateId;
	}

	public void setTemplateId(String templateId) {
		this.templateId = templateId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getObjName() {
		return objName;
	}

	public void setObjName(String objName) {
		this.objName = objName;
	}

	public String getFieldType() {
		return fieldType;
	}

	public void setFieldType(String fieldType) {
		this.fieldType = fieldType;
	}

	public String getFieldOptions() {
		return fieldOptions;
	}

	public void setFieldOptions(String fieldOptions) {
		this.fieldOptions = fieldOptions;
	}

	public Integer getSn() {
		return sn;
	}

	public void setSn(Integer sn) {
		this.sn = sn;
	}
}
