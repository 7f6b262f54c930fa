/*
 * Formats the current local date and time with a caller-given pattern.
 */
package com.lc.ibps.base.core.util.time;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/**
 * 日期工具。
 */
public final class DateUtil {

	private DateUtil() {
	}

	/** 按格式的当前时间。 */
	public static String getCurrentTime(String pattern) {
		// A new formatter is built on each call. An invalid pattern throws
		// IllegalArgumentException.
		return LocalDateTime.now().format(DateTimeFormatter.ofPattern(pattern));
	}
}
