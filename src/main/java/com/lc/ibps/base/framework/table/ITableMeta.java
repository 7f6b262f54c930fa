/*
 * Contract for reading table names, comments and ordered column lists from a data source;
 * setCurrentAlias and removeCurrentAlias bracket reads against another alias on the calling
 * thread.
 */
package com.lc.ibps.base.framework.table;

import java.util.List;
import java.util.Map;

import com.lc.ibps.base.framework.table.model.Column;

/**
 * 数据源的表结构（表与列）。
 */
public interface ITableMeta {

	/** 表名包含 tableName（不分大小写，为空即全部）的表：表名（数据库中的大小写） -> 注释。 */
	Map<String, String> getTablesByName(String tableName);

	/** 表的列，按列的顺序；表不存在时为空。 */
	List<Column> getColumnsByTableName(String tableName);

	/** 本线程改读这个别名的数据源（为空时不改）。 */
	void setCurrentAlias(String dsAlias);

	void removeCurrentAlias();
}
