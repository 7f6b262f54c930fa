/*
 * Persistent record of the table that holds a definition's data, linked by defId; BoDefRepository
 * copies its name and data source alias onto the definition.
 */
package com.lc.ibps.base.bo.persistence.entity;

import com.lc.ibps.base.framework.persistence.entity.AbstractPo;

/**
 * 业务对象的数据表：name 是表名，dsAlias 是所在数据源的别名（空即默认数据源）。
 */
public class BoTablePo extends AbstractPo {

	private String defId;
	private String name;
	private String dsAlias;

	public String getDefId() {
		return defId;
	}

	public void setDefId(String defId) {
		this.defId = defId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDsAlias() {
		return dsAlias;
	}

	public void setDsAlias(String dsAlias) {
		this.dsAlias = dsAlias;
	}
}
