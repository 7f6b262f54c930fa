/*
 * Runs one job on a new, named thread pool and shuts the pool down right after submitting it.
 */
package com.lc.ibps.cloud.utils;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

/**
 * 后台线程池。
 */
public final class ScheduledUtil {

	private ScheduledUtil() {
	}

	/**
	 * 建一个名为 name 的线程池（poolSize 个线程，空闲 keepAliveTime 后回收），在其中运行 execution 一次，随后关闭线程池。
	 */
	public static void createAndRunningOnceThreadPoolExecutor(int poolSize, String name, long keepAliveTime, TimeUnit unit, Function<Void, Void> execution) {
		AtomicInteger count = new AtomicInteger();
		// Threads are named name-1, name-2 and so on; the queue is unbounded, so tasks beyond
		// poolSize wait instead of being rejected.
		ThreadPoolExecutor executor = new ThreadPoolExecutor(poolSize, poolSize, keepAliveTime, unit, new LinkedBlockingQueue<Runnable>(),
				r -> new Thread(r, name + "-" + count.incrementAndGet()));
		executor.execute(() -> execution.apply(null));
		// shutdown does not wait: the method returns at once, the job still runs to completion,
		// and then the pool's threads end.
		executor.shutdown();
	}
}
