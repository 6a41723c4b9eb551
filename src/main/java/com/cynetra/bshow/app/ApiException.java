/*
 * Checked exception for failed API calls, built only through factory methods that label the cause
 * as an HTTP status, an HTTP error, an IO error or a wrapped exception.
 */
package com.cynetra.bshow.app;

/**
 * 网络请求异常：HTTP状态码错误、HTTP协议错误、IO错误及其他异常
 */
public class ApiException extends Exception {

	private ApiException(String message, Throwable cause) {
		super(message, cause);
	}

	public static ApiException httpStatus(int statusCode) {
		return new ApiException("HTTP status " + statusCode, null);
	}

	public static ApiException httpError(Exception e) {
		return new ApiException("HTTP error", e);
	}

	public static ApiException io(Exception e) {
		return new ApiException("IO error", e);
	}

	public static ApiException wrap(Exception e) {
		return new ApiException(e.toString(), e);
	}
}
