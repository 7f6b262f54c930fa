/*
 * Prototype-scoped domain service that updates a single data template field row through its
 * repository, leaving the owning template and its other fields unchanged.
 */
package com.lc.ibps.form.data.domain;

import javax.annotation.Resource;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import com.lc.ibps.form.data.persistence.entity.DataTemplateFieldPo;
import com.lc.ibps.form.data.repository.DataTemplateFieldRepository;

/**
 * 数据模版字段领域对象。
 */
@Service
@Scope("prototype")
public class DataTemplateField {

	@Resource
	private DataTemplateFieldRepository dataTemplateFieldRepository;

	public void update(DataTemplateFieldPo po) {
		dataTemplateFieldRepository.update(po);
	}
}
