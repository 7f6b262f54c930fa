/*
 * Reads and deletes rows of IBPS_FORM_FIELD through the inherited find helper and jdbcTemplate.
 * Fields are matched by owning form id, by form key through a subquery on IBPS_FORM_DEF, or by
 * field type.
 */
package com.lc.ibps.form.form.repository;

import java.util.List;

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

	/** 表单 formKey 的字段，按顺序；fieldType 为 null 时不限类型。 */
	public List<FormFieldPo> findByFormKey(String formKey, String fieldType) {
		// The IN subquery matches every form definition with this key, so fields of all those
		// definitions come back together in one list.
		String where = "FORM_ID_ IN (SELECT ID_ FROM IBPS_FORM_DEF WHERE KEY_ = ?)";
		return fieldType == null ? find(where + " ORDER BY SN_", formKey) : find(where + " AND FIELD_TYPE_ = ? ORDER BY SN_", formKey, fieldType);
	}

	public List<FormFieldPo> findByFieldType(String fieldType) {
		return find("FIELD_TYPE_ = ?", fieldType);
	}
}
