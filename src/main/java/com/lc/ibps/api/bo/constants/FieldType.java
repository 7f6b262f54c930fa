/*
 * Input field types found in form design JSON; key() returns the exact field_type string, which is
 * case-sensitive and camel-cased for some types, such as currentUser, customDialog and bpmInstHis.
 */
package com.lc.ibps.api.bo.constants;

/**
 * 输入字段类型：key 为表单设计 JSON 中的 field_type。
 */
public enum FieldType {

	RADIO("radio"),
	CHECKBOX("checkbox"),
	SELECT("select"),
	DICTIONARY("dictionary"),
	SELECTOR("selector"),
	CURRENT_USER("currentUser"),
	CURRENT_ORG("currentOrg"),
	ATTACHMENT("attachment"),
	IMAGE("image"),
	CASCADER("cascader"),
	ADDRESS("address"),
	CUSTOMDIALOG("customDialog"),
	LINKDATA("linkData"),
	/** 子表 */
	TABLE("table"),
	/** 流程历史 */
	BPM_INST_HIS("bpmInstHis"),
	/** 审批意见 */
	APPROVAL_OPINION("approvalOpinion"),
	/** 自动编号（field_options.identity 为自动编号的别名） */
	AUTO_NUMBER("autoNumber");

	private final String key;

	FieldType(String key) {
		this.key = key;
	}

	public String key() {
		return key;
	}
}
