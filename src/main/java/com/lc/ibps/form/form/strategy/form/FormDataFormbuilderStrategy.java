package com.lc.ibps.form.form.strategy.form;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.lc.ibps.api.form.model.IFormDef;
import com.lc.ibps.api.form.service.IFormbuilderStrategy;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.form.form.repository.FormDefRepository;

/**
 * 只用表单自己的数据构建设计器数据：存储的表单 JSON，写上绑定对象的编码（code）。
 * 每个设计模式（mode）一个实例。
 */
public class FormDataFormbuilderStrategy implements IFormbuilderStrategy {

	private final String mode;

	public FormDataFormbuilderStrategy(String mode) {
		this.mode = mode;
	}

	@Override
	public String buildData(Map<String, Object> form, String code) {
		if (StringUtil.isNotBlank(code)) {
			form.put("code", code);
		}
		return JacksonUtil.toJsonString(form);
	}

	@Override
	public List<IFormDef> findByCode(String code) {
		return new ArrayList<IFormDef>(AppUtil.getBean(FormDefRepository.class).findByModeAndCode(mode, code));
	}
}
