/*
 * Repository for generation types in IBPS_CODEGEN_DO_TYPE, with a filter by category and sub-type.
 */
package com.lc.ibps.components.codegen.repository;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.framework.repository.AbstractRepository;
import com.lc.ibps.components.codegen.persistence.entity.DoTypePo;

/**
 * 代码生成器生成类型仓库。
 */
@Repository
public class DoTypeRepository extends AbstractRepository<DoTypePo> {

	public DoTypeRepository() {
		super(DoTypePo.class, "IBPS_CODEGEN_DO_TYPE");
	}

	/** 按分类与子分类查找；为空（null 或 ""）的条件不限制。 */
	public List<DoTypePo> findByTypeID(String typeId, String subType) {
		// Seeded with 1=1 so each optional condition can be appended with AND; placeholders and
		// args are added in the same order. Example: typeId t1 and an empty subType give 1=1 AND
		// TYPE_ID_ = ? ORDER BY KEY_ with args [t1].
		StringBuilder where = new StringBuilder("1=1");
		List<Object> args = new ArrayList<Object>();
		if (StringUtil.isNotEmpty(typeId)) {
			where.append(" AND TYPE_ID_ = ?");
			args.add(typeId);
		}
		if (StringUtil.isNotEmpty(subType)) {
			where.append(" AND SUB_TYPE_ = ?");
			args.add(subType);
		}
		return find(where.append(" ORDER BY KEY_").toString(), args.toArray());
	}
}
