/*
 * Guards against duplicate submission of the same values. validate tries to claim one Redis key
 * per value with setIfAbsent and an expiry, records each key it wins, and adds a localized warning
 * for each value another caller already holds. afterInvoke deletes the recorded keys in one call
 * and empties the list. lockedKeys is the only link between the two, so the same instance must run
 * validate before the guarded work and afterInvoke after it.
 */
package com.lc.ibps.base.framework.validation.handler.impl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.I18nUtil;
import com.lc.ibps.base.framework.validation.handler.HandlerValidationErrors;
import com.lc.ibps.base.framework.validation.handler.IHandlerValidator;
import com.lc.ibps.cloud.redis.utils.RedisUtil;

/**
 * 防重复提交：每个值在 Redis 中占一个键（应用名:map:key:值.action），已被占用即为错误；
 * afterInvoke 释放本校验器占到的键，未释放的键到期自动失效。
 */
public class UniqueHandlerValidation implements IHandlerValidator<UniqueHandlerValidation> {

	/**
	 * Used when the constructor gets null for expireSeconds; keys never released expire after this
	 * long.
	 */
	private static final long DEFAULT_EXPIRE_SECONDS = 300;

	private final String key;
	private final String action;
	private final Duration expire;
	private final Function<String, String> executionForMessage;
	private final List<String> lockedKeys = new ArrayList<String>();

	public UniqueHandlerValidation(String key, String action, Long expireSeconds, Function<String, String> executionForMessage) {
		this.key = key;
		this.action = action;
		// A null expireSeconds falls back to 300 seconds; 60 gives a Duration of one minute.
		this.expire = Duration.ofSeconds(expireSeconds == null ? DEFAULT_EXPIRE_SECONDS : expireSeconds);
		this.executionForMessage = executionForMessage;
	}

	@Override
	public HandlerValidationErrors validate(String... values) {
		HandlerValidationErrors errors = new HandlerValidationErrors(StateEnum.WARN.getCode());
		for (String value : values) {
			// Application "form", key "user", value "42" and action "save" give
			// "form:map:user:42.save", so the same value under another key or action is a separate
			// claim.
			String redisKey = String.join(":", AppUtil.getApplicationName(), "map", getUniqueValueMapKey(), value + "." + action);
			// setIfAbsent returns a Boolean that may be null, so only an explicit TRUE counts as a
			// won claim; anything else is treated as already held.
			if (Boolean.TRUE.equals(RedisUtil.redisTemplateString.opsForValue().setIfAbsent(redisKey, value, expire))) {
				lockedKeys.add(redisKey);
			} else {
				// Without a message function the raw value goes into the warning.
				String name = executionForMessage == null ? value : executionForMessage.apply(value);
				errors.addError(I18nUtil.getMessage("com.lc.ibps.base.framework.validation.handler.impl.UniqueHandlerValidation", name));
			}
		}
		return errors;
	}

	@Override
	public String getUniqueValueMapKey() {
		return key;
	}

	@Override
	public void afterInvoke() {
		// Skips the Redis call when nothing was claimed; clearing afterwards means a second call
		// deletes nothing.
		if (!lockedKeys.isEmpty()) {
			RedisUtil.redisTemplateString.delete(lockedKeys);
			lockedKeys.clear();
		}
	}
}
