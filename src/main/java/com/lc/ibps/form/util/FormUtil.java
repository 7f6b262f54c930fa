/*
 * Creates a form definition history record from a form definition by copying its non-null
 * properties into a new object.
 */
package com.lc.ibps.form.util;

import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.form.form.persistence.entity.FormDefHisPo;
import com.lc.ibps.form.form.persistence.entity.FormDefPo;

/**
 * 表单工具。
 */
public final class FormUtil {

	private FormUtil() {
	}

	/** 表单定义转为历史记录（复制不为 null 的属性）。 */
	public static FormDefHisPo toFormDefHisPo(FormDefPo formDefPo) {
		FormDefHisPo po = new FormDefHisPo();
		BeanUtils.copyNotNullProperties(po, formDefPo);
		return po;
	}
}
