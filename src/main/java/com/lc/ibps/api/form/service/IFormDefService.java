package com.lc.ibps.api.form.service;

import com.lc.ibps.api.form.model.IFormDef;

/**
 * 表单定义服务（本服务内调用）。
 */
public interface IFormDefService {

	/** id 的表单定义；不存在时为 null。 */
	IFormDef getById(String id);
}
