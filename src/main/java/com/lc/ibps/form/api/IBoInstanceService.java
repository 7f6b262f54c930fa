/*
 * Declares the HTTP contract for business object instances under /bo/instance: creating, merging,
 * reading, saving and removing data objects and building their models. Because @ResponseBody sits
 * on the type, every result is written as the response body, wrapped in APIResult.
 */
package com.lc.ibps.form.api;

import java.util.List;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

import com.lc.ibps.base.bo.model.BoResultVo;
import com.lc.ibps.base.bo.model.DataObjectModel;
import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.base.bo.persistence.vo.DataObjectVo;
import com.lc.ibps.cloud.entity.APIResult;

/**
 * 业务对象实例接口。
 */
@RequestMapping("/bo/instance")
@ResponseBody
public interface IBoInstanceService {

	/**
	 * Two overloads create a data object: GET by business object code and version, or POST with a
	 * DataObjectVo.
	 */
	@GetMapping("/createDataObject")
	APIResult<DataObjectModel> createDataObject(String boCode, Integer boVersion);

	@PostMapping("/createDataObjectByVo")
	APIResult<DataObjectModel> createDataObject(DataObjectVo dataObjectVo);

	@PostMapping("/save")
	APIResult<BoResultVo> save(DataObjectModel dataObject);

	@PostMapping("/mergeDataObject")
	APIResult<DataObjectModel> mergeDataObject(DataObjectModel dataObject);

	@GetMapping("/getDataObject")
	APIResult<DataObjectModel> getDataObject(String saveMode, String bizId, String boCode, Integer boVersion);

	/**
	 * Removal is a POST that takes several ids at once.
	 */
	@PostMapping("/removeDataObject")
	APIResult<Void> removeDataObject(String saveMode, String boCode, Integer boVersion, String[] ids);

	@PostMapping("/getDataObjectModel")
	APIResult<DataObjectModel> getDataObjectModel(DataObjectModel model);

	/**
	 * Returns a list, where getDataObjectModel returns one model for the same input type.
	 */
	@PostMapping("/getDataObjectModels")
	APIResult<List<DataObjectModel>> getDataObjectModels(DataObjectModel model);

	@PostMapping("/createSubDataObjectModel")
	APIResult<DataObjectModel> createSubDataObjectModel(BoDefPo subBoDef);

	@PostMapping("/putDataObjectModel")
	APIResult<DataObjectModel> putDataObjectModel(DataObjectModel model);
}
