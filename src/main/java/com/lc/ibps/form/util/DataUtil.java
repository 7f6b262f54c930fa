/*
 * Rewrites the name entries of column configurations to the letter case of the business table
 * through DbUtil. It works on a list of maps in place, or on JSON text that is parsed, rewritten
 * and serialized again.
 */
package com.lc.ibps.form.util;

import java.util.List;
import java.util.Map;

import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.datasource.util.DbUtil;

/**
 * 列配置的处理。
 */
public final class DataUtil {

	private DataUtil() {
	}

	/** 把每个列配置中列名（name）的值改成业务表的大小写（upper/lower，null 取默认数据源的设置）；list 可为 null。 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static void handleValueCase(List<Map> list, String upperOrLower) {
		if (list == null) {
			return;
		}
		for (Map map : list) {
			Object name = map.get("name");
			// Entries whose name is missing or not a string are skipped.
			if (name instanceof String) {
				map.put("name", DbUtil.fieldNameUpperOrLowerCase(upperOrLower, (String) name));
			}
		}
	}

	/**
	 * 列设置（JSON）中的列名改成业务表的大小写：数组时改写每个列配置；对象时（如导出列）形状不变，改写其 fields 中的列配置；
	 * 其他值原样返回。
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static String handleValueCase(String columns, String upperOrLower) {
		if (JacksonUtil.isJsonObject(columns)) {
			Map<String, Object> map = JacksonUtil.toMap(columns);
			// A JSON object without a fields list is still parsed and serialized again, with its
			// content unchanged.
			if (map.get("fields") instanceof List) {
				handleValueCase((List<Map>) map.get("fields"), upperOrLower);
			}
			return JacksonUtil.toJsonString(map);
		}
		// Text that is not JSON is returned unchanged; the remaining case is parsed as a list.
		if (!JacksonUtil.isJson(columns)) {
			return columns;
		}
		List<Map> list = JacksonUtil.getDTOList(columns);
		handleValueCase(list, upperOrLower);
		return JacksonUtil.toJsonString(list);
	}
}
