/*
 * Declares the read and print routes under /form/print/template. These are a paged APIRequest
 * query, a get by id, two PDF-named routes and a range lookup that returns a string.
 */
package com.lc.ibps.form.api;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

import com.lc.ibps.cloud.entity.APIPageList;
import com.lc.ibps.cloud.entity.APIRequest;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.form.form.persistence.entity.FormPrintTemplatePo;
import com.lc.ibps.form.vo.FormPrintTemplatePdfRequestVo;

/**
 * 表单打印模版查询与打印接口。
 */
@RequestMapping("/form/print/template")
@ResponseBody
public interface IFormPrintTemplateService {

	@PostMapping("/query")
	APIResult<APIPageList<FormPrintTemplatePo>> query(APIRequest request);

	@GetMapping("/get")
	APIResult<FormPrintTemplatePo> get(String formPrintTemplateId);

	/**
	 * Returns void, so no APIResult envelope is produced. getPdf below, by contrast, is a GET that
	 * takes id, formData and pk strings and returns APIResult<Void>.
	 */
	@PostMapping("/pdf")
	void pdf(FormPrintTemplatePdfRequestVo vo);

	@GetMapping("/getPdf")
	APIResult<Void> getPdf(String formPrintTemplateId, String formData, String pk);

	@GetMapping("/range")
	APIResult<String> range(String formPrintTemplateId);
}
