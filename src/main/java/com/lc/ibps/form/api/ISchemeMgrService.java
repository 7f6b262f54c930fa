/*
 * Declares the POST-only write routes under /codegen/scheme. All of them except saveGen return an
 * empty APIResult<Void>, and the reads live in ISchemeService under the same prefix.
 */
package com.lc.ibps.form.api;

import java.util.Map;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.components.codegen.persistence.entity.SchemePo;

/**
 * 代码生成方案管理接口。
 */
@RequestMapping("/codegen/scheme")
@ResponseBody
public interface ISchemeMgrService {

	@PostMapping("/save")
	APIResult<Void> save(SchemePo schemePo);

	/**
	 * The only write route here whose envelope carries a payload, a string-to-string map; this
	 * matches the result type of gen in ISchemeService.
	 */
	@PostMapping("/saveGen")
	APIResult<Map<String, String>> saveGen(SchemePo schemePo);

	@PostMapping("/saveGenWorkspace")
	APIResult<Void> saveGenWorkspace(SchemePo schemePo);

	@PostMapping("/deploy")
	APIResult<Void> deploy(String id);

	@PostMapping("/copy")
	APIResult<Void> copy(String id);

	@PostMapping("/remove")
	APIResult<Void> remove(String[] ids);
}
