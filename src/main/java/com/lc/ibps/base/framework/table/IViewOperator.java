/*
 * Contract for listing views and reading a view's columns as a Table; implementations take a
 * JdbcTemplate and dialect through setters and can switch alias per thread.
 */
package com.lc.ibps.base.framework.table;

import java.util.List;

import org.springframework.jdbc.core.JdbcTemplate;

import com.lc.ibps.base.db.mybatis.Dialect;
import com.lc.ibps.base.framework.table.model.Table;

/**
 * 数据源的视图。
 */
public interface IViewOperator {

	void setJdbcTemplate(JdbcTemplate jdbcTemplate);

	void setDialect(Dialect dialect);

	/** 本线程改读这个别名的数据源（为空时不改）。 */
	void setCurrentAlias(String dsAlias);

	void removeCurrentAlias();

	/** 名称包含 name（不分大小写，为空即全部）的视图。 */
	List<String> getViews(String name);

	/** 视图的结构；视图不存在时列为空。 */
	Table getModelByViewName(String viewName);
}
