/*
 * Entity for one display scheme of a data template. It belongs to the template through templateId
 * and is ordered by sn. The column settings are JSON text that this class never parses; each has a
 * plain accessor.
 */
package com.lc.ibps.form.data.persistence.entity;

import com.lc.ibps.base.framework.persistence.entity.AbstractPo;

/**
 * 数据模版的展示方案：type 为 default 或 composeList（attrs.bind_template_key 指向被组合的模版）；
 * 各列设置都是 JSON 文本。
 */
public class DataTemplateTplPo extends AbstractPo {

	/**
	 * Id of the owning template; DataTemplateRepository.load fetches a template's schemes by it.
	 */
	private String templateId;
	private String type;
	/**
	 * JSON text; for composeList schemes it carries bind_template_key.
	 */
	private String attrs;
	/**
	 * This and the following column settings are each stored as raw text, one JSON document per
	 * setting.
	 */
	private String queryColumns;
	private String displayColumns;
	private String filterConditions;
	private String sortColumns;
	private String resultColumns;
	private String exportColumns;
	/** 顺序。 */
	private Integer sn;

	public String getTemplateId() {
		return templateId;
	}

	public void setTemplateId(String templateId) {
		this.templateId = templateId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getAttrs() {
		return attrs;
	}

	public void setAttrs(String attrs) {
		this.attrs = attrs;
	}

	public String getQueryColumns() {
		return queryColumns;
	}

	public void setQueryColumns(String queryColumns) {
		this.queryColumns = queryColumns;
	}

	public String getDisplayColumns() {
		return displayColumns;
	}

	public void setDisplayColumns(String displayColumns) {
		this.displayColumns = displayColumns;
	}

	public String getFilterConditions() {
		return filterConditions;
	}

	public void setFilterConditions(String filterConditions) {
		this.filterConditions = filterConditions;
	}

	public String getSortColumns() {
		return sortColumns;
	}

	public void setSortColumns(String sortColumns) {
		this.sortColumns = sortColumns;
	}

	public String getResultColumns() {
		return resultColumns;
	}

	public void setResultColumns(String resultColumns) {
		this.resultColumns = resultColumns;
	}

	public String getExportColumns() {
		return exportColumns;
	}

	public void setExportColumns(String exportColumns) {
		this.exportColumns = exportColumns;
	}

	public Integer getSn() {
		return sn;
	}

	public void setSn(Integer sn) {
		this.sn = sn;
	}
}
