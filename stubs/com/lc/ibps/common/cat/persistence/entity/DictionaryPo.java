/*
 * Stand-in: a dictionary entry of the common platform's dictionary service, kept here in the table
 * IBPS_DICTIONARY (see DictionaryServiceStandIn).
 */
package com.lc.ibps.common.cat.persistence.entity;

import com.lc.ibps.api.common.cat.model.IDictionary;
import com.lc.ibps.base.framework.persistence.entity.AbstractPo;

/**
 * 数据字典项：typeKey 是所属字典分类的 key。
 */
public class DictionaryPo extends AbstractPo implements IDictionary {

	private String typeKey;
	private String key;
	private String name;
	private Integer sn;

	public String getTypeKey() {
		return typeKey;
	}

	public void setTypeKey(String typeKey) {
		this.typeKey = typeKey;
	}

	@Override
	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getSn() {
		return sn;
	}

	public void setSn(Integer sn) {
		this.sn = sn;
	}
}
