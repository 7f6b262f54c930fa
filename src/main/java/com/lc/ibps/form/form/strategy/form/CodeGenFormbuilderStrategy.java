/*
 * Builds a TableVo from the code-generation table configuration named boCode. Each field
 * configuration becomes a field, the field marked as key sets the primary key, and the result has
 * no sub tables; boDefId is not used.
 */
package com.lc.ibps.form.form.strategy.form;

import java.util.ArrayList;

import com.lc.ibps.api.form.constants.FormMode;
import com.lc.ibps.api.form.vo.TableVo;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.components.codegen.persistence.entity.FieldConfigPo;
import com.lc.ibps.components.codegen.persistence.entity.TableConfigPo;
import com.lc.ibps.components.codegen.repository.TableConfigRepository;

/**
 * 绑定代码生成表配置的表单（codeGen 模式）：表为表名 boCode 的表配置，字段为其字段配置，没有子表。
 */
public class CodeGenFormbuilderStrategy extends FormDataFormbuilderStrategy {

	public CodeGenFormbuilderStrategy() {
		super(FormMode.CODE_GEN.key());
	}

	@Override
	protected TableVo load(String boCode, String boDefId) {
		TableConfigPo config = AppUtil.getBean(TableConfigRepository.class).loadCascadeByTableName(boCode, true);
		TableVo table = new TableVo();
		table.setId(config.getId());
		table.setCode(config.getTableName());
		table.setName(config.getComment());
		table.setFields(new ArrayList<>());
		for (FieldConfigPo field : config.getFieldList()) {
			// Only an exact 'Y' marks the key; if several fields are marked, the last one wins
			// because each overwrites pk.
			if ("Y".equals(field.getIsPk())) {
				table.setPk(field.getFieldName());
			}
			table.getFields().add(fieldOf(field.getFieldName(), field.getComment(), field.getColumnType()));
		}
		table.setSubTableList(new ArrayList<TableVo>());
		return table;
	}
}
