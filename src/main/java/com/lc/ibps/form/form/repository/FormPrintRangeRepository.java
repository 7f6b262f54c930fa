/*
 * Reads and deletes the usage-range rows of a print template in IBPS_FORM_PRINT_RANGE; both
 * methods here select rows by TEMPLATE_ID_.
 */
package com.lc.ibps.form.form.repository;

import java.util.List;

import org.springframework.stereotype.Repository;

import com.lc.ibps.base.framework.repository.AbstractRepository;
import com.lc.ibps.form.form.persistence.entity.FormPrintRangePo;

/**
 * 表单打印模版使用范围仓库。
 */
@Repository
public class FormPrintRangeRepository extends AbstractRepository<FormPrintRangePo> {

	public FormPrintRangeRepository() {
		super(FormPrintRangePo.class, "IBPS_FORM_PRINT_RANGE");
	}

	public List<FormPrintRangePo> findByTemplateId(String templateId) {
		return find("TEMPLATE_ID_ = ? ORDER BY ID_", templateId);
	}

	/**
	 * Removes all ranges of the template in one statement; no matching rows is not an error.
	 */
	public void deleteByTemplateId(String templateId) {
		jdbcTemplate.update("DELETE FROM " + getTable() + " WHERE TEMPLATE_ID_ = ?", templateId);
	}
}
