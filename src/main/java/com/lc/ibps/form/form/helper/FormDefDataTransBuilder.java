/*
 * Handles each radio, checkbox or select field in fieldMap in turn. For each one it builds a
 * val-to-label map from the field's options JSON and rewrites that field's column in every row, so
 * the work grows with fields times rows.
 */
package com.lc.ibps.form.form.helper;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.lc.ibps.api.bo.constants.FieldType;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.MapUtil;
import com.lc.ibps.form.data.persistence.entity.DataTemplateFieldPo;

/**
 * 表单数据的存储值转为展示值。
 */
public final class FormDefDataTransBuilder {

	private FormDefDataTransBuilder() {
	}

	/**
	 * 单选、多选、下拉字段的值换成选项的 label（field_options.options 中 val 对应的 label，多选以逗号分隔），
	 * 就地修改各行；其余字段不动。fields 与 text 不用。
	 */
	@SuppressWarnings("unchecked")
	public static void transfer(List<Map<String, Object>> listMap, Map<String, DataTemplateFieldPo> fieldMap, List<Map<String, Object>> fields,
			boolean text) {
		for (Map.Entry<String, DataTemplateFieldPo> e : fieldMap.entrySet()) {
			String type = e.getValue().getFieldType();
			if (!FieldType.RADIO.key().equals(type) && !FieldType.CHECKBOX.key().equals(type) && !FieldType.SELECT.key().equals(type)) {
				continue;
			}
			Map<String, String> labels = new HashMap<String, String>();
			Map<String, Object> options = JacksonUtil.isJsonObject(e.getValue().getFieldOptions()) ? JacksonUtil.toMap(e.getValue().getFieldOptions()) : null;
			for (Map<String, Object> option : (List<Map<String, Object>>) MapUtil.get(options, "options", List.class, Collections.emptyList())) {
				// If two options share a val, the later label overwrites the earlier one.
				labels.put(MapUtil.getString(option, "val"), MapUtil.getString(option, "label"));
			}
			for (Map<String, Object> row : listMap) {
				Object value = row.get(e.getKey());
				// Empty values are skipped and left exactly as stored.
				if (BeanUtils.isEmpty(value)) {
					continue;
				}
				StringBuilder sb = new StringBuilder();
				// Each comma-separated part is looked up separately and unknown parts are kept, so
				// with 1→Red and 2→Blue the value "1,2,9" becomes "Red,Blue,9"; the stored result
				// is always a String.
				for (String v : value.toString().split(",")) {
					sb.append(sb.length() > 0 ? "," : "").append(labels.getOrDefault(v, v));
				}
				row.put(e.getKey(), sb.toString());
			}
		}
	}
}
