/*
 * Stand-in for the tenant registry (SaaS service) of the platform, which keeps the data sources
 * granted to each tenant. Here the grants are read from the configuration:
 * saas.tenant.<tenantId>.datasources = comma-separated data-source aliases.
 */
package com.lc.ibps.saas.utils;

import java.util.ArrayList;
import java.util.List;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.saas.context.TenantContext;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.saas.persistence.entity.SaasTenantDatasourcePo;

/**
 * 租户获授权的数据源。
 */
public final class TenantDatasourceUtil {

	private TenantDatasourceUtil() {
	}

	/** 当前租户获授权的数据源。 */
	public static APIResult<List<SaasTenantDatasourcePo>> requestTenantDatasources() {
		String tenantId = TenantContext.getCurrentTenantId();
		List<SaasTenantDatasourcePo> list = new ArrayList<SaasTenantDatasourcePo>();
		String aliases = AppUtil.getProperty("saas.tenant." + tenantId + ".datasources", String.class, "");
		for (String alias : aliases.split(",")) {
			if (StringUtil.isNotBlank(alias)) {
				list.add(new SaasTenantDatasourcePo(tenantId, alias.trim()));
			}
		}
		APIResult<List<SaasTenantDatasourcePo>> result = new APIResult<List<SaasTenantDatasourcePo>>();
		result.setData(list);
		return result;
	}

	/** 数据源是否在授权列表中；请求失败或无数据时为否。 */
	public static boolean isAuth(APIResult<List<SaasTenantDatasourcePo>> apiResult, String alias) {
		if (apiResult == null || !apiResult.isSuccess() || apiResult.getData() == null) {
			return false;
		}
		for (SaasTenantDatasourcePo po : apiResult.getData()) {
			if (po.getDsAlias().equals(alias)) {
				return true;
			}
		}
		return false;
	}

	/** 当前租户是否获授权使用该数据源。 */
	public static boolean isAuth(String dsAlias) {
		return isAuth(requestTenantDatasources(), dsAlias);
	}
}
