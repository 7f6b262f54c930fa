/*
 * Declares the POST-only write routes under /form/print/template, each returning an empty
 * APIResult<Void>. Some take loose string parameters and others a FormPrintTemplateRequestVo.
 * IFormPrintTemplateService holds the reads under the same prefix, so paths must stay distinct
 * between the two.
 */
package com.lc.ibps.form.api;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.form.vo.FormPrintTemplateRequestVo;

/**
 * 表单打印模版管理接口。
 */
@RequestMapping("/form/print/template")
@ResponseBody
public interface IFormPrintTemplateMgrService {

	/**
	 * Takes formPrintTemplateId, data and formKey as separate strings, whereas saveVo below
	 * carries its input in one request object.
	 */
	@PostMapping("/save")
	APIResult<Void> save(String formPrintTemplateId, String data, String formKey);

	@PostMapping("/saveVo")
	APIResult<Void> saveVo(FormPrintTemplateRequestVo formPrintTemplateRequestVo);

	@PostMapping("/saveRange")
	APIResult<Void> saveRange(String formPrintTemplateId, String range);

	@PostMapping("/remove")
	APIResult<Void> remove(String[] formPrintTemplateIds);

	@PostMapping("/copy")
	APIResult<Void> copy(String formPrintTemplateId, String formPrintTemplateName);

	@PostMapping("/deploy")
	APIResult<Void> deploy(FormPrintTemplateRequestVo formPrintTemplateRequestVo);

	@PostMapping("/setMainVersion")
	APIResult<Void> setMainVersion(String formPrintTemplateId);
}
