/*
 * Runtime exception carrying an int state code, which is 0 unless one is given.
 */
package com.lc.ibps.base.core.exception;

/**
 * 业务异常，带状态码。
 */
public class BaseException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final int state;

	public BaseException(String message) {
		this(0, message);
	}

	public BaseException(Throwable cause) {
		super(cause.getMessage(), cause);
		// Wrapping a BaseException keeps its state; any other cause yields 0.
		this.state = cause instanceof BaseException ? ((BaseException) cause).getState() : 0;
	}

	/** message 中已填好参数，args 只被接受。 */
	public BaseException(int state, String message, Object... args) {
		super(message);
		this.state = state;
	}

	public int getState() {
		return state;
	}
}
