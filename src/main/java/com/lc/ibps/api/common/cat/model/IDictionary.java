/*
 * Read-only view of a dictionary item that exposes its key and display name.
 */
package com.lc.ibps.api.common.cat.model;

/**
 * 数据字典项。
 */
public interface IDictionary {

	String getKey();

	String getName();
}
