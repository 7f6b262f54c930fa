/*
 * Mutable bean for one node of a data set's field tree. The nodes are kept as a flat list and
 * linked by parentId.
 */
package com.lc.ibps.form.data.persistence.vo;

/**
 * 数据集字段树的一个节点：objName 是字段所属对象（表、视图或业务对象）的名称。
 */
public class DatasetTreeVo {

	private String id;
	/**
	 * Id of the parent node in the same tree.
	 */
	private String parentId;
	private String name;
	private String label;
	private String type;
	private String objName;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getObjName() {
		return objName;
	}

	public void setObjName(String objName) {
		this.objName = objName;
	}
}
