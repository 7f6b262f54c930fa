/*
 * Repository for data template fields in IBPS_DATA_TEMPLATE_FIELD. It reads a template's fields in
 * sn order and deletes all of them by template id.
 */
package com.lc.ibps.form.data.repository;

import java.util.List;

import org.springframework.stereotype.Repository;

import com.lc.ibps.base.framework.repository.AbstractRepository;
import com.lc.ibps.form.data.persistence.entity.DataTemplateFieldPo;

/**
 * 数据模版字段仓库。
 */
@Repository
public class DataTemplateFieldRepository extends AbstractRepository<DataTemplateFieldPo> {

	public DataTemplateFieldRepository() {
		super(DataTemplateFieldPo.class, "IBPS_DATA_TEMPLATE_FIELD");
	}

	public List<DataTemplateFieldPo> findByTemplateId(String templateId) {
		// ORDER BY SN_ gives the fields in their configured order.
		return find("TEMPLATE_ID_ = ? ORDER BY SN_", templateId);
	}

	public void deleteByTemplateId(String templateId) {
		// Removes every field of the template in one statement; rows of other templates are
		// untouched.
		jdbcTemplate.update("DELETE FROM " + getTable() + " WHERE TEMPLATE_ID_ = ?", templateId);
	}
}
