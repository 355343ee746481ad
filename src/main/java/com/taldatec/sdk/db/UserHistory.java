/*
 * Adds the login record of one saved account to the name and password of UserBean; DBManager
 * writes these fields into the user_history columns and reads them back in queryAll.
 */
package com.taldatec.sdk.db;

import com.taldatec.sdk.platform.UserBean;

/**
 * 本机登录过的账号（数据库user_history表的一行）：账号、保存的密码，及登录记录
 */
public class UserHistory extends UserBean {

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

	/**
	 * Starts as "" rather than null, so an account built without a time still writes a non-null
	 * value.
	 */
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
