/*
 * Bean pairing a project name with its list of VueVo files; the setter keeps the given list
 * itself, and it is null until set.
 */
package com.lc.ibps.form.vo;

import java.util.List;

/**
 * 一个前端工程（project 为压缩包名）的各个文件。
 */
public class VuesVo {

	private String project;
	private List<VueVo> vues;

	public String getProject() {
		return project;
	}

	public void setProject(String project) {
		this.project = project;
	}

	public List<VueVo> getVues() {
		return vues;
	}

	public void setVues(List<VueVo> vues) {
		this.vues = vues;
	}
}
