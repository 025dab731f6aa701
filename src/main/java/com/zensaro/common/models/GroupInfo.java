/*
 * Holds a chat group's name and the user's own name in it; both start as empty strings and change
 * only through the setters.
 */
package com.zensaro.common.models;

/**
 * A chat group; MyName is the user's own name in it.
 */
public class GroupInfo {
	private String name = "";
	private String myName = "";

	public String getName() {
		return name;
	}

	public String getMyName() {
		return myName;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setMyName(String myName) {
		this.myName = myName;
	}
}
