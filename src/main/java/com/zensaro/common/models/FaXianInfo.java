/*
 * Holds one menu entry: its id and parent id, name, icon reference, target, model parameters,
 * display settings and unread count. String fields start as empty strings and ints at zero until a
 * setter runs.
 */
package com.zensaro.common.models;

/**
 * One entry of a menu grid or list: where it leads (TargetUrl, ModelParams as JSON text), its
 * icon ("Local:" + drawable id, or a URL) and its unread count.
 */
public class FaXianInfo {
	private String id = "";
	private String parentID = "";
	private String name = "";
	private String iconUrl = "";
	private String targetUrl = "";
	/**
	 * Kept as raw JSON text and not parsed here.
	 */
	private String modelParams = "";
	private int displayMode;
	private int isDisplay;
	private int newMsgCnt;

	public String getID() {
		return id;
	}

	public void setID(String id) {
		this.id = id;
	}

	public String getParentID() {
		return parentID;
	}

	public void setParentID(String parentID) {
		this.parentID = parentID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getTargetUrl() {
		return targetUrl;
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}

	public String getModelParams() {
		return modelParams;
	}

	public void setModelParams(String modelParams) {
		this.modelParams = modelParams;
	}

	public void setDisplayMode(int displayMode) {
		this.displayMode = displayMode;
	}

	public void setIsDisplay(int isDisplay) {
		this.isDisplay = isDisplay;
	}

	public int getNewMsgCnt() {
		return newMsgCnt;
	}

	public void setNewMsgCnt(int newMsgCnt) {
		this.newMsgCnt = newMsgCnt;
	}
}
