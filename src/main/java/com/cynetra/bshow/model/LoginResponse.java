/*
 * Response to registration, login and user updates. The user either arrives whole through
 * setLoginUser or is built from separate fields by setUserInfo.
 */
package com.cynetra.bshow.model;

/**
 * 注册、登录和更新用户信息的应答：用户字段与返回码平铺在同一层。
 */
public class LoginResponse extends BaseResponse {
	private LoginUser user;
	private String verifyCode = "";

	public LoginUser getUser() {
		return user;
	}

	/**
	 * getData returns the same object as getUser, which is null until one of the setters runs.
	 */
	public LoginUser getData() {
		return user;
	}

	public void setLoginUser(LoginUser user) {
		this.user = user;
	}

	/**
	 * setUserInfo always replaces user with a fresh LoginUser, so fields it doesn't take, such as
	 * gender or level, go back to their defaults.
	 */
	public void setUserInfo(String userId, String telephone, int loginType, String nickname, String userName,
			String accessToken, String userPassword, long expireIn, long expireTime, String userHeadData, String deviceToken) {
		user = new LoginUser();
		user.setUserId(userId);
		user.setTelephone(telephone);
		user.setLoginType(loginType);
		user.setNickname(nickname);
		user.setUserName(userName);
		user.setAccessToken(accessToken);
		user.setUserPassword(userPassword);
		user.setExpireIn(expireIn);
		user.setExpireTime(expireTime);
		user.setUserHeadData(userHeadData);
		user.setDeviceToken(deviceToken);
	}

	public String getVerifyCode() {
		return verifyCode;
	}

	public void setVerifyCode(String verifyCode) {
		this.verifyCode = verifyCode;
	}
}
