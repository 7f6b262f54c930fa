/*
 * Hands out one shared FormDataExecutorStrategy instance created when the class loads.
 */
package com.lc.ibps.base.bo.strategy;

/**
 * 表单数据执行策略的工厂（只有一种策略）。
 */
public final class FormDataExecutorStrategyFactory {

	private static final FormDataExecutorStrategy STRATEGY = new FormDataExecutorStrategy();

	private FormDataExecutorStrategyFactory() {
	}

	public static FormDataExecutorStrategy get() {
		return STRATEGY;
	}
}
