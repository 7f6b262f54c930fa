/*
 * Declares the POST-only write routes under /form/rights, each returning an empty APIResult<Void>.
 * Inputs are a FormRightsPo, a list of them, a plain flowKey, a BpmFormPermissionVo or a
 * PermissionVo. IFormRightsService holds the reads under the same prefix, so paths must stay
 * distinct.
 */
package com.lc.ibps.form.api;

import java.util.List;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.form.form.persistence.entity.FormRightsPo;
import com.lc.ibps.form.form.persistence.vo.BpmFormPermissionVo;
import com.lc.ibps.form.vo.PermissionVo;

/**
 * 表单权限管理接口。
 */
@RequestMapping("/form/rights")
@ResponseBody
public interface IFormRightsMgrService {

	@PostMapping("/resetRights")
	APIResult<Void> resetRights(FormRightsPo formRightsPo);

	@PostMapping("/savePermission")
	APIResult<Void> savePermission(FormRightsPo formRightsPo);

	@PostMapping("/removeByFlowKey")
	APIResult<Void> removeByFlowKey(String flowKey);

	@PostMapping("/copyPermissionByFlowKey")
	APIResult<Void> copyPermissionByFlowKey(BpmFormPermissionVo bpmFormPermissionVo);

	/**
	 * saveFlowPermission and resetFlowPermission take the same PermissionVo type, just as
	 * resetRights and savePermission above both take a FormRightsPo.
	 */
	@PostMapping("/saveFlowPermission")
	APIResult<Void> saveFlowPermission(PermissionVo permissionVo);

	@PostMapping("/resetFlowPermission")
	APIResult<Void> resetFlowPermission(PermissionVo permissionVo);

	@PostMapping("/saveFormRights")
	APIResult<Void> saveFormRights(List<FormRightsPo> formRights);
}
