/*
 * Carries the parameters, optional page and sort list of a query request; getParameterMap offers
 * the parameters as a key-to-value map.
 */
package com.lc.ibps.cloud.entity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * 查询请求：参数、分页与排序。
 */
public class APIRequest {

	private List<APIRequestParameter> parameters = new ArrayList<APIRequestParameter>();
	/**
	 * Null means no paging; GenericProvider then builds a filter without a page.
	 */
	private APIRequestPage requestPage;
	private List<APIRequestSorter> sorts = new ArrayList<APIRequestSorter>();

	public List<APIRequestParameter> getParameters() {
		return parameters;
	}

	public void setParameters(List<APIRequestParameter> parameters) {
		this.parameters = parameters;
	}

	public void addParameters(String key, Object value) {
		// Values are stored as text; a null value stays null rather than becoming "null".
		parameters.add(new APIRequestParameter(key, value == null ? null : value.toString()));
	}

	public APIRequestPage getRequestPage() {
		return requestPage;
	}

	public void setRequestPage(APIRequestPage requestPage) {
		this.requestPage = requestPage;
	}

	public List<APIRequestSorter> getSorts() {
		return sorts;
	}

	public void setSorts(List<APIRequestSorter> sorts) {
		this.sorts = sorts;
	}

	/**
	 * JsonIgnore keeps this derived map out of serialized output, so only the parameter list is
	 * sent.
	 */
	@JsonIgnore
	public Map<String, String> getParameterMap() {
		Map<String, String> map = new LinkedHashMap<String, String>();
		if (parameters != null) {
			for (APIRequestParameter parameter : parameters) {
				// Duplicate keys keep the last value at the first key's position: a=1, b=2, a=3
				// gives {a=3, b=2}.
				map.put(parameter.getKey(), parameter.getValue());
			}
		}
		return map;
	}
}
