/*
 * Holds one form definition row of IBPS_FORM_DEF. It also has two related slots, formBo and
 * fields, that are set separately, for example by JacksonFormDefBuilder or by FormDefRepository's
 * cascade lookups. It implements IFormDef so other modules can read it through that interface.
 */
package com.lc.ibps.form.form.persistence.entity;

import java.util.List;
import java.util.Map;

import com.lc.ibps.api.form.model.IFormDef;
import com.lc.ibps.base.framework.persistence.entity.AbstractPo;

/**
 * 表单定义：data 是设计器的表单 JSON，attrs 是表单属性的 JSON；
 * extendAttr 是扩展属性的 JSON（urlForm、urlFormType、urlFormFileType、urlFormValue），typeId 是分类，
 * creator 是创建人；formBo（业务对象绑定）与 fields（字段）存在各自的表中，bo 是列表中显示的绑定对象信息。
 */
public class FormDefPo extends AbstractPo implements IFormDef {

	/**
	 * Looked up by the repositories as KEY_; isFormKeyExists is how a duplicate key is detected.
	 */
	private String key;
	private String name;
	/**
	 * Design mode key; the JSON builder falls back to FormMode.BO's key, and repository queries
	 * filter on it as MODE_.
	 */
	private String mode;
	private String formType;
	private String data;
	private String attrs;
	private String extendAttr;
	private String typeId;
	private String creator;
	private Map<String, Object> bo;
	/**
	 * Null when the form has no binding or was loaded without a cascade lookup.
	 */
	private FormBoPo formBo;
	private List<FormFieldPo> fields;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public String getFormType() {
		return formType;
	}

	public void setFormType(String formType) {
		this.formType = formType;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getAttrs() {
		return attrs;
	}

	public void setAttrs(String attrs) {
		this.attrs = attrs;
	}

	public FormBoPo getFormBo() {
		return formBo;
	}

	public void setFormBo(FormBoPo formBo) {
		this.formBo = formBo;
	}

	public List<FormFieldPo> getFields() {
		return fields;
	}

	public void setFields(List<FormFieldPo> fields) {
		this.fields = fields;
	}

	public String getExtendAttr() {
		return extendAttr;
	}

	public void setExtendAttr(String extendAttr) {
		this.extendAttr = extendAttr;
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

	public Map<String, Object> getBo() {
		return bo;
	}

	public void setBo(Map<String, Object> bo) {
		this.bo = bo;
	}
}
