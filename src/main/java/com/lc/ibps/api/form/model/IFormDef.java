/*
 * Minimal read view of a form definition: its id, key and name.
 */
package com.lc.ibps.api.form.model;

/**
 * 表单定义。
 */
public interface IFormDef {

	String getId();

	String getKey();

	String getName();
}
