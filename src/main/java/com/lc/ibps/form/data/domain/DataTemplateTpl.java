/*
 * Prototype-scoped domain service that updates a single display scheme row of a data template
 * through its repository, leaving sibling schemes and fields unchanged.
 */
package com.lc.ibps.form.data.domain;

import javax.annotation.Resource;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import com.lc.ibps.form.data.persistence.entity.DataTemplateTplPo;
import com.lc.ibps.form.data.repository.DataTemplateTplRepository;

/**
 * 数据模版展示方案领域对象。
 */
@Service
@Scope("prototype")
public class DataTemplateTpl {

	@Resource
	private DataTemplateTplRepository dataTemplateTplRepository;

	public void update(DataTemplateTplPo po) {
		dataTemplateTplRepository.update(po);
	}
}
