/*
 * Stand-in for the tenant registry (SaaS service) of the platform: a data source granted to a
 * tenant. See TenantDatasourceUtil.
 */
package com.lc.ibps.saas.persistence.entity;

/**
 * 租户获授权的数据源。
 */
public class SaasTenantDatasourcePo {

	private String tenantId;
	private String dsAlias;

	public SaasTenantDatasourcePo(String tenantId, String dsAlias) {
		this.tenantId = tenantId;
		this.dsAlias = dsAlias;
	}

	public String getTenantId() {
		return tenantId;
	}

	public String getDsAlias() {
		return dsAlias;
	}
}
