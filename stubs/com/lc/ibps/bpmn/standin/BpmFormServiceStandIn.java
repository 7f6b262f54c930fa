/*
 * Stand-in for the workflow engine's form service, a separate server of the platform. Like the rest
 * of the engine stand-in it has no process instances, so every instance asked for is unknown.
 */
package com.lc.ibps.bpmn.standin;

import java.util.Map;

import org.springframework.stereotype.Service;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.bpmn.api.IBpmFormService;
import com.lc.ibps.bpmn.vo.FormInstDataVo;
import com.lc.ibps.cloud.entity.APIResult;

/**
 * 流程表单服务的替身：没有流程实例。
 */
@Service
public class BpmFormServiceStandIn implements IBpmFormService {

	@Override
	public APIResult<Map<String, Object>> getFormOpinion(String procDefId, String instId, String userId) {
		return unknown(instId);
	}

	@Override
	public APIResult<Map<String, Object>> getFormInstData(FormInstDataVo formInstDataVo) {
		return unknown(formInstDataVo.getInstId());
	}

	private static APIResult<Map<String, Object>> unknown(String instId) {
		APIResult<Map<String, Object>> result = new APIResult<Map<String, Object>>();
		result.setState(StateEnum.REQUEST_407.getCode());
		result.setCause("流程实例【" + instId + "】不存在");
		return result;
	}
}
