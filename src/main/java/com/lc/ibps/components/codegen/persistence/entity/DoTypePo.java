/*
 * Persistent entity for a code generator generation type with key, name, category and sub-type,
 * plus a display-only sub-type name. Identity is the inherited id: equals and hashCode both use
 * it, so collections treat two loaded copies of the same row as one.
 */
package com.lc.ibps.components.codegen.persistence.entity;

import java.util.Date;
import java.util.Objects;

import com.lc.ibps.base.framework.persistence.entity.AbstractPo;

/**
 * 代码生成器生成类型：subType 为 "template" 时汇集其分类（typeId）下的模板，为 "doType" 时汇集同分类的其他生成类型。
 */
public class DoTypePo extends AbstractPo {

	private String key;
	private String name;
	private String subType;
	private String typeId;
	private String creator;
	private Date createTime;
	/** 子分类名称，由 DoTypeBuilder 填写，不入库。 */
	private String subTypeName;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSubType() {
		return subType;
	}

	public void setSubType(String subType) {
		this.subType = subType;
	}

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public String getCreator() {
		return creator;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public String getSubTypeName() {
		return subTypeName;
	}

	public void setSubTypeName(String subTypeName) {
		this.subTypeName = subTypeName;
	}

	/** 按 id 相等。 */
	@Override
	public boolean equals(Object o) {
		// Equal only when the other object is a DoTypePo and both ids are non-null and match; an
		// instance whose id is null equals no object.
		return o instanceof DoTypePo && id != null && id.equals(((DoTypePo) o).id);
	}

	@Override
	public int hashCode() {
		// Uses only id, consistent with equals; a null id hashes to 0.
		return Objects.hashCode(id);
	}
}
