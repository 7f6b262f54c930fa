/*
 * Bean of three String fields with plain accessors: one file's directory, name and text content,
 * with no checks on any of them.
 */
package com.lc.ibps.form.vo;

/**
 * 前端文件：dir 为所在目录，fileName 为文件名，content 为内容。
 */
public class VueVo {

	private String dir;
	private String fileName;
	private String content;

	public String getDir() {
		return dir;
	}

	public void setDir(String dir) {
		this.dir = dir;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
