/*
 * Stand-in: the request value of the workflow engine's flow-history call (a separate server of the
 * platform), with the members this service sets.
 */
package com.lc.ibps.bpmn.persistence.model;

/**
 * 审批历史查询：任务 id 或实例 id；ignoreInstIdNull 为 true 时实例 id 可为空。
 */
public class FlowHistoryVo {

	private String taskId;
	private String instId;
	private boolean ignoreInstIdNull;

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public void setInstId(String instId) {
		this.instId = instId;
	}

	public void setIgnoreInstIdNull(boolean ignoreInstIdNull) {
		this.ignoreInstIdNull = ignoreInstIdNull;
	}
}
