/*
 * Stores the user's last login account and time, two login preferences and the app version as a
 * plain bean with no logic beyond its getters and setters.
 */
package com.brarolia.shb.common.model;

import java.util.Date;

/**
 * 存储用户登录信息
 */
public class AppInfo 
{
	private String lastLoginAccount;	//用户上次登录的账号
	/**
	 * The getter and setter pass the same Date reference through, so mutating a returned Date
	 * changes this object's stored time as well.
	 */
	private Date lastLoginTime;			//用户上次登录的时间
	/**
	 * Both preferences start as true, so a freshly created instance assumes quick login and
	 * remembered password until told otherwise.
	 */
	private boolean quicklyLogin = true;//是否直接登录
	private boolean rememberPassword = true; //是否记住密码
	
	private String versionName;			//版本名称 x.x.x 
	private int versionCode;			//版本号，可以与后台对应用来标记到底在使用兄弟版本

	public String getLastLoginAccount() {
		return lastLoginAccount;
	}

	public void setLastLoginAccount(String lastLoginAccount) {
		this.lastLoginAccount = lastLoginAccount;
	}

	public Date getLastLoginTime() {
		return lastLoginTime;
	}

	public void setLastLoginTime(Date lastLoginTime) {
		this.lastLoginTime = lastLoginTime;
	}

	public boolean isQuicklyLogin() {
		return quicklyLogin;
	}

	public void setQuicklyLogin(boolean quicklyLogin) {
		this.quicklyLogin = quicklyLogin;
	}

	public boolean isRememberPassword() {
		return rememberPassword;
	}

	public void setRememberPassword(boolean rememberPassword) {
		this.rememberPassword = rememberPassword;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}
}
