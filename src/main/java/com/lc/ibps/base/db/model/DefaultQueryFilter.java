/*
 * Collects field filters, free parameters, a sort order and an optional page for a query. It
 * serializes itself to JSON through JacksonUtil. Filters keep insertion order, with at most one
 * per field and operator when added through the add methods.
 */
package com.lc.ibps.base.db.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.lc.ibps.api.base.page.Page;
import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.api.base.query.QueryOP;
import com.lc.ibps.base.core.util.JacksonUtil;

/**
 * 查询条件；没有分页时返回全部匹配的记录。
 */
public class DefaultQueryFilter implements QueryFilter {

	/**
	 * Returned directly by getFilters, not as a copy.
	 */
	private final List<Filter> filters = new ArrayList<Filter>();
	/**
	 * Insertion-ordered. A repeated key keeps its first position but takes the new value.
	 */
	private final Map<String, Object> params = new LinkedHashMap<String, Object>();
	private List<Sort> fieldSortList = new ArrayList<Sort>();
	private Page page;

	@Override
	public void addFilter(String field, Object value, QueryOP op) {
		addFilterWithRealValue(field, value, value, op);
	}

	/** 同一字段、同一运算符的条件只留最后加入的一个（重用同一查询条件时换掉旧值）；realValue（原始值）不参与查询。 */
	@Override
	public void addFilterWithRealValue(String field, Object value, Object realValue, QueryOP op) {
		// Example: adding field age with 18 and then age with 20 under the same operator leaves
		// only 20. A filter on age with a different operator is kept alongside it.
		filters.removeIf(f -> f.getField().equals(field) && f.getOp() == op);
		filters.add(new Filter(field, value, op));
	}

	/**
	 * name is not used; the call forwards to the four-argument form.
	 */
	public void addFilterWithRealValue(String name, String field, Object value, Object realValue, QueryOP op) {
		addFilterWithRealValue(field, value, realValue, op);
	}

	@Override
	public void addParamsFilter(String key, Object value) {
		params.put(key, value);
	}

	@Override
	public List<Filter> getFilters() {
		return filters;
	}

	@Override
	public Map<String, Object> getParams() {
		return params;
	}

	@Override
	public List<Sort> getFieldSortList() {
		return fieldSortList;
	}

	public void setFieldSortList(List<Sort> fieldSortList) {
		// Null becomes an empty list, so getFieldSortList never returns null.
		this.fieldSortList = fieldSortList == null ? new ArrayList<Sort>() : fieldSortList;
	}

	@Override
	public Page getPage() {
		return page;
	}

	@Override
	public void setPage(Page page) {
		this.page = page;
	}

	@Override
	public String toJsonString() {
		// Jackson builds the JSON from the public getters, such as getFilters, getParams and
		// getPage.
		return JacksonUtil.toJsonString(this);
	}
}
