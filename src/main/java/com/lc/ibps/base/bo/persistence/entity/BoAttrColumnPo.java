/*
 * Persistent mapping from one attribute of a business object definition to the table column that
 * stores it. defId and attrCode identify the attribute, and
 * BoAttrColumnRepository.getByDefIdAttrCode looks it up by those two values.
 */
package com.lc.ibps.base.bo.persistence.entity;

import com.lc.ibps.base.framework.persistence.entity.AbstractPo;

/**
 * 业务对象属性与表列的对应；没有对应的属性（及主键）存于同名的列。
 */
public class BoAttrColumnPo extends AbstractPo {

	private String defId;
	private String attrCode;
	/**
	 * Name of the column that stores the attribute's values.
	 */
	private String columnName;

	public String getDefId() {
		return defId;
	}

	public void setDefId(String defId) {
		this.defId = defId;
	}

	public String getAttrCode() {
		return attrCode;
	}

	public void setAttrCode(String attrCode) {
		this.attrCode = attrCode;
	}

	public String getColumnName() {
		return columnName;
	}

	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}
}
