/*
 * Read access to business object attributes stored in IBPS_BO_ATTR.
 */
package com.lc.ibps.base.bo.repository;

import java.util.List;

import org.springframework.stereotype.Repository;

import com.lc.ibps.base.bo.persistence.entity.BoAttributePo;
import com.lc.ibps.base.framework.repository.AbstractRepository;

/**
 * 业务对象属性仓库（只读）。
 */
@Repository
public class BoAttributeRepository extends AbstractRepository<BoAttributePo> {

	public BoAttributeRepository() {
		super(BoAttributePo.class, "IBPS_BO_ATTR");
	}

	public List<BoAttributePo> findByDefId(String defId) {
		// Ordering by ID_ gives each definition's attributes in the same order on every load, and
		// that order ends up in attrList.
		return find("DEF_ID_ = ? ORDER BY ID_", defId);
	}
}
