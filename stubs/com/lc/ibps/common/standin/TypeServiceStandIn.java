/*
 * Stand-in for the common platform's category (type) service, a separate server of the platform.
 * The categories are rows of the table IBPS_TYPE in this service's own database, written by whoever
 * sets up a run (e.g. through the H2 Shell).
 */
package com.lc.ibps.common.standin;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.common.api.ITypeService;
import com.lc.ibps.common.cat.persistence.entity.TypePo;

/**
 * 分类服务的替身：分类存于表 IBPS_TYPE。
 */
@Service
public class TypeServiceStandIn implements ITypeService {

	@Resource
	private TypeRepository typeRepository;

	@Override
	public APIResult<List<TypePo>> findByCategoryKey(String categoryKey) {
		APIResult<List<TypePo>> result = new APIResult<List<TypePo>>();
		result.setData(typeRepository.findByCategoryKey(categoryKey));
		return result;
	}

	/** 分类 typeId；不存在时答失败。 */
	@Override
	public APIResult<TypePo> get(String typeId) {
		APIResult<TypePo> result = new APIResult<TypePo>();
		TypePo po = typeRepository.get(typeId);
		if (po == null) {
			result.setState(StateEnum.ERROR_SERVICE_REQUEST_SERVICE_TYPE.getCode());
			result.setMessage(StateEnum.ERROR_SERVICE_REQUEST_SERVICE_TYPE.getText());
			result.setCause("分类【" + typeId + "】不存在");
		}
		result.setData(po);
		return result;
	}
}
