/*
 * Deep-copies an object by handing it to BeanUtils.copy, which round-trips it through JSON with
 * the shared JacksonUtil mapper.
 */
package com.lc.ibps.base.core.util;

/**
 * 对象深复制。
 */
public final class BeanCopier {

	private BeanCopier() {
	}

	public static <T> T copy(T o) {
		return BeanUtils.copy(o);
	}
}
