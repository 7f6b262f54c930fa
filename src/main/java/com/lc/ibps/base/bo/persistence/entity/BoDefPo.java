/*
 * Persistent business object definition that BoDefRepository assembles into a tree. Stored columns
 * such as code, version, parent, relation and key names sit next to attrList, subDefList, dsAlias
 * and tblName, which the repository's load method fills for every definition down the tree. Each
 * child is a BoDefPo with its own attributes and children, and DataObjectModel walks this tree by
 * code and relation to read and edit nested data.
 */
package com.lc.ibps.base.bo.persistence.entity;

import java.util.Date;
import java.util.List;

import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.framework.persistence.entity.AbstractPo;

/**
 * 业务对象定义：编码+版本确定一个定义；子定义以 parentId 指向主定义，relation 是
 * one2one/one2many，fk 是子表中存放主记录主键的列。pk 是数据中主键的属性编码。
 * attrList、subDefList 与 dsAlias（数据表所在数据源）随定义读出，data 是随定义传来的 JSON 数据。
 */
public class BoDefPo extends AbstractPo {

	private String code;
	private String name;
	/**
	 * Together with code, identifies one definition; BoDefRepository.getByCode queries by both.
	 */
	private Integer version;
	private String parentId;
	/**
	 * Has meaning only on child definitions; DataObjectModel compares it with BoRelation values
	 * ignoring case.
	 */
	private String relation;
	private String pk;
	private String fk;
	private Date updateTime;

	private List<BoAttributePo> attrList;
	/**
	 * Holds direct children only, and each child has its own list for deeper levels; the field is
	 * null until it is set.
	 */
	private List<BoDefPo> subDefList;
	private String data;
	private String dsAlias;
	private String tblName;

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

	public Integer getVersion() {
		return version;
	}

	public void setVersion(Integer version) {
		this.version = version;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getRelation() {
		return relation;
	}

	public void setRelation(String relation) {
		this.relation = relation;
	}

	public String getPk() {
		return pk;
	}

	public void setPk(String pk) {
		this.pk = pk;
	}

	public String getFk() {
		return fk;
	}

	public void setFk(String fk) {
		this.fk = fk;
	}

	public Date getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}

	public List<BoAttributePo> getAttrList() {
		return attrList;
	}

	public void setAttrList(List<BoAttributePo> attrList) {
		this.attrList = attrList;
	}

	public List<BoDefPo> getSubDefList() {
		return subDefList;
	}

	public void setSubDefList(List<BoDefPo> subDefList) {
		this.subDefList = subDefList;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getDsAlias() {
		return dsAlias;
	}

	public void setDsAlias(String dsAlias) {
		this.dsAlias = dsAlias;
	}

	/** 是否主业务对象："Y"，子对象（有 parentId）为 "N"。 */
	public String getIsMain() {
		// A parentId that StringUtil.isBlank treats as blank makes this a main definition.
		return StringUtil.isBlank(parentId) ? "Y" : "N";
	}

	/** 数据表名（随定义读出）。 */
	public String getTblName() {
		return tblName;
	}

	public void setTblName(String tblName) {
		this.tblName = tblName;
	}
}
