/*
 * Tests notices and alerts from the parent's side and checks their effects on the server through a
 * second client. Every test logs in as the one-child parent and waits for the home grid's starting
 * counts. asTeacher logs a teacher in on the server directly and makes calls as that user, so
 * tests can read what the parent's actions stored and publish new notices while the app runs.
 */
package com.zensaro.parents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zensaro.parents.start.SchoolServerProcess;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.concurrent.Callable;

public class NoticeTest extends AppTestBase {

	/**
	 * Sent as the teacher's Password in direct query/501 logins, which take this form rather than
	 * the plain text typed into the app's field.
	 */
	private static final String MD5_123456 = "e10adc3949ba59abbe56e057f20f883e";

	private void loginAsParent() {
		driver.app.getSharedPreferences("data", Context.MODE_PRIVATE).edit().putBoolean("isFirstLoad", false).commit();
		driver.launch();
		assertTrue(driver.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return driver.find("btn_login") != null;
			}
		}, 10000));
		driver.type("entry_username", "13800000001");
		driver.type("entry_password", "123456");
		driver.click("btn_login");
		// The wait also pins the starting counts, 2 unread notices and 1 alert, which the counting
		// tests below compare against.
		assertTrue(driver.waitForText("2\n校园通知\n1\n温馨提示\n", 15000));
	}

	/* a second client: the teacher T001 logs in and makes a call */
	private static JSONObject asTeacher(String path, JSONObject body) throws Exception {
		// Logs in again before every call, so each call follows a fresh teacher login; the login's
		// own answer is ignored.
		SchoolServerProcess.call("query/501", "{\"LoginID\":\"MMT13900000001\",\"Password\":\"" + MD5_123456 + "\"}");
		// put adds UserCode to the caller's object itself, so a reused JSONObject keeps T001.
		return new JSONObject(SchoolServerProcess.call(path, body.put("UserCode", "T001").toString()));
	}

	/* newest first, unread marked; opening one shows it whole and marks it read; home counts one less */
	@Test
	public void noticesAreReadAndCountDrops() {
		loginAsParent();
		driver.tap("校园通知");
		assertTrue(driver.waitForText("校园通知\n家长会通知\n2026-11-10 16:00:00\n未读\n关于期中考试安排的通知\n2026-11-02 08:30:00\n未读\n", 5000));
		driver.tap("家长会通知");
		assertTrue(driver.screenText().contains("家长会通知\n王芳  2026-11-10 16:00:00\n本周五下午4点在初二3班教室召开家长会，请家长准时参加。\n"));
		driver.click("btn_back");
		// Back on the list, the opened notice has lost its 未读 mark while the other notice keeps
		// it.
		assertTrue(driver.screenText().contains("家长会通知\n2026-11-10 16:00:00\n关于期中考试安排的通知\n2026-11-02 08:30:00\n未读\n"));
		driver.click("btn_back");
		// The notice count falls from 2 to 1; the alert count is unchanged.
		assertTrue(driver.waitForText("1\n校园通知\n1\n温馨提示\n", 5000));
	}

	/* an opened alert has no reply box */
	@Test
	public void alertTakesNoReply() {
		loginAsParent();
		driver.tap("温馨提示");
		assertTrue(driver.waitForText("温馨提示\n天气转凉，请注意添衣\n", 5000));
		driver.tap("天气转凉，请注意添衣");
		assertTrue(driver.screenText().contains("近期气温下降，请给孩子准备好保暖衣物。\n"));
		// find returns null when no view with that id is on screen.
		assertEquals(null, driver.find("btnOK_reply"));
	}

	/* an empty reply is refused before sending; a reply is sent in the background and a teacher reads it */
	@Test
	public void replyReachesTheTeacher() throws Exception {
		loginAsParent();
		driver.tap("校园通知");
		assertTrue(driver.waitForText("家长会通知", 5000));
		driver.tap("家长会通知");
		// Whitespace-only content counts as empty, and the toast is read at once because no send
		// happens.
		driver.type("replyContent", "  ");
		driver.click("btnOK_reply");
		assertEquals("请输入回复内容", driver.toasts().get(driver.toasts().size() - 1));
		JSONObject noticeID = new JSONObject().put("NoticeID", "N002");
		// The teacher's reply list for this notice starts empty, so the row found later can only
		// be this reply.
		assertEquals(0, asTeacher("query/521", noticeID).getJSONArray("Rows").length());

		driver.type("replyContent", "收到，准时参加");
		driver.click("btnOK_reply");
		assertTrue(driver.waitForText("我的回复：收到，准时参加（已发送）", 5000));
		JSONArray replies = asTeacher("query/521", noticeID).getJSONArray("Rows");
		// The stored reply carries the parent's name and the exact text typed.
		assertEquals("张伟:收到，准时参加", replies.getJSONObject(0).getString("UserName") + ":"
				+ replies.getJSONObject(0).getString("Content"));
	}

	/* a notice a teacher publishes while the app runs counts on the home grid at once and is in the list */
	@Test
	public void publishedNoticeArrivesAtOnce() throws Exception {
		loginAsParent();
		// query/203 publishes as T001, and a Result of 1 means the server accepted it.
		JSONObject notice = asTeacher("query/203", new JSONObject().put("Title", "运动会通知").put("Content", "下周三举行秋季运动会。"));
		assertEquals(1, notice.getInt("Result"));
		// Within 3 s and with no refresh, the count goes from 2 to 3 and a system notification
		// shows the title and content.
		assertTrue(driver.waitForText("3\n校园通知\n1\n温馨提示\n", 3000));
		assertTrue(driver.notifications().contains("运动会通知: 下周三举行秋季运动会。"));
		driver.tap("校园通知");
		assertTrue(driver.waitForText("校园通知\n运动会通知\n", 5000));
	}
}
