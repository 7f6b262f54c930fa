/*
 * Stand-in: a process instance of the workflow engine (a separate server of the platform), with the
 * members this service calls.
 */
package com.lc.ibps.bpmn.api.model.inst;

/**
 * 流程实例。
 */
public interface IBpmProcInst {

	String getId();

	String getProcDefId();
}
