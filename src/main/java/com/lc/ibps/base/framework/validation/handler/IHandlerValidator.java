package com.lc.ibps.base.framework.validation.handler;

/**
 * 提交处理前的校验器；处理结束后由 HandlerValidationUtil.processAfterInvoke 收尾。
 */
public interface IHandlerValidator<T> {

	/** 校验各个值；没有错误时 hasError() 为 false。 */
	HandlerValidationErrors validate(String... values);

	/** 这个校验器在 Redis 中的键名段。 */
	String getUniqueValueMapKey();

	/** 处理结束后的收尾（如释放占用）。 */
	void afterInvoke();
}
