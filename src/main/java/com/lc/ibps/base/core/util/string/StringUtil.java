/*
 * Wraps Commons Lang StringUtils for empty and blank checks, first-letter lowercasing and suffix
 * removal. It adds a concatenation that skips nulls.
 */
package com.lc.ibps.base.core.util.string;

import org.apache.commons.lang3.StringUtils;

/**
 * 字符串工具。
 */
public final class StringUtil {

	private StringUtil() {
	}

	public static boolean isEmpty(String s) {
		return StringUtils.isEmpty(s);
	}

	public static boolean isNotEmpty(String s) {
		return StringUtils.isNotEmpty(s);
	}

	public static boolean isBlank(String s) {
		return StringUtils.isBlank(s);
	}

	public static boolean isNotBlank(String s) {
		return StringUtils.isNotBlank(s);
	}

	/** 依次拼接各参数，null 写作空串。 */
	public static String build(Object... parts) {
		StringBuilder sb = new StringBuilder();
		for (Object part : parts) {
			if (part != null) {
				sb.append(part);
			}
		}
		return sb.toString();
	}

	/**
	 * Only the first character changes: Name gives name, and null stays null.
	 */
	public static String lowerFirst(String s) {
		return StringUtils.uncapitalize(s);
	}

	public static String trimSuffix(String s, String suffix) {
		// The suffix is removed once and only when present, so trimSuffix("a.zip.zip", ".zip")
		// gives a.zip.
		return StringUtils.removeEnd(s, suffix);
	}
}
