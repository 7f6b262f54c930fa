/*
 * Resolves data source settings and JdbcTemplates by alias. The default alias maps to the
 * container's JdbcTemplate bean. Any other alias gets a JdbcTemplate built from its DataSourceVo
 * on first use and kept in a static map. Property reads and bean lookups go through AppUtil on
 * each call.
 */
package com.lc.ibps.base.datasource.dynamic;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.boot.jdbc.DataSourceBuilder;
import org.springframework.jdbc.core.JdbcTemplate;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.datasource.config.IDataSource;
import com.lc.ibps.base.datasource.config.entity.DataSourceVo;

/**
 * 数据源：默认数据源是服务自己的库，其余数据源按别名取自 IDataSource（db.datasources 下的配置）。
 */
public final class DataSourceUtil {

	/**
	 * Keyed by the alias exactly as given. Because computeIfAbsent is atomic in ConcurrentHashMap,
	 * concurrent first calls for one alias build one template.
	 */
	private static final Map<String, JdbcTemplate> JDBC_TEMPLATES = new ConcurrentHashMap<String, JdbcTemplate>();

	private DataSourceUtil() {
	}

	/** 默认数据源的数据库类型（db.dbType）。 */
	public static String getDefaultDbType() {
		return AppUtil.getProperty("db.dbType");
	}

	/** 别名所指数据源的配置；别名未配置时为 null。 */
	public static DataSourceVo getDataSourceVoByDsAlias(String dsAlias) {
		return AppUtil.getBean(IDataSource.class).getDataSourceVo(dsAlias);
	}

	public static String getDefaultDsAlias() {
		// Falls back to dataSource_Default when db.defaultAlias is unset.
		return AppUtil.getProperty("db.defaultAlias", String.class, "dataSource_Default");
	}

	/** 别名对应的 JdbcTemplate；别名为空时取当前线程的数据源（DbContextHolder），再空即默认数据源。 */
	public static JdbcTemplate getJdbcTemplate(String dsAlias) {
		// An alias passed in takes precedence over the alias held by DbContextHolder for the
		// thread.
		String alias = StringUtil.isNotBlank(dsAlias) ? dsAlias : DbContextHolder.getDataSource();
		// Example: with db.defaultAlias unset, both dataSource_Default and a blank alias with
		// nothing on the thread return the container bean.
		if (StringUtil.isBlank(alias) || alias.equals(getDefaultDsAlias())) {
			return AppUtil.getBean(JdbcTemplate.class);
		}
		// For an unknown alias, the exception leaves computeIfAbsent and nothing is stored, so a
		// later call looks the alias up again.
		return JDBC_TEMPLATES.computeIfAbsent(alias, a -> {
			DataSourceVo vo = getDataSourceVoByDsAlias(a);
			if (vo == null) {
				throw new BaseException(StateEnum.ERROR_DATA_DATASOURCE_NOT_FOUND.getCode(), String.format(StateEnum.ERROR_DATA_DATASOURCE_NOT_FOUND.getText(), a));
			}
			// The settings are read once when the template is built. Later configuration changes
			// for that alias do not reach the cached template.
			return new JdbcTemplate(DataSourceBuilder.create().url(vo.getUrl()).username(vo.getUsername()).password(vo.getPassword()).build());
		});
	}
}
