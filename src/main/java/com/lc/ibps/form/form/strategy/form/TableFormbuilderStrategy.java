/*
 * Builds a TableVo from the live column metadata of the database table named boCode. Each column
 * becomes a field labelled by its comment, or by its name when the comment is blank, and key
 * columns set the primary key. The result has no id and no sub tables, and boDefId is ignored.
 */
package com.lc.ibps.form.form.strategy.form;

import java.util.ArrayList;
import java.util.List;

import com.lc.ibps.api.form.constants.FormMode;
import com.lc.ibps.api.form.vo.TableVo;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.I18nUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.framework.table.ITableMeta;
import com.lc.ibps.base.framework.table.model.Column;

/**
 * 绑定数据库表的表单（table 模式）：表为本服务数据源中名为 boCode 的表，字段为其列，没有子表。
 */
public class TableFormbuilderStrategy extends FormDataFormbuilderStrategy {

	public TableFormbuilderStrategy() {
		super(FormMode.TABLE.key());
	}

	@Override
	protected TableVo load(String boCode, String boDefId) {
		List<Column> columns = AppUtil.getBean(ITableMeta.class).getColumnsByTableName(boCode);
		// No columns at all is treated as a missing table.
		if (columns.isEmpty()) {
			throw new BaseException(I18nUtil.getMessage("com.lc.ibps.form.form.strategy.form.TableFormbuilderStrategy.notFound", boCode));
		}
		TableVo table = new TableVo();
		table.setCode(boCode);
		// The table name doubles as the display name.
		table.setName(boCode);
		table.setFields(new ArrayList<>());
		for (Column column : columns) {
			// With a composite key, the last key column wins.
			if (column.getIsPk()) {
				table.setPk(column.getName());
			}
			String label = StringUtil.isBlank(column.getComment()) ? column.getName() : column.getComment();
			table.getFields().add(fieldOf(column.getName(), label, column.getColumnType()));
		}
		table.setSubTableList(new ArrayList<TableVo>());
		return table;
	}
}
