/*
 * Copies the current thread's MDC map and writes debug messages only when the logger has debug
 * enabled.
 */
package com.lc.ibps.base.core.util;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.MDC;

/**
 * 日志工具。
 */
public final class LogUtil {

	private LogUtil() {
	}

	/** 当前线程的 MDC 内容，交给异步线程沿用。 */
	public static Map<String, String> getMDC() {
		// The result may be null when nothing has been put into the MDC.
		return MDC.getCopyOfContextMap();
	}

	public static void debug(Logger logger, String message) {
		if (logger.isDebugEnabled()) {
			logger.debug(message);
		}
	}
}
