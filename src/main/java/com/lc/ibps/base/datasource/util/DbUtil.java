/*
 * Reads per-data-source settings: the letter case for business table names and the database type.
 * It also applies that letter case to field names. The case set for an alias falls back to the
 * default source's setting, which falls back to upper.
 */
package com.lc.ibps.base.datasource.util;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.datasource.dynamic.DataSourceUtil;

/**
 * 数据库相关设置。
 */
public final class DbUtil {

	private DbUtil() {
	}

	/** 默认数据源业务表名的大小写（upper/lower），取 db.businessTableCase，缺省 upper。 */
	public static String getBusinessTableUpperOrLower() {
		return AppUtil.getProperty("db.businessTableCase", String.class, "upper");
	}

	/** 数据源业务表名的大小写：db.datasources.别名.businessTableCase，未设时同默认数据源；别名为空即默认数据源。 */
	public static String getBusinessTableUpperOrLowerByAlias(String dsAlias) {
		if (StringUtil.isBlank(dsAlias) || dsAlias.equals(DataSourceUtil.getDefaultDsAlias())) {
			return getBusinessTableUpperOrLower();
		}
		// Example: alias ds1 with no businessTableCase of its own, and db.businessTableCase=lower,
		// gives lower.
		return AppUtil.getProperty("db.datasources." + dsAlias + ".businessTableCase", String.class, getBusinessTableUpperOrLower());
	}

	/** 当前数据库类型：db.dbType。 */
	public static String getCurDBtype() {
		// Returns the default source's type whatever alias the thread is using.
		return DataSourceUtil.getDefaultDbType();
	}

	/** 字段名改成业务表的大小写：upperOrLower 为 upper 或 lower，null 时取默认数据源的设置；name 为 null 时返回 null。 */
	public static String fieldNameUpperOrLowerCase(String upperOrLower, String name) {
		if (name == null) {
			return null;
		}
		String letterCase = upperOrLower == null ? getBusinessTableUpperOrLower() : upperOrLower;
		// Any value other than lower (ignoring case) gives upper case, so LOWER lowers the name
		// but any other text uppercases it.
		return "lower".equalsIgnoreCase(letterCase) ? name.toLowerCase() : name.toUpperCase();
	}
}
