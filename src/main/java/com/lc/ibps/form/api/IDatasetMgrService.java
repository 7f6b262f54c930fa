/*
 * Declares the POST-only write routes under /data/dataset, each returning an empty
 * APIResult<Void>. IDatasetService shares the same prefix, so paths must stay distinct between the
 * two interfaces.
 */
package com.lc.ibps.form.api;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.form.data.persistence.entity.DatasetPo;
import com.lc.ibps.form.vo.DatasetCopyVo;

/**
 * 数据集管理接口。
 */
@RequestMapping("/data/dataset")
@ResponseBody
public interface IDatasetMgrService {

	@PostMapping("/save")
	APIResult<Void> save(DatasetPo datasetPo);

	@PostMapping("/copy")
	APIResult<Void> copy(DatasetCopyVo datasetCopyVo);

	/**
	 * remove and setCategory declare a checked Exception, while save and copy do not, so Java
	 * callers of these two must handle or rethrow it.
	 */
	@PostMapping("/remove")
	APIResult<Void> remove(String[] datasetIds) throws Exception;

	@PostMapping("/setCategory")
	APIResult<Void> setCategory(String typeId, String[] datasetIds) throws Exception;
}
