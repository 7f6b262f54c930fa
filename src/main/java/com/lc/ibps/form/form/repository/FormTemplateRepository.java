/*
 * Binds FormTemplatePo to the table IBPS_FORM_TEMPLATE through AbstractRepository, whose inherited
 * queries such as find, findOne and get read its rows.
 */
package com.lc.ibps.form.form.repository;

import org.springframework.stereotype.Repository;

import com.lc.ibps.base.framework.repository.AbstractRepository;
import com.lc.ibps.form.form.persistence.entity.FormTemplatePo;

/**
 * 表单模板仓库。
 */
@Repository
public class FormTemplateRepository extends AbstractRepository<FormTemplatePo> {

	public FormTemplateRepository() {
		super(FormTemplatePo.class, "IBPS_FORM_TEMPLATE");
	}
}
