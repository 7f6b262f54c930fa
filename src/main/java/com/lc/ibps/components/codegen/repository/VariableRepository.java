/*
 * Repository for variables in IBPS_CODEGEN_VARIABLE, with queries scoped to the creator.
 */
package com.lc.ibps.components.codegen.repository;

import java.util.List;

import org.springframework.stereotype.Repository;

import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.base.framework.repository.AbstractRepository;
import com.lc.ibps.components.codegen.persistence.entity.VariablePo;

/**
 * 代码生成器变量仓库。
 */
@Repository
public class VariableRepository extends AbstractRepository<VariablePo> {

	public VariableRepository() {
		super(VariablePo.class, "IBPS_CODEGEN_VARIABLE");
	}

	public List<VariablePo> querySelf(QueryFilter queryFilter, String userId) {
		// The extra condition limits the filtered query to rows created by userId.
		return query(queryFilter, "CREATOR_ = ?", userId);
	}

	public VariablePo getByKey(String key, String userId) {
		return findOne("KEY_ = ? AND CREATOR_ = ?", key, userId);
	}

	/** 同一创建人、同一类型下是否已有这个 key（不算 id 自己）。 */
	public boolean existKey(String id, String key, String type, String creator) {
		// A null id is replaced before binding because ID_ <> NULL never matches in SQL; a new
		// variable is then checked against every row with that key, type and creator.
		return count("KEY_ = ? AND TYPE_ = ? AND CREATOR_ = ? AND ID_ <> ?", key, type, creator, id == null ? "" : id) > 0;
	}
}
