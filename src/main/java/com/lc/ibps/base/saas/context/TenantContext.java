package com.lc.ibps.base.saas.context;

/**
 * 租户上下文。本服务不启用多租户：当前租户总是平台租户（-999）。
 */
public final class TenantContext {

	private static final String PLATFORM_TENANT_ID = "-999";

	private TenantContext() {
	}

	public static String getCurrentTenantId() {
		return PLATFORM_TENANT_ID;
	}
}
