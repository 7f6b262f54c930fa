/*
 * Builds a TableModel either from a business object definition or from a stored table
 * configuration. The business object path resolves the definition's table, reads its physical
 * columns from the definition's data source or the default one, merges them with the
 * attribute-to-column mappings, and recurses into sub-definitions when asked. The table
 * configuration path copies the stored name, comment and field list, with no sub-tables.
 */
package com.lc.ibps.components.codegen.service.impl;

import javax.annotation.Resource;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.base.bo.persistence.entity.BoTablePo;
import com.lc.ibps.base.bo.repository.BoAttrColumnRepository;
import com.lc.ibps.base.bo.repository.BoDefRepository;
import com.lc.ibps.base.bo.repository.BoTableRepository;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.datasource.dynamic.DataSourceUtil;
import com.lc.ibps.base.db.table.base.BaseTableMeta;
import com.lc.ibps.base.db.util.TableMetaUtil;
import com.lc.ibps.components.codegen.model.TableModel;
import com.lc.ibps.components.codegen.persistence.entity.TableConfigPo;
import com.lc.ibps.components.codegen.repository.TableConfigRepository;
import com.lc.ibps.components.codegen.service.ITableModelService;
import com.lc.ibps.form.data.helper.TableDataBuilder;

/**
 * 表的模型，取自业务对象或表配置。
 */
@Service
public class TableModelService implements ITableModelService {

	/**
	 * Repositories are injected lazily, so each is resolved on first use instead of at startup.
	 */
	@Resource
	@Lazy
	private BoDefRepository boDefRepository;
	@Resource
	@Lazy
	private BoTableRepository boTableRepository;
	@Resource
	@Lazy
	private BoAttrColumnRepository boAttrColumnRepository;
	@Resource
	@Lazy
	private TableConfigRepository tableConfigRepository;

	@Override
	public TableModel getByBoId(String boId, boolean containSub) {
		BoDefPo boDef = boDefRepository.get(boId);
		if (boDef == null) {
			throw new BaseException(StateEnum.ERROR_FORM_BO_NOT_EXIST.getCode(), String.format(StateEnum.ERROR_FORM_BO_NOT_EXIST.getText(), boId), boId);
		}
		return build(boDef, containSub);
	}

	private TableModel build(BoDefPo boDef, boolean containSub) {
		BoTablePo table = boTableRepository.getByDefId(boDef.getId());
		String dsAlias = StringUtil.isBlank(boDef.getDsAlias()) ? DataSourceUtil.getDefaultDsAlias() : boDef.getDsAlias();
		BaseTableMeta meta = TableMetaUtil.getTableMetaByDsAlias(dsAlias);
		// A missing table mapping or missing metadata for the data source fails with a generic
		// business object error instead of an empty model.
		if (table == null || meta == null) {
			throw new BaseException(StateEnum.ERROR_FORM_BO.getCode(), StateEnum.ERROR_FORM_BO.getText());
		}
		TableModel model = new TableModel();
		model.setTableName(table.getName());
		model.setComment(boDef.getName());
		// Columns are read by table name from the data source's metadata, so the field list
		// follows the physical table rather than a stored configuration.
		model.setFieldList(TableDataBuilder.buildField(meta.getColumnsByTableName(table.getName()), boAttrColumnRepository.findByDefId(boDef.getId())));
		if (containSub) {
			// The recursion passes true, so every level of sub-definitions is included, not just
			// direct children.
			for (BoDefPo sub : boDef.getSubDefList()) {
				model.getSubTableList().add(build(sub, true));
			}
		}
		return model;
	}

	@Override
	public TableModel getByTableName(String tableName) {
		// throwException is true, so config is never null below; an unknown name throws instead.
		TableConfigPo config = tableConfigRepository.loadCascadeByTableName(tableName, true);
		TableModel model = new TableModel();
		model.setTableName(config.getTableName());
		model.setComment(config.getComment());
		model.setFieldList(config.getFieldList());
		return model;
	}
}
