package com.lc.ibps.base.bo.repository;

import org.springframework.stereotype.Repository;

import com.lc.ibps.base.bo.persistence.entity.BoTablePo;
import com.lc.ibps.base.framework.repository.AbstractRepository;

/**
 * 业务对象数据表仓库（只读）。
 */
@Repository
public class BoTableRepository extends AbstractRepository<BoTablePo> {

	public BoTableRepository() {
		super(BoTablePo.class, "IBPS_BO_TABLE");
	}

	public BoTablePo getByDefCode(String boCode, Integer boVersion) {
		return findOne("DEF_ID_ IN (SELECT ID_ FROM IBPS_BO_DEF WHERE CODE_ = ? AND VERSION_ = ?)", boCode, boVersion);
	}

	public BoTablePo getByDefId(String defId) {
		return findOne("DEF_ID_ = ?", defId);
	}
}
