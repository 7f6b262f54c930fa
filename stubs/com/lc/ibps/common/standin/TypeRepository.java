/*
 * Stand-in (part of TypeServiceStandIn): the categories of the common platform's category service,
 * kept in the table IBPS_TYPE of this service's own database.
 */
package com.lc.ibps.common.standin;

import java.util.List;

import org.springframework.stereotype.Repository;

import com.lc.ibps.base.framework.repository.AbstractRepository;
import com.lc.ibps.common.cat.persistence.entity.TypePo;

/**
 * 分类仓库（表 IBPS_TYPE）。
 */
@Repository
public class TypeRepository extends AbstractRepository<TypePo> {

	public TypeRepository() {
		super(TypePo.class, "IBPS_TYPE");
	}

	public List<TypePo> findByCategoryKey(String categoryKey) {
		return find("CATEGORY_KEY_ = ? ORDER BY SN_, ID_", categoryKey);
	}
}
