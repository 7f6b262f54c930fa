/*
 * Static helpers around saved form data. Option JSON comes straight from the definition's data,
 * field values become display values, and print data is the submitted JSON parsed into a map.
 */
package com.lc.ibps.form.form.helper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.MapUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.form.form.persistence.entity.FormDefPo;

/**
 * 表单数据相关的构建。
 */
public final class JacksonFormDefDataBuilder {

	private JacksonFormDefDataBuilder() {
	}

	/**
	 * 保存业务数据时用的表单选项：表单定义的 JSON（fields 中各字段的 name 与 field_options，
	 * 唯一字段的提交锁读它）。选项只取自表单定义，data 不影响它。
	 */
	public static String buildFormOptionData(FormDefPo formDefPo, String data) {
		return formDefPo == null ? null : formDefPo.getData();
	}

	/**
	 * 字段的展示值：日期按 field_options.datefmt（缺省 yyyy-MM-dd HH:mm:ss）格式化，对象、数组转为 JSON，
	 * 其余原样。fieldType、text 与 row 不用。
	 */
	public static Object getFieldValue(Object value, String fieldType, String fieldOptions, boolean text, Map<String, Object> row) {
		if (value instanceof Date) {
			// datefmt is read only when fieldOptions parses as a JSON object; otherwise, or when
			// it is blank, the default applies, so a datefmt of yyyy/MM/dd prints year, month and
			// day joined by slashes.
			String pattern = JacksonUtil.isJsonObject(fieldOptions) ? MapUtil.getString(JacksonUtil.toMap(fieldOptions), "datefmt", "") : "";
			// A new SimpleDateFormat is made per call because instances hold mutable state and
			// must not be shared between threads; an invalid datefmt makes its constructor throw
			// IllegalArgumentException.
			return new SimpleDateFormat(StringUtil.isBlank(pattern) ? "yyyy-MM-dd HH:mm:ss" : pattern).format((Date) value);
		}
		if (value instanceof Map || value instanceof List) {
			return JacksonUtil.toJsonString(value);
		}
		return value;
	}

	/**
	 * 打印用的表单数据：formData（可为 null）中的各个键与原值，子对象为 Map、子表为 List。
	 * 唯一的调用方（打印）传 transfer=false，要的是原值，故这里不做值的转换；formDefPo 是数据所属的表单。
	 */
	public static Map<String, Object> getFormData(String formData, FormDefPo formDefPo, boolean transfer) {
		return JacksonUtil.toMap(formData);
	}
}
