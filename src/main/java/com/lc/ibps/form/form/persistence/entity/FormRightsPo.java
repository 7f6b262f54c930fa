/*
 * Holds one permission record for a form. formKey and rightsType pick the form and scope, the
 * flow, node, parent flow and data template keys say where in that scope it applies, and
 * permission carries the JSON rules. The record is plain data; nothing here parses permission or
 * checks the keys against each other.
 */
package com.lc.ibps.form.form.persistence.entity;

import com.lc.ibps.base.framework.persistence.entity.AbstractPo;

/**
 * 表单权限：一个表单在一个范围（表单、流程、节点、实例、数据模板）内的权限设置。
 * permission 的格式：{"分类": [{"name": "字段名", "rights": [{"type": "权限", "users": ["用户id", ...]}, ...]}, ...]}，
 * 不带 users 的一项适用于所有人。
 */
public class FormRightsPo extends AbstractPo {

	/** 表单key */
	private String formKey;
	/** 权限适用范围（RightsScope 的 key） */
	private String rightsType;
	/** 流程定义key */
	private String flowKey;
	/** 流程节点id */
	private String nodeId;
	/** 父流程定义key */
	private String parentFlowKey;
	/** 数据模板key */
	private String dataTemplateKey;
	/** 权限设置（JSON） */
	private String permission;
	/** 数据状态（DataStatus 的值） */
	private String status;

	public String getFormKey() {
		return formKey;
	}

	public void setFormKey(String formKey) {
		this.formKey = formKey;
	}

	public String getRightsType() {
		return rightsType;
	}

	public void setRightsType(String rightsType) {
		this.rightsType = rightsType;
	}

	public String getFlowKey() {
		return flowKey;
	}

	public void setFlowKey(String flowKey) {
		this.flowKey = flowKey;
	}

	public String getNodeId() {
		return nodeId;
	}

	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}

	public String getParentFlowKey() {
		return parentFlowKey;
	}

	public void setParentFlowKey(String parentFlowKey) {
		this.parentFlowKey = parentFlowKey;
	}

	public String getDataTemplateKey() {
		return dataTemplateKey;
	}

	public void setDataTemplateKey(String dataTemplateKey) {
		this.dataTemplateKey = dataTemplateKey;
	}

	/**
	 * Returned as stored. For example, in {"main": [{"name": "amount", "rights": [{"type":
	 * "read"}]}]} the single rule for amount applies to everyone, since it lists no users.
	 */
	public String getPermission() {
		return permission;
	}

	public void setPermission(String permission) {
		this.permission = permission;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
