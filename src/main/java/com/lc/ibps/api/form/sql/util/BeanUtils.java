/*
 * Holder class that cannot be instantiated; isNotEmpty simply forwards to the core BeanUtils
 * method of the same name.
 */
package com.lc.ibps.api.form.sql.util;

/**
 * 判空工具，同 com.lc.ibps.base.core.util.BeanUtils。
 */
public final class BeanUtils {

	private BeanUtils() {
	}

	public static boolean isNotEmpty(Object o) {
		return com.lc.ibps.base.core.util.BeanUtils.isNotEmpty(o);
	}
}
