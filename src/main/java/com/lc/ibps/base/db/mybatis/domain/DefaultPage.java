/*
 * Holds a page request: a page number of at least 1 and a page size, both fixed at construction.
 */
package com.lc.ibps.base.db.mybatis.domain;

import com.lc.ibps.api.base.page.Page;

/**
 * 分页。
 */
public class DefaultPage implements Page {

	private final int pageNo;
	private final int limit;

	public DefaultPage(int pageNo, int limit) {
		// Zero or negative page numbers become 1, so new DefaultPage(0, 20) is page 1. The limit
		// is kept as given.
		this.pageNo = pageNo < 1 ? 1 : pageNo;
		this.limit = limit;
	}

	@Override
	public int getPageNo() {
		return pageNo;
	}

	@Override
	public int getLimit() {
		return limit;
	}
}
