/*
 * Answers tenant questions from configuration and the tenant context: whether multi-tenancy is on,
 * which data source alias a tenant reads, and how SQL is adapted per tenant, which here leaves it
 * unchanged because tenants are separated by data source.
 */
package com.lc.ibps.base.db.tenant.utils;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.saas.context.TenantContext;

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

	/** 租户的隔离方式：本服务的租户各用自己的数据源（TenantContext.getTenantDsAlias），不分 schema。 */
	public static String getProviderId() {
		return "datasource";
	}

	/**
	 * 租户的数据源。
	 */
	public static final class TenantSchemaUtil {

		private TenantSchemaUtil() {
		}

		/** 租户实际使用的数据源别名：启用多租户且不是平台租户时为租户自己的数据源（providerId 为 datasource），否则为 null。 */
		public static String getRealDsAlias(String tenantId, String providerId) {
			// Returns null in three cases: tenancy off, the platform tenant, or a provider id
			// other than "datasource". The alias itself comes from TenantContext, not from
			// tenantId, so both must describe the same tenant.
			if (!isTenantEnabled() || TenantContext.PLATFORM_TENANT_ID.equals(tenantId) || !"datasource".equals(providerId)) {
				return null;
			}
			return TenantContext.getTenantDsAlias();
		}
	}

	/**
	 * 按租户 schema 改写 SQL。
	 */
	public static final class TenantSchemaDmlUtil {

		private TenantSchemaDmlUtil() {
		}

		/** 租户按数据源隔离（providerId 为 datasource）时表名不带 schema，SQL 不变。 */
		public static String getSchemaDmlSqlByTenantId(String tenantId, String providerId, String sql) {
			return sql;
		}
	}
}
