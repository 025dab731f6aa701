/*
 * Holds one points record's description and its time text, both kept as strings and starting
 * empty.
 */
package com.zensaro.common.models;

/**
 * One points record; Time is a stored time text (yyyy-MM-dd HH:mm:ss).
 */
public class IntegralInfo {
	private String description = "";
	private String time = "";

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
