/*
 * Record of the logged-in user: account identity, login type, password, access token with its
 * expiry values, profile fields and timestamps. BaoShowApplication keeps one in
 * AppManager.currentUser, restored from the database or empty. Most profile values have several
 * accessor names that share one field. Every string starts as "", so an empty LoginUser reads as
 * blank rather than null.
 */
package com.cynetra.bshow.model;

/**
 * 登录用户信息（手机号或新浪、腾讯账号）。
 */
public class LoginUser {
	/**
	 * userId stays "" in a new LoginUser, which is what startup installs when no user is saved.
	 */
	private String userId = "";
	/**
	 * loginType is an int code that this class only stores; its values are not defined here.
	 */
	private int loginType;
	/**
	 * userPassword is read by getUserPassword and getPassword and written by both matching
	 * setters.
	 */
	private String userPassword = "";
	private String telephone = "";
	/**
	 * userName is shared by getName/setName and getScreenName/setScreenName, so setScreenName("x")
	 * makes getName() return "x".
	 */
	private String userName = "";
	/**
	 * nickname has both getNickname and getNickName spellings, each with a matching setter.
	 */
	private String nickname = "";
	private String accessToken = "";
	/**
	 * expireIn and expireTime are separate longs. Nothing in this class derives one from the
	 * other, so each has to be set on its own.
	 */
	private long expireIn;
	private long expireTime;
	/**
	 * userHeadData backs seven getters and six setters, among them getAvatarUrl, getLargeIcon and
	 * getHeadFieldName. Whichever setter ran last decides what all seven getters return.
	 */
	private String userHeadData = "";
	private String deviceToken = "";
	private int userType;
	private int gender;
	private int age;
	/**
	 * realname, with a lower-case n, is a field of its own, separate from userName and nickname.
	 */
	private String realname = "";
	private String birthday = "";
	private String address = "";
	private String signature = "";
	private String extraInfo = "";
	private int level;
	private int autoLogin;
	/**
	 * The three timestamps are longs that start at 0. This class neither sets nor checks them.
	 */
	private long registerTime;
	private long createTime;
	private long updateTime;

	public String getUserId() {
		return userId;
	}

	public String getName() {
		return userName;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setName(String name) {
		this.userName = name;
	}

	public int getLoginType() {
		return loginType;
	}

	public void setLoginType(int loginType) {
		this.loginType = loginType;
	}

	public String getUserPassword() {
		return userPassword;
	}

	public String getPassword() {
		return userPassword;
	}

	public void setUserPassword(String userPassword) {
		this.userPassword = userPassword;
	}

	public void setPassword(String password) {
		this.userPassword = password;
	}

	public String getTelephone() {
		return telephone;
	}

	public String getPhone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public void setPhone(String phone) {
		this.telephone = phone;
	}

	public String getUserName() {
		return userName;
	}

	public String getScreenName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setScreenName(String screenName) {
		this.userName = screenName;
	}

	public String getNickname() {
		return nickname;
	}

	public String getNickName() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setNickName(String nickName) {
		this.nickname = nickName;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public long getExpireIn() {
		return expireIn;
	}

	public void setExpireIn(long expireIn) {
		this.expireIn = expireIn;
	}

	public long getExpireTime() {
		return expireTime;
	}

	public void setExpireTime(long expireTime) {
		this.expireTime = expireTime;
	}

	public String getUserHeadData() {
		return userHeadData;
	}

	public String getAvatar() {
		return userHeadData;
	}

	public String getAvatarUrl() {
		return userHeadData;
	}

	public String getHeadImage() {
		return userHeadData;
	}

	public String getHeadUrl() {
		return userHeadData;
	}

	public String getLargeIcon() {
		return userHeadData;
	}

	public String getHeadFieldName() {
		return userHeadData;
	}

	public void setUserHeadData(String userHeadData) {
		this.userHeadData = userHeadData;
	}

	public void setAvatar(String avatar) {
		this.userHeadData = avatar;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.userHeadData = avatarUrl;
	}

	public void setHeadImage(String headImage) {
		this.userHeadData = headImage;
	}

	public void setHeadUrl(String headUrl) {
		this.userHeadData = headUrl;
	}

	public void setLargeIcon(String largeIcon) {
		this.userHeadData = largeIcon;
	}

	public String getDeviceToken() {
		return deviceToken;
	}

	public void setDeviceToken(String deviceToken) {
		this.deviceToken = deviceToken;
	}

	public int getUserType() {
		return userType;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getExtraInfo() {
		return extraInfo;
	}

	public void setExtraInfo(String extraInfo) {
		this.extraInfo = extraInfo;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setAutoLogin(int autoLogin) {
		this.autoLogin = autoLogin;
	}

	public long getRegisterTime() {
		return registerTime;
	}

	public void setRegisterTime(long registerTime) {
		this.registerTime = registerTime;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}
}
