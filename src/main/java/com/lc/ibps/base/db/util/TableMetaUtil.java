/*
 * Turns a data source alias into its JdbcTemplate or into a table-metadata reader for that
 * database type, both resolved through DataSourceUtil.
 */
package com.lc.ibps.base.db.util;

import org.springframework.jdbc.core.JdbcTemplate;

import com.lc.ibps.base.datasource.config.entity.DataSourceVo;
import com.lc.ibps.base.datasource.dynamic.DataSourceUtil;
import com.lc.ibps.base.db.table.base.BaseTableMeta;
import com.lc.ibps.base.db.table.factory.DatabaseFactory;

/**
 * 按数据源别名取表结构。
 */
public final class TableMetaUtil {

	private TableMetaUtil() {
	}

	/** 别名所指数据源的 JdbcTemplate（别名为空时同 DataSourceUtil.getJdbcTemplate）。 */
	public static JdbcTemplate getJdbcTemplateByDsAlias(String dsAlias) {
		return DataSourceUtil.getJdbcTemplate(dsAlias);
	}

	/** 别名所指数据源的表结构；别名未配置时返回 null。 */
	public static BaseTableMeta getTableMetaByDsAlias(String dsAlias) {
		DataSourceVo vo = DataSourceUtil.getDataSourceVoByDsAlias(dsAlias);
		if (vo == null) {
			return null;
		}
		BaseTableMeta meta = DatabaseFactory.getTableMetaByDbType(vo.getDbType());
		// DatabaseFactory picks the meta by database type only; binding this alias's JdbcTemplate
		// is what makes it read that particular data source.
		meta.setJdbcTemplate(DataSourceUtil.getJdbcTemplate(dsAlias));
		return meta;
	}
}
