/*
 * uniqueBefore and uniqueAfter bracket a save on the same thread. The first takes a
 * duplicate-submission lock per unique field value and records each validator in a thread-local
 * list. The second releases every recorded validator and clears the list.
 */
package com.lc.ibps.base.bo.validator.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.lc.ibps.base.core.exception.NotRequiredI18nException;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.MapUtil;
import com.lc.ibps.base.framework.validation.handler.HandlerValidationErrors;
import com.lc.ibps.base.framework.validation.handler.HandlerValidationUtil;
import com.lc.ibps.base.framework.validation.handler.IHandlerValidator;
import com.lc.ibps.base.framework.validation.handler.impl.UniqueHandlerValidation;

/**
 * 唯一字段的提交锁：表单选项（表单 JSON）的 fields 中 field_options.unique 为 true 的字段，
 * 保存前按数据中的值加防重复提交锁，同值的另一次提交未完成时拒绝；保存后释放本线程加的锁。
 */
public final class JacksonValidateUtils {

	/**
	 * Per thread, so concurrent saves never release each other's locks; validators recorded before
	 * an exception stay listed until uniqueAfter runs on this thread.
	 */
	private static final ThreadLocal<List<IHandlerValidator<UniqueHandlerValidation>>> VALIDATORS = ThreadLocal.withInitial(ArrayList::new);

	private JacksonValidateUtils() {
	}

	@SuppressWarnings("unchecked")
	public static void uniqueBefore(String formOptions, String data) {
		if (!JacksonUtil.isJsonObject(formOptions)) {
			return;
		}
		Map<String, Object> values = JacksonUtil.toMap(data);
		for (Map<String, Object> field : (List<Map<String, Object>>) MapUtil.get(JacksonUtil.toMap(formOptions), "fields", List.class, new ArrayList<>())) {
			String name = MapUtil.getString(field, "name");
			Object value = values.get(name);
			// Empty values and fields without a true unique option are skipped, so blank inputs
			// never take a lock.
			if (BeanUtils.isEmpty(value) || !MapUtil.getBoolean(MapUtil.get(field, "field_options", Map.class, null), "unique")) {
				continue;
			}
			// The key is per field name, e.g. field "code" gives "bo.unique.code"; the value
			// itself goes to validate.
			IHandlerValidator<UniqueHandlerValidation> validator = HandlerValidationUtil.createUniqueHandlerValidator("bo.unique." + name, "save", null, null);
			// Recorded before validating, so a validator whose check fails is still released by
			// uniqueAfter.
			VALIDATORS.get().add(validator);
			HandlerValidationErrors errors = validator.validate(value.toString());
			if (errors.hasError()) {
				throw new NotRequiredI18nException(errors.getState(), errors.toString());
			}
		}
	}

	public static void uniqueAfter(String formOptions, String data) {
		VALIDATORS.get().forEach(HandlerValidationUtil::processAfterInvoke);
		VALIDATORS.remove();
	}
}
