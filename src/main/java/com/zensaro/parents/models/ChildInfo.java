/*
 * Holds one child's profile, school placement, reward counts and watch details on top of
 * UserInfo's fields, read and written only through plain accessors with no logic of their own.
 */
package com.zensaro.parents.models;

import com.zensaro.common.models.UserInfo;

/**
 * A child of the signed-in parent (ID, Name, HeadImgUrl and Check come from UserInfo).
 */
public class ChildInfo extends UserInfo {
	/**
	 * Every text field starts as an empty string, so a getter returns null only after its setter
	 * was given null.
	 */
	private String sex = "";
	private String signature = "";
	private String birthday = "";
	private String watchSN = "";
	private String classCode = "";
	private String className = "";
	private String gradeCode = "";
	/**
	 * Code and name are kept in separate fields at each level (class, grade, school) and set
	 * independently, so a code and its name can disagree if only one of them is updated.
	 */
	private String gradeName = "";
	private String schoolCode = "";
	private String schoolName = "";
	/**
	 * Both counts start at 0 until set.
	 */
	private int flowerCount;
	private int starCount;
	private String cardID = "";
	private String remark = "";
	// The phone number of the child's watch (the ChildTable column WatchPhone).
	private String watchPhone = "";

	public void setSex(String sex) {
		this.sex = sex;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getWatchSN() {
		return watchSN;
	}

	public void setWatchSN(String watchSN) {
		this.watchSN = watchSN;
	}

	public String getClassCode() {
		return classCode;
	}

	public void setClassCode(String classCode) {
		this.classCode = classCode;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public void setGradeCode(String gradeCode) {
		this.gradeCode = gradeCode;
	}

	public void setGradeName(String gradeName) {
		this.gradeName = gradeName;
	}

	public String getSchoolCode() {
		return schoolCode;
	}

	public void setSchoolCode(String schoolCode) {
		this.schoolCode = schoolCode;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

	public int getFlowerCount() {
		return flowerCount;
	}

	public void setFlowerCount(int flowerCount) {
		this.flowerCount = flowerCount;
	}

	public int getStarCount() {
		return starCount;
	}

	public void setStarCount(int starCount) {
		this.starCount = starCount;
	}

	public void setCardID(String cardID) {
		this.cardID = cardID;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getWatchPhone() {
		return watchPhone;
	}

	public void setWatchPhone(String watchPhone) {
		this.watchPhone = watchPhone;
	}
}
