/*
 * Runs DisruptorModel tasks away from the caller: the first publishEvent creates and starts the
 * Disruptor, and each call stores its model in a slot for the handler. Because publishEvent and
 * shutdown are synchronized, creation happens once and shutdown sees the current instance.
 */
package com.lc.ibps.base.disruptor.engine;

import java.util.concurrent.Executors;

import javax.annotation.PreDestroy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.stereotype.Component;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.disruptor.model.DisruptorModel;
import com.lmax.disruptor.RingBuffer;
import com.lmax.disruptor.dsl.Disruptor;

/**
 * 异步引擎（LMAX Disruptor）：publishEvent 把一件事放进环形队列，由引擎的一个线程依次执行。
 * 开关 com.lc.ibps.async.data.template.enabled（缺省关闭），关闭时调用方同步执行。
 */
@Component
public class DisruptorEngine {

	private static final Logger LOGGER = LoggerFactory.getLogger(DisruptorEngine.class);

	/** 环形队列中的一格。 */
	private static class Slot {
		private DisruptorModel<?> model;
	}

	private Disruptor<Slot> disruptor;

	public static boolean isDisruptorInvoke() {
		return AppUtil.getProperty("com.lc.ibps.async.data.template.enabled", Boolean.class, false);
	}

	public synchronized void publishEvent(DisruptorModel<?> model) {
		if (disruptor == null) {
			// 1024 slots, a power of two as the Disruptor requires; when every slot is still
			// unconsumed, publishing waits while holding this lock.
			disruptor = new Disruptor<Slot>(Slot::new, 1024, Executors.defaultThreadFactory());
			disruptor.handleEventsWith((slot, sequence, endOfBatch) -> run(slot.model));
			disruptor.start();
		}
		RingBuffer<Slot> ringBuffer = disruptor.getRingBuffer();
		ringBuffer.publishEvent((slot, sequence) -> slot.model = model);
	}

	private static <T> void run(DisruptorModel<T> model) {
		try {
			if (model.getContext() != null) {
				MDC.setContextMap(model.getContext());
			}
			// With copy set, the task gets a copy from BeanUtils.copy, so later changes the
			// submitter makes to the original do not reach it.
			T input = model.isCopy() ? BeanUtils.copy(model.getExecutionInput()) : model.getExecutionInput();
			model.getExecution().apply(input);
		} catch (Exception e) {
			// Logging and swallowing the exception keeps one failing task from stopping the
			// handler for later slots.
			LOGGER.error("Disruptor event failed", e);
		} finally {
			// Clearing MDC keeps one task's context from leaking into the next task on the same
			// thread.
			MDC.clear();
		}
	}

	@PreDestroy
	public synchronized void shutdown() {
		if (disruptor != null) {
			disruptor.shutdown();
		}
	}
}
