/*
 * A plain holder for one notice, filled by setters. Every text field starts as an empty string and
 * replies as an empty JSONArray, so a notice built from partial data still reads without nulls.
 * getReplies returns the held array itself, so a reply added through it changes this notice.
 */
package com.zensaro.common.models;

import org.json.JSONArray;

/**
 * One notice or alert as stored (SchoolDataMgr.parseNoticeInfo); the user's replies, each
 * {"Content","ReplyTime","Flag"} (Flag 0 being sent, 1 sent, 2 failed).
 */
public class NoticeInfo {
	private String noticeID = "";
	private String title = "";
	private String content = "";
	private String time = "";
	private String sendUserName = "";
	/**
	 * False until setHasRead(true) is called, so a freshly built notice counts as unread.
	 */
	private boolean hasRead;
	/**
	 * setReplies swaps in a different array object rather than copying entries into this one.
	 */
	private JSONArray replies = new JSONArray();

	public String getNoticeID() {
		return noticeID;
	}

	public void setNoticeID(String noticeID) {
		this.noticeID = noticeID;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getSendUserName() {
		return sendUserName;
	}

	public void setSendUserName(String sendUserName) {
		this.sendUserName = sendUserName;
	}

	public boolean isHasRead() {
		return hasRead;
	}

	public void setHasRead(boolean hasRead) {
		this.hasRead = hasRead;
	}

	public JSONArray getReplies() {
		return replies;
	}

	public void setReplies(JSONArray replies) {
		this.replies = replies;
	}
}
