/*
 * An ArrayList of one page's rows that also carries its PageResult; plain List users see only the
 * rows.
 */
package com.lc.ibps.base.framework.page;

import java.util.ArrayList;
import java.util.Collection;

/**
 * 一页数据及其分页信息。
 */
public class PageList<T> extends ArrayList<T> {

	private static final long serialVersionUID = 1L;

	private final PageResult pageResult;

	public PageList(Collection<? extends T> c, PageResult pageResult) {
		super(c);
		this.pageResult = pageResult;
	}

	public PageResult getPageResult() {
		return pageResult;
	}
}
