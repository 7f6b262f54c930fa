/*
 * Stand-in for the service registry of the common platform, a separate server of the platform.
 * The registered services are rows of the table IBPS_SERVICE in this service's own database,
 * written by whoever sets up a run (e.g. through the H2 Shell).
 */
package com.lc.ibps.common.standin;

import java.util.Map;

import org.springframework.stereotype.Service;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.framework.repository.AbstractRepository;
import com.lc.ibps.cloud.entity.APIPageList;
import com.lc.ibps.cloud.entity.APIRequest;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.common.api.IServiceService;
import com.lc.ibps.common.serv.persistence.entity.ServicePo;

/**
 * 服务注册的替身：服务存于表 IBPS_SERVICE。
 */
@Service
public class ServiceServiceStandIn extends AbstractRepository<ServicePo> implements IServiceService {

	public ServiceServiceStandIn() {
		super(ServicePo.class, "IBPS_SERVICE");
	}

	@Override
	public APIResult<ServicePo> loadByKey(String key) {
		APIResult<ServicePo> result = new APIResult<ServicePo>();
		ServicePo po = findOne("KEY_ = ?", key);
		if (po == null) {
			result.setState(StateEnum.ERROR_INPUT_PARAMETER.getCode());
			result.setMessage(StateEnum.ERROR_INPUT_PARAMETER.getText());
			result.setCause("服务【" + key + "】不存在");
		}
		result.setData(po);
		return result;
	}

	@Override
	public APIResult<APIPageList<ServicePo>> query(APIRequest request) {
		Map<String, String> params = request.getParameterMap();
		String name = params.get("NAME_") == null ? "" : params.get("NAME_");
		APIResult<APIPageList<ServicePo>> result = new APIResult<APIPageList<ServicePo>>();
		result.setData(new APIPageList<ServicePo>(find("LOWER(NAME_) LIKE ? AND IS_DIR_ = ? ORDER BY KEY_", "%" + name.toLowerCase() + "%",
				params.getOrDefault("IS_DIR_", "N")), null));
		return result;
	}
}
