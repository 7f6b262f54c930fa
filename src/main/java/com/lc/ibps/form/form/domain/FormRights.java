/*
 * Writes and retires form rights rows by scope, where a scope is the key map built by
 * FormRightsCommonBuilder.builderParams. saveRights deletes the scope's rows outright and stores
 * the new row as active. saveFlowRights keeps history by marking the scope's active rows deleted
 * and adding the new row with the caller's status. Both first pass the rights type to
 * RightsScope.fromKey and the permission JSON to builderPermission before changing any row.
 */
package com.lc.ibps.form.form.domain;

import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import com.lc.ibps.api.base.constants.DataStatus;
import com.lc.ibps.api.form.constants.RightsScope;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.form.form.helper.FormRightsCommonBuilder;
import com.lc.ibps.form.form.persistence.entity.FormRightsPo;
import com.lc.ibps.form.form.repository.FormRightsRepository;

/**
 * 表单权限领域对象。一个范围（FormRightsCommonBuilder.builderParams 的各键）内状态为生效的权限起作用；
 * 范围内没有生效的权限时按表单本身的权限。
 */
@Service
@Scope("prototype")
public class FormRights {

	@Resource
	private FormRightsRepository formRightsRepository;

	/** 批量新增：没有 id 的生成 id，没有状态的为生效。 */
	public void createBatch(List<FormRightsPo> list) {
		for (FormRightsPo po : list) {
			// Only the status is defaulted here; a null status becomes active.
			if (po.getStatus() == null) {
				po.setStatus(DataStatus.ACTIVED.getValue());
			}
			formRightsRepository.create(po);
		}
	}

	/** 删除与 params（builderParams 的结果）各键相同的权限。 */
	public void delByRights(Map<String, Object> params) {
		formRightsRepository.deleteByParams(params);
	}

	public void removeByFlowKey(String flowKey) {
		formRightsRepository.deleteByFlowKey(flowKey);
	}

	/** 初始化：删除 po 所在范围的权限，此后按表单本身的权限（表单范围则不再设权限）。 */
	public void resetRights(FormRightsPo po) {
		delByRights(FormRightsCommonBuilder.builderParams(po));
	}

	/** po 所在范围内生效的权限改为 status（DataStatus 的值）。 */
	public void resetFlowRights(String status, FormRightsPo po) {
		// Only rows that are currently active change status, so rows already marked deleted stay
		// as they are.
		formRightsRepository.updateStatus(FormRightsCommonBuilder.builderParams(po), DataStatus.ACTIVED.getValue(), status);
	}

	/** 保存流程权限：po 所在范围内原来生效的权限标为已删除，再新增一条状态为 status 的。 */
	public void saveFlowRights(String permissionJson, String status, FormRightsPo po) {
		// Both results are discarded; the calls run before any write, so a failure there, such as
		// builderPermission rejecting malformed JSON, leaves the stored rights unchanged.
		RightsScope.fromKey(po.getRightsType());
		FormRightsCommonBuilder.builderPermission(permissionJson);
		// Old rows are marked deleted, not removed, and this happens before create, so the new row
		// is never retired by this step whatever its status.
		resetFlowRights(DataStatus.DELETED.getValue(), po);
		po.setPermission(permissionJson);
		po.setStatus(status);
		formRightsRepository.create(po);
	}

	/** 保存表单权限：替换 po 所在范围的权限（po 带 id 时沿用）。 */
	public void saveRights(String permission, FormRightsPo po) {
		RightsScope.fromKey(po.getRightsType());
		FormRightsCommonBuilder.builderPermission(permission);
		// The scope delete runs first; po's own id is then deleted separately in case that row
		// lies outside the scope, so the following create meets no row with the same id.
		delByRights(FormRightsCommonBuilder.builderParams(po));
		if (BeanUtils.isNotEmpty(po.getId())) {
			formRightsRepository.delete(po.getId());
		}
		po.setPermission(permission);
		po.setStatus(DataStatus.ACTIVED.getValue());
		formRightsRepository.create(po);
	}
}
