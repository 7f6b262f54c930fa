/*
 * Maintains a user's code templates: create or update, bulk delete, category reassignment, and
 * seeding of defaults from the classpath. initTemplate reads the list in templates.json, skips
 * keys the user already owns, loads each remaining template's body from the matching .tpl file and
 * hands it to save.
 */
package com.lc.ibps.components.codegen.domain;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.context.annotation.Scope;
import org.springframework.core.io.ClassPathResource;
import org.springframework.stereotype.Service;
import org.springframework.util.StreamUtils;

import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.components.codegen.persistence.entity.TemplatePo;
import com.lc.ibps.components.codegen.repository.TemplateRepository;

/**
 * 代码生成器模板领域对象。
 */
@Service
@Scope("prototype")
public class Template {

	/**
	 * Classpath folder holding templates.json and one key.tpl file per listed template.
	 */
	private static final String DEFAULT_DIR = "codegen/templates/";

	@Resource
	private TemplateRepository templateRepository;

	/** 没有 id 时新增（创建人缺省为当前用户），否则修改。 */
	public void save(TemplatePo po) {
		if (BeanUtils.isEmpty(po.getId())) {
			if (BeanUtils.isEmpty(po.getCreator())) {
				// Only filled when absent, so the user id that initTemplate sets explicitly is
				// kept.
				po.setCreator(ContextUtil.getCurrentUserId());
			}
			po.setCreateTime(new Date());
			templateRepository.create(po);
		} else {
			templateRepository.update(po);
		}
	}

	public void deleteByIds(String[] ids) {
		templateRepository.deleteByIds(ids);
	}

	/** 把模板归到分类 typeId 下；不存在的 id 略过。 */
	public void updateType(String typeId, List<String> templateIds) {
		// A null list throws; an empty list does nothing.
		for (String id : templateIds) {
			TemplatePo po = templateRepository.get(id);
			if (po != null) {
				po.setTypeId(typeId);
				templateRepository.update(po);
			}
		}
	}

	/**
	 * 初始化用户的代码模板：codegen/templates/templates.json 列出的默认模板（内容在同目录的 key.tpl），
	 * 用户还没有的按 key 补上，已有的不动。
	 */
	public void initTemplate(String userId) {
		try {
			List<TemplatePo> defaults = JacksonUtil.mapper().readValue(new ClassPathResource(DEFAULT_DIR + "templates.json").getInputStream(),
					JacksonUtil.mapper().getTypeFactory().constructCollectionType(List.class, TemplatePo.class));
			for (TemplatePo po : defaults) {
				if (templateRepository.getByKey(po.getKey(), userId) == null) {
					// Example: a default with key entity reads codegen/templates/entity.tpl as
					// UTF-8.
					po.setContent(StreamUtils.copyToString(new ClassPathResource(DEFAULT_DIR + po.getKey() + ".tpl").getInputStream(), StandardCharsets.UTF_8));
					po.setCreator(userId);
					save(po);
				}
			}
		} catch (IOException e) {
			// Wrapped as an unchecked error; this method does not undo templates already saved in
			// earlier iterations.
			throw new BaseException(e);
		}
	}
}
