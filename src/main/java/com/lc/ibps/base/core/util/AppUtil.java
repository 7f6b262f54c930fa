/*
 * Gives static access to the Spring context, which is stored when Spring initialises this
 * component; calls made before then find no context.
 */
package com.lc.ibps.base.core.util;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * 取 Spring 容器中的 bean、配置属性，发布事件。
 */
@Component
public class AppUtil implements ApplicationContextAware {

	private static ApplicationContext context;

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		AppUtil.context = applicationContext;
	}

	public static <T> T getBean(Class<T> clazz) {
		return context.getBean(clazz);
	}

	public static String getProperty(String key) {
		return context.getEnvironment().getProperty(key);
	}

	public static <T> T getProperty(String key, Class<T> type, T defaultValue) {
		return context.getEnvironment().getProperty(key, type, defaultValue);
	}

	public static String getApplicationName() {
		// Falls back to "ibps-form" when spring.application.name is unset.
		return getProperty("spring.application.name", String.class, "ibps-form");
	}

	public static void publishEvent(Object event) {
		context.publishEvent(event);
	}
}
