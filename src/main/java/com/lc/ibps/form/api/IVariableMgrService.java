/*
 * Declares three POST routes under /codegen/variable, each returning an empty APIResult<Void>.
 * save takes a VariablePo, remove takes an id array, and refresh takes no arguments at all.
 */
package com.lc.ibps.form.api;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.components.codegen.persistence.entity.VariablePo;

/**
 * 代码生成器变量管理接口。
 */
@RequestMapping("/codegen/variable")
@ResponseBody
public interface IVariableMgrService {

	@PostMapping("/save")
	APIResult<Void> save(VariablePo variablePo);

	@PostMapping("/remove")
	APIResult<Void> remove(String[] ids);

	@PostMapping("/refresh")
	APIResult<Void> refresh();
}
