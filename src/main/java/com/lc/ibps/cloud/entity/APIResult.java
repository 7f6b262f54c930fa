/*
 * Response envelope that starts as success with the success text. Its success test compares state
 * with the success code, and variables hold extra named values in insertion order.
 */
package com.lc.ibps.cloud.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.util.JacksonUtil;

/**
 * 接口返回结果：state、message、cause、data、variables。
 */
public class APIResult<T> {

	private int state = StateEnum.SUCCESS.getCode();
	private String message = StateEnum.SUCCESS.getText();
	private String cause;
	private T data;
	/**
	 * Final and created with the object, so addVariable always has a map; no setter replaces it.
	 */
	private final Map<String, Object> variables = new LinkedHashMap<String, Object>();

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getCause() {
		return cause;
	}

	public void setCause(String cause) {
		this.cause = cause;
	}

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}

	public Map<String, Object> getVariables() {
		return variables;
	}

	public void addVariable(String key, Object value) {
		this.variables.put(key, value);
	}

	/**
	 * JsonIgnore keeps the derived flags out of the JSON, so only the stored fields are written.
	 */
	@JsonIgnore
	public boolean isSuccess() {
		// Any state other than the success code counts as failure, including a warning code.
		return state == StateEnum.SUCCESS.getCode();
	}

	@JsonIgnore
	public boolean isFailed() {
		return !isSuccess();
	}

	public String toJsonString() {
		return JacksonUtil.toJsonString(this);
	}
}
