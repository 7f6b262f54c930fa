/*
 * Hands out table, view and dialect objects. The database type argument is not read, so every type
 * gets the same JDBC-metadata classes.
 */
package com.lc.ibps.base.db.table.factory;

import com.lc.ibps.base.db.mybatis.Dialect;
import com.lc.ibps.base.db.table.base.BaseTableMeta;
import com.lc.ibps.base.db.table.base.BaseViewOperator;
import com.lc.ibps.base.framework.table.IViewOperator;

/**
 * 按数据库类型取表结构的实现。表结构经 JDBC 元数据读取，各类数据库共用一个实现。
 */
public final class DatabaseFactory {

	private DatabaseFactory() {
	}

	/** 新的表结构对象，尚未设置 JdbcTemplate。 */
	public static BaseTableMeta getTableMetaByDbType(String dbType) {
		// A new instance on each call. Without a JdbcTemplate, a thread alias or a tenant data
		// source, it has no template to read from.
		return new BaseTableMeta();
	}

	/** 新的视图对象，尚未设置 JdbcTemplate。 */
	public static IViewOperator getViewOperator(String dbType) {
		return new BaseViewOperator();
	}

	public static Dialect getDialect(String dbType) {
		// An anonymous subclass, because Dialect is abstract but declares nothing to implement.
		return new Dialect() {
		};
	}
}
