/*
 * Prepares a mobile configuration for one user by returning a copy whose JSON config drops list
 * entries the organisation service says the user has no rights to. Entries are gathered from every
 * list-valued top-level property, checked in one batch call, and removed by identity.
 */
package com.lc.ibps.form.data.helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.form.data.persistence.entity.DataTemplateAppPo;
import com.lc.ibps.org.api.IPartyEntityService;
import com.lc.ibps.org.vo.PartyEntityCheckVo;

/**
 * 数据模版移动端配置的处理。
 */
public final class DataTemplateAppBuilder {

	private DataTemplateAppBuilder() {
	}

	/**
	 * 配置的副本；isRightsFilter 时去掉 config 各列表中用户没有权限的项（带 rights 的项交组织服务判断，
	 * 不带的保留）。
	 */
	@SuppressWarnings("unchecked")
	public static DataTemplateAppPo handleData(DataTemplateAppPo po, String userId, boolean isRightsFilter) {
		DataTemplateAppPo copy = new DataTemplateAppPo();
		BeanUtils.copyNotNullProperties(copy, po);
		// Without filtering, or with a blank config, the copy is returned without parsing the
		// config.
		if (!isRightsFilter || StringUtil.isBlank(po.getConfig())) {
			return copy;
		}
		Map<String, Object> config = JacksonUtil.toMap(po.getConfig());
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		List<Map<String, String>> source = new ArrayList<Map<String, String>>();
		// Only map items with non-empty rights are collected, and items and source stay
		// index-aligned so that result i refers to item i.
		for (Object value : config.values()) {
			if (value instanceof List) {
				for (Object item : (List<Object>) value) {
					if (item instanceof Map && BeanUtils.isNotEmpty(((Map<String, Object>) item).get("rights"))) {
						items.add((Map<String, Object>) item);
						source.add(rightsMap((List<Map<String, Object>>) ((Map<String, Object>) item).get("rights")));
					}
				}
			}
		}
		// When no item carries rights, no service call is made and the config text is copied
		// unchanged.
		if (items.isEmpty()) {
			return copy;
		}
		APIResult<List<Boolean>> result = AppUtil.getBean(IPartyEntityService.class).checkIfContain(new PartyEntityCheckVo(source, userId));
		if (!result.isSuccess()) {
			throw new BaseException(result.getState(), result.getCause());
		}
		List<Map<String, Object>> denied = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < items.size(); i++) {
			if (!result.getData().get(i)) {
				denied.add(items.get(i));
			}
		}
		for (Object value : config.values()) {
			// Removal compares by reference, so an allowed entry whose content equals a denied one
			// is kept.
			if (value instanceof List) {
				((List<Object>) value).removeIf(item -> denied.stream().anyMatch(d -> d == item));
			}
		}
		// The filtered map is written back to the copy only; the input record keeps its original
		// config.
		copy.setConfig(JacksonUtil.toJsonString(config));
		return copy;
	}

	/** 权限列表（每项 type、rightsId）转为 类型 -> 权限对象 id。 */
	static Map<String, String> rightsMap(List<Map<String, Object>> rights) {
		Map<String, String> map = new HashMap<String, String>();
		for (Map<String, Object> r : rights) {
			// Later entries of the same type overwrite earlier ones, so two role entries keep only
			// the last rightsId, and a missing type becomes the key "null".
			map.put(String.valueOf(r.get("type")), r.get("rightsId") == null ? null : String.valueOf(r.get("rightsId")));
		}
		return map;
	}
}
