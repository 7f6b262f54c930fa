/*
 * Declares the read and generation routes under /codegen/scheme. The paged query takes an
 * APIRequest; every other route takes plain strings.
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
import com.lc.ibps.components.codegen.persistence.entity.SchemePo;

/**
 * 代码生成方案查询与生成接口。
 */
@RequestMapping("/codegen/scheme")
@ResponseBody
public interface ISchemeService {

	@PostMapping("/query")
	APIResult<APIPageList<SchemePo>> query(APIRequest request);

	@GetMapping("/findForm")
	APIResult<List<Map<String, String>>> findForm(String tableName, String formName);

	@GetMapping("/get")
	APIResult<SchemePo> get(String id);

	/**
	 * A GET returning a string-to-string map, while genWorkspace below is a POST with the same id
	 * parameter and no payload in its envelope.
	 */
	@GetMapping("/gen")
	APIResult<Map<String, String>> gen(String id);

	@PostMapping("/genWorkspace")
	APIResult<Void> genWorkspace(String id);
}
