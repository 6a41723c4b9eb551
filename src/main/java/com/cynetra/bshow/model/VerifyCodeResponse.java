/*
 * Response to a verification-code request. verifyCode starts as "" and holds the code the server
 * sent.
 */
package com.cynetra.bshow.model;

/**
 * 获取验证码的应答。
 */
public class VerifyCodeResponse extends BaseResponse {
	private String verifyCode = "";

	public String getVerifyCode() {
		return verifyCode;
	}

	public void setVerifyCode(String verifyCode) {
		this.verifyCode = verifyCode;
	}
}
