/*
 * Stand-in for the service registry of the common platform, a separate server of the platform:
 * the interface that this service calls. The stand-in is com.lc.ibps.common.standin.ServiceServiceStandIn.
 */
package com.lc.ibps.common.api;

import com.lc.ibps.cloud.entity.APIPageList;
import com.lc.ibps.cloud.entity.APIRequest;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.common.serv.persistence.entity.ServicePo;

/**
 * 服务注册：第三方服务（接口）。
 */
public interface IServiceService {

	APIResult<ServicePo> loadByKey(String key);

	/** 参数 NAME_（名称包含，可空）与 IS_DIR_（Y 目录、N 服务）。 */
	APIResult<APIPageList<ServicePo>> query(APIRequest request);
}
