/*
 * Holds the form-building logic shared by the design modes, while subclasses supply load, which
 * turns a bound object into a TableVo of fields and nested sub tables. From that TableVo it
 * derives the default form JSON, the primary key and a flat table tree, and it also renders a
 * stored form JSON into a simple HTML table. Stored forms are read through
 * FormbuilderStrategyFactory.getData, which calls back into buildData on this strategy. The mode
 * given by the subclass is written into default forms and used to filter form definitions in
 * findByCode.
 */
package com.lc.ibps.form.form.strategy.form;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.web.util.HtmlUtils;

import com.lc.ibps.api.bo.constants.FieldType;
import com.lc.ibps.api.form.constants.FormType;
import com.lc.ibps.api.form.model.IFormDef;
import com.lc.ibps.api.form.service.IFormbuilderStrategy;
import com.lc.ibps.api.form.vo.TableTreeVo;
import com.lc.ibps.api.form.vo.TableVo;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.MapUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.db.model.DefaultQueryFilter;
import com.lc.ibps.components.codegen.model.TableModel;
import com.lc.ibps.form.form.repository.FormDefRepository;

/**
 * 用表单自己的数据构建设计器数据：存储的表单 JSON，写上绑定对象的编码（code）。
 * 缺省表单、对象树、表与主键取自绑定对象（各设计模式的子类用 load 读出）；缺省表单的字段：除主键外每个字段一个
 * （field_type 按数据类型取 text、textarea、number、datePicker），每个子表一个子表字段（field_options.columns
 * 为其字段，field_options.template 为其布局模板）。
 */
public abstract class FormDataFormbuilderStrategy implements IFormbuilderStrategy {

	/**
	 * Design mode key from the subclass; written as mode in default forms and used as a query
	 * filter in findByCode.
	 */
	private final String mode;

	protected FormDataFormbuilderStrategy(String mode) {
		this.mode = mode;
	}

	/** 绑定对象 boCode（boDefId 为空时取最新版本）的表及其子表。 */
	protected abstract TableVo load(String boCode, String boDefId);

	@Override
	public String buildData(Map<String, Object> form, String code) {
		// A blank code leaves any code already in the stored JSON untouched; form is changed in
		// place before it is serialized.
		if (StringUtil.isNotBlank(code)) {
			form.put("code", code);
		}
		return JacksonUtil.toJsonString(form);
	}

	@Override
	public String getPk(String boCode, String boDefId) {
		// Each call loads the bound object again; nothing is cached here.
		return load(boCode, boDefId).getPk();
	}

	@Override
	public TableVo getTableVo(String boCode) {
		return load(boCode, null);
	}

	@Override
	public String getData(String boCode, String formDefId) {
		// With a form definition id, the stored form is used through the factory, which calls back
		// buildData. Otherwise a default form is built with an empty template map, so every
		// template entry becomes null.
		if (StringUtil.isNotBlank(formDefId)) {
			return FormbuilderStrategyFactory.getData(this, boCode, formDefId);
		}
		return getDefaultData(boCode, new LinkedHashMap<String, String>());
	}

	@Override
	public String getDefaultData(String boCode, Map<String, String> templateMap) {
		Map<String, Object> form = new LinkedHashMap<String, Object>();
		form.put("mode", mode);
		form.put("formType", FormType.FORM.key());
		// No bound object: the form carries only mode, formType and an empty field list, and load
		// is not called.
		if (StringUtil.isBlank(boCode)) {
			form.put("fields", new ArrayList<Object>());
			return JacksonUtil.toJsonString(form);
		}
		TableVo table = load(boCode, null);
		form.put("code", table.getCode());
		form.put("boId", table.getId());
		form.put("name", table.getName());
		// templateMap is keyed by table code; a missing entry puts null under template.
		form.put("template", templateMap.get(table.getCode()));
		List<Map<String, Object>> fields = fields(table);
		// Each sub table becomes one field appended after the main fields, with its columns built
		// by the same rules; sub tables of a sub table are not expanded here.
		for (TableVo sub : table.getSubTableList()) {
			Map<String, Object> options = new LinkedHashMap<String, Object>();
			options.put("template", templateMap.get(sub.getCode()));
			options.put("columns", fields(sub));
			fields.add(field(sub.getCode(), sub.getName(), FieldType.TABLE.key(), options));
		}
		form.put("fields", fields);
		return JacksonUtil.toJsonString(form);
	}

	private static List<Map<String, Object>> fields(TableVo table) {
		List<Map<String, Object>> fields = new ArrayList<Map<String, Object>>();
		for (Map<String, String> field : table.getFields()) {
			// The primary key column is left out of the form. equals is called on the field name,
			// so every field needs a name; a table without pk keeps all its fields.
			if (!field.get("name").equals(table.getPk())) {
				fields.add(field(field.get("name"), field.get("label"), fieldType(field.get("type")), new LinkedHashMap<String, Object>()));
			}
		}
		return fields;
	}

	private static Map<String, Object> field(String name, String label, String fieldType, Map<String, Object> options) {
		Map<String, Object> field = new LinkedHashMap<String, Object>();
		field.put("name", name);
		field.put("label", label);
		field.put("field_type", fieldType);
		field.put("field_options", options);
		return field;
	}

	/** 数据类型（业务对象属性或数据库列的类型）对应的字段类型。 */
	private static String fieldType(String dataType) {
		// Matching is by substring on the lower-cased type, in this order, and the first hit wins:
		// datetime gives datePicker, decimal(10,2) gives number, clob gives textarea, and varchar
		// or a null type gives text.
		String type = dataType == null ? "" : dataType.toLowerCase();
		if (type.contains("date") || type.contains("time")) {
			return "datePicker";
		}
		if (type.contains("int") || type.contains("dec") || type.contains("num") || type.contains("double") || type.contains("float")) {
			return "number";
		}
		if (type.contains("clob") || type.contains("large object") || type.contains("text")) {
			return "textarea";
		}
		return "text";
	}

	@Override
	public List<TableTreeVo> buildTableTree(String boCode, String boDefId) {
		List<TableTreeVo> tree = new ArrayList<TableTreeVo>();
		// The root table gets parent id 0 and type main; its sub tables are added recursively with
		// type sub.
		addTree(tree, load(boCode, boDefId), "0", "main");
		return tree;
	}

	private static void addTree(List<TableTreeVo> tree, TableVo table, String parentId, String type) {
		// Nodes are added depth-first: a table, its fields, then each sub table with its own
		// fields. Table nodes use the table code as id, field nodes use code.name, so field amount
		// of t_order gets id t_order.amount and parent t_order.
		tree.add(node(table.getCode(), parentId, table.getCode(), table.getName(), type));
		for (Map<String, String> field : table.getFields()) {
			tree.add(node(table.getCode() + "." + field.get("name"), table.getCode(), field.get("name"), field.get("label"), "field"));
		}
		for (TableVo sub : table.getSubTableList()) {
			addTree(tree, sub, table.getCode(), "sub");
		}
	}

	private static TableTreeVo node(String id, String parentId, String code, String name, String type) {
		TableTreeVo node = new TableTreeVo();
		node.setId(id);
		node.setParentId(parentId);
		node.setCode(code);
		node.setName(name);
		node.setType(type);
		return node;
	}

	/**
	 * HTML 模板：containHeader 时先有标题（表的模型的注释，没有时为表单名称）；每个字段一行（标签、输入框），
	 * 子表字段为一个表格，表头为各列的标签。
	 */
	@Override
	@SuppressWarnings("unchecked")
	public String buildFormTemplate(String data, Map<String, Object> params) {
		// data is a stored form JSON; only name and fields are read from it, plus field_options of
		// sub-table fields.
		Map<String, Object> form = JacksonUtil.toMap(data);
		StringBuilder html = new StringBuilder();
		// Only Boolean.TRUE enables the header; the string true does not.
		if (Boolean.TRUE.equals(params.get("containHeader"))) {
			TableModel tableModel = (TableModel) params.get("tableModel");
			String title = tableModel != null && StringUtil.isNotBlank(tableModel.getComment()) ? tableModel.getComment() : MapUtil.getString(form, "name");
			html.append("<h3>").append(escape(title)).append("</h3>\n");
		}
		html.append("<table class=\"form-table\">\n");
		// A missing fields entry renders an empty table.
		for (Map<String, Object> field : (List<Map<String, Object>>) MapUtil.get(form, "fields", List.class, new ArrayList<Object>())) {
			String name = MapUtil.getString(field, "name");
			html.append("<tr><th>").append(escape(MapUtil.getString(field, "label"))).append("</th><td>");
			if (FieldType.TABLE.key().equals(field.get("field_type"))) {
				// Sub-table options are taken in string form and parsed again to reach columns;
				// each column adds only a header cell, so the sub table has no data rows.
				Map<String, Object> options = JacksonUtil.toMapRecursion(MapUtil.getString(field, "field_options"));
				html.append("<table class=\"sub-table\" name=\"").append(escape(name)).append("\"><tr>");
				for (Map<String, Object> column : (List<Map<String, Object>>) MapUtil.get(options, "columns", List.class, new ArrayList<Object>())) {
					html.append("<th>").append(escape(MapUtil.getString(column, "label"))).append("</th>");
				}
				html.append("</tr></table>");
			} else {
				// Other fields become an input whose type attribute is the field_type value as is,
				// such as datePicker.
				html.append("<input name=\"").append(escape(name)).append("\" type=\"").append(escape(MapUtil.getString(field, "field_type"))).append("\"/>");
			}
			html.append("</td></tr>\n");
		}
		return html.append("</table>").toString();
	}

	private static String escape(String s) {
		// Every label, name and type written into the HTML passes through here; null becomes an
		// empty string.
		return s == null ? "" : HtmlUtils.htmlEscape(s);
	}

	/** 字段：name、label、type。 */
	protected static Map<String, String> fieldOf(String name, String label, String type) {
		Map<String, String> field = new LinkedHashMap<String, String>();
		field.put("name", name);
		field.put("label", label);
		field.put("type", type);
		return field;
	}

	@Override
	public List<IFormDef> findByCode(String code) {
		// Restricts form definitions to this strategy's mode and the given bound object code.
		DefaultQueryFilter filter = new DefaultQueryFilter();
		filter.addParamsFilter("mode", mode);
		filter.addParamsFilter("boCode", code);
		return new ArrayList<IFormDef>(AppUtil.getBean(FormDefRepository.class).query(filter));
	}
}
