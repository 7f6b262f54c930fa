package com.lc.ibps.api.bo.constants;

/**
 * 非输入（布局容器）字段类型：key 为表单设计 JSON 中的 field_type。
 */
public enum FieldTypeNonInput {

	/** 栅格 */
	GRID("grid"),
	/** 标签页 */
	TABS("tabs"),
	/** 步骤条 */
	STEPS("steps"),
	/** 折叠面板 */
	COLLAPSE("collapse"),
	/** 分组 */
	FIELDSET("fieldset"),
	/** 卡片 */
	CARD("card");

	private final String key;

	FieldTypeNonInput(String key) {
		this.key = key;
	}

	public String key() {
		return key;
	}
}
