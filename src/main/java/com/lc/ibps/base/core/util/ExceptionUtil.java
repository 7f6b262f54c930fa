/*
 * Walks a throwable's cause chain down to its deepest cause and reports that cause.
 */
package com.lc.ibps.base.core.util;

/**
 * 异常工具。
 */
public final class ExceptionUtil {

	private ExceptionUtil() {
	}

	/** 最底层原因的消息（没有消息时为其类名）。 */
	public static String analysisCause(Throwable e) {
		Throwable root = e;
		// Stops when a cause points to itself, so a self-caused exception does not loop.
		while (root.getCause() != null && root.getCause() != root) {
			root = root.getCause();
		}
		return root.getMessage() != null ? root.getMessage() : root.getClass().getName();
	}
}
