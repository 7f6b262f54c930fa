/*
 * Resolves the tenant from servlet request headers and keeps a per-thread flag that marks tenant
 * data source reads. Header lookups go through header, which yields null outside a servlet
 * request. When tenancy is disabled, the tenant id is always the platform id and the alias is
 * null.
 */
package com.lc.ibps.base.saas.context;

import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

import com.lc.ibps.base.db.tenant.utils.TenantUtil;

/**
 * 租户上下文。未启用多租户（db.tenant.enabled）时当前租户总是平台租户（-999）；启用时取自请求头
 * X-Tenant-Id（缺省 -999），租户自己的数据源别名取自 X-Tenant-Ds-Alias（租户的认证不在本服务，
 * 同 ContextUtil 的登录替身）。租户数据源标志（线程内）表示本线程的表结构改从租户自己的数据源读取。
 */
public final class TenantContext {

	public static final String PLATFORM_TENANT_ID = "-999";

	private static final ThreadLocal<Boolean> TENANT_DATASOURCE = new ThreadLocal<Boolean>();

	private TenantContext() {
	}

	public static String getCurrentTenantId() {
		// With tenancy off, outside a request, or without the header, tenantId is null and the
		// platform id is returned.
		String tenantId = TenantUtil.isTenantEnabled() ? header("X-Tenant-Id") : null;
		return tenantId == null ? PLATFORM_TENANT_ID : tenantId;
	}

	/** 当前租户自己的数据源别名；没有时为 null。 */
	public static String getTenantDsAlias() {
		return TenantUtil.isTenantEnabled() ? header("X-Tenant-Ds-Alias") : null;
	}

	public static void setTenantDatasource(boolean tenantDatasource) {
		TENANT_DATASOURCE.set(tenantDatasource);
	}

	public static boolean isTenantDatasource() {
		// An unset flag reads as false, so threads that never called setTenantDatasource use the
		// default source.
		return Boolean.TRUE.equals(TENANT_DATASOURCE.get());
	}

	public static void clearTenantDatasource() {
		// The value otherwise stays with the thread for whatever task it runs next, so call this
		// when the work ends.
		TENANT_DATASOURCE.remove();
	}

	private static String header(String name) {
		RequestAttributes attributes = RequestContextHolder.getRequestAttributes();
		return attributes instanceof ServletRequestAttributes ? ((ServletRequestAttributes) attributes).getRequest().getHeader(name) : null;
	}
}
