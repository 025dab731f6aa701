package com.zalmerio.chat.models;

/**
 * One chat message.
 */
public class ChatDetailInfo {
	private int msgType;

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}
}
