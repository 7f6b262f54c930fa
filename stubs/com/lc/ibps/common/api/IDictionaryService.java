/*
 * Stand-in: the interface of the common platform's dictionary service (a separate server of the
 * platform), with the members this service calls. Implemented by DictionaryServiceStandIn.
 */
package com.lc.ibps.common.api;

import java.util.List;

import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.common.cat.persistence.entity.DictionaryPo;

/**
 * 数据字典服务。
 */
public interface IDictionaryService {

	/** 字典分类 typeKey 下的字典项，按序号排列。 */
	APIResult<List<DictionaryPo>> findByTypeKey(String typeKey);
}
