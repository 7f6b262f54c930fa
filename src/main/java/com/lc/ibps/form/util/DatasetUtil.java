/*
 * Post-processes dataset query results by turning JSON text values in each row back into objects.
 */
package com.lc.ibps.form.util;

import java.util.List;
import java.util.Map;

import com.lc.ibps.base.core.util.JacksonUtil;

/**
 * 数据集取数结果的处理。
 */
public final class DatasetUtil {

	private DatasetUtil() {
	}

	/** 业务对象数据集的结果：业务对象表中存为 JSON 文本的值（子对象、数组）还原为对象，就地修改各行。 */
	@SuppressWarnings("unchecked")
	public static void handleBoResult(List<?> list) {
		// Each row must be a mutable Map; non-string and non-JSON values stay as they are.
		for (Object row : list) {
			((Map<String, Object>) row).replaceAll((k, v) -> v instanceof String && JacksonUtil.isJson((String) v) ? JacksonUtil.getDTO((String) v, Object.class) : v);
		}
	}
}
