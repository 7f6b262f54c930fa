/*
 * Declares the POST-only write routes under /codegen/template, each returning an empty
 * APIResult<Void>. init takes no arguments, and paths must stay distinct from ITemplateService,
 * which uses the same prefix.
 */
package com.lc.ibps.form.api;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.components.codegen.persistence.entity.TemplatePo;

/**
 * 代码生成器模板管理接口。
 */
@RequestMapping("/codegen/template")
@ResponseBody
public interface ITemplateMgrService {

	@PostMapping("/remove")
	APIResult<Void> remove(String[] ids);

	@PostMapping("/init")
	APIResult<Void> init();

	@PostMapping("/setCategory")
	APIResult<Void> setCategory(String typeId, String[] templateIds);

	@PostMapping("/save")
	APIResult<Void> save(TemplatePo templatePo);
}
