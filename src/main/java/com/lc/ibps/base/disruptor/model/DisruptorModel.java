/*
 * Holds one task for DisruptorEngine, which reads every field when the task runs on its thread
 * rather than at publish time, so the fields must be set before publishing.
 */
package com.lc.ibps.base.disruptor.model;

import java.util.Map;
import java.util.function.Function;

/**
 * 交给异步引擎的一件事：在引擎的线程上以 executionInput 调用 execution，日志 MDC 取 context；
 * copy 时先深复制输入。
 */
public class DisruptorModel<T> {

	private Map<String, String> context;
	/**
	 * Void result type, so implementations end with return null; the engine ignores the result.
	 */
	private Function<T, Void> execution;
	private T executionInput;
	private boolean copy;

	public Map<String, String> getContext() {
		return context;
	}

	public void setContext(Map<String, String> context) {
		this.context = context;
	}

	public Function<T, Void> getExecution() {
		return execution;
	}

	public void setExecution(Function<T, Void> execution) {
		this.execution = execution;
	}

	public T getExecutionInput() {
		return executionInput;
	}

	public void setExecutionInput(T executionInput) {
		this.executionInput = executionInput;
	}

	public boolean isCopy() {
		return copy;
	}

	public void setCopy(boolean copy) {
		this.copy = copy;
	}
}
