/*
 * Holds a selectable class's id, name and checked flag; RightListAdapter reads the flag to show a
 * row's mark.
 */
package com.zensaro.common.models;

/**
 * A class the user can pick (honor class list).
 */
public class ClassInfo {
	private String id = "";
	private String name = "";
	private boolean check;

	public String getID() {
		return id;
	}

	public String getName() {
		return name;
	}

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}
}
