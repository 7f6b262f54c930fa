/*
 * Builds the data source list from the Spring Environment on each call. The default source comes
 * first, followed by one entry per alias found by scanning property names under db.datasources.
 * Nothing is cached, so a lookup by alias rebuilds the whole list and sees the current
 * configuration.
 */
package com.lc.ibps.base.datasource.config.impl;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Resource;

import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.env.EnumerablePropertySource;
import org.springframework.core.env.PropertySource;
import org.springframework.stereotype.Component;

import com.lc.ibps.base.datasource.config.IDataSource;
import com.lc.ibps.base.datasource.config.entity.DataSourceVo;
import com.lc.ibps.base.datasource.dynamic.DataSourceUtil;

/**
 * application.yml 中的数据源：默认数据源（spring.datasource，别名 db.defaultAlias，类型 db.dbType），
 * 其余按别名列在 db.datasources.别名 下（url、username、password、dbType，缺省同默认数据源的类型；
 * auth 授权给租户，缺省 false；actived 激活，缺省 true）。默认数据源不授权给租户。
 */
@Component
public class DefaultDataSource implements IDataSource {

	/**
	 * The trailing dot is part of the prefix, so cutting it off leaves the bare alias.
	 */
	private static final String PREFIX = "db.datasources.";

	@Resource
	private ConfigurableEnvironment environment;

	@Override
	public List<DataSourceVo> getAllDataSourceVo() {
		List<DataSourceVo> list = new ArrayList<DataSourceVo>();
		DataSourceVo def = new DataSourceVo();
		def.setAlias(DataSourceUtil.getDefaultDsAlias());
		// These values are null when their keys are missing. The alias falls back to
		// dataSource_Default through getDefaultDsAlias.
		def.setDbType(environment.getProperty("db.dbType"));
		def.setUrl(environment.getProperty("spring.datasource.url"));
		def.setUsername(environment.getProperty("spring.datasource.username"));
		def.setPassword(environment.getProperty("spring.datasource.password"));
		def.setActived(true);
		list.add(def);
		for (String alias : aliases()) {
			DataSourceVo vo = new DataSourceVo();
			vo.setAlias(alias);
			// An alias without its own dbType takes the default source's type, which may itself be
			// null.
			vo.setDbType(environment.getProperty(PREFIX + alias + ".dbType", def.getDbType()));
			vo.setUrl(environment.getProperty(PREFIX + alias + ".url"));
			vo.setUsername(environment.getProperty(PREFIX + alias + ".username"));
			vo.setPassword(environment.getProperty(PREFIX + alias + ".password"));
			// A missing auth reads as false and a missing actived reads as true. The Environment
			// converts the text, so a value such as true in the YAML becomes a Boolean.
			vo.setAuth(environment.getProperty(PREFIX + alias + ".auth", Boolean.class, false));
			vo.setActived(environment.getProperty(PREFIX + alias + ".actived", Boolean.class, true));
			list.add(vo);
		}
		return list;
	}

	@Override
	public DataSourceVo getDataSourceVo(String dsAlias) {
		for (DataSourceVo vo : getAllDataSourceVo()) {
			// The match is exact and case-sensitive, so ds1 does not find DS1. If an alias equals
			// the default alias, the default entry is found first.
			if (vo.getAlias().equals(dsAlias)) {
				return vo;
			}
		}
		return null;
	}

	/** db.datasources 下带 url 的别名，按配置中的写法（保留大小写）。 */
	private Set<String> aliases() {
		// The LinkedHashSet drops an alias that appears in several property sources and keeps
		// first-seen order, following the order of getPropertySources.
		Set<String> aliases = new LinkedHashSet<String>();
		for (PropertySource<?> source : environment.getPropertySources()) {
			// Sources that cannot list their names are skipped, so aliases defined only in such
			// sources are not found.
			if (source instanceof EnumerablePropertySource) {
				for (String name : ((EnumerablePropertySource<?>) source).getPropertyNames()) {
					if (name.startsWith(PREFIX) && name.endsWith(".url")) {
						// Example: db.datasources.ds1.url gives the alias ds1. Only keys ending in
						// .url define an alias, so an alias with just a username is left out.
						aliases.add(name.substring(PREFIX.length(), name.length() - ".url".length()));
					}
				}
			}
		}
		return aliases;
	}
}
