/*
 * Lists the data sources a form designer may choose from, filtering by tenant when multi-tenancy
 * is on and the caller is not the platform tenant. Both lookups take every source from the
 * IDataSource bean. They always keep the tenant's own source (matched by alias). Otherwise
 * findAllDataSource keeps sources whose own auth and active flags are set, while
 * findAuthDataSource also requires the tenant authorization list fetched from the SaaS service.
 */
package com.lc.ibps.form.helper;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.datasource.config.IDataSource;
import com.lc.ibps.base.datasource.config.entity.DataSourceVo;
import com.lc.ibps.base.db.tenant.utils.TenantUtil;
import com.lc.ibps.base.saas.context.TenantContext;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.saas.persistence.entity.SaasTenantDatasourcePo;
import com.lc.ibps.saas.utils.TenantDatasourceUtil;

import java.util.ArrayList;
import java.util.List;

public class DataSourceHelper {
	
	/**
	 * 查询所有的数据源，包括租户的数据源
	 * 
	 * @return
	 */
	public static List<DataSourceVo> findAllDataSource(){
		IDataSource dataSource = AppUtil.getBean(IDataSource.class);
		List<DataSourceVo> result = new ArrayList<DataSourceVo>();
		List<DataSourceVo> dataSourceList = dataSource.getAllDataSourceVo();
		// When tenancy is off, or the platform tenant is calling, the full list is returned
		// unfiltered.
		if(TenantUtil.isTenantEnabled() && !TenantContext.PLATFORM_TENANT_ID.equals(TenantContext.getCurrentTenantId())){
			// 租户下的数据源使用授权
			for(DataSourceVo vo : dataSourceList){
				if(vo.getAlias().equals(TenantContext.getTenantDsAlias()) //如果是租户的数据源
						|| (vo.isAuth() && vo.isActived())){ //授权和激活状态
					result.add(vo);
				}
			}
		} else{ //非多租户
			result.addAll(dataSourceList);
		}
		
		return result;
	}
	
	
	/**
	 * 查询具备授权的数据源
	 * @return
	 */
	public static List<DataSourceVo> findAuthDataSource(){
		IDataSource dataSource = AppUtil.getBean(IDataSource.class);
		List<DataSourceVo> result = new ArrayList<DataSourceVo>();
		List<DataSourceVo> dataSourceList = dataSource.getAllDataSourceVo();
		if(TenantUtil.isTenantEnabled() && !TenantContext.PLATFORM_TENANT_ID.equals(TenantContext.getCurrentTenantId())){
			// 租户下的数据源使用授权
			APIResult<List<SaasTenantDatasourcePo>> apiResult = TenantDatasourceUtil.requestTenantDatasources();
			for(DataSourceVo vo : dataSourceList){
				if(vo.getAlias().equals(TenantContext.getTenantDsAlias()) //如果是租户的数据源
						|| isAuth(apiResult, vo.isAuth(), vo.isActived(), vo.getAlias())){ //授权和激活状态
					result.add(vo);
				}
			}
		} else{ //非多租户
			result.addAll(dataSourceList);
		}
		
		return result;
	}
	
	/**
	 * Checks the local flags first, so a source that is unauthorized or inactive is rejected
	 * without consulting the tenant authorization result.
	 */
	private static boolean isAuth(APIResult<List<SaasTenantDatasourcePo>> apiResult, boolean isAuth, boolean isActived, String alias){
		if(!isAuth || !isActived) return false;
		return TenantDatasourceUtil.isAuth(apiResult, alias);
	}
}
