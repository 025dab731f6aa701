/*
 * A plain bean for one pick-list entry. id, name and headImgUrl start empty and check starts
 * false, so a new entry is unpicked until setCheck(true); the id is read and written through getID
 * and setID.
 */
package com.zensaro.common.models;

/**
 * A user shown in a pick list; Check marks the picked one.
 */
public class UserInfo {
	private String id = "";
	private String name = "";
	private String headImgUrl = "";
	private boolean check;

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

	public String getHeadImgUrl() {
		return headImgUrl;
	}

	public void setHeadImgUrl(String headImgUrl) {
		this.headImgUrl = headImgUrl;
	}

	public boolean getCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}
}
