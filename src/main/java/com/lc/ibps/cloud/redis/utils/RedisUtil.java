/*
 * Spring builds this component with the StringRedisTemplate and stores the template in a static
 * field for static callers; the field stays null until the component is created.
 */
package com.lc.ibps.cloud.redis.utils;

import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Component;

/**
 * Redis 访问：字符串键值的模板，启动时由 Spring 注入。
 */
@Component
public class RedisUtil {

	public static StringRedisTemplate redisTemplateString;

	public RedisUtil(StringRedisTemplate redisTemplate) {
		RedisUtil.redisTemplateString = redisTemplate;
	}
}
