/*
 * Runs the chat flows end to end. The app logs in as the parent through its UI, while the other
 * sides act by calling the server process directly through query (a numbered query type with a
 * JSON body) and pushes (what the server holds for a user code). login and loginAgain differ only
 * in whether the app is launched first. Assertions read the flattened screen text, whose lines are
 * joined by newlines, so many checks match a name followed by a message line.
 */
package com.zensaro.parents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.widget.TextView;

import com.zalmerio.app.APP_DATA;
import com.zensaro.parents.start.SchoolServerProcess;

import org.json.JSONObject;
import org.junit.Test;

import java.util.concurrent.Callable;

/* the parent (张伟, child 张小明 with watch W0001, class C0203) chats; teachers, other parents and the watch
 * are the test calling the server */
public class ChatTest extends AppTestBase {

	/**
	 * Login IDs of the parent and of one teacher, built by the "MMP"/"MMT" + phone rule noted
	 * below.
	 */
	private static final String PARENT = "MMP13800000001";
	private static final String WANG = "MMT13900000001";

	private void login() {
		driver.app.getSharedPreferences("data", Context.MODE_PRIVATE).edit().putBoolean("isFirstLoad", false).commit();
		driver.launch();
		loginAgain();
	}

	/**
	 * Used on its own when the app already shows the login screen, as it does after quitting.
	 */
	private void loginAgain() {
		assertTrue(driver.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return driver.find("btn_login") != null;
			}
		}, 10000));
		driver.type("entry_username", "13800000001");
		driver.type("entry_password", "123456");
		driver.click("btn_login");
		assertTrue(driver.waitForText("沟通\n", 15000));
	}

	/**
	 * Posts body to the server's query/<type> path and returns the answer text unchanged.
	 */
	private static String query(int type, String body) {
		return SchoolServerProcess.call("query/" + type, body);
	}

	/* a second client logs in: "MMT" + phone a teacher, "MMP" + phone a parent */
	private static void clientLogin(String chatID) {
		// Fails the test unless the answer contains Result 1.
		assertTrue(query(501, "{\"LoginID\":\"" + chatID + "\",\"Password\":\"e14fcd72fc01736928c70c08a0328de5\"}").contains("\"Result\":1"));
	}

	private static void send(String from, String to, String text) {
		// Type 20 sends one text (MsgType 0) from one user to the listed users. The text is
		// inserted without escaping, so it must not contain quotes.
		assertTrue(query(20, "{\"Users\":[\"" + to + "\"],\"Msg\":{\"SendUserID\":\"" + from + "\",\"MsgType\":0,\"MsgContent\":\""
				+ text + "\"}}").contains("\"Result\":1"));
	}

	/* what the server pushed to a logged-in client */
	private static String pushes(String userCode) {
		// Waits up to 3000 ms, so an answer of "[]" means nothing arrived within that time.
		return SchoolServerProcess.call("push?UserCode=" + userCode + "&Wait=3000", null);
	}

	private void say(String text) {
		driver.type("inputEt", text);
		driver.click("btn_send");
	}

	private void openContacts() {
		driver.click("btn_tongxunlu");
		assertTrue(driver.waitForText("王芳（班主任）", 10000));
	}

	/* a text shows as mine and reaches the teacher; the reply shows in the open conversation, and with it closed
	 * in the chat list with its unread count, which the home grid's 沟通 shows too */
	@Test
	public void chatWithTeacher() {
		clientLogin(WANG);
		login();
		openContacts();
		driver.tap("王芳（班主任）");
		driver.click("btnChat");
		say("王老师您好");
		// title, time, then the text as mine (no sender name)
		assertTrue(driver.waitForText("王芳\n", 5000) && driver.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return driver.screenText().matches("(?s).*王芳\n[0-9:]+\n王老师您好\n.*");
			}
		}, 5000));
		// Pushes for this teacher are read under user code T001.
		assertTrue(pushes("T001").contains("王老师您好"));

		send(WANG, PARENT, "您好，请讲");
		assertTrue(driver.waitForText("王芳\n您好，请讲\n", 10000));
		driver.click("btn_back");
		driver.click("btn_back");
		send(WANG, PARENT, "明天见");
		// With both the conversation and the chat list closed, the reply appears as an unread
		// count of 1 above the 沟通 label.
		assertTrue(driver.waitForText("1\n沟通\n", 10000));
		driver.tap("沟通");
		assertTrue(driver.waitForText("王芳\n明天见\n", 10000));
		// The row reads the last line, the time, the unread count 1, then the delete button.
		assertTrue(driver.screenText().matches("(?s).*明天见\n[0-9:]+\n1\n\\[删除\\].*"));
	}

	/* a message to the class group reaches the class's other parents who are online; their messages to the
	 * group show in it under their names, readable on white */
	@Test
	public void classGroupReachesOnlineParents() {
		clientLogin("MMP13800000003");
		login();
		openContacts();
		driver.tap("初二3班");
		say("周五家长会见");
		String pushed = pushes("P003");
		// The push must carry the text, the class as RecvUserID, and the sender's name.
		assertTrue(pushed, pushed.contains("周五家长会见") && pushed.contains("\"RecvUserID\":\"C0203\"") && pushed.contains("张伟"));

		// Type 336 posts to the class group as another parent; the message must then show in the
		// open group under that parent's name.
		query(336, "{\"GroupID\":\"C0203\",\"Msg\":{\"SendUserID\":\"MMP13800000003\",\"MsgType\":0,\"MsgContent\":\"好的\""
				+ ",\"RecvUserID\":\"C0203\",\"SendUserName\":\"赵磊\"}}");
		assertTrue(driver.waitForText("赵磊\n好的\n", 10000));
		// Requires at least 4.5, the threshold for text.
		assertTrue(contrast(((TextView) driver.find("sendUserName")).getCurrentTextColor(), Color.WHITE) >= 4.5);
	}

	/* a text goes to the watch; the watch's text and voice message arrive, and the voice message plays */
	@Test
	public void chatWithTheWatch() throws Exception {
		login();
		driver.click("btn_titleLeft");
		driver.click("btnChild");
		driver.click("btnChat");
		say("放学早点回家");
		// Polls type 341 for the watch's messages until the app's text has reached them.
		assertTrue(driver.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return query(341, "{\"WatchSN\":\"W0001\"}").contains("放学早点回家");
			}
		}, 10000));

		query(342, "{\"WatchSN\":\"W0001\",\"MsgType\":0,\"MsgContent\":\"知道了\"}");
		assertTrue(driver.waitForText("张小明\n知道了\n", 10000));
		String voice = query(342, "{\"WatchSN\":\"W0001\",\"MsgType\":2,\"Voice\":\"IyFBTVIK\"}");
		// The voice message's MsgContent, taken from the answer's Rows, is handed to the driver's
		// media before the tap.
		driver.media(new JSONObject(voice).getJSONObject("Rows").getString("MsgContent"));
		assertTrue(driver.waitForText("[语音] 点击播放", 10000));
		driver.tap("[语音] 点击播放");
		assertTrue(driver.waitForText("[语音] 播放中", 5000));
	}

	/* the chat list shows the conversations newest first, their last lines readable on white; deleting one after the
	 * confirmation removes it and its messages */
	@Test
	public void chatListNewestFirstAndDelete() {
		clientLogin(WANG);
		clientLogin("MMT13900000002");
		login();
		query(20, "{\"Users\":[\"" + PARENT + "\"],\"Msg\":{\"SendUserID\":\"" + WANG
				+ "\",\"MsgType\":0,\"MsgContent\":\"早上好\",\"MsgTime\":\"2026-11-11 08:00:00\"}}");
		// This message is timed an hour after the first, so newest-first order puts it above.
		query(20, "{\"Users\":[\"" + PARENT + "\"],\"Msg\":{\"SendUserID\":\"MMT13900000002\""
				+ ",\"MsgType\":0,\"MsgContent\":\"作业已布置\",\"MsgTime\":\"2026-11-11 09:00:00\"}}");
		// Both unread messages add up to the 2 on the home grid.
		assertTrue(driver.waitForText("2\n沟通\n", 10000));
		driver.tap("沟通");
		assertTrue(driver.waitForText("李明\n作业已布置\n", 10000));
		assertTrue(driver.screenText().indexOf("李明") < driver.screenText().indexOf("王芳\n早上好\n"));
		assertTrue(contrast(((TextView) driver.find("lastChatInfo")).getCurrentTextColor(), Color.WHITE) >= 4.5);

		driver.click("chatlist_btn_delete");
		assertTrue(driver.screenText().contains("删除与王芳的会话和全部消息？"));
		driver.dialog("positive");
		assertTrue(driver.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !driver.screenText().contains("王芳");
			}
		}, 5000));
		assertTrue(driver.screenText().contains("李明\n"));
		// Opens the app's database read-only to check that the deletion removed only the deleted
		// conversation's rows: none left for T001, one still there for T002.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(APP_DATA.USER_DATA_PATH + "/Database.db", null, SQLiteDatabase.OPEN_READONLY);
		assertEquals(0, DatabaseUtils.queryNumEntries(db, "ChatDetailTable", "ChatUserCode='T001'"));
		assertEquals(1, DatabaseUtils.queryNumEntries(db, "ChatDetailTable", "ChatUserCode='T002'"));
		db.close();
	}

	/* a message and a class group's message sent while the parent is logged out arrive after the next login */
	@Test
	public void messageWhileLoggedOutArrivesAtNextLogin() {
		login();
		driver.click("btn_titleLeft");
		driver.click("btnSetting");
		// Quitting returns the app to the login screen, which is why loginAgain follows without a
		// new launch.
		driver.click("btn_quit");
		driver.dialog("positive");
		clientLogin(WANG);
		send(WANG, PARENT, "明天带校服");
		clientLogin("MMP13800000003");
		query(336, "{\"GroupID\":\"C0203\",\"Msg\":{\"SendUserID\":\"MMP13800000003\",\"MsgType\":0,\"MsgContent\":\"周五带伞\""
				+ ",\"RecvUserID\":\"C0203\",\"SendUserName\":\"赵磊\"}}");
		// Both messages were sent between the logout and this login.
		loginAgain();
		driver.tap("沟通");
		assertTrue(driver.waitForText("王芳\n明天带校服\n", 10000));
		driver.tap("初二3班");
		assertTrue(driver.waitForText("赵磊\n周五带伞\n", 10000));
	}

	/* a teacher not logged in is marked (离线) in the title; an empty message is not sent */
	@Test
	public void emptyMessageIsNotSent() {
		login();
		openContacts();
		driver.tap("王芳（班主任）");
		driver.click("btnChat");
		assertTrue(driver.waitForText("王芳(离线)\n", 5000));
		// The teacher logs in only after the title has shown the offline mark, so the empty-push
		// check below depends on the send being refused, not on the teacher being absent.
		clientLogin(WANG);
		say("");
		assertEquals("不能发送空消息", driver.toasts().get(driver.toasts().size() - 1));
		// Nothing was pushed to the teacher within the 3000 ms that pushes waits.
		assertEquals("[]", pushes("T001"));
	}
}
