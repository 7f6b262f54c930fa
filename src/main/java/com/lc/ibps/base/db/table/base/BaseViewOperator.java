/*
 * Reuses the table lookups for views. View names come from getByName with type VIEW, and a view's
 * columns come from getColumnsByTableName.
 */
package com.lc.ibps.base.db.table.base;

import java.util.ArrayList;
import java.util.List;

import com.lc.ibps.base.framework.table.IViewOperator;
import com.lc.ibps.base.framework.table.model.Table;

/**
 * 视图，同表结构经 JDBC 元数据读取，适用于各类数据库。
 */
public class BaseViewOperator extends BaseTableMeta implements IViewOperator {

	private static final String[] VIEW_TYPES = { "VIEW" };

	@Override
	public List<String> getViews(String name) {
		// Names keep the order the driver returned them in, since getByName fills a LinkedHashMap.
		return new ArrayList<String>(getByName(name, VIEW_TYPES).keySet());
	}

	@Override
	public Table getModelByViewName(String viewName) {
		// Columns are found with the same as-given, upper-case and lower-case tries used for
		// tables.
		return new Table(viewName, getColumnsByTableName(viewName));
	}
}
