/*
 * Saves a code generator table configuration with its per-column field configurations, and deletes
 * both. saveCascade writes the table row first, then rebuilds the field rows: on update the old
 * ones are deleted, the submitted list is reconciled with the table's current columns, and the
 * result is renumbered and inserted under the table's id.
 */
package com.lc.ibps.components.codegen.domain;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.annotation.Resource;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.framework.table.model.Column;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.components.codegen.persistence.entity.FieldConfigPo;
import com.lc.ibps.components.codegen.persistence.entity.TableConfigPo;
import com.lc.ibps.components.codegen.repository.FieldConfigRepository;
import com.lc.ibps.components.codegen.repository.TableConfigRepository;
import com.lc.ibps.form.data.helper.TableDataBuilder;

/**
 * 代码生成器表配置领域对象。
 */
@Service
@Scope("prototype")
public class TableConfig {

	@Resource
	private TableConfigRepository tableConfigRepository;

	@Resource
	private FieldConfigRepository fieldConfigRepository;

	/**
	 * 保存表配置及其字段配置。字段配置跟随表的现有列（columnMap，列名 -> 列）：传入的配置中
	 * 列已不存在的丢弃，存在的取列的类型、长度与主键，尚无配置的列按列补上（按列名排在后面）。
	 */
	public void saveCascade(Map<String, Column> columnMap, TableConfigPo po) {
		if (BeanUtils.isEmpty(po.getId())) {
			if (BeanUtils.isEmpty(po.getCreator())) {
				po.setCreator(ContextUtil.getCurrentUserId());
			}
			po.setCreateTime(new Date());
			tableConfigRepository.create(po);
		} else {
			tableConfigRepository.update(po);
			// Old field rows are removed because the loop below inserts the full list again;
			// without this an update would leave duplicate rows.
			fieldConfigRepository.deleteByTableId(po.getId());
		}
		// Sorted copy, so the caller's map stays untouched and columns without a submitted config
		// are appended in column-name order.
		Map<String, Column> rest = new TreeMap<String, Column>(columnMap);
		List<FieldConfigPo> fields = new ArrayList<FieldConfigPo>();
		for (FieldConfigPo field : po.getFieldList()) {
			// Removing instead of reading means a second config with the same name finds nothing
			// and is dropped, and what remains in rest is exactly the unconfigured columns.
			Column column = rest.remove(field.getName());
			if (column != null) {
				fields.add(TableDataBuilder.fillField(field, column));
			}
		}
		fields.addAll(TableDataBuilder.buildField(new ArrayList<Column>(rest.values()), null));
		// Example: columns {A, B, C} with submitted fields [C, X] yield C as sn 1, X dropped, then
		// A as sn 2 and B as sn 3; ids are cleared so each row goes through create.
		for (int i = 0; i < fields.size(); i++) {
			FieldConfigPo field = fields.get(i);
			field.setId(null);
			field.setTableId(po.getId());
			field.setSn(i + 1);
			fieldConfigRepository.create(field);
		}
		po.setFieldList(fields);
	}

	public void deleteByIdsCascade(String[] ids) {
		for (String id : ids) {
			fieldConfigRepository.deleteByTableId(id);
			tableConfigRepository.delete(id);
		}
	}
}
