package com.lc.ibps.base.bo.repository;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.annotation.Resource;

import org.springframework.context.annotation.Lazy;
import org.springframework.data.util.Pair;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.support.TransactionTemplate;

import com.lc.ibps.api.bo.constants.BoRelation;
import com.lc.ibps.base.bo.model.DataObjectModel;
import com.lc.ibps.base.bo.model.SqlMapVo;
import com.lc.ibps.base.bo.persistence.entity.BoAttrColumnPo;
import com.lc.ibps.base.bo.persistence.entity.BoAttributePo;
import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.base.bo.persistence.entity.BoTablePo;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.MapUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.datasource.dynamic.DataSourceUtil;
import com.lc.ibps.base.framework.id.UniqueIdUtil;

/**
 * 业务对象数据：存于业务对象的表（IBPS_BO_TABLE 指定表名与数据源），属性存于同名的列或
 * IBPS_BO_ATTR_COLUMN 指定的列；主键（pk，也列为属性，数据日志靠它认出记录）由本类赋值；子表以 fk 列
 * 指向主记录的主键。语句按定义生成，值都作参数。
 */
@Repository
public class BoInstanceRepository {

	/** 唯一支持的保存模式：数据存于业务对象的表。 */
	public static final String SAVE_MODE_TABLE = "table";

	private static final Pattern NAME = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*");

	@Resource
	@Lazy
	private BoDefRepository boDefRepository;
	@Resource
	@Lazy
	private BoTableRepository boTableRepository;
	@Resource
	@Lazy
	private BoAttrColumnRepository boAttrColumnRepository;

	public void checkSaveMode(String saveMode) {
		if (!SAVE_MODE_TABLE.equalsIgnoreCase(saveMode)) {
			throw new BaseException("不支持的保存模式【" + saveMode + "】");
		}
	}

	public DataObjectModel getDataObjectModelByCode(String boCode, Integer boVersion) {
		return getDataObjectModelByCode(boCode, boVersion, null);
	}

	/** 新数据对象：主键与属性为 null，一对多子对象为空数组，一对一子对象为空白对象；再合并 data。 */
	public DataObjectModel getDataObjectModelByCode(String boCode, Integer boVersion, String data) {
		return create(boDefRepository.getByCode(boCode, boVersion), data);
	}

	public DataObjectModel createSubDataObjectModel(BoDefPo subBoDef, String data) {
		return create(boDefRepository.getByCode(subBoDef.getCode(), subBoDef.getVersion()), data);
	}

	private DataObjectModel create(BoDefPo def, String data) {
		DataObjectModel model = new DataObjectModel(def, JacksonUtil.toJsonString(blank(def)));
		model.merge(data);
		return model;
	}

	private Map<String, Object> blank(BoDefPo def) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		map.put(def.getPk(), null);
		for (BoAttributePo attr : def.getAttrList()) {
			map.put(attr.getCode(), null);
		}
		for (BoDefPo sub : def.getSubDefList()) {
			map.put(sub.getCode(), isMany(sub) ? new ArrayList<Object>() : blank(sub));
		}
		return map;
	}

	/** 读出主键为 bizId 的数据（含各级子表的行）；没有这条记录时为 null。 */
	public DataObjectModel getDataObjectModel(String saveMode, String bizId, String boCode, Integer boVersion) {
		return getDataObjectModel(saveMode, bizId, boCode, boVersion, null);
	}

	/** 同上，数据从数据源 dsAlias（为空时是业务对象的表所在的数据源）读出。 */
	public DataObjectModel getDataObjectModel(String saveMode, String bizId, String boCode, Integer boVersion, String dsAlias) {
		checkSaveMode(saveMode);
		BoDefPo def = boDefRepository.getByCode(boCode, boVersion);
		if (StringUtil.isBlank(bizId)) {
			return null;
		}
		List<Map<String, Object>> rows = read(def, column(mapping(def), def.getPk()), bizId, dsAlias);
		return rows.isEmpty() ? null : new DataObjectModel(def, JacksonUtil.toJsonString(rows.get(0)));
	}

	/**
	 * 按表单选项（formOptions，表单 JSON）转换数据中控件的值：日期控件（datePicker）的值若为毫秒数，
	 * 按其 field_options.datefmt（缺省 yyyy-MM-dd）格式化。
	 */
	@SuppressWarnings("unchecked")
	public void executeControlTransfer(DataObjectModel model) {
		Map<String, Object> data = JacksonUtil.toMap(model.getData());
		Map<String, Object> form = JacksonUtil.toMap(model.getFormOptions());
		for (Map<String, Object> field : (List<Map<String, Object>>) MapUtil.get(form, "fields", List.class, new ArrayList<Object>())) {
			String name = MapUtil.getString(field, "name");
			if ("datePicker".equals(field.get("field_type")) && data.get(name) instanceof Number) {
				String format = MapUtil.getString(JacksonUtil.toMapRecursion(MapUtil.getString(field, "field_options")), "datefmt", "yyyy-MM-dd", true);
				data.put(name, new SimpleDateFormat(format).format(new Date(((Number) data.get(name)).longValue())));
			}
		}
		model.setData(JacksonUtil.toJsonString(data));
	}

	public DataObjectModel getDataObjectModel(DataObjectModel model, String key) {
		return withFullDef(model).subModel(key);
	}

	public List<DataObjectModel> getDataObjectModels(DataObjectModel model, String key) {
		return withFullDef(model).subModels(key);
	}

	public void putDataObjectModel(DataObjectModel model, String key, Object item) {
		withFullDef(model).put(key, item);
	}

	public void mergeDataObjectModel(DataObjectModel model, String newData) {
		model.merge(newData);
	}

	/** 模型所带的定义可能不全，换成按编码、版本读出的完整定义。 */
	private DataObjectModel withFullDef(DataObjectModel model) {
		model.setBoDef(boDefRepository.getByCode(model.getBoDef().getCode(), model.getBoDef().getVersion()));
		return model;
	}

	private List<Map<String, Object>> read(BoDefPo def, String keyColumn, Object key, String dsAlias) {
		Map<String, String> mapping = mapping(def);
		String pkColumn = column(mapping, def.getPk());
		BoTablePo table = table(def);
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		JdbcTemplate jdbc = StringUtil.isBlank(dsAlias) ? jdbc(table) : DataSourceUtil.getJdbcTemplate(dsAlias);
		for (Map<String, Object> row : jdbc.queryForList(
				"SELECT * FROM " + name(table.getName()) + " WHERE " + keyColumn + " = ? ORDER BY " + pkColumn, key)) {
			Map<String, Object> data = new LinkedHashMap<String, Object>();
			data.put(def.getPk(), row.get(pkColumn));
			for (BoAttributePo attr : def.getAttrList()) {
				data.put(attr.getCode(), row.get(column(mapping, attr.getCode())));
			}
			for (BoDefPo sub : def.getSubDefList()) {
				List<Map<String, Object>> subRows = read(sub, name(sub.getFk()), row.get(pkColumn), dsAlias);
				data.put(sub.getCode(), isMany(sub) ? subRows : subRows.isEmpty() ? null : subRows.get(0));
			}
			rows.add(data);
		}
		return rows;
	}

	/**
	 * 保存数据的语句（按执行顺序，语句 -> 各组参数）：主键为空或记录不存在时新增（主键为空则生成），
	 * 否则更新数据中出现的属性；saveSub 时先删去子表中属于这条记录的行，再按数据插入。
	 */
	public Pair<SqlMapVo, Map<String, List<Object[]>>> createSaveSql(BoDefPo def, String data, boolean saveSub) {
		Map<String, Object> map = JacksonUtil.toMap(data);
		Map<String, List<Object[]>> sqls = new LinkedHashMap<String, List<Object[]>>();
		String id = MapUtil.getString(map, def.getPk());
		String op;
		if (StringUtil.isNotBlank(id) && exists(def, id)) {
			op = "update";
			update(def, map, id, sqls);
		} else {
			op = "add";
			id = insert(def, map, null, sqls);
		}
		if (saveSub) {
			for (BoDefPo sub : def.getSubDefList()) {
				delete(sub, name(sub.getFk()) + " = ?", new Object[] { id }, sqls);
				insertAll(sub, map.get(sub.getCode()), id, sqls);
			}
		}
		return Pair.of(new SqlMapVo(id, op), sqls);
	}

	/** 删除主键在 ids 中的记录及其各级子表的行。 */
	public Map<String, List<Object[]>> createRemoveSql(BoDefPo def, String[] ids) {
		Map<String, List<Object[]>> sqls = new LinkedHashMap<String, List<Object[]>>();
		delete(def, column(mapping(def), def.getPk()) + " IN (" + String.join(",", Collections.nCopies(ids.length, "?")) + ")", ids, sqls);
		return sqls;
	}

	/** 在定义的表所在的数据源上，于一个事务中依次执行语句。 */
	public void execute(BoDefPo def, Map<String, List<Object[]>> sqls) {
		JdbcTemplate jdbc = jdbc(table(def));
		new TransactionTemplate(new DataSourceTransactionManager(jdbc.getDataSource())).executeWithoutResult(status -> {
			for (Map.Entry<String, List<Object[]>> e : sqls.entrySet()) {
				jdbc.batchUpdate(e.getKey(), e.getValue());
			}
		});
	}

	private boolean exists(BoDefPo def, String id) {
		BoTablePo table = table(def);
		Integer n = jdbc(table).queryForObject("SELECT COUNT(*) FROM " + name(table.getName()) + " WHERE "
				+ column(mapping(def), def.getPk()) + " = ?", Integer.class, id);
		return n != null && n > 0;
	}

	private void update(BoDefPo def, Map<String, Object> row, String id, Map<String, List<Object[]>> sqls) {
		Map<String, String> mapping = mapping(def);
		List<String> sets = new ArrayList<String>();
		List<Object> args = new ArrayList<Object>();
		for (BoAttributePo attr : def.getAttrList()) {
			if (row.containsKey(attr.getCode()) && !attr.getCode().equals(def.getPk())) {
				sets.add(column(mapping, attr.getCode()) + " = ?");
				args.add(value(attr, row.get(attr.getCode())));
			}
		}
		if (!sets.isEmpty()) {
			args.add(id);
			add(sqls, "UPDATE " + name(table(def).getName()) + " SET " + String.join(", ", sets) + " WHERE "
					+ column(mapping, def.getPk()) + " = ?", args);
		}
	}

	/** 插入一行（fk 列为 parentId，主记录没有 fk），返回它的主键。 */
	private String insert(BoDefPo def, Map<String, Object> row, String parentId, Map<String, List<Object[]>> sqls) {
		Map<String, String> mapping = mapping(def);
		String id = MapUtil.getString(row, def.getPk());
		if (StringUtil.isBlank(id)) {
			id = UniqueIdUtil.getId();
		}
		List<String> columns = new ArrayList<String>();
		List<Object> args = new ArrayList<Object>();
		columns.add(column(mapping, def.getPk()));
		args.add(id);
		if (parentId != null) {
			columns.add(name(def.getFk()));
			args.add(parentId);
		}
		for (BoAttributePo attr : def.getAttrList()) {
			if (row.containsKey(attr.getCode()) && !attr.getCode().equals(def.getPk())) {
				columns.add(column(mapping, attr.getCode()));
				args.add(value(attr, row.get(attr.getCode())));
			}
		}
		add(sqls, "INSERT INTO " + name(table(def).getName()) + " (" + String.join(",", columns) + ") VALUES ("
				+ String.join(",", Collections.nCopies(columns.size(), "?")) + ")", args);
		return id;
	}

	/** 插入子对象的行（一对多为数组，一对一为对象）及其下各级子表的行。 */
	@SuppressWarnings("unchecked")
	private void insertAll(BoDefPo def, Object value, String parentId, Map<String, List<Object[]>> sqls) {
		List<Object> rows = value instanceof List ? (List<Object>) value : value instanceof Map ? Collections.singletonList(value) : Collections.emptyList();
		for (Object row : rows) {
			Map<String, Object> map = (Map<String, Object>) row;
			String id = insert(def, map, parentId, sqls);
			for (BoDefPo sub : def.getSubDefList()) {
				insertAll(sub, map.get(sub.getCode()), id, sqls);
			}
		}
	}

	/** 删除满足 where 的行，先删其下各级子表的行。 */
	private void delete(BoDefPo def, String where, Object[] args, Map<String, List<Object[]>> sqls) {
		String table = name(table(def).getName());
		for (BoDefPo sub : def.getSubDefList()) {
			delete(sub, name(sub.getFk()) + " IN (SELECT " + column(mapping(def), def.getPk()) + " FROM " + table + " WHERE " + where + ")", args, sqls);
		}
		sqls.computeIfAbsent("DELETE FROM " + table + " WHERE " + where, k -> new ArrayList<Object[]>()).add(args);
	}

	private static void add(Map<String, List<Object[]>> sqls, String sql, List<Object> args) {
		sqls.computeIfAbsent(sql, k -> new ArrayList<Object[]>()).add(args.toArray());
	}

	/** 列值：对象、数组存为 JSON；日期属性的毫秒数转为时间戳；非文本属性的空串为 null。 */
	private static Object value(BoAttributePo attr, Object value) {
		String type = attr.getDataType() == null ? "" : attr.getDataType().toLowerCase();
		if (value instanceof Map || value instanceof List) {
			return JacksonUtil.toJsonString(value);
		}
		if (value instanceof Number && (type.startsWith("date") || type.startsWith("time"))) {
			return new Timestamp(((Number) value).longValue());
		}
		if ("".equals(value) && !"varchar".equals(type) && !"clob".equals(type)) {
			return null;
		}
		return value;
	}

	private static boolean isMany(BoDefPo sub) {
		return BoRelation.ONE2MANY.getValue().equalsIgnoreCase(sub.getRelation());
	}

	private BoTablePo table(BoDefPo def) {
		BoTablePo table = boTableRepository.getByDefId(def.getId());
		if (table == null) {
			throw new BaseException("业务对象【" + def.getCode() + "】没有数据表");
		}
		return table;
	}

	private static JdbcTemplate jdbc(BoTablePo table) {
		return DataSourceUtil.getJdbcTemplate(table.getDsAlias());
	}

	/** 属性编码 -> 列名。 */
	private Map<String, String> mapping(BoDefPo def) {
		Map<String, String> mapping = new LinkedHashMap<String, String>();
		for (BoAttrColumnPo po : boAttrColumnRepository.findByDefId(def.getId())) {
			mapping.put(po.getAttrCode(), po.getColumnName());
		}
		return mapping;
	}

	private static String column(Map<String, String> mapping, String code) {
		return name(mapping.getOrDefault(code, code));
	}

	/** 定义中的表名、列名只能是标识符，才拼进语句。 */
	private static String name(String name) {
		if (BeanUtils.isEmpty(name) || !NAME.matcher(name).matches()) {
			throw new BaseException("非法的表名或列名【" + name + "】");
		}
		return name;
	}
}
