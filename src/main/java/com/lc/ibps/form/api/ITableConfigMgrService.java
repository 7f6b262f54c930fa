/*
 * Declares two POST routes under /codegen/tableConfig: save takes a TableConfigPo and remove takes
 * an id array, and both return an empty APIResult<Void>. Paths must not clash with
 * ITableConfigService, which uses the same prefix.
 */
package com.lc.ibps.form.api;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.components.codegen.persistence.entity.TableConfigPo;

/**
 * 代码生成器表配置管理接口。
 */
@RequestMapping("/codegen/tableConfig")
@ResponseBody
public interface ITableConfigMgrService {

	@PostMapping("/save")
	APIResult<Void> save(TableConfigPo tableConfigPo);

	@PostMapping("/remove")
	APIResult<Void> remove(String[] ids);
}
