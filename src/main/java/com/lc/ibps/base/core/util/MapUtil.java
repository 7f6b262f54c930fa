/*
 * Reads values from a String-keyed map and converts them to the requested type. A null map or a
 * missing key gives the default. JSON text is parsed through JacksonUtil, and other values are
 * converted with its shared mapper.
 */
package com.lc.ibps.base.core.util;

import java.util.Map;

import com.lc.ibps.base.core.util.string.StringUtil;

/**
 * 按类型读取 Map 中的值。
 */
public final class MapUtil {

	private MapUtil() {
	}

	public static Object get(Map<String, Object> map, String key) {
		return map == null ? null : map.get(key);
	}

	@SuppressWarnings("unchecked")
	public static <T> T get(Map<String, Object> map, String key, Class<T> clazz, T defaultValue) {
		Object value = get(map, key);
		if (value == null) {
			return defaultValue;
		}
		// A value that is already of the requested type is returned without conversion.
		if (clazz.isInstance(value)) {
			return (T) value;
		}
		// A string holding a JSON object or array is parsed into clazz. Any other value, such as
		// the string 12 read as Integer, goes through convertValue instead.
		if (value instanceof String && JacksonUtil.isJson((String) value)) {
			return JacksonUtil.getDTO((String) value, clazz);
		}
		return JacksonUtil.mapper().convertValue(value, clazz);
	}

	public static String getString(Map<String, Object> map, String key) {
		return getString(map, key, null);
	}

	public static String getString(Map<String, Object> map, String key, String defaultValue) {
		return getString(map, key, defaultValue, false);
	}

	/** blankAsDefault 为 true 时空白值也取默认值。 */
	public static String getString(Map<String, Object> map, String key, String defaultValue, boolean blankAsDefault) {
		Object value = get(map, key);
		if (value == null) {
			return defaultValue;
		}
		// Maps and iterables are written as JSON, and other non-strings use toString. For example,
		// a list of 1 and 2 gives [1,2].
		String s = value instanceof String ? (String) value : (value instanceof Map || value instanceof Iterable) ? JacksonUtil.toJsonString(value) : value.toString();
		// With blankAsDefault false, a value of spaces is returned as it is.
		return blankAsDefault && StringUtil.isBlank(s) ? defaultValue : s;
	}

	public static boolean getBoolean(Map<String, Object> map, String key) {
		return getBoolean(map, key, false);
	}

	public static boolean getBoolean(Map<String, Object> map, String key, boolean defaultValue) {
		Object value = get(map, key);
		// A blank value gives the default, so an empty string does not read as false.
		if (value == null || StringUtil.isBlank(value.toString())) {
			return defaultValue;
		}
		if (value instanceof Boolean) {
			return (Boolean) value;
		}
		String s = value.toString().trim();
		// Only true and Y (in any case) and 1 read as true. Any other text, such as yes or 0,
		// gives false and not the default.
		return "true".equalsIgnoreCase(s) || "Y".equalsIgnoreCase(s) || "1".equals(s);
	}
}
