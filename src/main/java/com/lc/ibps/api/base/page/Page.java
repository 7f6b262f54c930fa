/*
 * Paging contract with 1-based page numbers, where getOffset turns a page into a row offset.
 */
package com.lc.ibps.api.base.page;

/**
 * 分页：页码从 1 开始。
 */
public interface Page {

	int getPageNo();

	int getLimit();

	default int getOffset() {
		// Page 3 with limit 20 gives (3-1)*20 = 40, and page 1 always gives 0.
		return (getPageNo() - 1) * getLimit();
	}
}
