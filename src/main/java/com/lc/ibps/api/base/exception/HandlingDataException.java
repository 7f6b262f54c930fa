/*
 * Exception for problems found while processing data such as imports; it carries only a message
 * and passes it to BaseException.
 */
package com.lc.ibps.api.base.exception;

import com.lc.ibps.base.core.exception.BaseException;

/**
 * 处理数据（如导入的数据）时发现的问题。
 */
public class HandlingDataException extends BaseException {

	private static final long serialVersionUID = 1L;

	public HandlingDataException(String message) {
		super(message);
	}
}
