/*
 * Declares one Spring MVC endpoint, GET /custom/query/getAllDataByAlias, which takes a single
 * alias string and answers with an APIResult envelope around a list of objects.
 */
package com.lc.ibps.form.api;

import java.util.List;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

import com.lc.ibps.cloud.entity.APIResult;

/**
 * 自定义查询接口。
 */
@RequestMapping("/custom/query")
@ResponseBody
public interface ICustomQueryService {

	@GetMapping("/getAllDataByAlias")
	APIResult<List<Object>> getAllDataByAlias(String alias);
}
