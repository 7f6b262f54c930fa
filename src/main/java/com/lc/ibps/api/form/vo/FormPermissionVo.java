/*
 * Request object for fetching a user's form permissions: the scope, the user, the form key and
 * values specific to the scope in rightsMap. It can be built with the no-argument constructor and
 * setters, or with the constructor that takes every field. The scope can be read both as the enum
 * and as its key string.
 */
package com.lc.ibps.api.form.vo;

import java.util.Map;

import com.lc.ibps.api.form.constants.RightsScope;

/**
 * 取某个用户的表单权限的请求：rightsMap 按范围给出 flowKey、nodeId、parentFlowKey（流程、节点、实例），
 * 或 dataTemplateKey、rightsKey（其他范围）。
 */
public class FormPermissionVo {

	private RightsScope rightsScope;
	private String userId;
	private String formKey;
	/**
	 * The keys needed depend on rightsScope; the constructor and the setter store the given map
	 * reference as it is.
	 */
	private Map<String, String> rightsMap;

	public FormPermissionVo() {
	}

	public FormPermissionVo(RightsScope rightsScope, String userId, String formKey, Map<String, String> rightsMap) {
		this.rightsScope = rightsScope;
		this.userId = userId;
		this.formKey = formKey;
		this.rightsMap = rightsMap;
	}

	public RightsScope getRightsScope() {
		return rightsScope;
	}

	public void setRightsScope(RightsScope rightsScope) {
		this.rightsScope = rightsScope;
	}

	/** 范围的 key，没有范围时为 null。 */
	public String getRightsScopeStr() {
		// For example, FLOW gives "flow".
		return rightsScope == null ? null : rightsScope.key();
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getFormKey() {
		return formKey;
	}

	public void setFormKey(String formKey) {
		this.formKey = formKey;
	}

	public Map<String, String> getRightsMap() {
		return rightsMap;
	}

	public void setRightsMap(Map<String, String> rightsMap) {
		this.rightsMap = rightsMap;
	}
}
