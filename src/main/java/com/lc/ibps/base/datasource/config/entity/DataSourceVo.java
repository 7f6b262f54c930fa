/*
 * Describes one configured data source as a mutable bean. DefaultDataSource fills it from
 * configuration, and DataSourceUtil builds a connection from its url, username and password.
 * DataSourceXmlUtil clears those three values before a list goes to clients.
 */
package com.lc.ibps.base.datasource.config.entity;

/**
 * 一个数据源：别名、数据库类型、连接属性，以及是否授权给租户使用（auth）与是否激活（actived）。
 */
public class DataSourceVo {

	private String alias;
	private String dbType;
	private String url;
	private String username;
	private String password;
	/**
	 * Stays false unless it is set, which is the case for the default source.
	 */
	private boolean auth;
	/**
	 * Because it is primitive, a new instance is inactive until setActived(true).
	 * DefaultDataSource sets this flag for every entry it builds.
	 */
	private boolean actived;

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getDbType() {
		return dbType;
	}

	public void setDbType(String dbType) {
		this.dbType = dbType;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public boolean isAuth() {
		return auth;
	}

	public void setAuth(boolean auth) {
		this.auth = auth;
	}

	public boolean isActived() {
		return actived;
	}

	public void setActived(boolean actived) {
		this.actived = actived;
	}
}
