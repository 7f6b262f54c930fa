/*
 * Bean holding two JSON strings with accessors; neither is parsed or validated here.
 */
package com.lc.ibps.form.vo;

/**
 * 流程表单权限的请求：两者都是 JSON 串，带 formKey、flowKey、nodeId、parentFlowKey、rightsScope；
 * permission 另在 "permission" 中带新的权限设置，primaryPermission 指出要替换的原权限。
 */
public class PermissionVo {

	private String permission;
	/**
	 * Independent of the other field; setting one never changes the other.
	 */
	private String primaryPermission;

	public String getPermission() {
		return permission;
	}

	public void setPermission(String permission) {
		this.permission = permission;
	}

	public String getPrimaryPermission() {
		return primaryPermission;
	}

	public void setPrimaryPermission(String primaryPermission) {
		this.primaryPermission = primaryPermission;
	}
}
