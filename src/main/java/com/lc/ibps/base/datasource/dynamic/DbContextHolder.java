/*
 * Holds one data source alias per thread, which DataSourceUtil.getJdbcTemplate reads when no alias
 * is passed. clearDataSource removes the value so that a reused thread does not carry it into
 * later work.
 */
package com.lc.ibps.base.datasource.dynamic;

/**
 * 当前线程所用数据源的别名；未设置时用默认数据源。
 */
public final class DbContextHolder {

	private static final ThreadLocal<String> DS_ALIAS = new ThreadLocal<String>();

	private DbContextHolder() {
	}

	/** 设置当前线程的数据源别名；dbType 可为 null（数据库类型取自数据源本身）。 */
	public static void setDataSource(String dsAlias, String dbType) {
		// Only the alias is stored; dbType is not kept anywhere.
		DS_ALIAS.set(dsAlias);
	}

	public static String getDataSource() {
		return DS_ALIAS.get();
	}

	public static void clearDataSource() {
		DS_ALIAS.remove();
	}
}
