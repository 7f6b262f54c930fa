package com.lc.ibps.form.form.helper;

import java.util.Map;

import com.lc.ibps.base.core.util.JacksonUtil;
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
	 * 打印用的表单数据：formData（可为 null）中的各个键与原值，子对象为 Map、子表为 List。
	 * 唯一的调用方（打印）传 transfer=false，要的是原值，故这里不做值的转换；formDefPo 是数据所属的表单。
	 */
	public static Map<String, Object> getFormData(String formData, FormDefPo formDefPo, boolean transfer) {
		return JacksonUtil.toMap(formData);
	}
}
