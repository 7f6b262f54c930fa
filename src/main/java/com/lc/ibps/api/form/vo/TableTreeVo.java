/*
 * Mutable node of the business object tree shown in the form designer. Nodes come as a flat list
 * and are linked into a tree through parentId, and type tells the main object apart from
 * sub-objects and attribute nodes.
 */
package com.lc.ibps.api.form.vo;

/**
 * 表单设计器中业务对象的树节点：type 为 main（主对象）、sub（子对象）或 field（属性）；code 是对象或属性的编码。
 */
public class TableTreeVo {

	private String id;
	/**
	 * Id of the node this one sits under, such as the sub-object that an attribute node belongs
	 * to.
	 */
	private String parentId;
	private String code;
	private String name;
	private String type;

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

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
