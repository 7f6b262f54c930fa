/*
 * Declares three POST write routes under /form/template, each returning an empty APIResult<Void>.
 * saveVo takes a DataTemplateRequestVo as its input, and paths must stay distinct from
 * IFormTemplateService, which uses the same prefix.
 */
package com.lc.ibps.form.api;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.form.vo.DataTemplateRequestVo;

/**
 * 表单模板管理接口。
 */
@RequestMapping("/form/template")
@ResponseBody
public interface IFormTemplateMgrService {

	@PostMapping("/save")
	APIResult<Void> save(String data);

	@PostMapping("/saveVo")
	APIResult<Void> saveVo(DataTemplateRequestVo dataTemplateRequestVo);

	@PostMapping("/remove")
	APIResult<Void> remove(String[] formTemplateIds);
}
