/*
 * Looks up the IBPS_BO_TABLE row that gives a business-object definition its data table, by
 * definition id, by code and version, or by code alone.
 */
package com.lc.ibps.base.bo.repository;

import java.util.List;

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

	/** 主业务对象最新版本的数据表（不带列）。 */
	public BoTablePo getByDefCodeWithOutColumn(String defCode) {
		// The correlated subquery keeps, among parentless definitions sharing this code, only the
		// highest version; a parent id that is NULL or empty counts as none.
		return findOne("DEF_ID_ IN (SELECT ID_ FROM IBPS_BO_DEF D WHERE CODE_ = ? AND (PARENT_ID_ IS NULL OR PARENT_ID_ = '')"
				+ " AND VERSION_ = (SELECT MAX(VERSION_) FROM IBPS_BO_DEF WHERE CODE_ = D.CODE_ AND (PARENT_ID_ IS NULL OR PARENT_ID_ = '')))", defCode);
	}

	public BoTablePo getByDefId(String defId) {
		return findOne("DEF_ID_ = ?", defId);
	}

	/** 主业务对象（没有上级定义）的数据表。 */
	public List<BoTablePo> findByMainBodef() {
		// Sorted by table name.
		return find("DEF_ID_ IN (SELECT ID_ FROM IBPS_BO_DEF WHERE PARENT_ID_ IS NULL OR PARENT_ID_ = '') ORDER BY NAME_");
	}
}
