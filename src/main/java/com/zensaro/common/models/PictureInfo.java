/*
 * A plain bean with two strings. Both start empty, so an unset picture yields empty strings rather
 * than null.
 */
package com.zensaro.common.models;

/**
 * A picture to upload: the local file (Location) and the name it is uploaded under.
 */
public class PictureInfo {
	private String location = "";
	private String name = "";

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
