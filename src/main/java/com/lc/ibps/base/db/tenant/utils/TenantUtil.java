package com.lc.ibps.base.db.tenant.utils;

import com.lc.ibps.base.core.util.AppUtil;

/**
 * 多租户设置。
 */
public final class TenantUtil {

	private TenantUtil() {
	}

	/** 是否启用多租户：db.tenant.enabled，缺省 false。 */
	public static boolean isTenantEnabled() {
		return AppUtil.getProperty("db.tenant.enabled", Boolean.class, false);
	}
}
