/*
 * Carries one message as plain properties with no checks or conversion. String fields start as ""
 * so a fresh object yields empty text rather than null, and the int fields start at 0, which for
 * flag is the being-sent state.
 */
package com.zalmerio.chat.models;

/**
 * One chat message (a ChatDetailTable row): Flag 0 while being sent, 1 sent or received.
 */
public class ChatDetailInfo {
	private int chatMsgID;
	private String sendUserID = "";
	private String sendUserName = "";
	private int msgType;
	private String msgContent = "";
	/**
	 * Kept as the text it was given; nothing here parses or formats it.
	 */
	private String msgTime = "";
	private int flag;

	public int getChatMsgID() {
		return chatMsgID;
	}

	public void setChatMsgID(int chatMsgID) {
		this.chatMsgID = chatMsgID;
	}

	public String getSendUserID() {
		return sendUserID;
	}

	public void setSendUserID(String sendUserID) {
		this.sendUserID = sendUserID;
	}

	public String getSendUserName() {
		return sendUserName;
	}

	public void setSendUserName(String sendUserName) {
		this.sendUserName = sendUserName;
	}

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public String getMsgContent() {
		return msgContent;
	}

	public void setMsgContent(String msgContent) {
		this.msgContent = msgContent;
	}

	public String getMsgTime() {
		return msgTime;
	}

	public void setMsgTime(String msgTime) {
		this.msgTime = msgTime;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}
}
