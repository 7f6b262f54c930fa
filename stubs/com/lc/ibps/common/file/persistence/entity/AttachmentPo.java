/*
 * Stand-in for the attachment record of the platform's file server (see IUploadService).
 */
package com.lc.ibps.common.file.persistence.entity;

/**
 * 附件：文件名（不含扩展名）、扩展名、存放路径、MD5 与存放方式。
 */
public class AttachmentPo {

	private String id;
	private String fileName;
	private String ext;
	private String filePath;
	private String md5;
	private String storeType;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getExt() {
		return ext;
	}

	public void setExt(String ext) {
		this.ext = ext;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public String getStoreType() {
		return storeType;
	}

	public void setStoreType(String storeType) {
		this.storeType = storeType;
	}
}
