/*
 * Stand-in: the interface of the workflow engine's form service (a separate server of the platform),
 * with the members this service calls. Implemented by BpmFormServiceStandIn.
 */
package com.lc.ibps.bpmn.api;

import java.util.Map;

import com.lc.ibps.bpmn.vo.FormInstDataVo;
import com.lc.ibps.cloud.entity.APIResult;

/**
 * 流程表单服务（流程引擎）。
 */
public interface IBpmFormService {

	/** 流程实例 instId（流程定义 procDefId）中用户 userId 可见的表单意见。 */
	APIResult<Map<String, Object>> getFormOpinion(String procDefId, String instId, String userId);

	/** 流程实例中表单的属性（表单数据与意见合成）。 */
	APIResult<Map<String, Object>> getFormInstData(FormInstDataVo formInstDataVo);
}
