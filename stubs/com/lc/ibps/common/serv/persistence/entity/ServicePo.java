/*
 * Stand-in for the service registry of the common platform: a registered (third-party) service.
 */
package com.lc.ibps.common.serv.persistence.entity;

import com.lc.ibps.base.framework.persistence.entity.AbstractPo;

/**
 * 注册的服务。
 */
public class ServicePo extends AbstractPo {

	private String key;
	private String name;
	/** 是否目录（Y/N）。 */
	private String isDir;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIsDir() {
		return isDir;
	}

	public void setIsDir(String isDir) {
		this.isDir = isDir;
	}
}
