/*
 * Stand-in for the operation log of the platform's common service: saveLog writes each entry to
 * the application log.
 */
package com.lc.ibps.common.utils;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.common.log.persistence.entity.LogPo;

/**
 * 操作日志。
 */
public final class LogUtils {

	private static final Logger LOGGER = LoggerFactory.getLogger(LogUtils.class);

	private LogUtils() {
	}

	public static LogBuilder create() {
		return new LogBuilder();
	}

	public static void saveLog(LogPo po) {
		LOGGER.info("operation log {}", JacksonUtil.toJsonString(po));
	}

	/** 日志构造器。 */
	public static class LogBuilder {

		private final LogPo po = new LogPo();

		public LogBuilder bizKey(String bizKey) {
			po.setBizKey(bizKey);
			return this;
		}

		public LogBuilder type(String type) {
			po.setType(type);
			return this;
		}

		public LogBuilder op(String op) {
			po.setOp(op);
			return this;
		}

		public LogBuilder moduleCode(String moduleCode) {
			po.setModuleCode(moduleCode);
			return this;
		}

		/** 操作人、IP 与请求地址取自请求。 */
		public LogBuilder request(HttpServletRequest request) {
			po.setUserId(ContextUtil.getCurrentUserId());
			po.setIp(request.getRemoteAddr());
			po.setUri(request.getRequestURI());
			return this;
		}

		public LogPo build() {
			po.setCreateTime(new Date());
			return po;
		}
	}
}
