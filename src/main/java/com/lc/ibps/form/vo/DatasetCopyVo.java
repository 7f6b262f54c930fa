/*
 * Request holder for copying a dataset: it names the source dataset by id and gives the key and
 * name of the new copy, with plain accessors and no checks.
 */
package com.lc.ibps.form.vo;

/**
 * 复制数据集：源数据集 id，新数据集的 key 与名称。
 */
public class DatasetCopyVo {

	private String datasetId;
	private String datasetKey;
	private String datasetName;

	public String getDatasetId() {
		return datasetId;
	}

	public void setDatasetId(String datasetId) {
		this.datasetId = datasetId;
	}

	public String getDatasetKey() {
		return datasetKey;
	}

	public void setDatasetKey(String datasetKey) {
		this.datasetKey = datasetKey;
	}

	public String getDatasetName() {
		return datasetName;
	}

	public void setDatasetName(String datasetName) {
		this.datasetName = datasetName;
	}
}
