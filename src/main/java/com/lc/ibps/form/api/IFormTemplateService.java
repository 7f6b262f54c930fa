/*
 * Declares the read routes under /form/template: a paged query by APIRequest and two GETs keyed by
 * formTemplateId.
 */
package com.lc.ibps.form.api;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

import com.lc.ibps.cloud.entity.APIPageList;
import com.lc.ibps.cloud.entity.APIRequest;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.form.form.persistence.entity.FormTemplatePo;

/**
 * 表单模板查询接口。
 */
@RequestMapping("/form/template")
@ResponseBody
public interface IFormTemplateService {

	@PostMapping("/query")
	APIResult<APIPageList<FormTemplatePo>> query(APIRequest request);

	/**
	 * Takes the same id as get below but returns a String, whereas get returns the whole
	 * FormTemplatePo entity.
	 */
	@GetMapping("/getContent")
	APIResult<String> getContent(String formTemplateId);

	@GetMapping("/get")
	APIResult<FormTemplatePo> get(String formTemplateId);
}
