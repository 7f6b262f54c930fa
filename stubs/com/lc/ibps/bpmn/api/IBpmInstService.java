/*
 * Stand-in: the interface of the workflow engine's process-instance service (a separate server of
 * the platform), with the members this service calls. Implemented by BpmEngineStandIn.
 */
package com.lc.ibps.bpmn.api;

import java.util.Map;

import com.lc.ibps.bpmn.api.model.inst.IBpmProcInst;
import com.lc.ibps.bpmn.persistence.model.FlowHistoryVo;
import com.lc.ibps.cloud.entity.APIResult;

/**
 * 流程实例服务（流程引擎）。
 */
public interface IBpmInstService {

	/** 任务或实例的审批历史与意见，按表单打印用的键排好。 */
	APIResult<Map<String, Object>> flowHistoryAndOpinion(FlowHistoryVo flowHistoryVo);

	/** 流程定义 defKey（为空时不限）中业务主键为 bizKey 的流程实例；没有时数据为 null。 */
	APIResult<IBpmProcInst> getByDefKeyBizKey(String defKey, String bizKey);
}
