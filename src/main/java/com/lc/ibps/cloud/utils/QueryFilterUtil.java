/*
 * Builds a DefaultQueryFilter in one pass over the parameters and then the sorts.
 */
package com.lc.ibps.cloud.utils;

import java.util.Arrays;
import java.util.List;

import com.lc.ibps.api.base.page.Page;
import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.api.base.query.QueryOP;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.db.model.DefaultQueryFilter;
import com.lc.ibps.cloud.entity.APIRequestParameter;
import com.lc.ibps.cloud.entity.APIRequestSorter;

/**
 * 由请求参数构造查询条件。
 * <p>
 * 参数名为 "Q^列名^操作" 时是字段条件，操作取 QueryOP 的名称（缺省 EQUAL）；LIKE 的值两边加 %，
 * IN 的值以逗号分隔；值为空的条件忽略。其余参数作为普通参数（addParamsFilter）。
 */
public final class QueryFilterUtil {

	private QueryFilterUtil() {
	}

	public static QueryFilter getQueryFilter(List<APIRequestParameter> parameters, List<APIRequestSorter> sorts, Page page) {
		DefaultQueryFilter queryFilter = new DefaultQueryFilter();
		queryFilter.setPage(page);
		if (parameters != null) {
			for (APIRequestParameter parameter : parameters) {
				String key = parameter.getKey();
				String value = parameter.getValue();
				// A null key or a key without "Q^" goes to the plain parameter filter with any
				// value, null included.
				if (key == null || !key.startsWith("Q^")) {
					queryFilter.addParamsFilter(key, value);
					continue;
				}
				// An empty value drops the condition entirely instead of matching empty text.
				if (BeanUtils.isEmpty(value)) {
					continue;
				}
				// "Q^NAME_^like" splits into Q, NAME_, like and gives LIKE on NAME_, while
				// "Q^NAME_" gives EQUAL; an unknown operation name makes valueOf throw
				// IllegalArgumentException.
				String[] parts = key.split("\\^");
				QueryOP op = parts.length > 2 ? QueryOP.valueOf(parts[2].toUpperCase()) : QueryOP.EQUAL;
				Object sqlValue = value;
				if (op == QueryOP.LIKE) {
					sqlValue = "%" + value + "%";
				} else if (op == QueryOP.IN) {
					// "a,b" becomes [a, b]; items are not trimmed, so "a, b" keeps " b".
					sqlValue = Arrays.asList(value.split(","));
				}
				// The converted value is used for the condition, and the raw text is passed
				// alongside it.
				queryFilter.addFilterWithRealValue(parts[1], sqlValue, value, op);
			}
		}
		if (sorts != null) {
			for (APIRequestSorter sort : sorts) {
				// Ascending unless the order is DESC in any case, so a null or empty order sorts
				// ascending.
				queryFilter.getFieldSortList().add(new QueryFilter.Sort(sort.getField(), !"DESC".equalsIgnoreCase(sort.getOrder())));
			}
		}
		return queryFilter;
	}
}
