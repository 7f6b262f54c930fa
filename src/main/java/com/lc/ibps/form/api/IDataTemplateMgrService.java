/*
 * Declares the write side of the /data/template routes. Every endpoint here is a POST and returns
 * either an empty APIResult<Void> or a single string. Inputs are raw string data,
 * DataTemplateRequestVo, DataTemplatePo, id arrays or DataTemplateDataRemoveRequestVo.
 * IDataTemplateService uses the same prefix, so a path added here must not repeat one of its paths
 * when both are mapped in one application, or Spring rejects the mapping as ambiguous.
 */
package com.lc.ibps.form.api;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;

import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.form.data.persistence.entity.DataTemplatePo;
import com.lc.ibps.form.vo.DataTemplateDataRemoveRequestVo;
import com.lc.ibps.form.vo.DataTemplateRequestVo;

/**
 * 数据模版管理与表单数据写入接口。
 */
@RequestMapping("/data/template")
@ResponseBody
public interface IDataTemplateMgrService {

	@PostMapping("/save")
	APIResult<String> save(String data);

	@PostMapping("/saveVo")
	APIResult<String> saveVo(DataTemplateRequestVo dataTemplateRequestVo);

	@PostMapping("/remove")
	APIResult<Void> remove(String[] dataTemplateIds);

	/**
	 * Takes a MultipartFile, so the request must be multipart/form-data. The checked Exception in
	 * the signature must be handled or rethrown by Java callers.
	 */
	@PostMapping("/importTemplate")
	APIResult<Void> importTemplate(MultipartFile file, String typeId) throws Exception;

	/** 删除表单数据（参数形式，已过时）：带 formKey、ids 参数的请求。 */
	@PostMapping(value = "/removeFormData", params = { "formKey", "ids" })
	APIResult<Void> removeFormData(String formKey, String[] ids);

	/**
	 * Shares POST /data/template/removeFormData with the overload above. Spring picks that
	 * params-qualified mapping only when both formKey and ids are present as request parameters;
	 * any other request to this path lands here.
	 */
	@PostMapping("/removeFormData")
	APIResult<Void> removeFormData(DataTemplateDataRemoveRequestVo dataTemplateDataRemoveRequestVo);

	@PostMapping("/removeFormDataByLogic")
	APIResult<Void> removeFormDataByLogic(DataTemplateDataRemoveRequestVo dataTemplateDataRemoveRequestVo);

	@PostMapping("/saveFormDataVo")
	APIResult<Void> saveFormDataVo(DataTemplateRequestVo dataTemplateRequestVo);

	@PostMapping("/saveUploadVo")
	APIResult<String> saveUploadVo(DataTemplateRequestVo dataTemplateRequestVo);

	@PostMapping("/copy")
	APIResult<Void> copy(DataTemplatePo dataTemplatePo);

	@PostMapping("/setCategory")
	APIResult<Void> setCategory(String typeId, String[] dataTemplateIds);
}
