/*
 * Reads single named parameters from an APIRequest with blank-to-default handling, and reads the
 * client address from a servlet request.
 */
package com.lc.ibps.cloud.utils;

import javax.servlet.http.HttpServletRequest;

import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.cloud.entity.APIRequest;

/**
 * 读取请求中的参数。
 */
public final class RequestUtil {

	private RequestUtil() {
	}

	public static String getString(APIRequest request, String key) {
		// The map is rebuilt on every call; for duplicate keys the last value wins.
		return request.getParameterMap().get(key);
	}

	public static String getString(APIRequest request, String key, String defaultValue) {
		String value = getString(request, key);
		return StringUtil.isBlank(value) ? defaultValue : value;
	}

	public static boolean getBoolean(APIRequest request, String key, boolean defaultValue) {
		String value = getString(request, key);
		// "true" and "Y" count as true in any case; any other non-blank text, such as "1", is
		// false.
		return StringUtil.isBlank(value) ? defaultValue : Boolean.parseBoolean(value.trim()) || "Y".equalsIgnoreCase(value.trim());
	}

	public static String getIpAddr(HttpServletRequest request) {
		String ip = request.getHeader("X-Forwarded-For");
		// With X-Forwarded-For "a, b" the first entry "a" is taken; without the header the
		// socket's remote address is used.
		return StringUtil.isBlank(ip) ? request.getRemoteAddr() : ip.split(",")[0].trim();
	}
}
