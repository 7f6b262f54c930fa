/*
 * Example: notNull(null, "bo %s missing", 404, "order") throws state 404 with the message "bo
 * order missing".
 */
package com.lc.ibps.base.core.exception;

/**
 * 断言：不满足时抛出带状态码的业务异常，消息按 String.format 填入参数。
 */
public final class Assert {

	private Assert() {
	}

	public static void notNull(Object object, String message, int code, Object... args) {
		if (object == null) {
			throw new BaseException(code, String.format(message, args), args);
		}
	}
}
