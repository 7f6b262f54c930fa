/*
 * Creates the object once in of, applies each with setter to that same instance at once, and build
 * returns it; calling build again returns the same object, not a new one.
 */
package com.lc.ibps.base.framework.builder;

import java.util.function.BiConsumer;
import java.util.function.Supplier;

/**
 * 通用构建器：Builder.of(Foo::new).with(Foo::setBar, bar).build()。
 */
public final class Builder<T> {

	private final T instance;

	private Builder(T instance) {
		this.instance = instance;
	}

	public static <T> Builder<T> of(Supplier<T> supplier) {
		return new Builder<T>(supplier.get());
	}

	public <V> Builder<T> with(BiConsumer<T, V> setter, V value) {
		setter.accept(instance, value);
		return this;
	}

	public T build() {
		return instance;
	}
}
