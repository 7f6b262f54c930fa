/*
 * Stand-in for the inner-message API of the platform's message server. Only the type is needed
 * here: it is injected (lazily) but never called, so no implementation exists.
 */
package com.lc.ibps.message.server.api;

/**
 * 站内消息管理服务。
 */
public interface IInnerMessageMgrService {
}
