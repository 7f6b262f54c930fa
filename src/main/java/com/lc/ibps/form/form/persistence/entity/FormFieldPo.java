/*
 * One field of a form definition, kept in its own table and tied to the form by formId. The JSON
 * builder fills the descriptive columns from each fields element, and sn keeps the designer's
 * order.
 */
package com.lc.ibps.form.form.persistence.entity;

import com.lc.ibps.base.framework.persistence.entity.AbstractPo;

/**
 * 表单字段：fieldOptions 是字段配置（field_options）的 JSON。
 */
public class FormFieldPo extends AbstractPo {

	private String formId;
	private String parentId;
	private String name;
	private String label;
	private String desc;
	/**
	 * Compared with FieldType keys, for example when FormDefRepository picks the approval-opinion
	 * fields.
	 */
	private String fieldType;
	private String fieldOptions;
	/**
	 * 1-based position, assigned by JacksonFormDefBuilder from the element's index in the fields
	 * array.
	 */
	private Integer sn;

	public String getFormId() {
		return formId;
	}

	public void setFormId(String formId) {
		this.formId = formId;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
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

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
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
