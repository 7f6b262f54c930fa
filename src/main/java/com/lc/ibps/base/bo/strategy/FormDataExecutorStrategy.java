/*
 * Decides, for a form's JSON, whether saved data should also be synced online to Elasticsearch.
 */
package com.lc.ibps.base.bo.strategy;

import java.util.Map;

import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.MapUtil;
import com.lc.ibps.base.framework.utils.ElasticsearchPropertyUtil;

/**
 * 表单数据的执行策略。
 */
public class FormDataExecutorStrategy {

	/** 是否在线同步 Elasticsearch：开启了 Elasticsearch，且表单 JSON 的 attrs.es_sync_online 为 true。 */
	@SuppressWarnings("unchecked")
	public boolean isOpenEsSyncOnline(String formData) {
		// Elasticsearch being switched off, or input that is not a JSON object, returns false
		// before any parsing.
		if (!ElasticsearchPropertyUtil.isElasticsearchEnabled() || !JacksonUtil.isJsonObject(formData)) {
			return false;
		}
		return MapUtil.getBoolean(MapUtil.get(JacksonUtil.toMap(formData), "attrs", Map.class, null), "es_sync_online");
	}
}
