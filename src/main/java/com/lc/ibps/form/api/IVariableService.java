/*
 * Declares the HTTP endpoints under /codegen/variable for reading code-generator variables. It
 * offers a paged query built from a posted request, a single record by id, and a lookup by user id
 * that returns a plain string-keyed map.
 */
package com.lc.ibps.form.api;

import java.util.Map;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

import com.lc.ibps.cloud.entity.APIPageList;
import com.lc.ibps.cloud.entity.APIRequest;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.components.codegen.persistence.entity.VariablePo;

/**
 * 代码生成器变量查询接口。
 */
@RequestMapping("/codegen/variable")
@ResponseBody
public interface IVariableService {

	@PostMapping("/query")
	APIResult<APIPageList<VariablePo>> query(APIRequest request);

	@GetMapping("/get")
	APIResult<VariablePo> get(String id);

	@GetMapping("/findByUserId")
	APIResult<Map<String, Object>> findByUserId(String userId);
}
