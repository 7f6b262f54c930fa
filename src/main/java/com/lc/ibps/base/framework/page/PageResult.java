/*
 * Immutable paging numbers, computed once in the constructor.
 */
package com.lc.ibps.base.framework.page;

/**
 * 分页信息。
 */
public class PageResult {

	private final int page;
	private final int limit;
	private final int totalCount;
	private final int totalPages;

	public PageResult(int page, int limit, int totalCount) {
		this.page = page;
		this.limit = limit;
		this.totalCount = totalCount;
		// Ceiling division: 25 rows with a limit of 10 gives (25+9)/10 = 3 pages; a limit of zero
		// or less counts as one page.
		this.totalPages = limit > 0 ? (totalCount + limit - 1) / limit : 1;
	}

	public int getPage() {
		return page;
	}

	public int getLimit() {
		return limit;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public int getTotalPages() {
		return totalPages;
	}
}
