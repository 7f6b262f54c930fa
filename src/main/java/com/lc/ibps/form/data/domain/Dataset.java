/*
 * Domain service for datasets. It saves with a key-uniqueness check, copies an existing dataset
 * under a new key and name, and deletes or reclassifies datasets by lists of ids.
 */
package com.lc.ibps.form.data.domain;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.form.data.exception.DatasetNullException;
import com.lc.ibps.form.data.persistence.entity.DatasetPo;
import com.lc.ibps.form.data.repository.DatasetRepository;

/**
 * 数据集领域对象。
 */
@Service
@Scope("prototype")
public class Dataset {

	@Resource
	private DatasetRepository datasetRepository;

	/** 没有 id 时新增，否则修改；key 不能与其他数据集重复。 */
	public void save(DatasetPo po) {
		// Passes the record's own id so that an update keeping its key does not count as a clash
		// with itself.
		if (datasetRepository.isKeyExists(po.getKey(), po.getId())) {
			throw new BaseException(StateEnum.ERROR_FORM_DATASET_KEY.getCode(), StateEnum.ERROR_FORM_DATASET_KEY.getText() + "：" + po.getKey());
		}
		if (BeanUtils.isEmpty(po.getId())) {
			datasetRepository.create(po);
		} else {
			datasetRepository.update(po);
		}
	}

	/** 以新的 key 与名称复制数据集。 */
	public void copy(String datasetId, String datasetKey, String datasetName) {
		DatasetPo po = datasetRepository.get(datasetId);
		if (po == null) {
			throw new DatasetNullException(datasetId);
		}
		// Clearing the id makes save take the create branch, and the key check then applies to the
		// new key; for example copying with the source's own key fails.
		po.setId(null);
		po.setKey(datasetKey);
		po.setName(datasetName);
		save(po);
	}

	public void deleteByIds(String[] ids) {
		datasetRepository.deleteByIds(ids);
	}

	/** 设置分类。 */
	public void updateDefineType(String typeId, List<String> ids) {
		datasetRepository.updateTypeId(typeId, ids);
	}
}
