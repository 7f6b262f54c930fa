/*
 * Handles dataset support tasks. It parses the stored field tree and nests it into a
 * children-based tree for a dataset key. It also substitutes parameters into dataset SQL and
 * test-runs SQL, either to validate it or to read its result columns. A test run first requires
 * the statement to parse as a SELECT, then executes it on the aliased data source with at most one
 * row fetched, so validation and column discovery share one path.
 */
package com.lc.ibps.form.data.helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.support.rowset.SqlRowSet;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.datasource.dynamic.DataSourceUtil;
import com.lc.ibps.form.data.exception.DatasetNullException;
import com.lc.ibps.form.data.persistence.entity.DatasetPo;
import com.lc.ibps.form.data.persistence.vo.DatasetTreeVo;
import com.lc.ibps.form.data.repository.DatasetRepository;
import com.lc.ibps.form.util.CustomSqlBuilderUtil;

import net.sf.jsqlparser.JSQLParserException;
import net.sf.jsqlparser.parser.CCJSqlParserUtil;
import net.sf.jsqlparser.statement.select.Select;

/**
 * 数据集的字段树与 SQL。
 */
public final class DatasetBuilder {

	private DatasetBuilder() {
	}

	/** 数据集的字段树（data），按存放的顺序平铺，节点以 parentId 相连。 */
	public static List<DatasetTreeVo> getTree(DatasetPo po) {
		// A null dataset is an error, while a dataset with blank data yields an empty list.
		if (po == null) {
			throw new DatasetNullException(null);
		}
		if (StringUtil.isBlank(po.getData())) {
			return new ArrayList<DatasetTreeVo>();
		}
		return JacksonUtil.getDTOList(po.getData(), DatasetTreeVo.class);
	}

	/** 数据集及其字段树，子节点放在各节点的 children 下。 */
	public static Map<String, Object> getDatasetJackson(String datasetKey) {
		DatasetPo po = AppUtil.getBean(DatasetRepository.class).getDatasetByKey(datasetKey);
		if (po == null) {
			throw new DatasetNullException(datasetKey);
		}
		// Maps each node id, and the empty string for roots, to the list its children are added
		// to. Lists are created on first need, so a child stored before its parent still ends up
		// nested.
		Map<String, List<Map<String, Object>>> children = new HashMap<String, List<Map<String, Object>>>();
		for (DatasetTreeVo node : getTree(po)) {
			Map<String, Object> map = new LinkedHashMap<String, Object>();
			map.put("id", node.getId());
			map.put("name", node.getName());
			map.put("label", node.getLabel());
			map.put("type", node.getType());
			map.put("objName", node.getObjName());
			// Reuses any list already created by an earlier child of this node, so the order of
			// the stored data does not matter.
			map.put("children", children.computeIfAbsent(node.getId(), k -> new ArrayList<Map<String, Object>>()));
			// Blank parent ids count as roots; for example nodes A with no parent and B with
			// parent A give one root A with B as its child. A node whose parent id matches no node
			// is left out of the result.
			children.computeIfAbsent(StringUtil.isBlank(node.getParentId()) ? "" : node.getParentId(), k -> new ArrayList<Map<String, Object>>()).add(map);
		}
		Map<String, Object> tree = new LinkedHashMap<String, Object>();
		tree.put("key", po.getKey());
		tree.put("name", po.getName());
		tree.put("type", po.getType());
		// When there is no root node, the children list is empty.
		tree.put("children", children.getOrDefault("", new ArrayList<Map<String, Object>>()));
		return tree;
	}

	/** 把数据集的参数（JSON 数组，每项 name、value）填进 SQL。 */
	public static String buildSql(String sql, String params) {
		Map<String, Object> values = new HashMap<String, Object>();
		// A later parameter with the same name replaces the earlier one, and an entry without a
		// name is stored under "null".
		for (Map<?, ?> param : JacksonUtil.getDTOList(params)) {
			values.put(String.valueOf(param.get("name")), param.get("value"));
		}
		return CustomSqlBuilderUtil.formatParams(sql, values);
	}

	/** SQL 须是查询语句，并在数据源上试执行（最多取一行）；不成立时抛出异常。 */
	public static void validateSql(String dsAlias, String sql) {
		tryQuery(dsAlias, sql);
	}

	/** SQL 结果的列（SQL 中的参数按 NULL 执行，最多取一行）。 */
	public static List<Map<String, String>> findColumnsBySql(String dsAlias, String sql, String queryName) {
		// Only the metadata of the row set is used, so the fetched row itself is ignored.
		SqlRowSet rowSet = tryQuery(dsAlias, CustomSqlBuilderUtil.formatParams(sql, new HashMap<String, Object>()));
		return TableDataBuilder.buildColumnByComment(rowSet.getMetaData(), queryName);
	}

	private static SqlRowSet tryQuery(String dsAlias, String sql) {
		try {
			// Any statement that parses but is not a SELECT, such as an UPDATE, is refused before
			// the database is contacted. Parse failures are reported under the same code with the
			// parser message.
			if (!(CCJSqlParserUtil.parse(sql) instanceof Select)) {
				throw new BaseException(StateEnum.ILLEGAL_DATABASE_SQL_NOT_SELECT.getCode(), StateEnum.ILLEGAL_DATABASE_SQL_NOT_SELECT.getText());
			}
		} catch (JSQLParserException e) {
			throw new BaseException(StateEnum.ILLEGAL_DATABASE_SQL_NOT_SELECT.getCode(), e.getMessage());
		}
		// Wrapping the alias's data source in a new JdbcTemplate lets the row limit be set without
		// changing the shared template.
		JdbcTemplate jdbcTemplate = new JdbcTemplate(DataSourceUtil.getJdbcTemplate(dsAlias).getDataSource());
		jdbcTemplate.setMaxRows(1);
		return jdbcTemplate.queryForRowSet(sql);
	}
}
