package com.lc.ibps.form.data.persistence.entity;

import com.lc.ibps.base.framework.persistence.entity.AbstractPo;

/**
 * 业务数据模版：attrs 是模版属性的 JSON（其中的按钮可引用打印模版的 id，form_key、detail_form_key 是用到的表单），
 * datasetKey 是所用数据集的 key。
 */
public class DataTemplatePo extends AbstractPo {

	private String key;
	private String name;
	private String attrs;
	private String datasetKey;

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

	public String getAttrs() {
		return attrs;
	}

	public void setAttrs(String attrs) {
		this.attrs = attrs;
	}

	public String getDatasetKey() {
		return datasetKey;
	}

	public void setDatasetKey(String datasetKey) {
		this.datasetKey = datasetKey;
	}
}
