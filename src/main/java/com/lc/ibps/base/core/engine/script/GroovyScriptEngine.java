package com.lc.ibps.base.core.engine.script;

import java.util.HashMap;
import java.util.Map;

import org.springframework.stereotype.Component;

import groovy.lang.Binding;
import groovy.lang.GroovyShell;

/**
 * Groovy 脚本引擎：以给定变量执行脚本，返回脚本的值。
 */
@Component
public class GroovyScriptEngine {

	/** vars 可为 null。 */
	public Object executeObject(String script, Map<String, Object> vars) {
		Binding binding = new Binding(vars == null ? new HashMap<String, Object>() : new HashMap<String, Object>(vars));
		return new GroovyShell(binding).evaluate(script);
	}
}
