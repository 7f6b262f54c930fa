/*
 * Mutable carrier of one change record, filled by the publisher and read by DataLogListener. The
 * listener copies most fields into IBPS_DATA_LOG columns and turns the two objects into JSON.
 */
package com.lc.ibps.base.framework.data.logger.event;

import java.util.Date;

/**
 * 一条数据变更日志：模块（业务对象编码）、操作、操作人与环境、记录的唯一键名（unique）、
 * 变更前后的对象；spiClassName 指定记录它的类，compareSub 表示是否比较子对象。
 */
public class DataLogModel {

	private String moduleCode;
	/**
	 * A plain string rather than DataCommand, stored in COMMAND_ exactly as given.
	 */
	private String command;
	private String userId;
	private String userFullName;
	private String orgId;
	private String positionId;
	private String tenantId;
	private String ip;
	private String uri;
	/**
	 * Setter only; DataLogListener does not write this value.
	 */
	private String token;
	/**
	 * Must equal DataLogListener's fully qualified class name, or that listener writes no row.
	 */
	private String spiClassName;
	/**
	 * Map key of the business key, e.g. "id" makes BIZ_KEY_ the value of the object's id property.
	 */
	private String unique;
	private Date createTime;
	/**
	 * False by default, so sub-objects are removed from both logged JSON values unless this is
	 * set.
	 */
	private boolean compareSub;
	/**
	 * When null, OLD_DATA_ is stored as null and the business key is taken from newObject.
	 */
	private Object oldObject;
	private Object newObject;

	public String getModuleCode() {
		return moduleCode;
	}

	public void setModuleCode(String moduleCode) {
		this.moduleCode = moduleCode;
	}

	public String getCommand() {
		return command;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserFullName() {
		return userFullName;
	}

	public void setUserFullName(String userFullName) {
		this.userFullName = userFullName;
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

	public String getTenantId() {
		return tenantId;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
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

	public void setToken(String token) {
		this.token = token;
	}

	public String getSpiClassName() {
		return spiClassName;
	}

	public void setSpiClassName(String spiClassName) {
		this.spiClassName = spiClassName;
	}

	public String getUnique() {
		return unique;
	}

	public void setUnique(String unique) {
		this.unique = unique;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public boolean isCompareSub() {
		return compareSub;
	}

	public void setCompareSub(boolean compareSub) {
		this.compareSub = compareSub;
	}

	public Object getOldObject() {
		return oldObject;
	}

	public void setOldObject(Object oldObject) {
		this.oldObject = oldObject;
	}

	public Object getNewObject() {
		return newObject;
	}

	public void setNewObject(Object newObject) {
		this.newObject = newObject;
	}
}
