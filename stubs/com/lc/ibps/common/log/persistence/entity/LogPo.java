/*
 * Stand-in for the operation-log record of the platform's common service (see LogUtils).
 */
package com.lc.ibps.common.log.persistence.entity;

import java.util.Date;

/**
 * 操作日志：业务主键、类型、操作、模块编码、操作人、IP、请求地址与时间。
 */
public class LogPo {

	private String bizKey;
	private String type;
	private String op;
	private String moduleCode;
	private String userId;
	private String ip;
	private String uri;
	private Date createTime;

	public String getBizKey() {
		return bizKey;
	}

	public void setBizKey(String bizKey) {
		this.bizKey = bizKey;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getOp() {
		return op;
	}

	public void setOp(String op) {
		this.op = op;
	}

	public String getModuleCode() {
		return moduleCode;
	}

	public void setModuleCode(String moduleCode) {
		this.moduleCode = moduleCode;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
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

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}
}
