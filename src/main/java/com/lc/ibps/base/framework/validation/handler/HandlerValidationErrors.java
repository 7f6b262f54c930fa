/*
 * Collects error messages under one state code; hasError turns true once any message is added.
 */
package com.lc.ibps.base.framework.validation.handler;

import java.util.ArrayList;
import java.util.List;

/**
 * 校验错误：状态码与各条错误消息。
 */
public class HandlerValidationErrors {

	private final int state;
	private final List<String> errors = new ArrayList<String>();

	public HandlerValidationErrors(int state) {
		this.state = state;
	}

	public void addError(String message) {
		errors.add(message);
	}

	public boolean hasError() {
		return !errors.isEmpty();
	}

	public int getState() {
		return state;
	}

	@Override
	public String toString() {
		// Joins the messages with a full-width semicolon, e.g. a and b give a；b; with no messages
		// the result is an empty string.
		return String.join("；", errors);
	}
}
