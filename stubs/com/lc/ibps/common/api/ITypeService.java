/*
 * Stand-in: the interface of the common platform's category (type) service (a separate server of
 * the platform), with the members this service calls. Implemented by TypeServiceStandIn.
 */
package com.lc.ibps.common.api;

import java.util.List;

import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.common.cat.persistence.entity.TypePo;

/**
 * 分类服务。
 */
public interface ITypeService {

	/** 种类 categoryKey 下的分类，按序号排列。 */
	APIResult<List<TypePo>> findByCategoryKey(String categoryKey);

	/** 分类 typeId。 */
	APIResult<TypePo> get(String typeId);
}
