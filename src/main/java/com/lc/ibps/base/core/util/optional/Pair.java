/*
 * Holds two values, fixed at creation through of. Neither value is checked for null.
 */
package com.lc.ibps.base.core.util.optional;

/**
 * 一对值（第二个可为 null）。
 */
public final class Pair<A, B> {

	private final A first;
	private final B second;

	/**
	 * The constructor is private, so pairs are made only through of.
	 */
	private Pair(A first, B second) {
		this.first = first;
		this.second = second;
	}

	public static <A, B> Pair<A, B> of(A first, B second) {
		return new Pair<A, B>(first, second);
	}

	public A getFirst() {
		return first;
	}

	public B getSecond() {
		return second;
	}
}
