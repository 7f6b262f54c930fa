/*
 * Stand-in for the common platform's category (type) service, a separate server of the platform.
 * The categories are rows of the table IBPS_TYPE in this service's own database, written by whoever
 * sets up a run (e.g. through the H2 Shell).
 */
package com.lc.ibps.common.standin;

import java.util.List;

import org.springframework.stereotype.Service;

import com.lc.ibps.base.framework.repository.AbstractRepository;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.common.api.ITypeService;
import com.lc.ibps.common.cat.persistence.entity.TypePo;

/**
 * 分类服务的替身：分类存于表 IBPS_TYPE。
 */
@Service
public class TypeServiceStandIn extends AbstractRepository<TypePo> implements ITypeService {

	public TypeServiceStandIn() {
		super(TypePo.class, "IBPS_TYPE");
	}

	@Override
	public APIResult<List<TypePo>> findByCategoryKey(String categoryKey) {
		APIResult<List<TypePo>> result = new APIResult<List<TypePo>>();
		result.setData(find("CATEGORY_KEY_ = ? ORDER BY SN_, ID_", categoryKey));
		return result;
	}
}
