/*
 * Resolves message keys for the locale held in LocaleContextHolder, looking up the MessageSource
 * bean through AppUtil on each call.
 */
package com.lc.ibps.base.core.util;

import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;

/**
 * 国际化消息，取自 messages.properties；{0}、{1} 由参数填入。
 */
public final class I18nUtil {

	private I18nUtil() {
	}

	public static String getMessage(String key) {
		return getMessage(key, new Object[0]);
	}

	public static String getMessage(String key, Object... args) {
		// The key itself is passed as the default message, so an unknown key returns the key text
		// instead of throwing.
		return AppUtil.getBean(MessageSource.class).getMessage(key, args, key, LocaleContextHolder.getLocale());
	}
}
