/*
 * Keeps one Spring StopWatch per localId in a static concurrent map. initAndStartLocal creates it
 * and starts the first task, and stopAndStartNewLocal closes the running task and opens the next.
 * stopAndPrintLocal removes the watch and logs its summary at the level chosen at start.
 */
package com.lc.ibps.base.core.monitor;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.event.Level;
import org.springframework.util.StopWatch;

/**
 * 分段计时：以 localId 标识一次计时，各段为 task，结束时按开始时给的日志级别打印各段耗时。
 * 对没有开始的 localId 调用不做任何事。
 */
public final class StopWatchUtil {

	private static final Logger LOGGER = LoggerFactory.getLogger(StopWatchUtil.class);

	/**
	 * Shared across threads; a second initAndStartLocal with the same id replaces the earlier
	 * watch, so ids must differ between concurrent runs.
	 */
	private static final Map<String, Watch> WATCHES = new ConcurrentHashMap<String, Watch>();

	private StopWatchUtil() {
	}

	private static final class Watch {
		private final Level level;
		private final StopWatch stopWatch;

		private Watch(Level level, String step) {
			this.level = level;
			this.stopWatch = new StopWatch(step);
		}
	}

	public static void initAndStartLocal(String localId, Level level, String step, String task) {
		Watch watch = new Watch(level, step);
		WATCHES.put(localId, watch);
		watch.stopWatch.start(task);
	}

	public static void stopAndStartNewLocal(String localId, String step, String task) {
		Watch watch = WATCHES.get(localId);
		if (watch != null) {
			// StopWatch refuses to start while a task is running, so the current task is stopped
			// first.
			if (watch.stopWatch.isRunning()) {
				watch.stopWatch.stop();
			}
			watch.stopWatch.start(task);
		}
	}

	public static void stopAndPrintLocal(String localId, String step) {
		// Removing the watch lets the id be reused and keeps the map from growing.
		Watch watch = WATCHES.remove(localId);
		if (watch == null) {
			return;
		}
		if (watch.stopWatch.isRunning()) {
			watch.stopWatch.stop();
		}
		switch (watch.level) {
		case ERROR:
			LOGGER.error(watch.stopWatch.prettyPrint());
			break;
		case WARN:
			LOGGER.warn(watch.stopWatch.prettyPrint());
			break;
		case INFO:
			LOGGER.info(watch.stopWatch.prettyPrint());
			break;
		case DEBUG:
			LOGGER.debug(watch.stopWatch.prettyPrint());
			break;
		// TRACE, and any level not listed above, logs at trace.
		default:
			LOGGER.trace(watch.stopWatch.prettyPrint());
		}
	}
}
