/*
 * Declares three GET routes under /form/info, each returning an APIResult envelope. One returns a
 * DatasetType array, one returns a String for a given dsAlias, and one returns a Boolean flag;
 * only the middle one takes a parameter.
 */
package com.lc.ibps.form.api;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

import com.lc.ibps.api.form.constants.DatasetType;
import com.lc.ibps.cloud.entity.APIResult;

/**
 * 常量信息接口。
 */
@RequestMapping("/form/info")
@ResponseBody
public interface IFormInfoService {

	@GetMapping("/findDatasetTypes")
	APIResult<DatasetType[]> findDatasetTypes();

	@GetMapping("/getBusinessTableCase")
	APIResult<String> getBusinessTableCase(String dsAlias);

	@GetMapping("/dataTemplateAsyncEnabled")
	APIResult<Boolean> dataTemplateAsyncEnabled();
}
