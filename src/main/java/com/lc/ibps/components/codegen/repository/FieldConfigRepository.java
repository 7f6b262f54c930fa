/*
 * Repository for field configurations in IBPS_CODEGEN_FIELD_CONFIG, read and removed per owning
 * table configuration.
 */
package com.lc.ibps.components.codegen.repository;

import java.util.List;

import org.springframework.stereotype.Repository;

import com.lc.ibps.base.framework.repository.AbstractRepository;
import com.lc.ibps.components.codegen.persistence.entity.FieldConfigPo;

/**
 * 代码生成器字段配置仓库。
 */
@Repository
public class FieldConfigRepository extends AbstractRepository<FieldConfigPo> {

	public FieldConfigRepository() {
		super(FieldConfigPo.class, "IBPS_CODEGEN_FIELD_CONFIG");
	}

	/** 表配置的字段配置，按序号。 */
	public List<FieldConfigPo> findByTableId(String tableId) {
		return find("TABLE_ID_ = ? ORDER BY SN_", tableId);
	}

	public void deleteByTableId(String tableId) {
		// One statement removes every field row of the table configuration; saveCascade calls it
		// before reinserting, and deleteByIdsCascade before deleting the table row.
		jdbcTemplate.update("DELETE FROM " + getTable() + " WHERE TABLE_ID_ = ?", tableId);
	}
}
