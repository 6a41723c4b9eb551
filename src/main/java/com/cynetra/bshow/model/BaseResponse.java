/*
 * Common base of server responses, holding the integer return code.
 */
package com.cynetra.bshow.model;

import java.io.Serializable;

/**
 * 服务器应答的公共部分：返回码（JSON "ReturnCode"，200 为成功）。
 */
public class BaseResponse implements Serializable {
	/**
	 * getCode, getStatus and getStatusCode all read returnCode, and the three setters all write
	 * it. It is 0 until one of those setters runs.
	 */
	private int returnCode;

	public int getCode() {
		return returnCode;
	}

	public int getStatus() {
		return returnCode;
	}

	public int getStatusCode() {
		return returnCode;
	}

	public void setReturnCode(int returnCode) {
		this.returnCode = returnCode;
	}

	public void setCode(int code) {
		this.returnCode = code;
	}

	public void setStatusCode(int statusCode) {
		this.returnCode = statusCode;
	}
}
