/*
 * Immutable pairing of a batch of data objects with the statements that save them; the sqls map
 * goes from SQL text to one parameter array per set of values.
 */
package com.lc.ibps.base.bo.model;

import java.util.List;
import java.util.Map;

/**
 * 一批数据对象及保存它们的语句（语句 -> 各组参数）。
 */
public class DataSqlVo {

	private final List<DataObjectModel> models;
	private final Map<String, List<Object[]>> sqls;

	public DataSqlVo(List<DataObjectModel> models, Map<String, List<Object[]>> sqls) {
		this.models = models;
		this.sqls = sqls;
	}

	public List<DataObjectModel> getModels() {
		return models;
	}

	public Map<String, List<Object[]>> getSqls() {
		return sqls;
	}
}
