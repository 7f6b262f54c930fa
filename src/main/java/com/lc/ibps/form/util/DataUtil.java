package com.lc.ibps.form.util;

import java.util.List;
import java.util.Map;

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
			if (name instanceof String) {
				map.put("name", DbUtil.fieldNameUpperOrLowerCase(upperOrLower, (String) name));
			}
		}
	}
}
