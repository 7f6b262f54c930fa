package com.lc.ibps.base.datasource.config;

import java.util.List;

import com.lc.ibps.base.datasource.config.entity.DataSourceVo;

/**
 * 配置的数据源。
 */
public interface IDataSource {

	/** 全部数据源：默认数据源在前，其后是 db.datasources 下的各别名。 */
	List<DataSourceVo> getAllDataSourceVo();

	/** 别名所指的数据源；别名未配置时为 null。 */
	DataSourceVo getDataSourceVo(String dsAlias);
}
