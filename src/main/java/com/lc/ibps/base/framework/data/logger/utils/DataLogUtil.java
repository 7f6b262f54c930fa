/*
 * firstWordsToUpperCase changes only the first character and returns null or empty input
 * unchanged.
 */
package com.lc.ibps.base.framework.data.logger.utils;

/**
 * 数据日志的小工具。
 */
public final class DataLogUtil {

	private DataLogUtil() {
	}

	/** 首字母大写："orderV2" -> "OrderV2"。 */
	public static String firstWordsToUpperCase(String s) {
		return s == null || s.isEmpty() ? s : Character.toUpperCase(s.charAt(0)) + s.substring(1);
	}
}
