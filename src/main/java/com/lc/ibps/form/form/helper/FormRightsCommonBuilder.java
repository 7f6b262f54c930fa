/*
 * Builds the fixed six-key scope map that FormRights passes to the rights repository. It also
 * parses permission JSON into a map of lists of maps and turns any parse failure into a
 * BaseException with a localised message.
 */
package com.lc.ibps.form.form.helper;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.I18nUtil;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.form.form.persistence.entity.FormRightsPo;

/**
 * 表单权限的查询键与权限设置的解析。
 */
public final class FormRightsCommonBuilder {

	/**
	 * Kept as a constant because the anonymous subclass captures the full generic type that
	 * Jackson needs at runtime.
	 */
	private static final TypeReference<Map<String, List<Map<String, Object>>>> PERMISSION_TYPE = new TypeReference<Map<String, List<Map<String, Object>>>>() {
	};

	private FormRightsCommonBuilder() {
	}

	/** 确定权限范围的各键（字段名 -> 值，null 表示该键为空）。 */
	public static Map<String, Object> builderParams(FormRightsPo po) {
		// Insertion order is kept and all six keys are always present, even when their values are
		// null, so every scope map has the same shape.
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("formKey", po.getFormKey());
		params.put("rightsType", po.getRightsType());
		params.put("flowKey", po.getFlowKey());
		params.put("nodeId", po.getNodeId());
		params.put("parentFlowKey", po.getParentFlowKey());
		params.put("dataTemplateKey", po.getDataTemplateKey());
		return params;
	}

	/** 解析权限设置（格式见 FormRightsPo）；空白时为空，格式不符时抛出异常。 */
	public static Map<String, List<Map<String, Object>>> builderPermission(String permission) {
		// Blank input gives a new, empty, mutable map rather than an error.
		if (StringUtil.isBlank(permission)) {
			return new LinkedHashMap<String, List<Map<String, Object>>>();
		}
		try {
			return JacksonUtil.mapper().readValue(permission, PERMISSION_TYPE);
		} catch (Exception e) {
			// Any read failure, including JSON that is valid but not a map of lists of objects,
			// becomes this same localised BaseException.
			throw new BaseException(I18nUtil.getMessage("com.lc.ibps.form.form.helper.FormRightsCommonBuilder.permission"));
		}
	}
}
