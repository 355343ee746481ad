package com.taldatec.sdk.db;

/**
 * 本机登录过的账号（数据库user_history表的一行）
 */
public class UserHistory {

	/**
	 * 账号
	 */
	private String username;
	/**
	 * 保存的密码（com.taldatec.util.Base64.encodeObject编码），不保存时为""
	 */
	private String password = "";
	/**
	 * 最后登录时间（PublicToolUtil.getNowTime()）
	 */
	private String lastLoginTime = "";
	/**
	 * 状态：1已登录过
	 */
	private int status;
	/**
	 * 1:注册或重置时设置的密码
	 */
	private int isRandomPassword;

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

	public String getLastLoginTime() {
		return lastLoginTime;
	}

	public void setLastLoginTime(String lastLoginTime) {
		this.lastLoginTime = lastLoginTime;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getIsRandomPassword() {
		return isRandomPassword;
	}

	public void setIsRandomPassword(int isRandomPassword) {
		this.isRandomPassword = isRandomPassword;
	}
}
