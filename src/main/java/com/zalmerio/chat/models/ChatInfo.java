/*
 * Carries one chat-list row as plain properties with no checks; setters store what they get and
 * getters return it. Text fields start as "" and the numbers at 0, so a row built without a last
 * message shows empty text and a zero count.
 */
package com.zalmerio.chat.models;

/**
 * One row of the chat list: the other side and the last message.
 */
public class ChatInfo {
	private String chatUserCode = "";
	private String chatUserName = "";
	private int chatUserType;
	private String chatUserHeadImgUrl = "";
	private String lastChatInfo = "";
	private String lastChatTime = "";
	/**
	 * Stored as given; nothing here counts messages or resets it to 0, so whoever fills the row
	 * sets it.
	 */
	private int newMsgCnt;

	public void setChatUserCode(String chatUserCode) {
		this.chatUserCode = chatUserCode;
	}

	public void setChatUserName(String chatUserName) {
		this.chatUserName = chatUserName;
	}

	public void setChatUserType(int chatUserType) {
		this.chatUserType = chatUserType;
	}

	public void setChatUserHeadImgUrl(String chatUserHeadImgUrl) {
		this.chatUserHeadImgUrl = chatUserHeadImgUrl;
	}

	public void setLastChatInfo(String lastChatInfo) {
		this.lastChatInfo = lastChatInfo;
	}

	public void setLastChatTime(String lastChatTime) {
		this.lastChatTime = lastChatTime;
	}

	public void setNewMsgCnt(int newMsgCnt) {
		this.newMsgCnt = newMsgCnt;
	}

	public String getChatUserCode() {
		return chatUserCode;
	}

	public String getChatUserName() {
		return chatUserName;
	}

	public int getChatUserType() {
		return chatUserType;
	}

	public String getChatUserHeadImgUrl() {
		return chatUserHeadImgUrl;
	}

	public String getLastChatInfo() {
		return lastChatInfo;
	}

	public String getLastChatTime() {
		return lastChatTime;
	}

	public int getNewMsgCnt() {
		return newMsgCnt;
	}
}
