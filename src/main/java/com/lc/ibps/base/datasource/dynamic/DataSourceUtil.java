package com.lc.ibps.base.datasource.dynamic;

import com.lc.ibps.base.core.util.AppUtil;

/**
 * 数据源配置：默认数据源是服务自己的库，其余数据源按别名列在 db.datasources 下。
 */
public final class DataSourceUtil {

	private DataSourceUtil() {
	}

	public static String getDefaultDsAlias() {
		return AppUtil.getProperty("db.defaultAlias", String.class, "dataSource_Default");
	}
}
