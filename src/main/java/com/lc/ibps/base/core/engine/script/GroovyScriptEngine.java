/*
 * Evaluates Groovy scripts with caller-supplied variables, under a compiler configuration built
 * once in the constructor and reused for every call. At compile time a visitor at the CONVERSION
 * phase throws on any annotation. A SecureASTCustomizer rejects class and method definitions,
 * package statements, every import, method or property use on receivers outside RECEIVERS, and
 * referenced, constructed, cast or declared types outside TYPES. Any violation fails compilation,
 * so the script never runs.
 */
package com.lc.ibps.base.core.engine.script;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.codehaus.groovy.ast.AnnotatedNode;
import org.codehaus.groovy.ast.ClassCodeVisitorSupport;
import org.codehaus.groovy.ast.ClassNode;
import org.codehaus.groovy.ast.expr.CastExpression;
import org.codehaus.groovy.ast.expr.ClassExpression;
import org.codehaus.groovy.ast.expr.ConstructorCallExpression;
import org.codehaus.groovy.ast.expr.DeclarationExpression;
import org.codehaus.groovy.ast.expr.Expression;
import org.codehaus.groovy.ast.expr.TupleExpression;
import org.codehaus.groovy.classgen.GeneratorContext;
import org.codehaus.groovy.control.CompilePhase;
import org.codehaus.groovy.control.CompilerConfiguration;
import org.codehaus.groovy.control.SourceUnit;
import org.codehaus.groovy.control.customizers.CompilationCustomizer;
import org.codehaus.groovy.control.customizers.SecureASTCustomizer;
import org.springframework.stereotype.Component;

import groovy.lang.Binding;
import groovy.lang.GroovyShell;

/**
 * Groovy 脚本引擎：以给定变量执行脚本，返回脚本的值。脚本来自请求，故只许运算：不能导入、加注解、定义类与方法，
 * 方法与属性只能用在数学、数值与日期类（RECEIVERS）上，构造、转换、声明与引用的类也只能是这些类或 TYPES；
 * 其余在编译时拒绝。
 */
@Component
public class GroovyScriptEngine {

	@SuppressWarnings("rawtypes")
	private static final List<Class> RECEIVERS = List.of(Math.class, Integer.class, Long.class, Short.class, Byte.class, Double.class, Float.class,
			Boolean.class, BigDecimal.class, BigInteger.class, Date.class, int.class, long.class, short.class, byte.class, double.class, float.class, boolean.class);

	/**
	 * Adds Object, String, List and Map to the receivers by class name; primitives appear under
	 * names such as "int".
	 */
	private static final Set<String> TYPES = Stream.concat(RECEIVERS.stream(), Stream.of(Object.class, String.class, List.class, Map.class)).map(Class::getName)
			.collect(Collectors.toSet());

	private final CompilerConfiguration configuration = new CompilerConfiguration();

	public GroovyScriptEngine() {
		// Anything other than the script body, such as a class declared in the script, is refused
		// before the standard checks run.
		SecureASTCustomizer secure = new SecureASTCustomizer() {
			@Override
			public void call(SourceUnit source, GeneratorContext context, ClassNode classNode) {
				if (!classNode.isScriptBody()) {
					throw new SecurityException("Class definitions are not allowed");
				}
				super.call(source, context, classNode);
			}
		};
		secure.setMethodDefinitionAllowed(false);
		secure.setPackageAllowed(false);
		// Empty allow-lists mean no import of any form is accepted.
		secure.setAllowedImports(Collections.emptyList());
		secure.setAllowedStarImports(Collections.emptyList());
		secure.setAllowedStaticImports(Collections.emptyList());
		secure.setAllowedStaticStarImports(Collections.emptyList());
		secure.setAllowedReceiversClasses(RECEIVERS);
		secure.addExpressionCheckers(GroovyScriptEngine::isAllowedType);
		configuration.addCompilationCustomizers(new CompilationCustomizer(CompilePhase.CONVERSION) {
			@Override
			public void call(SourceUnit source, GeneratorContext context, ClassNode classNode) {
				// Walks the whole script class; any node carrying an annotation stops compilation.
				new ClassCodeVisitorSupport() {
					@Override
					protected SourceUnit getSourceUnit() {
						return source;
					}

					@Override
					public void visitAnnotations(AnnotatedNode node) {
						if (!node.getAnnotations().isEmpty()) {
							throw new SecurityException("Annotations are not allowed");
						}
					}
				}.visitClass(classNode);
			}
		}, secure);
		// Disables the global transformation that resolves @Grab dependencies.
		configuration.setDisabledGlobalASTTransformations(Set.of("groovy.grape.GrabAnnotationTransformation"));
	}

	/** 引用、构造、转换的类与声明的变量类型须在 TYPES 中。 */
	private static boolean isAllowedType(Expression expression) {
		// Example: new java.io.File("x") is a ConstructorCallExpression of type java.io.File,
		// absent from TYPES, so it is rejected, while new BigDecimal("1") passes.
		if (expression instanceof ClassExpression || expression instanceof ConstructorCallExpression || expression instanceof CastExpression) {
			return TYPES.contains(expression.getType().getName());
		}
		if (expression instanceof DeclarationExpression) {
			Expression left = ((DeclarationExpression) expression).getLeftExpression();
			// A multiple assignment such as def (a, b) = [1, 2] declares several variables and
			// each is checked; untyped def variables have type Object.
			List<Expression> variables = left instanceof TupleExpression ? ((TupleExpression) left).getExpressions() : List.of(left);
			return variables.stream().allMatch(variable -> TYPES.contains(variable.getType().getName()));
		}
		// Other expressions pass here; method calls and property access are limited by the
		// receiver list instead.
		return true;
	}

	/** vars 可为 null。 */
	public Object executeObject(String script, Map<String, Object> vars) {
		// Variables are copied into a new map, so script assignments never reach the caller's map,
		// and a new shell per call keeps bindings apart.
		Binding binding = new Binding(vars == null ? new HashMap<String, Object>() : new HashMap<String, Object>(vars));
		return new GroovyShell(binding, configuration).evaluate(script);
	}
}
