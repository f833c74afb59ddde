/*
 * Holds the user's own profile as plain fields, each with a getter and a setter, and does no
 * checks or conversions; every field except gender is text.
 */
package com.brarolia.shb.common.model;

/**
 * The logged-in user's own details.
 */
public class SHBUser {
	private String name;
	private String mail;
	private String qq;
	private String headImageUrl;
	/**
	 * SHBBaby keeps gender as text, but here it is an int, and it reads 0 until set.
	 */
	private int gender;
	private String address;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMail() {
		return mail;
	}

	public void setMail(String mail) {
		this.mail = mail;
	}

	public String getQq() {
		return qq;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public String getHeadImageUrl() {
		return headImageUrl;
	}

	public void setHeadImageUrl(String headImageUrl) {
		this.headImageUrl = headImageUrl;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
