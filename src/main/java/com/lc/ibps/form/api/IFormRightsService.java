/*
 * Declares the read routes under /form/rights, which answer with a String, a FormRightsPo list, or
 * a map from string keys to lists of object maps.
 */
package com.lc.ibps.form.api;

import java.util.List;
import java.util.Map;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

import com.lc.ibps.api.form.vo.FormPermissionVo;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.form.form.persistence.entity.FormRightsPo;

/**
 * 表单权限查询接口。
 */
@RequestMapping("/form/rights")
@ResponseBody
public interface IFormRightsService {

	@GetMapping("/getPermissionByUserId")
	APIResult<String> getPermissionByUserId(String flowKey, String formKey, String rightsScope);

	/**
	 * getPermissionMap and getPermission2 are the POSTs here; they take request objects,
	 * FormRightsPo and FormPermissionVo, rather than the plain strings the GETs take.
	 */
	@PostMapping("/getPermissionMap")
	APIResult<Map<String, List<Map<String, Object>>>> getPermissionMap(FormRightsPo formRightsPo);

	@PostMapping("/getPermission2")
	APIResult<String> getPermission2(FormPermissionVo formPermissionVo);

	@GetMapping("/findByFlowKey")
	APIResult<List<FormRightsPo>> findByFlowKey(String flowKey);
}
