/*
 * Builds ids from the current milliseconds times 1000, or from the last id plus one when that is
 * larger, so two calls at 5 ms give 5000 and then 5001.
 */
package com.lc.ibps.base.framework.id;

import java.util.concurrent.atomic.AtomicLong;

/**
 * 主键生成：按时间递增的数字字符串，进程内唯一。
 */
public final class UniqueIdUtil {

	private static final AtomicLong LAST = new AtomicLong();

	private UniqueIdUtil() {
	}

	public static String getId() {
		long now = System.currentTimeMillis() * 1000;
		return String.valueOf(LAST.updateAndGet(last -> Math.max(last + 1, now)));
	}
}
