/*
 * Wraps one shared ObjectMapper for writing and parsing JSON. Parse and write failures become
 * BaseException, except in isJson, which answers false. Blank input gives null for getDTO, an
 * empty list for getDTOList and an empty map for toMap. toMapRecursion runs expand over the parsed
 * map to unpack JSON held in string values. getString reads one top-level field as text.
 */
package com.lc.ibps.base.core.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.string.StringUtil;

/**
 * JSON 读写。
 */
public final class JacksonUtil {

	/**
	 * Built once and shared. With FAIL_ON_UNKNOWN_PROPERTIES off, JSON fields that the target
	 * class lacks are skipped instead of failing the read.
	 */
	private static final ObjectMapper MAPPER = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

	private JacksonUtil() {
	}

	public static ObjectMapper mapper() {
		return MAPPER;
	}

	public static String toJsonString(Object o) {
		try {
			return MAPPER.writeValueAsString(o);
		} catch (JsonProcessingException e) {
			throw new BaseException(e);
		}
	}

	private static JsonNode tree(String json) {
		try {
			return MAPPER.readTree(json);
		} catch (JsonProcessingException e) {
			throw new BaseException(e);
		}
	}

	public static boolean isJson(String json) {
		if (StringUtil.isBlank(json)) {
			return false;
		}
		try {
			// Only objects and arrays count as JSON here. A bare number or a quoted string parses,
			// but it is a value node, so the answer is false.
			JsonNode node = MAPPER.readTree(json);
			return node.isContainerNode();
		} catch (JsonProcessingException e) {
			return false;
		}
	}

	public static boolean isJsonObject(String json) {
		// isJson runs first, so invalid text returns false instead of throwing from tree. The text
		// is parsed twice.
		return isJson(json) && tree(json).isObject();
	}

	public static <T> T getDTO(String json, Class<T> clazz) {
		if (StringUtil.isBlank(json)) {
			return null;
		}
		try {
			// Malformed JSON, or JSON that does not fit clazz, throws BaseException.
			return MAPPER.readValue(json, clazz);
		} catch (JsonProcessingException e) {
			throw new BaseException(e);
		}
	}

	/** JSON 数组转为列表；空串或 null 得空列表。 */
	public static <T> List<T> getDTOList(String json, Class<T> clazz) {
		if (StringUtil.isBlank(json)) {
			return new ArrayList<T>();
		}
		try {
			// The list type is built with clazz as its element type, so each element is bound to
			// clazz instead of being left as a map.
			List<T> list = MAPPER.readValue(json, MAPPER.getTypeFactory().constructCollectionType(List.class, clazz));
			// readValue gives null for the JSON literal null, and that is turned into an empty
			// list.
			return list == null ? new ArrayList<T>() : list;
		} catch (JsonProcessingException e) {
			throw new BaseException(e);
		}
	}

	@SuppressWarnings("rawtypes")
	public static List<Map> getDTOList(String json) {
		return getDTOList(json, Map.class);
	}

	/** 顶层对象转为 Map，嵌套的对象和数组也还原为 Map 和 List。 */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> toMap(String json) {
		if (StringUtil.isBlank(json)) {
			return new LinkedHashMap<String, Object>();
		}
		// Binding to LinkedHashMap keeps the key order of the text. A top-level array does not fit
		// a map, so getDTO throws BaseException.
		return getDTO(json, LinkedHashMap.class);
	}

	/** 同 toMap，另把值为 JSON 串的字符串也逐层展开。 */
	public static Map<String, Object> toMapRecursion(String json) {
		Map<String, Object> map = toMap(json);
		// Example: for {"a":"{\"b\":1}"}, the value of a becomes a map {b=1} because the string
		// holds JSON.
		map.replaceAll((k, v) -> expand(v));
		return map;
	}

	@SuppressWarnings("unchecked")
	private static Object expand(Object value) {
		// A string holding an object or array is parsed into a Map or List and expanded again, so
		// JSON inside strings is unpacked at any depth. Plain strings such as abc stay as they
		// are.
		if (value instanceof String && isJson((String) value)) {
			return expand(getDTO((String) value, Object.class));
		}
		// Maps and lists are changed in place and the same object is returned.
		if (value instanceof Map) {
			((Map<String, Object>) value).replaceAll((k, v) -> expand(v));
		} else if (value instanceof List) {
			((List<Object>) value).replaceAll(JacksonUtil::expand);
		}
		return value;
	}

	/** 顶层对象中 key 的值，非字符串值写作 JSON。 */
	public static String getString(String json, String key) {
		// json must be a valid document, or tree throws BaseException. When the top level is an
		// array, get finds no field and the result is null.
		JsonNode node = tree(json).get(key);
		if (node == null || node.isNull()) {
			return null;
		}
		// Example: for {"n":5,"o":{"x":1}}, key n gives 5 and key o gives the text {"x":1}.
		return node.isValueNode() ? node.asText() : node.toString();
	}
}
