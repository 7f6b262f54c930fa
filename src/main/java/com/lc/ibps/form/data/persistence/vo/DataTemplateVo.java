/*
 * Immutable pair of a template and its response data, built by
 * DataTemplateRepository.getCascadeData once the template's associations are loaded.
 */
package com.lc.ibps.form.data.persistence.vo;

import java.util.Map;

import com.lc.ibps.form.data.persistence.entity.DataTemplatePo;

/**
 * 数据模版连同它的数据集（dataTemplate.datasetPo）与取数用的响应数据。
 */
public class DataTemplateVo {

	private final DataTemplatePo dataTemplate;
	/**
	 * Produced by JacksonDataTemplateBuilder.buildResponseData from the same template.
	 */
	private final Map<String, Object> responseData;

	public DataTemplateVo(DataTemplatePo dataTemplate, Map<String, Object> responseData) {
		this.dataTemplate = dataTemplate;
		this.responseData = responseData;
	}

	public DataTemplatePo getDataTemplate() {
		return dataTemplate;
	}

	public Map<String, Object> getResponseData() {
		return responseData;
	}
}
