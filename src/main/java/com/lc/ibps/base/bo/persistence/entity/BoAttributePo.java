/*
 * Persistent attribute of a business object definition; defId links it to its BoDefPo, and
 * BoAttributeRepository returns a definition's attributes in id order.
 */
package com.lc.ibps.base.bo.persistence.entity;

import com.lc.ibps.base.framework.persistence.entity.AbstractPo;

/**
 * 业务对象属性：code 是数据中的键；dataType 为 varchar/clob/number/date/datetime/time/timestamp，
 * number 的 precision 是小数位数。
 */
public class BoAttributePo extends AbstractPo {

	private String defId;
	private String code;
	private String name;
	private String dataType;
	/**
	 * Number of decimal places for number attributes; for example, 2 allows values such as 12.34.
	 */
	private Integer precision;

	public String getDefId() {
		return defId;
	}

	public void setDefId(String defId) {
		this.defId = defId;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public Integer getPrecision() {
		return precision;
	}

	public void setPrecision(Integer precision) {
		this.precision = precision;
	}
}
