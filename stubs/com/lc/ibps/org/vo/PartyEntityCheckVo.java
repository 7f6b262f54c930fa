/*
 * Stand-in for the organisation service of the platform, a separate server: the value that its
 * checkIfContain call takes.
 */
package com.lc.ibps.org.vo;

import java.util.List;
import java.util.Map;

/**
 * 用户是否在各组权限之内：每组是 权限类型 -> 权限对象 id。
 */
public class PartyEntityCheckVo {

	private List<Map<String, String>> source;
	private String userId;

	public PartyEntityCheckVo(List<Map<String, String>> source, String userId) {
		this.source = source;
		this.userId = userId;
	}

	public List<Map<String, String>> getSource() {
		return source;
	}

	public String getUserId() {
		return userId;
	}
}
