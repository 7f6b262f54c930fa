/*
 * Supplies the current user as a ContextModelVo. A value stored for this thread with setContextVo
 * wins; otherwise a new one is built from request headers and configuration on every call. Every
 * getter goes through getContextVo, so without a stored value each call rebuilds the object and
 * reads the headers again.
 */
package com.lc.ibps.base.web.context;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.framework.persistence.entity.ContextModelVo;

/**
 * 当前用户上下文。
 * <p>
 * 登录由平台的认证服务完成，这里不重建：本类是登录的简单替身，当前用户取自请求头
 * X-User-Id、X-User-Account、X-User-Fullname、X-User-Email，缺省时取配置的默认用户
 * （ibps.context.default-user.*）；ibps.context.super-users 列出的用户是超级管理员。
 * 后台线程用 setContextVo 设置上下文，cleanAll 清除。
 */
public final class ContextUtil {

	/**
	 * Holds only an explicitly set context; it is empty in ordinary request threads unless
	 * setContextVo was called.
	 */
	private static final ThreadLocal<ContextModelVo> CONTEXT = new ThreadLocal<ContextModelVo>();

	private ContextUtil() {
	}

	public static void setContextVo(ContextModelVo vo) {
		CONTEXT.set(vo);
	}

	public static ContextModelVo getContextVo() {
		ContextModelVo vo = CONTEXT.get();
		// Nothing is cached here, so fromRequest runs on each call without a stored value.
		return vo != null ? vo : fromRequest();
	}

	public static void cleanAll() {
		CONTEXT.remove();
	}

	private static HttpServletRequest request() {
		RequestAttributes attributes = RequestContextHolder.getRequestAttributes();
		// Null when no servlet request is bound to the thread, for example in background work.
		return attributes instanceof ServletRequestAttributes ? ((ServletRequestAttributes) attributes).getRequest() : null;
	}

	private static String header(HttpServletRequest request, String name, String property) {
		String value = request == null ? null : request.getHeader(name);
		// A missing header falls back to ibps.context.default-user.<property>; with no X-User-Id
		// the id comes from ibps.context.default-user.id, and outside a request all four fields
		// come from configuration.
		return value != null ? value : AppUtil.getProperty("ibps.context.default-user." + property);
	}

	private static ContextModelVo fromRequest() {
		HttpServletRequest request = request();
		ContextModelVo vo = new ContextModelVo();
		vo.setUserId(header(request, "X-User-Id", "id"));
		vo.setAccount(header(request, "X-User-Account", "account"));
		vo.setFullname(header(request, "X-User-Fullname", "fullname"));
		vo.setEmail(header(request, "X-User-Email", "email"));
		// Wrapping the list in commas makes the match exact: with super-users "1,12", user 1
		// matches ",1," in ",1,12,", but user 2 does not match inside "12".
		String supers = "," + AppUtil.getProperty("ibps.context.super-users", String.class, "") + ",";
		vo.setSuper(supers.contains("," + vo.getUserId() + ","));
		// IP, URI and token are set only when a request exists; otherwise they keep whatever the
		// new ContextModelVo starts with.
		if (request != null) {
			vo.setIp(request.getRemoteAddr());
			vo.setUri(request.getRequestURI());
			vo.setAccessToken(request.getHeader("Authorization"));
		}
		return vo;
	}

	public static ContextModelVo getCurrentUser() {
		return getContextVo();
	}

	public static String getCurrentUserId() {
		return getContextVo().getUserId();
	}

	public static boolean isSuper() {
		return getContextVo().isSuper();
	}

	public static String getCurrentUserFullName() {
		return getContextVo().getFullname();
	}

	public static String getCurrentOrgId() {
		return getContextVo().getOrgId();
	}

	public static String getCurrentPositionId() {
		return getContextVo().getPositionId();
	}

	public static String getCurrentUserIp() {
		return getContextVo().getIp();
	}

	public static String getCurrentUri() {
		return getContextVo().getUri();
	}

	public static String getCurrentAccessToken() {
		return getContextVo().getAccessToken();
	}
}
