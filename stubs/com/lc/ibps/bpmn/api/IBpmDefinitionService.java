/*
 * Stand-in: the interface of the workflow engine's process-definition service (a separate server of
 * the platform), with the one member this service calls. Implemented by BpmEngineStandIn.
 */
package com.lc.ibps.bpmn.api;

import com.lc.ibps.cloud.entity.APIResult;

/**
 * 流程定义服务（流程引擎）。
 */
public interface IBpmDefinitionService {

	/** 是否有流程定义的设置匹配其中某个 LIKE 模式（"%打印模版id%"）。 */
	APIResult<Boolean> checkPrintTempalteUsed(String[] likePatterns);
}
