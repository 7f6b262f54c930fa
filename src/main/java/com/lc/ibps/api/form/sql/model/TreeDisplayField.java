/*
 * Mutable settings for showing a data template as a tree. The id, parent id and name keys can only
 * be set here, while the script flag and the root values can also be read back.
 */
package com.lc.ibps.api.form.sql.model;

/**
 * 树形数据模版的显示字段：id、父 id、名称的列，根节点的父 id（可为脚本）与名称。
 */
public class TreeDisplayField {

	private String idKey;
	private String pidKey;
	private String nameKey;
	/**
	 * Read through isScript; when true, rootPid holds a script and not a literal id.
	 */
	private boolean script;
	/**
	 * Parent id that marks a node as a root of the tree.
	 */
	private String rootPid;
	private String rootLabel;

	public void setIdKey(String idKey) {
		this.idKey = idKey;
	}

	public void setPidKey(String pidKey) {
		this.pidKey = pidKey;
	}

	public void setNameKey(String nameKey) {
		this.nameKey = nameKey;
	}

	public boolean isScript() {
		return script;
	}

	public void setScript(boolean script) {
		this.script = script;
	}

	public String getRootPid() {
		return rootPid;
	}

	public void setRootPid(String rootPid) {
		this.rootPid = rootPid;
	}

	public String getRootLabel() {
		return rootLabel;
	}

	public void setRootLabel(String rootLabel) {
		this.rootLabel = rootLabel;
	}
}
