/*
 * Pairs one page of rows with its PageResult; both are set once in the constructor, and the list
 * is held as passed.
 */
package com.lc.ibps.cloud.entity;

import java.util.List;

import com.lc.ibps.base.framework.page.PageResult;

/**
 * 分页结果：当前页数据与分页信息。
 */
public class APIPageList<T> {

	private final List<T> dataResult;
	private final PageResult pageResult;

	public APIPageList(List<T> dataResult, PageResult pageResult) {
		this.dataResult = dataResult;
		this.pageResult = pageResult;
	}

	public List<T> getDataResult() {
		return dataResult;
	}

	public PageResult getPageResult() {
		return pageResult;
	}
}
