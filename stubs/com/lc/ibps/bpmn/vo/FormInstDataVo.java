/*
 * Stand-in: the request of the workflow engine's form service (a separate server of the platform)
 * for the form attributes of a process instance.
 */
package com.lc.ibps.bpmn.vo;

import java.util.Map;

/**
 * 流程实例表单属性的请求：taskId 与 instId 定位流程，formData 是表单设计数据，opinionMap 是表单意见。
 */
public class FormInstDataVo {

	private String taskId;
	private String instId;
	private String userId;
	private String formData;
	private Map<String, Object> opinionMap;

	public FormInstDataVo(String taskId, String instId, String userId, String formData, Map<String, Object> opinionMap) {
		this.taskId = taskId;
		this.instId = instId;
		this.userId = userId;
		this.formData = formData;
		this.opinionMap = opinionMap;
	}

	public String getTaskId() {
		return taskId;
	}

	public String getInstId() {
		return instId;
	}

	public String getUserId() {
		return userId;
	}

	public String getFormData() {
		return formData;
	}

	public Map<String, Object> getOpinionMap() {
		return opinionMap;
	}
}
