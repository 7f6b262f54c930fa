/*
 * Immutable description of one field, read by ByteBuddyUtil.createDynamicPoClass. Only the name,
 * the type class name and the list flag have getters; the label, sub-object values and class are
 * stored but not exposed.
 */
package com.lc.ibps.base.framework.data.logger.entity;

/**
 * 动态类的一个字段：名称与类型；子对象字段另有子对象的编码、名称、主键与类，isList 表示一对多。
 */
public class DynamicFieldInfo {

	private final String name;
	/**
	 * Fully qualified class name; for a list field it is the element type used as List's type
	 * argument.
	 */
	private final String typeClassName;
	private final String label;
	private final String subCode;
	private final String subName;
	private final String subPk;
	private final boolean isList;
	private final Class<?> clazz;

	public DynamicFieldInfo(String name, String typeClassName, String label, String subCode, String subName, String subPk, boolean isList, Class<?> clazz) {
		this.name = name;
		this.typeClassName = typeClassName;
		this.label = label;
		this.subCode = subCode;
		this.subName = subName;
		this.subPk = subPk;
		this.isList = isList;
		this.clazz = clazz;
	}

	public String getName() {
		return name;
	}

	public String getTypeClassName() {
		return typeClassName;
	}

	public boolean isList() {
		return isList;
	}
}
