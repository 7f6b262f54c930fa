package com.lc.ibps.api.form.service;

import java.util.Map;

/**
 * 按设计模式（bo、table、codeGen）构建表单设计数据的策略。
 */
public interface IFormbuilderStrategy {

	/**
	 * 由存储的表单 JSON 构建设计器数据，code 是绑定的业务对象（或表）的编码，可为空。
	 */
	String buildData(Map<String, Object> form, String code);
}
