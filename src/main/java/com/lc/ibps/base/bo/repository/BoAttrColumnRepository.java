/*
 * Read access to the attribute-to-column table IBPS_BO_ATTR_COLUMN, looking up rows by definition
 * id alone or together with an attribute code.
 */
package com.lc.ibps.base.bo.repository;

import java.util.List;

import org.springframework.stereotype.Repository;

import com.lc.ibps.base.bo.persistence.entity.BoAttrColumnPo;
import com.lc.ibps.base.framework.repository.AbstractRepository;

/**
 * 业务对象属性与表列对应的仓库（只读）。
 */
@Repository
public class BoAttrColumnRepository extends AbstractRepository<BoAttrColumnPo> {

	public BoAttrColumnRepository() {
		super(BoAttrColumnPo.class, "IBPS_BO_ATTR_COLUMN");
	}

	public BoAttrColumnPo getByDefIdAttrCode(String defId, String attrCode) {
		// Uses findOne, so one mapping per definition and attribute pair is looked up; the
		// arguments bind to the placeholders in order.
		return findOne("DEF_ID_ = ? AND ATTR_CODE_ = ?", defId, attrCode);
	}

	public List<BoAttrColumnPo> findByDefId(String defId) {
		return find("DEF_ID_ = ?", defId);
	}
}
