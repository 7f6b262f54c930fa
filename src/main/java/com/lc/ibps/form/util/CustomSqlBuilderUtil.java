/*
 * Fills #{name} placeholders in SQL text with literals built from a parameter map, one literal per
 * placeholder found by the pattern.
 */
package com.lc.ibps.form.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 自定义 SQL 的参数：SQL 中的 #{参数名} 换成参数值的 SQL 字面量。
 */
public final class CustomSqlBuilderUtil {

	/**
	 * Matches #{name} with optional spaces inside the braces, such as #{ userId }; the name is
	 * word characters only, so #{a.b} is left as is.
	 */
	private static final Pattern PARAM = Pattern.compile("#\\{\\s*(\\w+)\\s*\\}");

	private CustomSqlBuilderUtil() {
	}

	/**
	 * 把参数填进 SQL：数值与布尔原样，字符串加单引号（其中的单引号双写），集合写作逗号分隔的字面量
	 * （用于 IN），没有值的参数为 NULL。
	 */
	public static String formatParams(String sql, Map<String, Object> params) {
		Matcher m = PARAM.matcher(sql);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			// quoteReplacement keeps $ and backslash in values from being read as group references
			// by appendReplacement.
			m.appendReplacement(sb, Matcher.quoteReplacement(literal(params.get(m.group(1)))));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	private static String literal(Object value) {
		if (value == null) {
			return "NULL";
		}
		if (value instanceof Number || value instanceof Boolean) {
			return value.toString();
		}
		if (value instanceof Collection) {
			List<String> items = new ArrayList<String>();
			for (Object item : (Collection<?>) value) {
				items.add(literal(item));
			}
			// Items are converted one by one, so a list [1, "a'b"] gives 1,'a''b'; an empty
			// collection gives NULL.
			return items.isEmpty() ? "NULL" : String.join(",", items);
		}
		return "'" + value.toString().replace("'", "''") + "'";
	}
}
