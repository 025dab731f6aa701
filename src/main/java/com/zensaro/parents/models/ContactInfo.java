/*
 * Plain holder for one contact: identity, display name with its sort letter, user type, phone
 * numbers and school placement. Each value is read and written only through its accessor.
 */
package com.zensaro.parents.models;

/**
 * A teacher or other contact.
 */
public class ContactInfo {
	/**
	 * Text fields default to empty strings and userType to 0, so an unset contact reads as blank,
	 * not null.
	 */
	private String id = "";
	private String name = "";
	private String sortLetter = "";
	private int userType;
	private String sex = "";
	private String headImgUrl = "";
	private String userMobile = "";
	private String signature = "";
	private String shortMobile = "";
	private String manageOrTeach = "";
	private String className = "";
	private String schoolName = "";
	private String remark = "";

	/**
	 * The accessors are spelled getID and setID, while the field is named id.
	 */
	public String getID() {
		return id;
	}

	public void setID(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSortLetter(String sortLetter) {
		this.sortLetter = sortLetter;
	}

	public int getUserType() {
		return userType;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getHeadImgUrl() {
		return headImgUrl;
	}

	public void setHeadImgUrl(String headImgUrl) {
		this.headImgUrl = headImgUrl;
	}

	public String getUserMobile() {
		return userMobile;
	}

	public void setUserMobile(String userMobile) {
		this.userMobile = userMobile;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public void setShortMobile(String shortMobile) {
		this.shortMobile = shortMobile;
	}

	public String getManageOrTeach() {
		return manageOrTeach;
	}

	public void setManageOrTeach(String manageOrTeach) {
		this.manageOrTeach = manageOrTeach;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
