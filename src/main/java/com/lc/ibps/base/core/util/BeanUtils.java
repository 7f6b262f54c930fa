/*
 * Checks whether values are empty and copies objects in two ways. A deep copy converts the object
 * through the shared JacksonUtil mapper. A property copy uses Spring BeanWrappers to move non-null
 * bean properties from one object to another.
 */
package com.lc.ibps.base.core.util;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

import org.springframework.beans.BeanWrapper;
import org.springframework.beans.BeanWrapperImpl;

import com.fasterxml.jackson.databind.JavaType;

/**
 * 对象判空与属性复制。
 */
public final class BeanUtils {

	private BeanUtils() {
	}

	/**
	 * Strings are empty when nothing is left after trimming, so "  " is empty. Collections, maps
	 * and arrays are empty at size zero. Any other type, such as a number, is never empty.
	 */
	public static boolean isEmpty(Object o) {
		if (o == null) {
			return true;
		}
		if (o instanceof CharSequence) {
			return ((CharSequence) o).toString().trim().isEmpty();
		}
		if (o instanceof Collection) {
			return ((Collection<?>) o).isEmpty();
		}
		if (o instanceof Map) {
			return ((Map<?, ?>) o).isEmpty();
		}
		if (o.getClass().isArray()) {
			return Array.getLength(o) == 0;
		}
		return false;
	}

	public static boolean isNotEmpty(Object o) {
		return !isEmpty(o);
	}

	/** 深复制（经 JSON 往返）；集合的元素复制为第一个元素的类（否则成了 Map）。 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static <T> T copy(T o) {
		if (o == null) {
			return null;
		}
		JavaType type = JacksonUtil.mapper().constructType(o.getClass());
		// For a non-empty collection whose first element is non-null, the element type comes from
		// that first element, so the elements come back as that class and not as maps. For
		// example, a list starting with an A is converted entirely as a list of A.
		if (o instanceof Collection && !((Collection<?>) o).isEmpty() && ((Collection<?>) o).iterator().next() != null) {
			type = JacksonUtil.mapper().getTypeFactory().constructCollectionType((Class<? extends Collection>) o.getClass(),
					((Collection<?>) o).iterator().next().getClass());
		}
		// convertValue writes the value out and reads it back into the target type, so the result
		// is a new object graph.
		return JacksonUtil.mapper().convertValue(o, type);
	}

	/** 把 orig 中不为 null 的属性复制到 dest。 */
	public static void copyNotNullProperties(Object dest, Object orig) {
		BeanWrapper src = new BeanWrapperImpl(orig);
		BeanWrapper target = new BeanWrapperImpl(dest);
		// Only names readable on orig and writable on dest are copied, so properties missing from
		// either side are skipped. A null value leaves the dest value as it was.
		for (PropertyDescriptor pd : src.getPropertyDescriptors()) {
			String name = pd.getName();
			if (src.isReadableProperty(name) && target.isWritableProperty(name)) {
				Object value = src.getPropertyValue(name);
				if (value != null) {
					target.setPropertyValue(name, value);
				}
			}
		}
	}
}
