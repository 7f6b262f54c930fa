/*
 * Declares the HTTP contract under /bo/table for reading a business object's table definition and
 * an attribute's column mapping, each returned in an APIResult body.
 */
package com.lc.ibps.form.api;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

import com.lc.ibps.base.bo.persistence.entity.BoAttrColumnPo;
import com.lc.ibps.base.bo.persistence.entity.BoTablePo;
import com.lc.ibps.cloud.entity.APIResult;

/**
 * 业务对象表定义接口。
 */
@RequestMapping("/bo/table")
@ResponseBody
public interface IBoTableService {

	/**
	 * GET lookup by business object code and version.
	 */
	@GetMapping("/getByDefCodeVersion")
	APIResult<BoTablePo> getByDefCodeVersion(String boCode, Integer boVersion);

	@GetMapping("/getByDefIdAttrCode")
	APIResult<BoAttrColumnPo> getByDefIdAttrCode(String defId, String attrCode);
}
