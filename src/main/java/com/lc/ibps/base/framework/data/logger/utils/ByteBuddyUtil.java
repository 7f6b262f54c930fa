/*
 * Generates plain data classes with javassist from field descriptions and caches them by class
 * name. createDynamicPoClass is synchronized, so the cache check, generation and define run as one
 * step per name; the same loader cannot define one name twice.
 */
package com.lc.ibps.base.framework.data.logger.utils;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import com.lc.ibps.base.core.util.optional.Pair;
import com.lc.ibps.base.framework.data.logger.entity.DynamicFieldInfo;

import javassist.CannotCompileException;
import javassist.ClassPool;
import javassist.CtClass;
import javassist.CtField;
import javassist.CtNewConstructor;
import javassist.Modifier;
import javassist.NotFoundException;

/**
 * 按定义生成简单的数据类（javassist）：每个字段一个公有字段，一对多字段为 List&lt;子类&gt;，
 * 有无参构造器，可由 Jackson 读写。同名的类只生成一次。
 */
public final class ByteBuddyUtil {

	/**
	 * ClassPool(true) includes the system class path, so POOL.get resolves JDK and application
	 * types named in the field descriptions.
	 */
	private static final ClassPool POOL = new ClassPool(true);
	/**
	 * All generated classes share this loader, whose parent is this class's loader, so their field
	 * types resolve from the application class path.
	 */
	private static final DynamicClassLoader LOADER = new DynamicClassLoader(ByteBuddyUtil.class.getClassLoader());
	private static final Map<String, Class<?>> CLASSES = new ConcurrentHashMap<String, Class<?>>();

	private ByteBuddyUtil() {
	}

	/**
	 * 生成（或取已生成的）类 className；字段由 function 从定义 def 得出，得不出时抛 ClassNotFoundException。
	 * code、name 是定义的编码与名称，只用于报错。
	 */
	public static synchronized Class<?> createDynamicPoClass(String className, Object def, Function<Object, Pair<Boolean, List<DynamicFieldInfo>>> function,
			String code, String name) throws CannotCompileException, NotFoundException, ClassNotFoundException {
		Class<?> clazz = CLASSES.get(className);
		if (clazz != null) {
			return clazz;
		}
		Pair<Boolean, List<DynamicFieldInfo>> fields = function.apply(def);
		// Any first value other than TRUE, including null, aborts before a class is made.
		if (!Boolean.TRUE.equals(fields.getFirst())) {
			throw new ClassNotFoundException(className + " (" + code + " " + name + ")");
		}
		CtClass cc = POOL.makeClass(className);
		for (DynamicFieldInfo info : fields.getSecond()) {
			CtField field = new CtField(POOL.get(info.isList() ? List.class.getName() : info.getTypeClassName()), info.getName(), cc);
			if (info.isList()) {
				// Records the element type in the generic signature so Jackson can bind list items
				// to that class instead of maps; e.g. element a.b.Item gives
				// Ljava/util/List<La/b/Item;>;.
				field.setGenericSignature("Ljava/util/List<L" + info.getTypeClassName().replace('.', '/') + ";>;");
			}
			field.setModifiers(Modifier.PUBLIC);
			cc.addField(field);
		}
		cc.addConstructor(CtNewConstructor.defaultConstructor(cc));
		try {
			clazz = LOADER.define(className, cc.toBytecode());
		} catch (IOException e) {
			throw new CannotCompileException(e);
		}
		// The class is cached only after define succeeds, so a failed call adds no entry.
		CLASSES.put(className, clazz);
		return clazz;
	}

	private static final class DynamicClassLoader extends ClassLoader {

		DynamicClassLoader(ClassLoader parent) {
			super(parent);
		}

		Class<?> define(String name, byte[] bytes) {
			return defineClass(name, bytes, 0, bytes.length);
		}
	}
}
