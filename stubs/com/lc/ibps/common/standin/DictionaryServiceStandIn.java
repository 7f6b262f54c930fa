/*
 * Stand-in for the common platform's dictionary service, a separate server of the platform. The
 * dictionary entries are rows of the table IBPS_DICTIONARY in this service's own database, written
 * by whoever sets up a run (e.g. through the H2 Shell).
 */
package com.lc.ibps.common.standin;

import java.util.List;

import org.springframework.stereotype.Service;

import com.lc.ibps.base.framework.repository.AbstractRepository;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.common.api.IDictionaryService;
import com.lc.ibps.common.cat.persistence.entity.DictionaryPo;

/**
 * 数据字典服务的替身：字典项存于表 IBPS_DICTIONARY。
 */
@Service
public class DictionaryServiceStandIn extends AbstractRepository<DictionaryPo> implements IDictionaryService {

	public DictionaryServiceStandIn() {
		super(DictionaryPo.class, "IBPS_DICTIONARY");
	}

	@Override
	public APIResult<List<DictionaryPo>> findByTypeKey(String typeKey) {
		APIResult<List<DictionaryPo>> result = new APIResult<List<DictionaryPo>>();
		result.setData(find("TYPE_KEY_ = ? ORDER BY SN_, ID_", typeKey));
		return result;
	}
}
