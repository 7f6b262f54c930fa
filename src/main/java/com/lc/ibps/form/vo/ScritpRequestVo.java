/*
 * Bean carrying a script and its variables in two forms, text and map, through plain accessors.
 */
package com.lc.ibps.form.vo;

import java.util.Map;

/**
 * 脚本请求：script 是 Groovy 脚本，变量取自 vars 与 varsStr（变量的 JSON 串）。
 */
public class ScritpRequestVo {

	private String script;
	/**
	 * Both variable fields are kept side by side; this class does not merge them.
	 */
	private String varsStr;
	private Map<String, Object> vars;

	public String getScript() {
		return script;
	}

	public void setScript(String script) {
		this.script = script;
	}

	public String getVarsStr() {
		return varsStr;
	}

	public void setVarsStr(String varsStr) {
		this.varsStr = varsStr;
	}

	public Map<String, Object> getVars() {
		return vars;
	}

	public void setVars(Map<String, Object> vars) {
		this.vars = vars;
	}
}
