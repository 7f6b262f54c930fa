/*
 * Wraps a DataLogModel as the Spring event source; getModel casts the source back.
 */
package com.lc.ibps.base.framework.data.logger.event;

import org.springframework.context.ApplicationEvent;

/**
 * 一条数据变更日志的 Spring 事件。
 */
public class DataLogEvent extends ApplicationEvent {

	private static final long serialVersionUID = 1L;

	public DataLogEvent(DataLogModel model) {
		super(model);
	}

	public DataLogModel getModel() {
		return (DataLogModel) getSource();
	}
}
