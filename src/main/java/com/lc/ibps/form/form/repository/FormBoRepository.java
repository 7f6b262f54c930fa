/*
 * Reads and deletes form-to-object bindings in IBPS_FORM_BO, by form id, by form key through
 * IBPS_FORM_DEF, or by bound object.
 */
package com.lc.ibps.form.form.repository;

import org.springframework.stereotype.Repository;

import com.lc.ibps.base.framework.repository.AbstractRepository;
import com.lc.ibps.form.form.persistence.entity.FormBoPo;

/**
 * 表单与业务对象绑定的仓库。
 */
@Repository
public class FormBoRepository extends AbstractRepository<FormBoPo> {

	public FormBoRepository() {
		super(FormBoPo.class, "IBPS_FORM_BO");
	}

	public void deleteByFormId(String formId) {
		jdbcTemplate.update("DELETE FROM " + getTable() + " WHERE FORM_ID_ = ?", formId);
	}

	public FormBoPo getByFormKey(String formKey) {
		// The key is resolved through IBPS_FORM_DEF because a binding stores only the form id.
		return findOne("FORM_ID_ IN (SELECT ID_ FROM IBPS_FORM_DEF WHERE KEY_ = ?)", formKey);
	}

	public FormBoPo getByFormId(String formId) {
		return findOne("FORM_ID_ = ?", formId);
	}

	/** 绑定编码为 boCode 或 id 为 boId 的对象的记录数。 */
	public int countByBo(String boCode, String boId) {
		// Either condition is enough, and a row matching both is still counted once.
		return count("BO_CODE_ = ? OR BO_ID_ = ?", boCode, boId);
	}
}
