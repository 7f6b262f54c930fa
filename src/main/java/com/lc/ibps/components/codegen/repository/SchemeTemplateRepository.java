/*
 * Repository for scheme-template links in IBPS_CODEGEN_SCHEME_TEMPLATE, queried and deleted by
 * scheme id.
 */
package com.lc.ibps.components.codegen.repository;

import java.util.List;

import org.springframework.stereotype.Repository;

import com.lc.ibps.base.framework.repository.AbstractRepository;
import com.lc.ibps.components.codegen.persistence.entity.SchemeTemplatePo;

/**
 * 生成方案模板仓库。
 */
@Repository
public class SchemeTemplateRepository extends AbstractRepository<SchemeTemplatePo> {

	public SchemeTemplateRepository() {
		super(SchemeTemplatePo.class, "IBPS_CODEGEN_SCHEME_TEMPLATE");
	}

	/** 方案的模板，按序号。 */
	public List<SchemeTemplatePo> findBySchemeId(String schemeId) {
		// Sorted by SN_, the order SchemeRepository.loadCascade stores in templateList.
		return find("SCHEME_ID_ = ? ORDER BY SN_", schemeId);
	}

	public void deleteBySchemeId(String schemeId) {
		// Removes all links of a scheme in one statement, without touching the scheme row.
		jdbcTemplate.update("DELETE FROM " + getTable() + " WHERE SCHEME_ID_ = ?", schemeId);
	}
}
