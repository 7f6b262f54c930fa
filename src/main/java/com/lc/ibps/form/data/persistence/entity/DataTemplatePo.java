/*
 * Entity for a business data template. It holds persisted scalar columns plus three associations
 * that DataTemplateRepository.load fills in: tplList and fieldList by the template's id, and
 * datasetPo by datasetKey. These associations stay null until loaded, and getCascadeData treats a
 * null tplList as the sign that loading is still needed.
 */
package com.lc.ibps.form.data.persistence.entity;

import java.util.List;

import com.lc.ibps.base.framework.persistence.entity.AbstractPo;

/**
 * 业务数据模版：在数据集（datasetKey）上的列表、树或对话框；attrs 是模版属性的 JSON（need_page、form_key、
 * detail_form_key，按钮可引用打印模版的 id）；tplList 是它的展示方案，fieldList 是它的字段。
 */
public class DataTemplatePo extends AbstractPo {

	/**
	 * Must not be used by another template, as checked by isKeyExists. getByKey looks templates up
	 * by it, and for dialog templates it is the alias used by getAllDataByAlias.
	 */
	private String key;
	private String name;
	/** 类型：default、dialog、valueSource。 */
	private String type;
	/** 展示类型：list、tree。 */
	private String showType;
	/**
	 * Key of the data set; load resolves datasetPo from it through the dataset repository.
	 */
	private String datasetKey;
	/** 主键列。 */
	private String unique;
	/** 主键字段（优先于主键列）。 */
	private String uniqueField;
	/**
	 * JSON text. findByFormKey parses it to compare form_key and detail_form_key, and
	 * checkPrintTempalteUsed matches it with LIKE patterns.
	 */
	private String attrs;
	/** 分类 id。 */
	private String typeId;
	/**
	 * Null until DataTemplateRepository.load runs; filled from the scheme repository in sn order.
	 */
	private List<DataTemplateTplPo> tplList;
	private List<DataTemplateFieldPo> fieldList;
	/**
	 * The data set resolved by datasetKey during loading; it is null if no data set has that key.
	 */
	private DatasetPo datasetPo;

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

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getShowType() {
		return showType;
	}

	public void setShowType(String showType) {
		this.showType = showType;
	}

	public String getDatasetKey() {
		return datasetKey;
	}

	public void setDatasetKey(String datasetKey) {
		this.datasetKey = datasetKey;
	}

	public String getUnique() {
		return unique;
	}

	public void setUnique(String unique) {
		this.unique = unique;
	}

	public String getUniqueField() {
		return uniqueField;
	}

	public void setUniqueField(String uniqueField) {
		this.uniqueField = uniqueField;
	}

	public String getAttrs() {
		return attrs;
	}

	public void setAttrs(String attrs) {
		this.attrs = attrs;
	}

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public List<DataTemplateTplPo> getTplList() {
		return tplList;
	}

	public void setTplList(List<DataTemplateTplPo> tplList) {
		this.tplList = tplList;
	}

	public List<DataTemplateFieldPo> getFieldList() {
		return fieldList;
	}

	public void setFieldList(List<DataTemplateFieldPo> fieldList) {
		this.fieldList = fieldList;
	}

	public DatasetPo getDatasetPo() {
		return datasetPo;
	}

	public void setDatasetPo(DatasetPo datasetPo) {
		this.datasetPo = datasetPo;
	}
}
