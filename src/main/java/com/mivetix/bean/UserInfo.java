/*
 * Holds the signed-in user's session in memory as one shared instance, reached through
 * getInstance. Activities read userId, mobile_key and api_key from it to build request URLs.
 * isLogin decides whether actions such as adding to the cart must first open the login screen. The
 * class itself writes nothing to disk.
 */
package com.mivetix.bean;

/**
 * 当前登录用户(内存中的会话)
 */
public class UserInfo {

	/**
	 * Created eagerly when the class loads, so getInstance never returns null. Every caller that
	 * uses getInstance sees the same fields.
	 */
	private static UserInfo instance = new UserInfo();

	/**
	 * Stays false until setLogin(true) is called. GoodsDetailActivity checks it before the cart,
	 * buy, collect and put-away actions.
	 */
	private boolean login;
	private String userId;
	private String userName;
	/**
	 * Sent as the Authorization query parameter in the shop and order request URLs, next to
	 * Mobile_key.
	 */
	private String api_key;
	private String mobile_key;
	private String email;
	private String sex;
	private String phone_mob;
	private String cate_str;
	private String cate_name;
	private String birthday;
	private String portrait;

	public static UserInfo getInstance() {
		return instance;
	}

	public boolean isLogin() {
		return login;
	}

	public void setLogin(boolean login) {
		this.login = login;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getApi_key() {
		return api_key;
	}

	public void setApi_key(String api_key) {
		this.api_key = api_key;
	}

	public String getMobile_key() {
		return mobile_key;
	}

	public void setMobile_key(String mobile_key) {
		this.mobile_key = mobile_key;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getPhone_mob() {
		return phone_mob;
	}

	public void setPhone_mob(String phone_mob) {
		this.phone_mob = phone_mob;
	}

	public String getCate_str() {
		return cate_str;
	}

	public void setCate_str(String cate_str) {
		this.cate_str = cate_str;
	}

	public String getCate_name() {
		return cate_name;
	}

	public void setCate_name(String cate_name) {
		this.cate_name = cate_name;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getPortrait() {
		return portrait;
	}

	public void setPortrait(String portrait) {
		this.portrait = portrait;
	}
}
