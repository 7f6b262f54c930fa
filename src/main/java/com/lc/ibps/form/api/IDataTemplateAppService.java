/*
 * Declares a Spring MVC contract under /data/template/app. Its read endpoints return
 * DataTemplateAppPo records, either singly or as an APIPageList, and its write endpoints answer
 * with an empty APIResult<Void>. The type-level @ResponseBody makes each return value the response
 * body rather than a view name.
 */
package com.lc.ibps.form.api;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

import com.lc.ibps.cloud.entity.APIPageList;
import com.lc.ibps.cloud.entity.APIRequest;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.form.data.persistence.entity.DataTemplateAppPo;

/**
 * 数据模版移动端配置接口。
 */
@RequestMapping("/data/template/app")
@ResponseBody
public interface IDataTemplateAppService {

	@PostMapping("/query")
	APIResult<APIPageList<DataTemplateAppPo>> query(APIRequest request);

	@GetMapping("/get")
	APIResult<DataTemplateAppPo> get(String id);

	@PostMapping("/save")
	APIResult<Void> save(DataTemplateAppPo dataTemplateAppPo);

	@PostMapping("/remove")
	APIResult<Void> remove(String[] ids);

	@PostMapping("/setDefault")
	APIResult<Void> setDefault(String id);

	/**
	 * The path is matched literally, so clients must request getDefaultByTempalteKey with exactly
	 * this spelling.
	 */
	@GetMapping("/getDefaultByTempalteKey")
	APIResult<DataTemplateAppPo> getDefaultByTempalteKey(String templateKey);
}
