package com.lc.ibps.base.web.util;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletResponse;

import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.cloud.entity.APIResult;

/**
 * 直接写 HTTP 响应的工具。
 */
public final class RequestUtil {

	private RequestUtil() {
	}

	/** 以 result 的 JSON 作为响应体；尚未发出的内容（如写了一半的文件）先清掉。 */
	public static void responseError(HttpServletResponse response, APIResult<?> result) throws IOException {
		if (!response.isCommitted()) {
			response.reset();
		}
		response.setContentType("application/json;charset=UTF-8");
		response.getOutputStream().write(JacksonUtil.toJsonString(result).getBytes(StandardCharsets.UTF_8));
	}
}
