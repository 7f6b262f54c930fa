/*
 * Repository for table configurations in IBPS_CODEGEN_TABLE_CONFIG: lookups by id, table name or
 * form id, cascading loads that attach field configurations, and the duplicate-name check.
 */
package com.lc.ibps.components.codegen.repository;

import javax.annotation.Resource;

import org.springframework.stereotype.Repository;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.I18nUtil;
import com.lc.ibps.base.framework.repository.AbstractRepository;
import com.lc.ibps.components.codegen.persistence.entity.TableConfigPo;

/**
 * 代码生成器表配置仓库；每张表（表名）至多一个配置。
 */
@Repository
public class TableConfigRepository extends AbstractRepository<TableConfigPo> {

	@Resource
	private FieldConfigRepository fieldConfigRepository;

	public TableConfigRepository() {
		super(TableConfigPo.class, "IBPS_CODEGEN_TABLE_CONFIG");
	}

	/** 表配置连同其字段配置；不存在时返回 null。 */
	public TableConfigPo loadCascade(String id) {
		return withFields(get(id));
	}

	/** 按表名取表配置连同其字段配置；不存在时 throwException 为 true 则抛异常，否则返回 null。 */
	public TableConfigPo loadCascadeByTableName(String tableName, boolean throwException) {
		TableConfigPo po = getByTableName(tableName);
		// Only a missing configuration with throwException set raises an error; the table name is
		// passed both to the message and to the exception.
		if (po == null && throwException) {
			throw new BaseException(StateEnum.ERROR_CODEGEN_TABLE_CONFIG.getCode(),
					I18nUtil.getMessage("com.lc.ibps.components.codegen.repository.TableConfigRepository.notExist", tableName), tableName);
		}
		return withFields(po);
	}

	/**
	 * Shared by both cascading loads: null passes through, otherwise fieldList is replaced with
	 * the rows sorted by SN_.
	 */
	private TableConfigPo withFields(TableConfigPo po) {
		if (po != null) {
			po.setFieldList(fieldConfigRepository.findByTableId(po.getId()));
		}
		return po;
	}

	public TableConfigPo getByTableName(String tableName) {
		return findOne("TABLE_NAME_ = ?", tableName);
	}

	public TableConfigPo getByFormId(String formId) {
		return findOne("FORM_ID_ = ?", formId);
	}

	/** 除 id 本身外，是否已有该表名的配置（id 为空即新配置）。 */
	public boolean exsitTableConfig(String id, String tableName) {
		// A null id is replaced before binding, because ID_ <> NULL is never true in SQL and would
		// make the count zero. Example: a new config for ORDERS counts all ORDERS rows; editing an
		// existing one counts the others.
		return count("TABLE_NAME_ = ? AND ID_ <> ?", tableName, id == null ? "" : id) > 0;
	}
}
