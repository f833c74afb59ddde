/*
 * Holds one child's profile as plain fields, each with a getter and a setter, and does no checks
 * or conversions of its own. babyId is the only number. gender, birthday, height and weight are
 * all kept as text exactly as they were set, so any parsing or formatting happens in the code that
 * reads them.
 */
package com.brarolia.shb.common.model;

/**
 * The profile of the child who wears a watch.
 */
public class SHBBaby {
	/**
	 * Reads 0 until set, since it is a primitive long.
	 */
	private long babyId;
	private String nickname;
	private String gender;
	private String birthday;
	private String school;
	private String classroom;
	private String schoolAddress;
	private String headImageUrl;
	/**
	 * Kept as text, like weight, so it holds whatever units or format the caller passed to the
	 * setter.
	 */
	private String height;
	private String weight;
	private String relationship;

	public long getBabyId() {
		return babyId;
	}

	public void setBabyId(long babyId) {
		this.babyId = babyId;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getSchool() {
		return school;
	}

	public void setSchool(String school) {
		this.school = school;
	}

	public String getClassroom() {
		return classroom;
	}

	public void setClassroom(String classroom) {
		this.classroom = classroom;
	}

	public String getSchoolAddress() {
		return schoolAddress;
	}

	public void setSchoolAddress(String schoolAddress) {
		this.schoolAddress = schoolAddress;
	}

	public String getHeadImageUrl() {
		return headImageUrl;
	}

	public void setHeadImageUrl(String headImageUrl) {
		this.headImageUrl = headImageUrl;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public String getRelationship() {
		return relationship;
	}

	public void setRelationship(String relationship) {
		this.relationship = relationship;
	}
}
