/*
 * One key/value pair of a request; QueryFilterUtil decides from the key's prefix whether it is a
 * field condition.
 */
package com.lc.ibps.cloud.entity;

/**
 * 请求参数：key 为 "Q^字段^操作" 时是查询条件，否则是普通参数。
 */
public class APIRequestParameter {

	private String key;
	private String value;

	public APIRequestParameter() {
	}

	public APIRequestParameter(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		// Key "name" with value "x" prints as name=x.
		return key + "=" + value;
	}
}
