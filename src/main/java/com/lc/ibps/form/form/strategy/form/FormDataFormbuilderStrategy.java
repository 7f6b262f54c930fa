package com.lc.ibps.form.form.strategy.form;

import java.util.Map;

import com.lc.ibps.api.form.service.IFormbuilderStrategy;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.string.StringUtil;

/**
 * 只用表单自己的数据构建设计器数据：存储的表单 JSON，写上绑定对象的编码（code）。
 */
public class FormDataFormbuilderStrategy implements IFormbuilderStrategy {

	@Override
	public String buildData(Map<String, Object> form, String code) {
		if (StringUtil.isNotBlank(code)) {
			form.put("code", code);
		}
		return JacksonUtil.toJsonString(form);
	}
}
