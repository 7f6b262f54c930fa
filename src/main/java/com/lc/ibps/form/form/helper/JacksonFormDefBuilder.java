/*
 * Turns the designer's form JSON into an unsaved FormDefPo in one pass. The top-level keys fill
 * the definition, a non-blank code adds a business-object binding, and each element of fields
 * becomes a FormFieldPo numbered by its position. The original string is kept whole as the
 * definition's data.
 */
package com.lc.ibps.form.form.helper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.lc.ibps.api.form.constants.FormMode;
import com.lc.ibps.api.form.constants.FormType;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.MapUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.form.form.persistence.entity.FormBoPo;
import com.lc.ibps.form.form.persistence.entity.FormDefPo;
import com.lc.ibps.form.form.persistence.entity.FormFieldPo;

/**
 * 由设计器的表单 JSON 构建表单定义。JSON 的键：id、key、name、mode（缺省 bo）、formType（缺省 form）、
 * code 与 boId（绑定的业务对象或表）、attrs（表单属性）、extendAttr（扩展属性）、typeId（分类）、fields（字段：id、name、label、desc、field_type、field_options）。
 */
public final class JacksonFormDefBuilder {

	private JacksonFormDefBuilder() {
	}

	@SuppressWarnings("unchecked")
	public static FormDefPo buildFormDef(String json) {
		Map<String, Object> form = JacksonUtil.toMap(json);
		FormDefPo po = new FormDefPo();
		po.setId(MapUtil.getString(form, "id", null, true));
		po.setKey(MapUtil.getString(form, "key"));
		po.setName(MapUtil.getString(form, "name"));
		po.setMode(MapUtil.getString(form, "mode", FormMode.BO.key(), true));
		po.setFormType(MapUtil.getString(form, "formType", FormType.FORM.key(), true));
		po.setAttrs(MapUtil.getString(form, "attrs"));
		po.setExtendAttr(MapUtil.getString(form, "extendAttr"));
		po.setTypeId(MapUtil.getString(form, "typeId"));
		// The raw JSON is stored unchanged, so later readers of data also see keys this builder
		// does not map.
		po.setData(json);

		// A blank or missing code means no binding: formBo stays null and boId is not read.
		String code = MapUtil.getString(form, "code");
		if (StringUtil.isNotBlank(code)) {
			FormBoPo formBo = new FormBoPo();
			formBo.setBoCode(code);
			formBo.setBoId(MapUtil.getString(form, "boId"));
			po.setFormBo(formBo);
		}

		List<FormFieldPo> fields = new ArrayList<FormFieldPo>();
		// A missing fields key gives an empty list, so the definition gets a non-null fields list
		// in every case.
		List<Map<String, Object>> items = MapUtil.get(form, "fields", List.class, new ArrayList<Map<String, Object>>());
		for (Map<String, Object> item : items) {
			FormFieldPo field = new FormFieldPo();
			field.setId(MapUtil.getString(item, "id", null, true));
			field.setName(MapUtil.getString(item, "name"));
			field.setLabel(MapUtil.getString(item, "label"));
			field.setDesc(MapUtil.getString(item, "desc"));
			field.setFieldType(MapUtil.getString(item, "field_type"));
			field.setFieldOptions(MapUtil.getString(item, "field_options"));
			// sn is the 1-based position in the JSON array, so three items get 1, 2 and 3 in the
			// designer's order.
			field.setSn(fields.size() + 1);
			fields.add(field);
		}
		po.setFields(fields);
		return po;
	}
}
