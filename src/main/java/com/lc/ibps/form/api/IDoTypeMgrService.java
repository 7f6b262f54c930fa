/*
 * Declares two POST routes under /codegen/doType: save takes a DoTypePo and remove takes an id
 * array, and both return an empty APIResult<Void>. Paths must not clash with IDoTypeService, which
 * uses the same prefix.
 */
package com.lc.ibps.form.api;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.components.codegen.persistence.entity.DoTypePo;

/**
 * 代码生成器生成类型管理接口。
 */
@RequestMapping("/codegen/doType")
@ResponseBody
public interface IDoTypeMgrService {

	@PostMapping("/save")
	APIResult<Void> save(DoTypePo doTypePo);

	@PostMapping("/remove")
	APIResult<Void> remove(String[] ids);
}
