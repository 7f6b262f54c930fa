/*
 * Declares the read routes under /codegen/template. They return TemplatePo records as a page, a
 * single entity or a list filtered by typeId, or else a list of string maps.
 */
package com.lc.ibps.form.api;

import java.util.List;
import java.util.Map;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

import com.lc.ibps.cloud.entity.APIPageList;
import com.lc.ibps.cloud.entity.APIRequest;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.components.codegen.persistence.entity.TemplatePo;

/**
 * 代码生成器模板查询接口。
 */
@RequestMapping("/codegen/template")
@ResponseBody
public interface ITemplateService {

	@PostMapping("/query")
	APIResult<APIPageList<TemplatePo>> query(APIRequest request);

	@GetMapping("/get")
	APIResult<TemplatePo> get(String id);

	/**
	 * Takes a single key and a keys string, the same pair that doTypeList in IDoTypeService takes,
	 * and returns a list of string maps.
	 */
	@GetMapping("/templateList")
	APIResult<List<Map<String, String>>> templateList(String key, String keys);

	@GetMapping("/templateByTypeListJson")
	APIResult<List<TemplatePo>> templateByTypeListJson(String typeId);
}
