/*
 * A checked exception thrown when search conditions are not acceptable.
 */
package com.belbetra.nv.api.search.exception;

/**
 * 搜索条件不合法
 */
public class IllegalSearchArgumentException extends Exception {

	/**
	 * Fixed serialization version for this exception type.
	 */
	private static final long serialVersionUID = 1L;

	public IllegalSearchArgumentException(String message) {
		super(message);
	}
}
