/*
 * Carries one account's sign-in data as a mutable bean: the credentials given at sign-in and the
 * ids, token and clock values set afterwards. clone gives a separate copy that can be changed
 * without touching this one.
 */
package com.brarolia.sdk.base;

/**
 * The account's credentials and the session the server gave it at sign-in.
 */
public class LoginInfo implements Cloneable {
	private String account;
	/**
	 * Kind of account, e.g. "tel" or "uid".
	 */
	private String accountType;
	/**
	 * MD5 hex of the password.
	 */
	private String password;
	private String path;
	private String via;
	private String accountId;
	private String contactTel;
	private String contactMail;
	private String httpProxy;
	/**
	 * Boxed, so it is null until set; the two clock fields are primitives and start at 0 instead.
	 */
	private Integer loginId;
	/**
	 * The token and its expiry are Longs and stay null until set.
	 */
	private Long token;
	private Long tokenExpires;
	private long aaaClockSec;
	private long aaaClockUSec;

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getAccountType() {
		return accountType;
	}

	public void setAccountType(String accountType) {
		this.accountType = accountType;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getVia() {
		return via;
	}

	public void setVia(String via) {
		this.via = via;
	}

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public String getContactTel() {
		return contactTel;
	}

	public void setContactTel(String contactTel) {
		this.contactTel = contactTel;
	}

	public String getContactMail() {
		return contactMail;
	}

	public void setHttpProxy(String httpProxy) {
		this.httpProxy = httpProxy;
	}

	public Integer getLoginId() {
		return loginId;
	}

	public void setLoginId(Integer loginId) {
		this.loginId = loginId;
	}

	public Long getToken() {
		return token;
	}

	public void setToken(Long token) {
		this.token = token;
	}

	public Long getTokenExpires() {
		return tokenExpires;
	}

	public void setTokenExpires(Long tokenExpires) {
		this.tokenExpires = tokenExpires;
	}

	public void setAaaClockSec(long aaaClockSec) {
		this.aaaClockSec = aaaClockSec;
	}

	public void setAaaClockUSec(long aaaClockUSec) {
		this.aaaClockUSec = aaaClockUSec;
	}

	/**
	 * A field-by-field copy; all fields are immutable values.
	 */
	@Override
	public LoginInfo clone() {
		try {
			// The class implements Cloneable, so Object.clone does not throw here; the catch
			// exists only because the exception is checked.
			return (LoginInfo) super.clone();
		} catch (CloneNotSupportedException e) {
			// An AssertionError marks the case as impossible instead of returning null.
			throw new AssertionError(e);
		}
	}
}
