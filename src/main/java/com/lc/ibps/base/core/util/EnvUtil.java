/*
 * Reads a typed property from the Environment passed in, giving defaultValue when the key is
 * absent.
 */
package com.lc.ibps.base.core.util;

import org.springframework.core.env.Environment;

/**
 * 从给定的 Environment 读取配置（容器尚未就绪时也可用）。
 */
public final class EnvUtil {

	private EnvUtil() {
	}

	public static <T> T getProperty(Environment env, String key, Class<T> type, T defaultValue) {
		return env.getProperty(key, type, defaultValue);
	}
}
