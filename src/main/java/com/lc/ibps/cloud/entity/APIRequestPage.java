/*
 * Page request defaulting to page 1 with 10 rows; the setters accept any int without checks.
 */
package com.lc.ibps.cloud.entity;

/**
 * 分页请求：页码从 1 开始。
 */
public class APIRequestPage {

	private int pageNo = 1;
	private int limit = 10;

	public int getPageNo() {
		return pageNo;
	}

	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}

	public int getLimit() {
		return limit;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}
}
