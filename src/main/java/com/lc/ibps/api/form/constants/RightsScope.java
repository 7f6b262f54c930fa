/*
 * Scopes that a form permission can apply to. fromKey maps a stored key back to its constant.
 * Because fromKey is marked @JsonCreator, Jackson calls it when it reads a scope from JSON text,
 * so an unknown key makes reading fail with a BaseException.
 */
package com.lc.ibps.api.form.constants;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.I18nUtil;

/**
 * 表单权限的适用范围：key 存为表单权限的 rightsType。
 */
public enum RightsScope {

	/** 表单本身 */
	FORM("form"),
	/** 流程 */
	FLOW("flow"),
	/** 流程节点 */
	NODE("node"),
	/** 流程实例 */
	INST("inst"),
	/** 数据模板 */
	DATA("data");

	private final String key;

	RightsScope(String key) {
		this.key = key;
	}

	public String key() {
		return key;
	}

	/** 按 key 取范围；未知的 key 抛出异常。 */
	@JsonCreator
	public static RightsScope fromKey(String key) {
		for (RightsScope scope : values()) {
			// The match is exact and case-sensitive, so only "flow" gives FLOW; a null key matches
			// no constant and ends in the throw below.
			if (scope.key.equals(key)) {
				return scope;
			}
		}
		// Reached only when no constant's key equals the argument; the i18n message gets the key
		// that was not found.
		throw new BaseException(I18nUtil.getMessage("com.lc.ibps.api.form.constants.RightsScope", key));
	}
}
