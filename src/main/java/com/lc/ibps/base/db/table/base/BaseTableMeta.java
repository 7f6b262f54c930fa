/*
 * Lists tables and their columns by querying DatabaseMetaData on a connection borrowed through a
 * JdbcTemplate. Each call picks its template in this order: the tenant's data source when
 * TenantContext asks for it, then the alias set for the current thread, then the injected
 * template. setCurrentAlias and removeCurrentAlias surround work on another source, since the
 * alias stays in this instance's ThreadLocal until removed.
 */
package com.lc.ibps.base.db.table.base;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;

import org.springframework.jdbc.core.ConnectionCallback;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.datasource.dynamic.DataSourceUtil;
import com.lc.ibps.base.db.mybatis.Dialect;
import com.lc.ibps.base.framework.table.ITableMeta;
import com.lc.ibps.base.framework.table.model.Column;
import com.lc.ibps.base.saas.context.TenantContext;

/**
 * 表结构，经 JDBC 元数据（DatabaseMetaData）读取，适用于各类数据库：只看连接当前的
 * catalog 与 schema 中的表。作为 bean 时是默认数据源的表结构；其他数据源的经
 * {@link com.lc.ibps.base.db.util.TableMetaUtil#getTableMetaByDsAlias} 取得。
 */
@Component
public class BaseTableMeta implements ITableMeta {

	/**
	 * A table is included when the driver reports its type as either TABLE or BASE TABLE.
	 */
	private static final String[] TABLE_TYPES = { "TABLE", "BASE TABLE" };

	/**
	 * Injected for the bean. Instances made by DatabaseFactory have none until setJdbcTemplate is
	 * called.
	 */
	private JdbcTemplate jdbcTemplate;

	/**
	 * Per instance and per thread, so one thread's alias does not affect other threads using the
	 * same bean.
	 */
	private final ThreadLocal<String> currentAlias = new ThreadLocal<String>();

	@Resource
	public void setJdbcTemplate(JdbcTemplate jdbcTemplate) {
		this.jdbcTemplate = jdbcTemplate;
	}

	/** 表结构经 JDBC 元数据读取，与数据库方言无关：方言只被接受。 */
	public void setDialect(Dialect dialect) {
	}

	/** 本线程改读这个别名的数据源（为空时不改）。 */
	@Override
	public void setCurrentAlias(String dsAlias) {
		currentAlias.set(dsAlias);
	}

	@Override
	public void removeCurrentAlias() {
		currentAlias.remove();
	}

	/** 设置了租户数据源标志时用租户自己的数据源，再看本线程的当前别名。 */
	private JdbcTemplate jdbcTemplate() {
		if (TenantContext.isTenantDatasource()) {
			return DataSourceUtil.getJdbcTemplate(TenantContext.getTenantDsAlias());
		}
		// A blank alias, such as one set with an empty string, falls back to the injected
		// template.
		return StringUtil.isNotBlank(currentAlias.get()) ? DataSourceUtil.getJdbcTemplate(currentAlias.get()) : jdbcTemplate;
	}

	@Override
	public Map<String, String> getTablesByName(String tableName) {
		return getByName(tableName, TABLE_TYPES);
	}

	/** 名称包含 text（不分大小写，为空即全部）的这些类型的表：名称 -> 注释。 */
	protected Map<String, String> getByName(String text, String[] types) {
		// Matching is a case-insensitive substring test done in Java, not in SQL. An empty text
		// matches every table.
		String part = StringUtil.isEmpty(text) ? "" : text.toLowerCase();
		return jdbcTemplate().execute((ConnectionCallback<Map<String, String>>) conn -> {
			Map<String, String> tables = new LinkedHashMap<String, String>();
			// The search is narrowed to the connection's catalog and schema. Under JDBC rules, a
			// null from either getter leaves that part unnarrowed.
			try (ResultSet rs = conn.getMetaData().getTables(conn.getCatalog(), conn.getSchema(), null, types)) {
				while (rs.next()) {
					String name = rs.getString("TABLE_NAME");
					if (name.toLowerCase().contains(part)) {
						String comment = rs.getString("REMARKS");
						// A null remark is stored as an empty string. A later row with the same
						// name replaces the earlier entry.
						tables.put(name, comment == null ? "" : comment);
					}
				}
			}
			return tables;
		});
	}

	/** 表名先按原样找，找不到再按大写、小写找（数据库保存的大小写不定）。 */
	@Override
	public List<Column> getColumnsByTableName(String tableName) {
		return jdbcTemplate().execute((ConnectionCallback<List<Column>>) conn -> {
			// Example: for emp on a database that stores EMP, the first lookup finds nothing and
			// the upper-case retry returns the columns. All three tries use the same connection.
			List<Column> columns = columns(conn, tableName);
			if (columns.isEmpty()) {
				columns = columns(conn, tableName.toUpperCase());
			}
			if (columns.isEmpty()) {
				columns = columns(conn, tableName.toLowerCase());
			}
			return columns;
		});
	}

	private List<Column> columns(Connection conn, String tableName) throws SQLException {
		DatabaseMetaData md = conn.getMetaData();
		Set<String> pks = new HashSet<String>();
		// getPrimaryKeys takes a plain table name, not a pattern, so no escaping is needed here.
		try (ResultSet rs = md.getPrimaryKeys(conn.getCatalog(), conn.getSchema(), tableName)) {
			while (rs.next()) {
				pks.add(rs.getString("COLUMN_NAME"));
			}
		}
		List<Column> columns = new ArrayList<Column>();
		// 表名在 getColumns 中是 LIKE 模式：转义其中的 _ 与 %
		String escape = md.getSearchStringEscape();
		// Example: with escape \, my_tab becomes my\_tab, so the underscore no longer matches any
		// single character. The escape itself is doubled first so that later replacements are not
		// undone.
		String pattern = escape == null ? tableName : tableName.replace(escape, escape + escape).replace("_", escape + "_").replace("%", escape + "%");
		// A null column pattern asks for all columns of the matched table.
		try (ResultSet rs = md.getColumns(conn.getCatalog(), conn.getSchema(), pattern, null)) {
			while (rs.next()) {
				Column column = new Column();
				column.setName(rs.getString("COLUMN_NAME"));
				column.setComment(rs.getString("REMARKS"));
				column.setColumnType(rs.getString("TYPE_NAME"));
				// COLUMN_SIZE is read with getInt, so a null size becomes 0.
				column.setLength(rs.getInt("COLUMN_SIZE"));
				// Primary-key membership compares names exactly as the driver returns them.
				column.setIsPk(pks.contains(column.getName()));
				columns.add(column);
			}
		}
		return columns;
	}
}
