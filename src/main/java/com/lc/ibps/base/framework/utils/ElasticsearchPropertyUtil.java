/*
 * Reads the flag through AppUtil on each call, with no caching here.
 */
package com.lc.ibps.base.framework.utils;

import com.lc.ibps.base.core.util.AppUtil;

/**
 * Elasticsearch 配置：com.lc.ibps.elasticsearch.enabled（缺省关闭）。
 */
public final class ElasticsearchPropertyUtil {

	private ElasticsearchPropertyUtil() {
	}

	public static boolean isElasticsearchEnabled() {
		return AppUtil.getProperty("com.lc.ibps.elasticsearch.enabled", Boolean.class, false);
	}
}
