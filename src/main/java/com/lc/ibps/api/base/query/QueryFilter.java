/*
 * Query conditions handed to data queries: field filters with a comparison operator, free-form
 * parameters, field sort order and a Page. Filter and Sort are immutable holders for one condition
 * and one sort key, and toJsonString gives the whole filter as JSON.
 */
package com.lc.ibps.api.base.query;

import java.util.List;
import java.util.Map;

import com.lc.ibps.api.base.page.Page;

/**
 * 查询条件：字段过滤、普通参数、排序与分页。
 */
public interface QueryFilter {

	void addFilter(String field, Object value, QueryOP op);

	/**
	 * Variant of addFilter that takes a realValue as well as the value used in the condition.
	 */
	void addFilterWithRealValue(String field, Object value, Object realValue, QueryOP op);

	void addParamsFilter(String key, Object value);

	List<Filter> getFilters();

	Map<String, Object> getParams();

	List<Sort> getFieldSortList();

	Page getPage();

	void setPage(Page page);

	String toJsonString();

	/** 一个字段条件：value 是写入 SQL 的值。 */
	class Filter {
		/**
		 * Field the condition applies to; it is kept exactly as passed in.
		 */
		private final String field;
		private final Object value;
		private final QueryOP op;

		public Filter(String field, Object value, QueryOP op) {
			this.field = field;
			this.value = value;
			this.op = op;
		}

		public String getField() {
			return field;
		}

		public Object getValue() {
			return value;
		}

		public QueryOP getOp() {
			return op;
		}
	}

	/** 一个排序字段。 */
	class Sort {
		private final String field;
		/**
		 * True sorts the field ascending, false sorts it descending.
		 */
		private final boolean ascending;

		public Sort(String field, boolean ascending) {
			this.field = field;
			this.ascending = ascending;
		}

		public String getField() {
			return field;
		}

		public boolean isAscending() {
			return ascending;
		}
	}
}
