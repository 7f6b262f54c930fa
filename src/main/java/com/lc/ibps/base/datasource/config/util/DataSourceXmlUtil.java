/*
 * Clears url, username and password on each data source in a list, in place.
 */
package com.lc.ibps.base.datasource.config.util;

import java.util.List;

import com.lc.ibps.base.datasource.config.entity.DataSourceVo;

/**
 * 数据源配置的处理。
 */
public final class DataSourceXmlUtil {

	private DataSourceXmlUtil() {
	}

	/** 去掉连接属性（地址、用户名、密码），数据源列表交给客户端之前调用。 */
	public static void removeSensitiveAttibutes(List<DataSourceVo> list) {
		// The same objects are changed, so the caller's list and any other holder of these objects
		// lose the values too.
		for (DataSourceVo vo : list) {
			vo.setUrl(null);
			vo.setUsername(null);
			vo.setPassword(null);
		}
	}
}
