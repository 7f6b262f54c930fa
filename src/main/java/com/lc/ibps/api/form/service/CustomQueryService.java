/*
 * Single-method service contract whose results come back as plain objects in one list.
 */
package com.lc.ibps.api.form.service;

import java.util.List;

/**
 * 自定义查询：按别名（对话框数据模版的 key）取全部数据，不分页。
 */
public interface CustomQueryService {

	List<Object> getAllDataByAlias(String alias);
}
