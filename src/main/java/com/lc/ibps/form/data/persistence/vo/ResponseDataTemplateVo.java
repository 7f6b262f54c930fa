/*
 * Carries one data request. The query filter and the template's response data are fixed at
 * construction; the three constructors differ only in also setting filterConditionKey or action.
 * DataTemplateRepository.select reads the filter's conditions, sorts and page, plus datasetKey,
 * filter_conditions, dynamic_params and sort_columns from the response data, and
 * filterConditionKey.
 */
package com.lc.ibps.form.data.persistence.vo;

import java.util.Map;

import com.lc.ibps.api.base.query.QueryFilter;

/**
 * 一次数据模版取数：查询条件（字段条件、排序、分页）、模版的响应数据（见 JacksonDataTemplateBuilder.buildResponseData）、
 * 选用的过滤条件 key；导出时的 action 与请求中的 Q^ 参数（已在查询条件中）只随带，不影响取数。
 */
public class ResponseDataTemplateVo {

	private final QueryFilter queryFilter;
	private final Map<String, Object> responseData;
	/**
	 * select compares this with each filter condition's key; while it is null, keyed conditions
	 * never apply.
	 */
	private String filterConditionKey;
	private String action;
	private Map<String, Object> requestParams;

	public ResponseDataTemplateVo(QueryFilter queryFilter, Map<String, Object> responseData) {
		this.queryFilter = queryFilter;
		this.responseData = responseData;
	}

	public ResponseDataTemplateVo(QueryFilter queryFilter, String filterConditionKey, Map<String, Object> responseData) {
		// Delegating keeps the assignment of the two final fields in one constructor.
		this(queryFilter, responseData);
		this.filterConditionKey = filterConditionKey;
	}

	public ResponseDataTemplateVo(String action, QueryFilter queryFilter, Map<String, Object> responseData) {
		this(queryFilter, responseData);
		this.action = action;
	}

	public QueryFilter getQueryFilter() {
		return queryFilter;
	}

	public Map<String, Object> getResponseData() {
		return responseData;
	}

	public String getFilterConditionKey() {
		return filterConditionKey;
	}

	public void setRequestParams(Map<String, Object> requestParams) {
		this.requestParams = requestParams;
	}
}
