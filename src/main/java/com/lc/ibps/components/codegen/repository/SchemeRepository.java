/*
 * Repository for schemes in IBPS_CODEGEN_SCHEME that can load a scheme together with its template
 * links.
 */
package com.lc.ibps.components.codegen.repository;

import javax.annotation.Resource;

import org.springframework.stereotype.Repository;

import com.lc.ibps.base.framework.repository.AbstractRepository;
import com.lc.ibps.components.codegen.persistence.entity.SchemePo;

/**
 * 代码生成方案仓库。
 */
@Repository
public class SchemeRepository extends AbstractRepository<SchemePo> {

	@Resource
	private SchemeTemplateRepository schemeTemplateRepository;

	public SchemeRepository() {
		super(SchemePo.class, "IBPS_CODEGEN_SCHEME");
	}

	/** 方案连同其模板；不存在时返回 null。 */
	public SchemePo loadCascade(String id) {
		// A missing scheme returns null without querying templates; otherwise templateList is
		// replaced by the links sorted by SN_.
		SchemePo po = get(id);
		if (po != null) {
			po.setTemplateList(schemeTemplateRepository.findBySchemeId(id));
		}
		return po;
	}
}
