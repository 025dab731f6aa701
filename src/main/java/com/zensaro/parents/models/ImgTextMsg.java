/*
 * Immutable message made of a time, a title, an introduction and an action text, all set once by
 * the constructor and only read afterwards.
 */
package com.zensaro.parents.models;

/**
 * A picture-and-text message of the home list.
 */
public class ImgTextMsg {
	private String msgTime = "";
	private String msgTitle = "";
	private String msgIntroduction = "";
	private String optText = "";

	/**
	 * The constructor overwrites the empty defaults with the arguments as given, so a null
	 * argument stays null in its getter.
	 */
	public ImgTextMsg(String msgTime, String msgTitle, String msgIntroduction, String optText) {
		this.msgTime = msgTime;
		this.msgTitle = msgTitle;
		this.msgIntroduction = msgIntroduction;
		this.optText = optText;
	}

	public String getMsgTime() {
		return msgTime;
	}

	public String getMsgTitle() {
		return msgTitle;
	}

	public String getMsgIntroduction() {
		return msgIntroduction;
	}

	public String getOptText() {
		return optText;
	}
}
