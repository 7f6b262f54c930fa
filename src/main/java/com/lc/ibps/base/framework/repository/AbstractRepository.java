/*
 * Maps one PO class to one table with plain JDBC. columns() intersects the PO's instance fields,
 * renamed by column(), with the table's real columns, found once and cached. mapRow, create and
 * update all go through that map, so a field without a matching column is never read or written.
 * query() builds a parameterised WHERE from the filters, adds validated ORDER BY names, and for a
 * positive limit counts first and then fetches one page. The per-thread flags are only set,
 * cleared and read here.
 */
package com.lc.ibps.base.framework.repository;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.annotation.Resource;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.support.JdbcUtils;

import com.lc.ibps.api.base.page.Page;
import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.api.base.query.QueryOP;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.framework.id.UniqueIdUtil;
import com.lc.ibps.base.framework.page.PageList;
import com.lc.ibps.base.framework.page.PageResult;
import com.lc.ibps.base.framework.persistence.entity.AbstractPo;

/**
 * 通用 JDBC 仓库：字段 fooBar 对应列 FOO_BAR_，只读写表中存在的列。
 * 查询按 QueryFilter 的字段条件、排序与分页执行，分页时返回 PageList。
 */
public abstract class AbstractRepository<P extends AbstractPo> {

	/**
	 * Allows letters, digits, underscores and dots, so a name like T.NAME_ passes while spaces,
	 * quotes, commas and parentheses are rejected.
	 */
	private static final Pattern IDENTIFIER = Pattern.compile("[A-Za-z_][A-Za-z0-9_.]*");

	/**
	 * ThreadLocal, so the flag affects only the calling thread; pooled threads keep the value
	 * until remove is called.
	 */
	private final ThreadLocal<Boolean> skipInternal = new ThreadLocal<Boolean>();
	private final ThreadLocal<Boolean> buildInternal = new ThreadLocal<Boolean>();

	@Resource
	protected JdbcTemplate jdbcTemplate;

	private final Class<P> poClass;
	private final String table;
	/**
	 * Built lazily by columns(); volatile, so another thread sees the complete map once it is
	 * assigned. Two threads may both build it, and either result has the same content.
	 */
	private volatile Map<String, Field> columns;

	protected AbstractRepository(Class<P> poClass, String table) {
		this.poClass = poClass;
		this.table = table;
	}

	public String getTable() {
		return table;
	}

	/** 字段名对应的列名：fooBar -> FOO_BAR_。 */
	public static String column(String field) {
		// Inserts an underscore between a lowercase letter or digit and a following capital,
		// uppercases the result and appends _: createTime -> CREATE_TIME_, id -> ID_, orderV2 ->
		// ORDER_V2_.
		return field.replaceAll("([a-z0-9])([A-Z])", "$1_$2").toUpperCase() + "_";
	}

	/** 表中存在且 Po 有对应字段的列。 */
	protected Map<String, Field> columns() {
		if (columns == null) {
			Map<String, Field> fields = new LinkedHashMap<String, Field>();
			// Walks up to Object so inherited fields such as AbstractPo's id are included;
			// putIfAbsent keeps the subclass field when a superclass field maps to the same
			// column.
			for (Class<?> c = poClass; c != Object.class; c = c.getSuperclass()) {
				for (Field f : c.getDeclaredFields()) {
					if (!Modifier.isStatic(f.getModifiers())) {
						f.setAccessible(true);
						fields.putIfAbsent(column(f.getName()), f);
					}
				}
			}
			Map<String, Field> found = new LinkedHashMap<String, Field>();
			// WHERE 1=0 returns no rows but still yields metadata, so the real column list is read
			// without fetching data.
			jdbcTemplate.query("SELECT * FROM " + table + " WHERE 1=0", (ResultSet rs) -> {
				ResultSetMetaData md = rs.getMetaData();
				for (int i = 1; i <= md.getColumnCount(); i++) {
					// Uppercasing matches column(), so databases that report lowercase names still
					// match.
					String name = md.getColumnLabel(i).toUpperCase();
					if (fields.containsKey(name)) {
						found.put(name, fields.get(name));
					}
				}
				return null;
			});
			columns = found;
		}
		return columns;
	}

	protected RowMapper<P> rowMapper() {
		return (rs, rowNum) -> mapRow(rs);
	}

	private P mapRow(ResultSet rs) throws SQLException {
		try {
			P po = poClass.getDeclaredConstructor().newInstance();
			ResultSetMetaData md = rs.getMetaData();
			for (int i = 1; i <= md.getColumnCount(); i++) {
				Field f = columns().get(md.getColumnLabel(i).toUpperCase());
				if (f != null) {
					Object value = JdbcUtils.getResultSetValue(rs, i, f.getType());
					// A SQL NULL for a primitive field is skipped, leaving the default such as 0
					// or false, because setting null on a primitive throws.
					if (value != null || !f.getType().isPrimitive()) {
						f.set(po, value);
					}
				}
			}
			return po;
		} catch (ReflectiveOperationException e) {
			throw new BaseException(e);
		}
	}

	private Object value(Field f, P po) {
		try {
			return f.get(po);
		} catch (IllegalAccessException e) {
			throw new BaseException(e);
		}
	}

	public P get(String id) {
		return findOne("ID_ = ?", id);
	}

	public List<P> findAll() {
		return jdbcTemplate.query("SELECT * FROM " + table, rowMapper());
	}

	/** 按条件查询；where 是 WHERE 之后的部分，可带 ORDER BY。 */
	protected List<P> find(String where, Object... args) {
		// Only args are bound; where goes into the SQL as given, and its ? placeholders must match
		// args in number and order.
		return jdbcTemplate.query("SELECT * FROM " + table + " WHERE " + where, rowMapper(), args);
	}

	protected P findOne(String where, Object... args) {
		List<P> list = find(where, args);
		// Takes the first row when several match; with no LIMIT, every matching row is mapped
		// first.
		return list.isEmpty() ? null : list.get(0);
	}

	protected int count(String where, Object... args) {
		Integer n = jdbcTemplate.queryForObject("SELECT COUNT(*) FROM " + table + " WHERE " + where, Integer.class, args);
		return n == null ? 0 : n;
	}

	public List<P> query(QueryFilter queryFilter) {
		return query(queryFilter, null);
	}

	/** 按 QueryFilter 查询，extraWhere（可为 null）以 AND 加在字段条件之后。 */
	protected List<P> query(QueryFilter queryFilter, String extraWhere, Object... extraArgs) {
		// Starting with 1=1 lets every condition, including the first, be appended as AND.
		StringBuilder where = new StringBuilder("1=1");
		List<Object> args = new ArrayList<Object>();
		for (QueryFilter.Filter filter : queryFilter.getFilters()) {
			condition(where, args, filter.getField(), filter.getOp(), filter.getValue());
		}
		if (extraWhere != null) {
			where.append(" AND (").append(extraWhere).append(')');
			args.addAll(Arrays.asList(extraArgs));
		}
		StringBuilder sql = new StringBuilder("SELECT * FROM ").append(table).append(" WHERE ").append(where);
		List<QueryFilter.Sort> sorts = queryFilter.getFieldSortList();
		if (BeanUtils.isNotEmpty(sorts)) {
			List<String> orders = new ArrayList<String>();
			for (QueryFilter.Sort sort : sorts) {
				// Sort fields go straight into ORDER BY, unbound and not passed through column(),
				// so they are checked as identifiers.
				orders.add(identifier(sort.getField()) + (sort.isAscending() ? " ASC" : " DESC"));
			}
			sql.append(" ORDER BY ").append(String.join(", ", orders));
		}
		Page page = queryFilter.getPage();
		// No page, or a limit of zero or less, returns every matching row as a plain List rather
		// than a PageList.
		if (page == null || page.getLimit() <= 0) {
			return jdbcTemplate.query(sql.toString(), rowMapper(), args.toArray());
		}
		// Counting reuses the same WHERE and args before the paging args are added, so the total
		// covers all matching rows, not only this page.
		int total = count(where.toString(), args.toArray());
		sql.append(" LIMIT ? OFFSET ?");
		args.add(page.getLimit());
		args.add(page.getOffset());
		List<P> rows = jdbcTemplate.query(sql.toString(), rowMapper(), args.toArray());
		// E.g. 25 matching rows with limit 10 and offset 20 return the last 5 rows, with
		// totalPages 3.
		return new PageList<P>(rows, new PageResult(page.getPageNo(), page.getLimit(), total));
	}

	/** 在 where 后加一个字段条件（AND 列 运算符 ?），值加入 args；IN 的值为集合、数组或逗号分隔的串。 */
	protected static void condition(StringBuilder where, List<Object> args, String field, QueryOP op, Object value) {
		where.append(" AND ").append(identifier(field)).append(' ');
		if (op == QueryOP.IS_NULL || op == QueryOP.NOTNULL) {
			where.append(op.sql());
		} else if (op == QueryOP.IN) {
			// A Collection or Object array is used as is; anything else becomes a string split on
			// commas, so "a,b,c" binds three args.
			Collection<?> values = value instanceof Collection ? (Collection<?>) value
					: value instanceof Object[] ? Arrays.asList((Object[]) value) : Arrays.asList(String.valueOf(value).split(","));
			where.append(values.isEmpty() ? "IS NULL AND 1=0" : "IN (" + String.join(",", Collections.nCopies(values.size(), "?")) + ")");
			args.addAll(values);
		} else {
			where.append(op.sql()).append(" ?");
			args.add(value);
		}
	}

	/** 列名或表名须是标识符（字母、数字、下划线、点）。 */
	protected static String identifier(String name) {
		if (name == null || !IDENTIFIER.matcher(name).matches()) {
			throw new BaseException("非法的列名或表名【" + name + "】");
		}
		return name;
	}

	/** 新增；没有主键时生成一个，写回 po。 */
	public void create(P po) {
		// An empty id is generated and set on the PO before the insert, so the caller holds the
		// new id afterwards.
		if (BeanUtils.isEmpty(po.getId())) {
			po.setId(UniqueIdUtil.getId());
		}
		List<String> names = new ArrayList<String>(columns().keySet());
		List<Object> args = new ArrayList<Object>();
		for (String name : names) {
			args.add(value(columns().get(name), po));
		}
		// Every mapped column is written, nulls included, so column defaults do not apply to unset
		// fields.
		jdbcTemplate.update("INSERT INTO " + table + " (" + String.join(",", names) + ") VALUES ("
				+ String.join(",", Collections.nCopies(names.size(), "?")) + ")", args.toArray());
	}

	public void update(P po) {
		List<String> sets = new ArrayList<String>();
		List<Object> args = new ArrayList<Object>();
		for (Map.Entry<String, Field> e : columns().entrySet()) {
			// ID_ is left out of SET and bound last for the WHERE, so every other mapped column,
			// nulls included, is overwritten.
			if (!"ID_".equals(e.getKey())) {
				sets.add(e.getKey() + " = ?");
				args.add(value(e.getValue(), po));
			}
		}
		args.add(po.getId());
		jdbcTemplate.update("UPDATE " + table + " SET " + String.join(", ", sets) + " WHERE ID_ = ?", args.toArray());
	}

	/** 有这个 id 的记录时修改，否则新增。 */
	public void save(P po) {
		// Costs one extra SELECT to test existence; an empty id always goes to create, which
		// generates one.
		if (BeanUtils.isEmpty(po.getId()) || get(po.getId()) == null) {
			create(po);
		} else {
			update(po);
		}
	}

	public void delete(String id) {
		jdbcTemplate.update("DELETE FROM " + table + " WHERE ID_ = ?", id);
	}

	public void deleteByIds(String... ids) {
		for (String id : ids) {
			delete(id);
		}
	}

	/** 清除 id 的缓存：记录不缓存，每次都从数据库读，故无事可做。 */
	public void evict(String id) {
	}

	/** 线程内标志：查询时跳过内置记录。 */
	public void setSkipInternal() {
		skipInternal.set(Boolean.TRUE);
	}

	public void removeSkipInternal() {
		skipInternal.remove();
	}

	public boolean isSkipInternal() {
		return Boolean.TRUE.equals(skipInternal.get());
	}

	/** 线程内标志：查询结果补全关联的内部数据。 */
	public void setBuildInternal() {
		buildInternal.set(Boolean.TRUE);
	}

	public void removeBuildInternal() {
		buildInternal.remove();
	}

	public boolean isBuildInternal() {
		return Boolean.TRUE.equals(buildInternal.get());
	}

	/** 取出的记录将被修改：记录不缓存，每次读到的都是数据库中的新副本，故无事可做。 */
	public void setForUpdate() {
	}

	public void removeForUpdate() {
	}
}
