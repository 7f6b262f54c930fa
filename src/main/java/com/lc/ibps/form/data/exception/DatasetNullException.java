/*
 * Error for a dataset that cannot be found, carrying the dataset error code. When an id or key is
 * given, the message appends it after a colon.
 */
package com.lc.ibps.form.data.exception;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.exception.BaseException;

/**
 * 数据集不存在。
 */
public class DatasetNullException extends BaseException {

	private static final long serialVersionUID = 1L;

	public DatasetNullException(String idOrKey) {
		super(StateEnum.ERROR_FORM_DATASET_NULL.getCode(), idOrKey == null ? StateEnum.ERROR_FORM_DATASET_NULL.getText() : StateEnum.ERROR_FORM_DATASET_NULL.getText() + "：" + idOrKey);
	}
}
