/*
 * Stores the business-object bindings of form history records in IBPS_FORM_BO_HIS, matched by
 * FORM_ID_.
 */
package com.lc.ibps.form.form.repository;

import org.springframework.stereotype.Repository;

import com.lc.ibps.base.framework.repository.AbstractRepository;
import com.lc.ibps.form.form.persistence.entity.FormBoHisPo;

/**
 * 表单定义历史与业务对象绑定的仓库。
 */
@Repository
public class FormBoHisRepository extends AbstractRepository<FormBoHisPo> {

	public FormBoHisRepository() {
		super(FormBoHisPo.class, "IBPS_FORM_BO_HIS");
	}

	public FormBoHisPo getByFormId(String formId) {
		return findOne("FORM_ID_ = ?", formId);
	}

	public void deleteByFormId(String formId) {
		// Removes every binding row of that history record in one statement, without loading any
		// entity first.
		jdbcTemplate.update("DELETE FROM " + getTable() + " WHERE FORM_ID_ = ?", formId);
	}
}
