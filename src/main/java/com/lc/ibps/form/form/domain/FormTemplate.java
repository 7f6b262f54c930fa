/*
 * Creates or updates form templates depending on whether the id is empty, and deletes them in bulk
 * by id through FormTemplateRepository.
 */
package com.lc.ibps.form.form.domain;

import javax.annotation.Resource;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.form.form.persistence.entity.FormTemplatePo;
import com.lc.ibps.form.form.repository.FormTemplateRepository;

/**
 * 表单模板领域对象。
 */
@Service
@Scope("prototype")
public class FormTemplate {

	@Resource
	private FormTemplateRepository formTemplateRepository;

	/** 没有 id 时新增（id 写回 po），否则修改。 */
	public void save(FormTemplatePo po) {
		// Unlike FormDef.save, any non-empty id is treated as an update, even when no row has that
		// id.
		if (BeanUtils.isEmpty(po.getId())) {
			formTemplateRepository.create(po);
		} else {
			formTemplateRepository.update(po);
		}
	}

	public void deleteByIds(String[] ids) {
		formTemplateRepository.deleteByIds(ids);
	}
}
