/*
 * Plain record of address, port, user name, password, title, serial, count and ghName fields. It
 * is filled either through setters or in one step from a string-keyed map by createObject.
 */
package com.zalmerio.thirdparty;

import java.util.Map;

public class Video implements BaseModel<Video> {
	private String ghName;
	private String SN;
	private String title;
	private String ip;
	private int port;
	private String videoUserName;
	private String videoPwd;
	private int dataCount;

	public String getGhName() {
		return ghName;
	}

	public void setGhName(String ghName) {
		this.ghName = ghName;
	}

	public String getSN() {
		return SN;
	}

	public void setSN(String sN) {
		SN = sN;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getVideoUserName() {
		return videoUserName;
	}

	public void setVideoUserName(String videoUserName) {
		this.videoUserName = videoUserName;
	}

	public String getVideoPwd() {
		return videoPwd;
	}

	public void setVideoPwd(String videoPwd) {
		this.videoPwd = videoPwd;
	}

	public int getDataCount() {
		return dataCount;
	}

	public void setDataCount(int dataCount) {
		this.dataCount = dataCount;
	}

	@Override
	public Video createObject(Map<String, Object> param) {
		try {
			// Values are parsed from toString, so "8080" and the Integer 8080 both give 8080; a
			// missing key gives -100.
			port = param.get("port") != null ? Integer.parseInt(param.get("port").toString()) : -100;
			dataCount = param.get("dataCount") != null ? Integer.parseInt(param.get("dataCount").toString()) : -100;
			// Missing text keys become empty strings rather than null.
			SN = param.get("SN") != null ? param.get("SN").toString() : "";
			title = param.get("title") != null ? param.get("title").toString() : "";
			ip = param.get("ip") != null ? param.get("ip").toString() : "";
			videoPwd = param.get("videoPwd") != null ? param.get("videoPwd").toString() : "";
			videoUserName = param.get("videoUserName") != null ? param.get("videoUserName").toString() : "";
			ghName = param.get("ghName") != null ? param.get("ghName").toString() : "";
		} catch (Exception ex) {
		}
		// Returns this same instance filled in place, not a new object.
		return this;
	}
}
