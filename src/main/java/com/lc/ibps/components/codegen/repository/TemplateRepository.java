/*
 * Repository for code templates in IBPS_CODEGEN_TEMPLATE, listed by category and looked up by key
 * per creator.
 */
package com.lc.ibps.components.codegen.repository;

import java.util.List;

import org.springframework.stereotype.Repository;

import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.framework.repository.AbstractRepository;
import com.lc.ibps.components.codegen.persistence.entity.TemplatePo;

/**
 * 代码生成器模板仓库。
 */
@Repository
public class TemplateRepository extends AbstractRepository<TemplatePo> {

	public TemplateRepository() {
		super(TemplatePo.class, "IBPS_CODEGEN_TEMPLATE");
	}

	/** 某分类下的模板；分类为空（null 或 ""）时返回全部模板。 */
	public List<TemplatePo> findByTypeID(String typeId) {
		if (StringUtil.isEmpty(typeId)) {
			// No category filter and no creator filter: every template row, sorted by key.
			return find("1=1 ORDER BY KEY_");
		}
		return find("TYPE_ID_ = ? ORDER BY KEY_", typeId);
	}

	public TemplatePo getByKey(String key, String userId) {
		// Template.initTemplate treats a null result as a missing default to seed.
		return findOne("KEY_ = ? AND CREATOR_ = ?", key, userId);
	}
}
