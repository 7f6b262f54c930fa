/*
 * Stand-in for the workflow engine, a separate server of the platform that is not rebuilt here.
 * It is a whole engine in its own right, so this is a plain stand-in: an engine with no process
 * definitions and no process instances, answering as such an engine does (no definition uses a
 * print template; no task or instance has a flow history).
 */
package com.lc.ibps.bpmn.standin;

import java.util.HashMap;
import java.util.Map;

import org.springframework.stereotype.Service;

import com.lc.ibps.bpmn.api.IBpmDefinitionService;
import com.lc.ibps.bpmn.api.IBpmInstService;
import com.lc.ibps.bpmn.api.model.inst.IBpmProcInst;
import com.lc.ibps.bpmn.persistence.model.FlowHistoryVo;
import com.lc.ibps.cloud.entity.APIResult;

/**
 * 流程引擎的替身：没有流程定义，也没有流程实例。
 */
@Service
public class BpmEngineStandIn implements IBpmDefinitionService, IBpmInstService {

	/** 没有流程定义，也就没有引用打印模版的定义。 */
	@Override
	public APIResult<Boolean> checkPrintTempalteUsed(String[] likePatterns) {
		APIResult<Boolean> result = new APIResult<Boolean>();
		result.setData(false);
		return result;
	}

	/** 没有流程实例，也就没有审批历史与意见。 */
	@Override
	public APIResult<Map<String, Object>> flowHistoryAndOpinion(FlowHistoryVo flowHistoryVo) {
		APIResult<Map<String, Object>> result = new APIResult<Map<String, Object>>();
		result.setData(new HashMap<String, Object>());
		return result;
	}

	/** 没有流程实例，也就没有业务主键为 bizKey 的实例。 */
	@Override
	public APIResult<IBpmProcInst> getByDefKeyBizKey(String defKey, String bizKey) {
		return new APIResult<IBpmProcInst>();
	}
}
