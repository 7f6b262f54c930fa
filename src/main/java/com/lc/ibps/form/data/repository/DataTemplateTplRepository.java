/*
 * Reads and deletes rows of IBPS_DATA_TEMPLATE_TPL by template id. Reads go through the inherited
 * find helper, and deletes go straight through the inherited jdbcTemplate against getTable().
 */
package com.lc.ibps.form.data.repository;

import java.util.List;

import org.springframework.stereotype.Repository;

import com.lc.ibps.base.framework.repository.AbstractRepository;
import com.lc.ibps.form.data.persistence.entity.DataTemplateTplPo;

/**
 * 数据模版展示方案仓库。
 */
@Repository
public class DataTemplateTplRepository extends AbstractRepository<DataTemplateTplPo> {

	public DataTemplateTplRepository() {
		super(DataTemplateTplPo.class, "IBPS_DATA_TEMPLATE_TPL");
	}

	public List<DataTemplateTplPo> findByTemplateId(String templateId) {
		// Rows are sorted by SN_, so callers receive a template's schemes in their stored
		// sequence.
		return find("TEMPLATE_ID_ = ? ORDER BY SN_", templateId);
	}

	public void deleteByTemplateId(String templateId) {
		jdbcTemplate.update("DELETE FROM " + getTable() + " WHERE TEMPLATE_ID_ = ?", templateId);
	}
}
