/*
 * Plain request holder for fetching data template rows by primary key; the id list is kept as
 * given, and a blank pkKey means the template's own key is used.
 */
package com.lc.ibps.form.vo;

import java.util.List;

/**
 * 按主键取数据模版数据的请求：模版 key、主键列（空时取模版的主键）与主键值。
 */
public class DataTemplateTransferVo {

	private String templateKey;
	private String pkKey;
	private List<String> ids;

	public String getTemplateKey() {
		return templateKey;
	}

	public void setTemplateKey(String templateKey) {
		this.templateKey = templateKey;
	}

	public String getPkKey() {
		return pkKey;
	}

	public void setPkKey(String pkKey) {
		this.pkKey = pkKey;
	}

	public List<String> getIds() {
		return ids;
	}

	public void setIds(List<String> ids) {
		this.ids = ids;
	}
}
