/*
 * Plain mutable holder of the caller's identity and request details, with no behaviour or
 * validation. Each string is null and isSuper is false until set.
 */
package com.lc.ibps.base.framework.persistence.entity;

/**
 * 当前请求的上下文：用户、组织、岗位、IP 等。
 */
public class ContextModelVo {

	private String userId;
	private String account;
	private String fullname;
	private String email;
	/**
	 * Because the accessors are isSuper and setSuper, the JavaBeans property name is super rather
	 * than isSuper, which affects bean-based tools such as Jackson.
	 */
	private boolean isSuper;
	private String orgId;
	private String positionId;
	private String ip;
	private String uri;
	private String accessToken;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getFullname() {
		return fullname;
	}

	public void setFullname(String fullname) {
		this.fullname = fullname;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public boolean isSuper() {
		return isSuper;
	}

	public void setSuper(boolean isSuper) {
		this.isSuper = isSuper;
	}

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	public String getPositionId() {
		return positionId;
	}

	public void setPositionId(String positionId) {
		this.positionId = positionId;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}
}
