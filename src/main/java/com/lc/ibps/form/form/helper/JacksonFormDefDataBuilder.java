package com.lc.ibps.form.form.helper;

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
}
