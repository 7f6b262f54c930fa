/*
 * Entity for one mobile configuration of a data template: the template key, a name, a Y/N default
 * flag and a JSON config kept as text, with plain accessors.
 */
package com.lc.ibps.form.data.persistence.entity;

import com.lc.ibps.base.framework.persistence.entity.AbstractPo;

/**
 * 数据模版的移动端配置。config 是 JSON 对象，如
 * {"buttons": [{"name": "add", "label": "添加", "rights": [{"type": "all"}]}], "fields": [...]}：
 * 其中各列表的项可带 rights（权限列表，每项 type、rightsId），只给有权限的用户。
 */
public class DataTemplateAppPo extends AbstractPo {

	/**
	 * Key of the owning data template; DataTemplateAppRepository finds configurations by it and
	 * resets the default flag across it.
	 */
	private String templateKey;
	private String name;
	/** 是否该数据模版的默认配置（Y/N）。 */
	private String isDefault;
	/**
	 * JSON text stored unparsed; nothing in this class reads its contents.
	 */
	private String config;

	public String getTemplateKey() {
		return templateKey;
	}

	public void setTemplateKey(String templateKey) {
		this.templateKey = templateKey;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIsDefault() {
		return isDefault;
	}

	public void setIsDefault(String isDefault) {
		this.isDefault = isDefault;
	}

	public String getConfig() {
		return config;
	}

	public void setConfig(String config) {
		this.config = config;
	}
}
