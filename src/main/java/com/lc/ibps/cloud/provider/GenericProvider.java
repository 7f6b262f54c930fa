/*
 * Base for service providers. It turns an APIRequest into a QueryFilter through QueryFilterUtil,
 * wraps result lists with paging data, records an exception into an APIResult, and reaches the
 * current servlet request and response through RequestContextHolder.
 */
package com.lc.ibps.cloud.provider;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

import com.lc.ibps.api.base.page.Page;
import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.db.mybatis.domain.DefaultPage;
import com.lc.ibps.base.framework.page.PageList;
import com.lc.ibps.base.framework.page.PageResult;
import com.lc.ibps.cloud.entity.APIPageList;
import com.lc.ibps.cloud.entity.APIRequest;
import com.lc.ibps.cloud.entity.APIRequestPage;
import com.lc.ibps.cloud.entity.APIRequestParameter;
import com.lc.ibps.cloud.entity.APIRequestSorter;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.cloud.utils.QueryFilterUtil;

/**
 * 服务提供者基类：查询条件、分页结果与异常结果。
 */
public abstract class GenericProvider {

	protected final Logger logger = LoggerFactory.getLogger(getClass());

	protected QueryFilter getQueryFilter(APIRequest request) {
		APIRequestPage requestPage = request.getRequestPage();
		// Without a page in the request the filter is built unpaged; otherwise pageNo and limit
		// pass through unchanged.
		Page page = requestPage == null ? null : new DefaultPage(requestPage.getPageNo(), requestPage.getLimit());
		return getQueryFilter(request.getParameters(), request.getSorts(), page);
	}

	protected QueryFilter getQueryFilter(List<APIRequestParameter> parameters, List<APIRequestSorter> sorts, Page page) {
		return QueryFilterUtil.getQueryFilter(parameters, sorts, page);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected <T> APIPageList<T> getAPIPageList(List<T> list) {
		// A PageList already carries the paging of its query, so that PageResult is reused.
		if (list instanceof PageList) {
			return new APIPageList<T>(list, ((PageList) list).getPageResult());
		}
		// Any other list gives PageResult(1, size, size): 25 rows give PageResult(1, 25, 25), and
		// a null list gives PageResult(1, 0, 0) with null data.
		int size = list == null ? 0 : list.size();
		return new APIPageList<T>(list, new PageResult(1, size, size));
	}

	/** 异常结果；业务异常自带的状态码与消息优先。 */
	protected void setExceptionResult(APIResult<?> result, int state, String message, Exception e) {
		logger.error(message, e);
		// A BaseException's own state wins unless it is 0; a state of 0 or any other exception
		// type gets the state argument.
		if (e instanceof BaseException && ((BaseException) e).getState() != 0) {
			result.setState(((BaseException) e).getState());
		} else {
			result.setState(state);
		}
		// The caller's message is always the message, and the exception's own text goes to cause.
		result.setMessage(message);
		result.setCause(e.getMessage());
	}

	protected HttpServletRequest getRequest() {
		// currentRequestAttributes throws IllegalStateException when no request is bound, so these
		// helpers work only on request threads.
		return ((ServletRequestAttributes) RequestContextHolder.currentRequestAttributes()).getRequest();
	}

	protected HttpServletResponse getResponse() {
		return ((ServletRequestAttributes) RequestContextHolder.currentRequestAttributes()).getResponse();
	}
}
