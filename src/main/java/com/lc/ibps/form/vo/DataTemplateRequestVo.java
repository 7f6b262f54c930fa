package com.lc.ibps.form.vo;

/**
 * 模板保存请求：data 是模板的 JSON。
 */
public class DataTemplateRequestVo {

	private String data;

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}
