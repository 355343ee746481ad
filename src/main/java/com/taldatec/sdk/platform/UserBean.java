/*
 * Plain holder for a saved account: the username starts null and the password starts as an empty
 * string until set.
 */
package com.taldatec.sdk.platform;

/**
 * 本机登录过的账号（账号列表中的一项）
 */
public class UserBean {

	/**
	 * 账号
	 */
	private String username;
	/**
	 * 保存的密码（com.taldatec.util.Base64.encodeObject编码），未保存时为""
	 */
	private String password = "";

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
