package com.lc.ibps.form.form.repository;

import org.springframework.stereotype.Repository;

import com.lc.ibps.base.framework.repository.AbstractRepository;
import com.lc.ibps.form.form.persistence.entity.FormFieldPo;

/**
 * 表单字段仓库。
 */
@Repository
public class FormFieldRepository extends AbstractRepository<FormFieldPo> {

	public FormFieldRepository() {
		super(FormFieldPo.class, "IBPS_FORM_FIELD");
	}

	public void deleteByFormId(String formId) {
		jdbcTemplate.update("DELETE FROM " + getTable() + " WHERE FORM_ID_ = ?", formId);
	}
}
