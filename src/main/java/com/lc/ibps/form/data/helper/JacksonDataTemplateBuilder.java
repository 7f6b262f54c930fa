/*
 * Converts data templates between their stored form, where attributes and column settings are JSON
 * text, and nested maps for JSON output. toMap and tplMap parse that text into objects, and build
 * does the reverse by storing nested values as JSON text. The response data used when fetching
 * data flattens the template and its first scheme into one map. The rights filter removes query
 * and display columns that the organisation service denies to a user. The remaining helpers read
 * fields, titles and labels back out of such response data.
 */
package com.lc.ibps.form.data.helper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.MapUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.form.data.persistence.entity.DataTemplateFieldPo;
import com.lc.ibps.form.data.persistence.entity.DataTemplatePo;
import com.lc.ibps.form.data.persistence.entity.DataTemplateTplPo;
import com.lc.ibps.form.data.persistence.vo.DatasetTreeVo;
import com.lc.ibps.org.api.IPartyEntityService;
import com.lc.ibps.org.vo.PartyEntityCheckVo;

/**
 * 数据模版与它的 JSON 互转。
 * <p>
 * 模版 JSON：{id, key, name, type, showType, datasetKey, unique, uniqueField, typeId, attrs: {...},
 * fields: [{name, label, objName, field_type, field_options: {...}}],
 * templates: [{id, template_type, attrs: {...}, query_columns, display_columns, filter_conditions, sort_columns,
 * result_columns, export_columns}]}。
 * 响应数据（取数用）是模版的简单属性、label（模版名称）、need_page（attrs.need_page，缺省 true）、attrs、fields，
 * 加上第一个方案的各列设置（键同上）。
 */
public final class JacksonDataTemplateBuilder {

	private JacksonDataTemplateBuilder() {
	}

	/** 由模版 JSON 构造数据模版（含方案与字段）。 */
	@SuppressWarnings("unchecked")
	public static DataTemplatePo build(String data) {
		// Only the listed keys are read; other top-level keys are ignored.
		Map<String, Object> map = JacksonUtil.toMap(data);
		DataTemplatePo po = new DataTemplatePo();
		po.setId(MapUtil.getString(map, "id"));
		po.setKey(MapUtil.getString(map, "key"));
		po.setName(MapUtil.getString(map, "name"));
		po.setType(MapUtil.getString(map, "type"));
		po.setShowType(MapUtil.getString(map, "showType"));
		po.setDatasetKey(MapUtil.getString(map, "datasetKey"));
		po.setUnique(MapUtil.getString(map, "unique"));
		po.setUniqueField(MapUtil.getString(map, "uniqueField"));
		po.setTypeId(MapUtil.getString(map, "typeId"));
		// Nested objects are stored as JSON text, while a string value is stored as given, so
		// attrs that are already serialised pass through.
		po.setAttrs(json(map.get("attrs")));
		List<DataTemplateFieldPo> fields = new ArrayList<DataTemplateFieldPo>();
		// A missing fields list yields no fields rather than an error.
		for (Map<String, Object> f : (List<Map<String, Object>>) MapUtil.get(map, "fields", List.class, new ArrayList<>())) {
			DataTemplateFieldPo field = new DataTemplateFieldPo();
			field.setName(MapUtil.getString(f, "name"));
			field.setLabel(MapUtil.getString(f, "label"));
			field.setObjName(MapUtil.getString(f, "objName"));
			// The JSON uses snake_case keys here while the record uses camelCase, so changing one
			// side without the other loses the value.
			field.setFieldType(MapUtil.getString(f, "field_type"));
			field.setFieldOptions(json(f.get("field_options")));
			fields.add(field);
		}
		po.setFieldList(fields);
		List<DataTemplateTplPo> tpls = new ArrayList<DataTemplateTplPo>();
		for (Map<String, Object> t : (List<Map<String, Object>>) MapUtil.get(map, "templates", List.class, new ArrayList<>())) {
			DataTemplateTplPo tpl = new DataTemplateTplPo();
			tpl.setId(MapUtil.getString(t, "id"));
			// A scheme without template_type gets the type "default".
			tpl.setType(MapUtil.getString(t, "template_type", "default"));
			tpl.setAttrs(json(t.get("attrs")));
			tpl.setQueryColumns(json(t.get("query_columns")));
			tpl.setDisplayColumns(json(t.get("display_columns")));
			tpl.setFilterConditions(json(t.get("filter_conditions")));
			tpl.setSortColumns(json(t.get("sort_columns")));
			tpl.setResultColumns(json(t.get("result_columns")));
			tpl.setExportColumns(json(t.get("export_columns")));
			tpls.add(tpl);
		}
		po.setTplList(tpls);
		return po;
	}

	/** 数据模版的 JSON（见类说明）。 */
	public static String buildData(DataTemplatePo po) {
		// Serialises the same map that buildData returns when no rights filtering is done.
		return JacksonUtil.toJsonString(toMap(po));
	}

	/**
	 * 数据模版的 JSON 对象；isRightsFilter 时各方案的查询列、显示列中去掉 currentUserId 没有权限的列（列的 rights：
	 * [{type, rightsId}]，由组织服务判定；没有 rights 的列都留下）。isFilterForm 不用。
	 */
	@SuppressWarnings("unchecked")
	public static Object buildData(DataTemplatePo po, String currentUserId, boolean isRightsFilter, boolean isFilterForm) {
		Map<String, Object> map = toMap(po);
		if (isRightsFilter) {
			// Each scheme map is filtered in place, so the returned map holds only the permitted
			// query and display columns.
			for (Map<String, Object> tpl : (List<Map<String, Object>>) map.get("templates")) {
				filterRights(tpl, currentUserId);
			}
		}
		return map;
	}

	/** 查询列、显示列（为列表时）中去掉用户没有权限的列。 */
	@SuppressWarnings("unchecked")
	private static void filterRights(Map<String, Object> data, String userId) {
		// Other column lists, such as result or export columns, are not filtered.
		for (String key : new String[] { "query_columns", "display_columns" }) {
			// A missing or non-list value, for example the null left by unparseable stored text,
			// is left as it is.
			if (!(data.get(key) instanceof List)) {
				continue;
			}
			List<Map<String, Object>> columns = (List<Map<String, Object>>) data.get(key);
			List<Map<String, String>> source = new ArrayList<Map<String, String>>();
			for (Map<String, Object> column : columns) {
				Map<String, String> rights = DataTemplateAppBuilder.rightsMap(MapUtil.get(column, "rights", List.class, new ArrayList<>()));
				// Columns without rights are sent as a single "all" entry with no id, so one batch
				// call covers every column and the indices stay aligned with the columns.
				source.add(rights.isEmpty() ? Collections.singletonMap("all", null) : rights);
			}
			APIResult<List<Boolean>> result = AppUtil.getBean(IPartyEntityService.class).checkIfContain(new PartyEntityCheckVo(source, userId));
			List<Map<String, Object>> kept = new ArrayList<Map<String, Object>>();
			for (int i = 0; i < columns.size(); i++) {
				// If the check call does not succeed, no column of this list is kept; for example
				// three columns become an empty list.
				if (result.isSuccess() && result.getData().get(i)) {
					kept.add(columns.get(i));
				}
			}
			// Replaces the list rather than editing it, so the original list object is not
			// changed.
			data.put(key, kept);
		}
	}

	/** 取数用的响应数据（见类说明）；没有模版时为空。 */
	public static Map<String, Object> buildResponseData(DataTemplatePo po) {
		// A HashMap is used, so keys come out in no fixed order.
		Map<String, Object> data = new HashMap<String, Object>();
		if (po == null) {
			return data;
		}
		Map<String, Object> map = toMap(po);
		// typeId and templates are left out, and the first scheme's columns are added in their
		// place further down.
		for (String key : new String[] { "id", "key", "name", "type", "showType", "datasetKey", "unique", "uniqueField", "attrs", "fields" }) {
			data.put(key, map.get(key));
		}
		data.put("label", po.getName());
		// Stored attrs that are not a JSON object count as empty, so need_page defaults to true;
		// for example {"need_page":false} turns paging off.
		data.put("need_page", MapUtil.getBoolean(parse(po.getAttrs()), "need_page", true));
		if (BeanUtils.isNotEmpty(po.getTplList())) {
			Map<String, Object> tpl = tplMap(po.getTplList().get(0));
			// Scheme id, type and attrs are dropped so they cannot overwrite the template's id and
			// attrs, and the remaining column keys, such as query_columns, land at the top level.
			tpl.keySet().removeAll(Arrays.asList("id", "template_type", "attrs"));
			data.putAll(tpl);
		}
		return data;
	}

	/** 响应数据（同 buildResponseData）；isRightsFilter 时去掉当前用户没有权限的查询列、显示列（见 buildData）。 */
	public static Map<String, Object> buildDataTemplateJson(DataTemplatePo po, boolean isRightsFilter) {
		Map<String, Object> data = buildResponseData(po);
		if (isRightsFilter && po != null) {
			// Filtering works on the flattened response, so it reaches the first scheme's columns,
			// which now sit at the top level.
			filterRights(data, ContextUtil.getCurrentUserId());
		}
		return data;
	}

	/** 自定义对话框的设置：响应数据的 JSON。 */
	public static String buildTemplateData(DataTemplatePo po) {
		return JacksonUtil.toJsonString(buildResponseData(po));
	}

	/** 字段 queryKey 的存储方式与选择器类型（field_options 的 store、selector_type）；没有该字段时为 null。 */
	@SuppressWarnings("unchecked")
	public static Map<String, String> getStoreAndSelectorType(Map<String, Object> responseData, String queryKey) {
		for (Map<String, Object> field : (List<Map<String, Object>>) MapUtil.get(responseData, "fields", List.class, new ArrayList<>())) {
			// A blank queryKey never matches, so the result is null, and when names repeat the
			// first matching field wins.
			if (StringUtil.isNotBlank(queryKey) && queryKey.equals(MapUtil.getString(field, "name"))) {
				Map<String, Object> options = MapUtil.get(field, "field_options", Map.class, null);
				Map<String, String> result = new HashMap<String, String>();
				result.put("store", MapUtil.getString(options, "store"));
				result.put("selectorType", MapUtil.getString(options, "selector_type"));
				return result;
			}
		}
		return null;
	}

	/** 标题列：第一个返回列，没有时第一个显示列，再没有时主键。 */
	@SuppressWarnings("unchecked")
	public static String getDataTitle(Map<String, Object> responseData) {
		// result_columns are used only when the list is non-empty and starts with a map; for
		// example result columns [] and display columns [{name: "title"}] give "title".
		for (String key : new String[] { "result_columns", "display_columns" }) {
			Object columns = responseData.get(key);
			if (columns instanceof List && !((List<?>) columns).isEmpty() && ((List<?>) columns).get(0) instanceof Map) {
				return MapUtil.getString(((List<Map<String, Object>>) columns).get(0), "name");
			}
		}
		// Falls back to uniqueField and, when that is missing, to unique.
		return MapUtil.getString(responseData, "uniqueField", MapUtil.getString(responseData, "unique"), true);
	}

	/** 数据的标题：模版名称。 */
	public static String getDataTemplateLabel(Map<String, Object> responseData) {
		return MapUtil.getString(responseData, "label");
	}

	/**
	 * 数据集中有的字段（按名称）：名称 -> 字段（控件类型与选项）；displayMaps（可为 null）中的同名字段优先。
	 */
	public static Map<String, DataTemplateFieldPo> getFormFieldByDataset(List<Map<String, Object>> fields, List<DatasetTreeVo> datasetList,
			Map<String, DataTemplateFieldPo> displayMaps) {
		Map<String, DataTemplateFieldPo> result = new LinkedHashMap<String, DataTemplateFieldPo>();
		for (Map.Entry<String, DataTemplateFieldPo> e : getFormFieldByThridParty(fields).entrySet()) {
			// Keeps only fields whose name matches some dataset node name, and each check scans
			// the whole dataset list.
			if (datasetList.stream().anyMatch(node -> e.getKey().equals(node.getName()))) {
				result.put(e.getKey(), e.getValue());
			}
		}
		if (displayMaps != null) {
			// Display fields are added last, replacing any same-named entry from the dataset match
			// and adding names the dataset lacks.
			result.putAll(displayMaps);
		}
		return result;
	}

	/** 字段名称 -> 字段（控件类型与选项）。 */
	public static Map<String, DataTemplateFieldPo> getFormFieldByThridParty(List<Map<String, Object>> fields) {
		Map<String, DataTemplateFieldPo> result = new LinkedHashMap<String, DataTemplateFieldPo>();
		for (Map<String, Object> f : fields) {
			DataTemplateFieldPo field = new DataTemplateFieldPo();
			field.setName(MapUtil.getString(f, "name"));
			field.setFieldType(MapUtil.getString(f, "field_type"));
			field.setFieldOptions(json(f.get("field_options")));
			// For duplicate names the last field is kept, but in the position of the first.
			result.put(field.getName(), field);
		}
		return result;
	}

	private static Map<String, Object> toMap(DataTemplatePo po) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		map.put("id", po.getId());
		map.put("key", po.getKey());
		map.put("name", po.getName());
		map.put("type", po.getType());
		map.put("showType", po.getShowType());
		map.put("datasetKey", po.getDatasetKey());
		map.put("unique", po.getUnique());
		map.put("uniqueField", po.getUniqueField());
		map.put("typeId", po.getTypeId());
		map.put("attrs", parse(po.getAttrs()));
		List<Map<String, Object>> fields = new ArrayList<Map<String, Object>>();
		// A null field or scheme list is treated as empty, so the output always has fields and
		// templates arrays.
		for (DataTemplateFieldPo field : po.getFieldList() == null ? new ArrayList<DataTemplateFieldPo>() : po.getFieldList()) {
			Map<String, Object> f = new LinkedHashMap<String, Object>();
			f.put("name", field.getName());
			f.put("label", field.getLabel());
			f.put("objName", field.getObjName());
			f.put("field_type", field.getFieldType());
			f.put("field_options", parse(field.getFieldOptions()));
			fields.add(f);
		}
		map.put("fields", fields);
		List<Map<String, Object>> templates = new ArrayList<Map<String, Object>>();
		for (DataTemplateTplPo tpl : po.getTplList() == null ? new ArrayList<DataTemplateTplPo>() : po.getTplList()) {
			templates.add(tplMap(tpl));
		}
		map.put("templates", templates);
		return map;
	}

	private static Map<String, Object> tplMap(DataTemplateTplPo tpl) {
		Map<String, Object> t = new LinkedHashMap<String, Object>();
		t.put("id", tpl.getId());
		t.put("template_type", tpl.getType());
		// attrs always becomes a map, possibly an empty one, while column settings may be any JSON
		// value or null.
		t.put("attrs", parse(tpl.getAttrs()));
		t.put("query_columns", parseAny(tpl.getQueryColumns()));
		t.put("display_columns", parseAny(tpl.getDisplayColumns()));
		t.put("filter_conditions", parseAny(tpl.getFilterConditions()));
		t.put("sort_columns", parseAny(tpl.getSortColumns()));
		t.put("result_columns", parseAny(tpl.getResultColumns()));
		t.put("export_columns", parseAny(tpl.getExportColumns()));
		return t;
	}

	/** 对象、数组属性存为 JSON 文本。 */
	private static String json(Object value) {
		if (value == null) {
			return null;
		}
		// Any non-string value, such as a map, list or number, is serialised; for example a map
		// {a:1} becomes the text {"a":1}.
		return value instanceof String ? (String) value : JacksonUtil.toJsonString(value);
	}

	private static Map<String, Object> parse(String json) {
		// Text that is not a JSON object, such as an array, yields an empty map rather than an
		// error.
		return JacksonUtil.isJsonObject(json) ? JacksonUtil.toMapRecursion(json) : new HashMap<String, Object>();
	}

	private static Object parseAny(String json) {
		// Non-JSON text gives null, so a broken column setting disappears instead of failing the
		// whole conversion.
		return JacksonUtil.isJson(json) ? JacksonUtil.getDTO(json, Object.class) : null;
	}
}
