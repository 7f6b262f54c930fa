/*
 * Turns table, column and table-configuration metadata into lists of ordered string maps for
 * display, and turns columns into field configurations. buildColumn and both buildColumnByComment
 * overloads apply the same case-insensitive substring filter on the column name; the overloads
 * share it through addColumn. attrCode links a column to the business-object attribute mapped to
 * it. buildField creates one FieldConfigPo per column, presets its field name from that mapping,
 * and passes it to fillField, which fills in the rest. Every builder returns a new list in input
 * order, except buildTable, which sorts by table name.
 */
package com.lc.ibps.form.data.helper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.springframework.jdbc.support.rowset.SqlRowSetMetaData;

import com.lc.ibps.base.bo.persistence.entity.BoAttrColumnPo;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.framework.table.model.Column;
import com.lc.ibps.components.codegen.persistence.entity.FieldConfigPo;
import com.lc.ibps.components.codegen.persistence.entity.TableConfigPo;

/**
 * 表、列与表配置的展示数据。
 */
public final class TableDataBuilder {

	/**
	 * Only static helpers live here, so the private constructor blocks instantiation.
	 */
	private TableDataBuilder() {
	}

	/** 表列表：name（表名）、comment（注释），按表名排序。 */
	public static List<Map<String, String>> buildTable(Map<String, String> tableMap) {
		List<Map<String, String>> rs = new ArrayList<Map<String, String>>();
		// Copying into a TreeMap sorts the tables by name in natural String order, where uppercase
		// comes before lowercase. For example, {"b_t": "B", "A_T": "A"} gives A_T first, then b_t.
		for (Map.Entry<String, String> e : new TreeMap<String, String>(tableMap).entrySet()) {
			// A LinkedHashMap keeps the keys in insertion order (name, then comment) for whoever
			// serializes the map.
			Map<String, String> map = new LinkedHashMap<String, String>();
			map.put("name", e.getKey());
			map.put("comment", e.getValue());
			rs.add(map);
		}
		return rs;
	}

	/** 表配置列表：id、name（表名）、comment。 */
	public static List<Map<String, String>> buildTableConfig(List<TableConfigPo> list) {
		List<Map<String, String>> rs = new ArrayList<Map<String, String>>();
		for (TableConfigPo po : list) {
			Map<String, String> map = new LinkedHashMap<String, String>();
			map.put("id", po.getId());
			map.put("name", po.getTableName());
			map.put("comment", po.getComment());
			rs.add(map);
		}
		return rs;
	}

	/**
	 * 列列表：name、comment（无注释时为列名）、type、length、isPk（Y/N），给了业务对象的属性列映射
	 * （acList）时另有映射到该列的属性 attrCode；columnName 不为空时只要列名包含它（不分大小写）的列。
	 */
	public static List<Map<String, String>> buildColumn(List<Column> columns, List<BoAttrColumnPo> acList, String columnName) {
		List<Map<String, String>> rs = new ArrayList<Map<String, String>>();
		for (Column column : columns) {
			// The filter applies only when columnName is non-empty. Both sides are lower-cased
			// before the contains check, so "ord" keeps ORDER_NO_.
			if (StringUtil.isNotEmpty(columnName) && !column.getName().toLowerCase().contains(columnName.toLowerCase())) {
				continue;
			}
			Map<String, String> map = new LinkedHashMap<String, String>();
			map.put("name", column.getName());
			// A blank comment falls back to the column name, so the label is never blank.
			map.put("comment", StringUtil.isBlank(column.getComment()) ? column.getName() : column.getComment());
			map.put("type", column.getColumnType());
			map.put("length", String.valueOf(column.getLength()));
			map.put("isPk", column.getIsPk() ? "Y" : "N");
			// The attrCode key is present only when a mapping list is given; if no mapping
			// matches, its value is null.
			if (acList != null) {
				map.put("attrCode", attrCode(acList, column.getName()));
			}
			rs.add(map);
		}
		return rs;
	}

	/** 数据集的字段列表：name、comment（无注释时为列名）、type；queryName 不为空时只要名称包含它（不分大小写）的列。 */
	public static List<Map<String, String>> buildColumnByComment(List<Column> columns, String queryName) {
		List<Map<String, String>> rs = new ArrayList<Map<String, String>>();
		for (Column column : columns) {
			addColumn(rs, column.getName(), column.getComment(), column.getColumnType(), queryName);
		}
		return rs;
	}

	/** 同上，列取自查询结果的元数据（列标签与类型名）。 */
	public static List<Map<String, String>> buildColumnByComment(SqlRowSetMetaData metaData, String queryName) {
		List<Map<String, String>> rs = new ArrayList<Map<String, String>>();
		for (int i = 1; i <= metaData.getColumnCount(); i++) {
			// SqlRowSetMetaData indexes from 1, so the loop runs from 1 to getColumnCount
			// inclusive. No comment is passed, so addColumn uses the column label as the comment.
			addColumn(rs, metaData.getColumnLabel(i), null, metaData.getColumnTypeName(i), queryName);
		}
		return rs;
	}

	private static void addColumn(List<Map<String, String>> rs, String name, String comment, String type, String queryName) {
		// Same filter as buildColumn: it is skipped when queryName is empty and otherwise matches
		// substrings case-insensitively.
		if (StringUtil.isNotEmpty(queryName) && !name.toLowerCase().contains(queryName.toLowerCase())) {
			return;
		}
		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("name", name);
		map.put("comment", StringUtil.isBlank(comment) ? name : comment);
		map.put("type", type);
		rs.add(map);
	}

	/** 各列的字段配置：属性名取映射到该列的业务对象属性（acList，可为 null），否则由列名得出。 */
	public static List<FieldConfigPo> buildField(List<Column> columns, List<BoAttrColumnPo> acList) {
		List<FieldConfigPo> rs = new ArrayList<FieldConfigPo>();
		for (Column column : columns) {
			FieldConfigPo field = new FieldConfigPo();
			field.setName(column.getName());
			// With a null acList the field name stays null, which makes fillField derive it from
			// the column name.
			field.setFieldName(acList == null ? null : attrCode(acList, column.getName()));
			// fillField changes the given object and returns that same object.
			rs.add(fillField(field, column));
		}
		return rs;
	}

	/**
	 * 按列填写字段配置：类型、长度与主键取自列；属性名为空时由列名得出（ORDER_NO_ -> orderNo），
	 * 注释为空时取列的注释，再空取列名。
	 */
	public static FieldConfigPo fillField(FieldConfigPo field, Column column) {
		field.setColumnType(column.getColumnType());
		field.setLength(column.getLength());
		field.setIsPk(column.getIsPk() ? "Y" : "N");
		// A field name or comment that is already set is kept. Calling fillField on a configured
		// field therefore only refreshes its type, length and primary-key flag.
		if (StringUtil.isBlank(field.getFieldName())) {
			field.setFieldName(fieldName(column.getName()));
		}
		if (StringUtil.isBlank(field.getComment())) {
			field.setComment(StringUtil.isBlank(column.getComment()) ? column.getName() : column.getComment());
		}
		return field;
	}

	private static String attrCode(List<BoAttrColumnPo> acList, String columnName) {
		for (BoAttrColumnPo ac : acList) {
			// The first mapping whose column name matches, ignoring case, wins; later duplicates
			// are ignored.
			if (columnName.equalsIgnoreCase(ac.getColumnName())) {
				return ac.getAttrCode();
			}
		}
		return null;
	}

	private static String fieldName(String columnName) {
		StringBuilder sb = new StringBuilder();
		// Worked example: "ORDER_NO_" is lower-cased to "order_no_", and split drops the trailing
		// empty part, giving ["order", "no"] and then "orderNo". For "_ID" the leading empty part
		// is skipped by the isEmpty check, giving "id".
		for (String part : columnName.toLowerCase().split("_")) {
			if (!part.isEmpty()) {
				sb.append(sb.length() == 0 ? part : Character.toUpperCase(part.charAt(0)) + part.substring(1));
			}
		}
		return sb.toString();
	}
}
