package com.lc.ibps.api.form.service;

import java.util.List;
import java.util.Map;

import com.lc.ibps.api.form.model.IFormDef;

/**
 * 按设计模式（bo、table、codeGen）构建表单设计数据的策略。
 */
public interface IFormbuilderStrategy {

	/**
	 * 由存储的表单 JSON 构建设计器数据，code 是绑定的业务对象（或表）的编码，可为空。
	 */
	String buildData(Map<String, Object> form, String code);

	/** 本设计模式下绑定编码 code 的表单定义。 */
	List<IFormDef> findByCode(String code);
}
