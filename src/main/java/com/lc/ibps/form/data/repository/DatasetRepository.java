package com.lc.ibps.form.data.repository;

import org.springframework.stereotype.Repository;

import com.lc.ibps.base.framework.repository.AbstractRepository;
import com.lc.ibps.form.data.persistence.entity.DatasetPo;

/**
 * 数据集仓库。
 */
@Repository
public class DatasetRepository extends AbstractRepository<DatasetPo> {

	public DatasetRepository() {
		super(DatasetPo.class, "IBPS_DATASET");
	}

	public DatasetPo getDatasetByKey(String key) {
		return findOne("KEY_ = ?", key);
	}
}
