/*
 * Keeps form permission settings in IBPS_FORM_RIGHTS, keyed by form key, flow key and the scope
 * fields that FormRightsCommonBuilder turns into parameters. Lookups and bulk updates build their
 * WHERE clause with where, which turns a parameter map into AND-joined column conditions and
 * collects the bind values in the same order. getPermissionMap picks the active setting of a scope
 * and falls back to the form-wide one; getPermissionByUserId resolves that setting per user into a
 * category, field name and permission map.
 */
package com.lc.ibps.form.form.repository;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

import com.lc.ibps.api.base.constants.DataStatus;
import com.lc.ibps.api.form.constants.RightsScope;
import com.lc.ibps.base.core.util.MapUtil;
import com.lc.ibps.base.framework.repository.AbstractRepository;
import com.lc.ibps.form.form.helper.FormRightsCommonBuilder;
import com.lc.ibps.form.form.persistence.entity.FormRightsPo;

/**
 * 表单权限仓库。
 */
@Repository
public class FormRightsRepository extends AbstractRepository<FormRightsPo> {

	/** 没有一项适用于用户时的权限 */
	private static final String NO_RIGHTS = "hide";

	public FormRightsRepository() {
		super(FormRightsPo.class, "IBPS_FORM_RIGHTS");
	}

	public List<FormRightsPo> findByFormKey(String formKey) {
		return find("FORM_KEY_ = ?", formKey);
	}

	public void deleteByFormKey(String formKey) {
		jdbcTemplate.update("DELETE FROM " + getTable() + " WHERE FORM_KEY_ = ?", formKey);
	}

	public List<FormRightsPo> findByFlowKey(String flowKey) {
		return find("FLOW_KEY_ = ?", flowKey);
	}

	/**
	 * po 所在范围内生效的权限设置（分类 -> 字段权限）；该范围没有时取表单本身的，都没有时为空。
	 */
	public Map<String, List<Map<String, Object>>> getPermissionMap(FormRightsPo po) {
		FormRightsPo rights = findActived(po);
		// The fallback runs only when the requested scope is not the form scope itself, so a
		// form-scope miss is not queried twice.
		if (rights == null && !RightsScope.FORM.key().equals(po.getRightsType())) {
			FormRightsPo form = new FormRightsPo();
			form.setFormKey(po.getFormKey());
			form.setRightsType(RightsScope.FORM.key());
			rights = findActived(form);
		}
		// When no active setting was found, null is passed to the builder instead of skipping it.
		return FormRightsCommonBuilder.builderPermission(rights == null ? null : rights.getPermission());
	}

	/**
	 * 用户在 po 所在范围内的权限（分类 -> 字段名 -> 权限）：每个字段取第一项适用于该用户的权限。
	 */
	@SuppressWarnings("unchecked")
	public Map<String, Map<String, Object>> getPermissionByUserId(FormRightsPo po, String userId) {
		Map<String, Map<String, Object>> permission = new LinkedHashMap<String, Map<String, Object>>();
		for (Map.Entry<String, List<Map<String, Object>>> category : getPermissionMap(po).entrySet()) {
			Map<String, Object> fields = new LinkedHashMap<String, Object>();
			for (Map<String, Object> field : category.getValue()) {
				// Default when no rights entry matches: a field whose rights list is empty, or
				// lists only other users, ends up as hide.
				Object type = NO_RIGHTS;
				for (Map<String, Object> rights : (List<Map<String, Object>>) field.getOrDefault("rights", Collections.emptyList())) {
					List<Object> users = (List<Object>) rights.get("users");
					// An entry without a users list applies to everyone. Entries are checked in
					// stored order and the first match wins, so an earlier entry for all users
					// shadows a later entry naming this user.
					if (users == null || users.contains(userId)) {
						type = rights.get("type");
						break;
					}
				}
				// Fields are keyed by name, so a later field with the same name overwrites the
				// earlier one's permission.
				fields.put(MapUtil.getString(field, "name"), type);
			}
			permission.put(category.getKey(), fields);
		}
		return permission;
	}

	private FormRightsPo findActived(FormRightsPo po) {
		Map<String, Object> params = FormRightsCommonBuilder.builderParams(po);
		// The status condition is added after the scope parameters, so it becomes the last AND
		// term and its value the last bind argument.
		params.put("status", DataStatus.ACTIVED.getValue());
		List<Object> args = new ArrayList<Object>();
		return findOne(where(params, args), args.toArray());
	}

	/** 删除与 params 各键相同的权限。 */
	public void deleteByParams(Map<String, Object> params) {
		List<Object> args = new ArrayList<Object>();
		// where fills args while the SQL string is built; Java evaluates arguments left to right,
		// so args.toArray() already sees those values.
		jdbcTemplate.update("DELETE FROM " + getTable() + " WHERE " + where(params, args), args.toArray());
	}

	/** 与 params 各键相同、状态为 fromStatus 的权限改为 status。 */
	public void updateStatus(Map<String, Object> params, String fromStatus, String status) {
		List<Object> args = new ArrayList<Object>();
		// The new status goes into args before where runs because the SET placeholder comes before
		// the WHERE placeholders; params {formKey: f} gives args [status, f, fromStatus].
		args.add(status);
		// A copy, so the caller's map is not changed; if params already has a status key,
		// fromStatus replaces its value at that position.
		Map<String, Object> where = new LinkedHashMap<String, Object>(params);
		where.put("status", fromStatus);
		jdbcTemplate.update("UPDATE " + getTable() + " SET STATUS_ = ? WHERE " + where(where, args), args.toArray());
	}

	public void deleteByFlowKey(String flowKey) {
		jdbcTemplate.update("DELETE FROM " + getTable() + " WHERE FLOW_KEY_ = ?", flowKey);
	}

	/** params 的键是字段名，值为 null 时条件为该列为空。 */
	private static String where(Map<String, Object> params, List<Object> args) {
		// Conditions follow the map's iteration order, the same order in which values are appended
		// to args, so placeholders and bind values stay aligned. For {formKey: f, flowKey: null}
		// the clause has one placeholder and args gains only f.
		List<String> conditions = new ArrayList<String>();
		for (Map.Entry<String, Object> e : params.entrySet()) {
			if (e.getValue() == null) {
				conditions.add(column(e.getKey()) + " IS NULL");
			} else {
				conditions.add(column(e.getKey()) + " = ?");
				args.add(e.getValue());
			}
		}
		return String.join(" AND ", conditions);
	}
}
