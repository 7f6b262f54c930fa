/*
 * A plain request holder with no logic; neither key is checked here for null or for being equal to
 * the other.
 */
package com.lc.ibps.form.form.persistence.vo;

/**
 * 按流程定义 key 复制表单权限的请求：把 oldFlowKey 的权限复制到 newFlowKey。
 */
public class BpmFormPermissionVo {

	private String oldFlowKey;
	private String newFlowKey;

	public String getOldFlowKey() {
		return oldFlowKey;
	}

	public void setOldFlowKey(String oldFlowKey) {
		this.oldFlowKey = oldFlowKey;
	}

	public String getNewFlowKey() {
		return newFlowKey;
	}

	public void setNewFlowKey(String newFlowKey) {
		this.newFlowKey = newFlowKey;
	}
}
