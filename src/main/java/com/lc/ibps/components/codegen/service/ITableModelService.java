package com.lc.ibps.components.codegen.service;

import com.lc.ibps.components.codegen.model.TableModel;

/**
 * 表的模型，取自业务对象或表配置。
 */
public interface ITableModelService {

	/** 业务对象的表：列取自其数据源，属性名取自属性的列映射；containSub 为 true 时含各级子对象的表。 */
	TableModel getByBoId(String boId, boolean containSub);

	/** 表配置（表名）的表与字段配置；表配置不存在时抛异常。 */
	TableModel getByTableName(String tableName);
}
