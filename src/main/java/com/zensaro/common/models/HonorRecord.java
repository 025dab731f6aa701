/*
 * Holds one honor record as shown by HonorPersonalAdapter; every string starts empty and awardType
 * starts at zero.
 */
package com.zensaro.common.models;

/**
 * One honor record row: the pupil awarded, the type (AwardType 1 a flower, 2 a star), the text, the
 * pictures' addresses (comma separated), who sent it and when. A list's header row is an empty record.
 */
public class HonorRecord {
	private String studentName = "";
	private String typeName = "";
	/**
	 * HonorPersonalAdapter labels 1 as a flower and any other value, including the default zero,
	 * as a star.
	 */
	private int awardType;
	private String content = "";
	/**
	 * Comma separated; the list row shows only the first entry, so "a,b" displays a.
	 */
	private String picUrl = "";
	private String sendUserName = "";
	/**
	 * Shown as given, after the sender's name.
	 */
	private String sendTime = "";

	public String getStudentName() {
		return studentName;
	}

	public void setStudentName(String studentName) {
		this.studentName = studentName;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public int getAwardType() {
		return awardType;
	}

	public void setAwardType(int awardType) {
		this.awardType = awardType;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public String getSendUserName() {
		return sendUserName;
	}

	public void setSendUserName(String sendUserName) {
		this.sendUserName = sendUserName;
	}

	public String getSendTime() {
		return sendTime;
	}

	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}
}
