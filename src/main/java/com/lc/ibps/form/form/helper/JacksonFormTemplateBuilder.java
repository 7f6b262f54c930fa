/*
 * Builds template entities from JSON and reads a stored template's content back as the design of a
 * new form. buildFormTemplate rejects bad content before creating any entity. getData fetches the
 * repository from the application context on each call, since the class has only static methods.
 */
package com.lc.ibps.form.form.helper;

import java.util.Map;

import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.I18nUtil;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.MapUtil;
import com.lc.ibps.form.form.persistence.entity.FormTemplatePo;
import com.lc.ibps.form.form.repository.FormTemplateRepository;

/**
 * 由 JSON（id、name、content）构建表单模板；content 须是 JSON 对象（对象或其 JSON 串）。
 */
public final class JacksonFormTemplateBuilder {

	private JacksonFormTemplateBuilder() {
	}

	public static FormTemplatePo buildFormTemplate(String json) {
		Map<String, Object> map = JacksonUtil.toMap(json);
		String content = MapUtil.getString(map, "content");
		if (!JacksonUtil.isJsonObject(content)) {
			throw new BaseException(I18nUtil.getMessage("com.lc.ibps.form.form.helper.JacksonFormTemplateBuilder.content"));
		}
		FormTemplatePo po = new FormTemplatePo();
		po.setId(MapUtil.getString(map, "id", null, true));
		po.setName(MapUtil.getString(map, "name"));
		po.setContent(content);
		return po;
	}

	/** 由表单模板 templateId 新建表单的设计数据：模板的内容（表单 JSON）。 */
	public static String getData(String templateId) {
		FormTemplatePo po = AppUtil.getBean(FormTemplateRepository.class).get(templateId);
		// An unknown templateId is an error, not an empty design; the id is passed into the
		// localized message.
		if (po == null) {
			throw new BaseException(I18nUtil.getMessage("com.lc.ibps.form.form.helper.JacksonFormTemplateBuilder.notFound", templateId));
		}
		return po.getContent();
	}
}
