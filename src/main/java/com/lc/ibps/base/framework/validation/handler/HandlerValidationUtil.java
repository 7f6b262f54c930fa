/*
 * Static entry points around IHandlerValidator: one builds the duplicate-submission validator, the
 * other runs its cleanup after the handler.
 */
package com.lc.ibps.base.framework.validation.handler;

import java.util.function.Function;

import com.lc.ibps.base.framework.validation.handler.impl.UniqueHandlerValidation;

/**
 * 创建提交校验器、处理后收尾。
 */
public final class HandlerValidationUtil {

	private HandlerValidationUtil() {
	}

	/**
	 * 防重复提交的校验器：key 区分业务，action 区分操作，expireSeconds 为占用的最长秒数（null 取默认），
	 * executionForMessage 把被占用的值转为提示中的名称（null 时用值本身）。
	 */
	public static IHandlerValidator<UniqueHandlerValidation> createUniqueHandlerValidator(String key, String action, Long expireSeconds,
			Function<String, String> executionForMessage) {
		// Builds a new validator on each call, so each submission gets its own instance with its
		// own key and action.
		return new UniqueHandlerValidation(key, action, expireSeconds, executionForMessage);
	}

	/** validator 可为 null。 */
	public static void processAfterInvoke(IHandlerValidator<?> validator) {
		// The null check lets callers call this from a finally block even when no validator was
		// created.
		if (validator != null) {
			validator.afterInvoke();
		}
	}
}
