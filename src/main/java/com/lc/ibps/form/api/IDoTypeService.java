/*
 * Declares the read routes under /codegen/doType, which return DoTypePo records as a page, a list
 * or a single entity, or else lists of string or object maps. Only query is a POST taking an
 * APIRequest; the rest are GETs with plain string parameters.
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
import com.lc.ibps.components.codegen.persistence.entity.DoTypePo;

/**
 * 代码生成器生成类型查询接口。
 */
@RequestMapping("/codegen/doType")
@ResponseBody
public interface IDoTypeService {

	@PostMapping("/query")
	APIResult<APIPageList<DoTypePo>> query(APIRequest request);

	/**
	 * Takes both a single key and a keys string. doTypeGroupList below takes the same pair without
	 * subType and returns object-valued maps.
	 */
	@GetMapping("/doTypeList")
	APIResult<List<Map<String, String>>> doTypeList(String key, String keys, String subType);

	@GetMapping("/doTypeGroupList")
	APIResult<List<Map<String, Object>>> doTypeGroupList(String key, String keys);

	@GetMapping("/doTypeListJson")
	APIResult<List<DoTypePo>> doTypeListJson(String typeId, String subType);

	@GetMapping("/get")
	APIResult<DoTypePo> get(String id);

	@GetMapping("/doTypeOrTemplateListJson")
	APIResult<List<Map<String, Object>>> doTypeOrTemplateListJson(String doTypeId, String typeId, String subType);
}
