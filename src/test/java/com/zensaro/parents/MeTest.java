/*
 * Drives the parent app's menu screens end to end through the inherited driver. Each test marks
 * the guide as seen in the "data" preferences, launches, logs in with the shared password and
 * waits on screen text rendered as newline-joined strings. The one-child account lands straight on
 * the home screen HOME matches, while the two-children account first passes a child picker. Tests
 * that need a second start shut the driver down and build a new AppDriver; the next launch still
 * sees the preferences left behind, which changePassword relies on for auto-login and myChildren
 * clears first.
 */
package com.zensaro.parents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmerio.app.APP_DATA;
import com.zensaro.parents.start.AppDriver;
import com.zensaro.parents.start.SchoolServerProcess;

import org.junit.Test;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;

public class MeTest extends AppTestBase {

	/**
	 * Line breaks on both sides make a match need the whole title line, not the same characters
	 * inside a longer label.
	 */
	private static final String HOME = "\n请假系统\n";

	private SharedPreferences prefs() {
		return driver.app.getSharedPreferences("data", Context.MODE_PRIVATE);
	}

	/**
	 * Polls for up to 15 s and returns false on timeout, so the caller's assertTrue fails instead
	 * of hanging.
	 */
	private boolean waitForView(final String idName) {
		return driver.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return driver.find(idName) != null;
			}
		}, 15000);
	}

	/**
	 * Only submits the form and leaves the next wait to the caller, because the one-child and
	 * two-children accounts land on different screens.
	 */
	private void login(String loginID) {
		// commit writes synchronously, so the flag is stored before launch reads it and the first
		// start goes to the login panel.
		prefs().edit().putBoolean("isFirstLoad", false).commit();
		driver.launch();
		assertTrue(waitForView("btn_login"));
		driver.type("entry_username", loginID);
		driver.type("entry_password", "123456");
		driver.click("btn_login");
	}

	/* a parent with two children picks the first at login */
	private void loginTwoChildren() {
		login("13800000002");
		// No row is tapped, so OK confirms the default selection; waiting for the full list first
		// ensures both children are loaded before confirming.
		assertTrue(driver.waitForText("刘一鸣\n刘一菲\n[确定]", 15000));
		driver.click("btnOK");
		assertTrue(driver.waitForText(HOME, 10000));
	}

	/**
	 * Always uses the one-child account, then opens the left title menu and presses the named
	 * entry.
	 */
	private void openFromMenu(String button) {
		login("13800000001");
		assertTrue(driver.waitForText(HOME, 15000));
		driver.click("btn_titleLeft");
		driver.click(button);
	}

	private void tapRow(String listId, int row) {
		((ListView) driver.find(listId)).getChildAt(row).performClick();
		// The row index counts visible children, which matches the data position only while the
		// list sits at the top; step lets the screen opened by the click appear before the caller
		// reads it.
		driver.step();
	}

	/**
	 * Only the latest toast is compared, so an older toast with the same text does not count; it
	 * waits because these toasts follow a server reply.
	 */
	private boolean waitForToast(final String text) {
		return driver.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return lastToast().equals(text);
			}
		}, 10000);
	}

	/* the drawable resource a head picture shows */
	private static int picture(View view) {
		// Works only for an ImageView whose drawable came from a resource; the shadow reports that
		// resource id, so tests compare it with R.drawable values.
		return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
	}

	/**
	 * An empty string when nothing was shown, so equality checks fail rather than throw.
	 */
	private String lastToast() {
		List<String> toasts = driver.toasts();
		return toasts.isEmpty() ? "" : toasts.get(toasts.size() - 1);
	}

	/* one child: its details (birthday, school, class from task 47) and a boy's head picture; two: the list (a girl's
	 * head picture; her signature, "Let's read!", has an apostrophe, which the stored row takes as it is), a row's
	 * details, back twice */
	@Test
	public void myChildren() {
		// The one-child account goes straight from the menu to that child's details, with no list
		// in between.
		openFromMenu("btnChild");
		assertTrue(driver.waitForText("张小明\n生日：\n2012-05-06\n学校：\n育才中学\n班级：\n初二3班\n", 10000));
		assertEquals(R.drawable.icon_touxiang_boy, picture(driver.find("detail_child_headView")));

		// A second account is needed: stop the app and clear the stored login so the new start
		// cannot auto-login the first parent, then start a fresh driver.
		driver.shutdown();
		prefs().edit().clear().commit();
		driver = new AppDriver(System.out);
		loginTwoChildren();
		driver.click("btn_titleLeft");
		driver.click("btnChild");
		assertTrue(driver.waitForText("我的孩子\n刘一鸣\n刘一菲\n", 10000));
		// Row 1 is the second child, and headView is looked up inside that row because every row
		// has one.
		assertEquals(R.drawable.icon_touxiang_girl, picture(((ListView) driver.find("listView1")).getChildAt(1).findViewById(R.id.headView)));
		tapRow("listView1", 1);
		// Checked without waiting, so the details must already be on screen when tapRow returns.
		assertTrue(driver.screenText().contains("我的孩子\n姓名：\n刘一菲\n生日：\n2013-12-01\n学校：\n育才中学\n班级：\n初一1班\n"));
		// The first back returns to the list and the second returns home.
		driver.click("btn_titleLeft");
		assertTrue(driver.screenText().contains("我的孩子\n刘一鸣\n刘一菲\n"));
		driver.click("btn_titleLeft");
		assertTrue(driver.waitForText(HOME, 5000));
	}

	/* the child's contacts; a teacher's details (a woman's head picture); call, SMS and copy act on the teacher's
	 * number; back twice */
	@Test
	public void contacts() {
		login("13800000001");
		assertTrue(driver.waitForText(HOME, 15000));
		driver.click("btn_tongxunlu");
		assertTrue(driver.waitForText("张小明的通讯录\n初二3班\n陈静（英语）\n李明（数学）\n王芳（班主任）\n", 10000));
		// The first teacher's page is checked only for name and role before going back to the
		// list.
		driver.tap("陈静（英语）");
		assertTrue(driver.screenText().contains("陈静\n张小明的英语老师\n"));
		driver.click("btn_back");
		driver.tap("王芳（班主任）");
		assertTrue(driver.screenText().contains("王芳\n张小明的班主任\n学校：\n育才中学\n班级：\n初二3班\n电话：\n13900000001\n"));
		assertEquals(R.drawable.icon_touxiang_woman, picture(driver.find("detail_teacher_headView")));
		// btnPhone is pressed again before each choice, since each of the three is reached through
		// it.
		for (String button : new String[] { "btn_call", "btn_message", "btn_copy" }) {
			driver.click("btnPhone");
			driver.click(button);
		}
		// Dial and SMS leave the app as intents that nothing here handles, in that order; copy
		// stays inside the app, so there are two intents and the copy is checked on the clipboard.
		List<Intent> intents = driver.unresolved();
		assertEquals(2, intents.size());
		assertEquals(Intent.ACTION_DIAL + " tel:13900000001", intents.get(0).getAction() + " " + intents.get(0).getData());
		assertEquals(Intent.ACTION_SENDTO + " smsto:13900000001", intents.get(1).getAction() + " " + intents.get(1).getData());
		// The clipboard comes from the top activity, and "" + turns the CharSequence into a String
		// for the comparison.
		ClipboardManager clipboard = (ClipboardManager) driver.top().getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("13900000001", "" + clipboard.getPrimaryClip().getItemAt(0).getText());

		// Back from the teacher's page shows the contact list again; a second back returns home.
		driver.click("btn_back");
		assertTrue(driver.screenText().contains("初二3班\n陈静（英语）\n"));
		driver.click("btn_back");
		assertTrue(driver.waitForText(HOME, 5000));
	}

	/* the parent's own details as stored at login */
	@Test
	public void personalInfo() {
		openFromMenu("btnPersonal");
		// No wait is used, so the text must be present as soon as the menu click returns.
		assertTrue(driver.screenText().contains("个人资料\n姓名：张伟\n性别：男\n手机：13800000001\n"));
		driver.click("btn_titleLeft");
		assertTrue(driver.waitForText(HOME, 5000));
	}

	/* a wrong old password gets the server's answer; blank or unequal new ones are refused at once; a right
	 * one changes it: the next start logs in with it, the old one no longer does */
	@Test
	public void changePassword() {
		// Every field is valid locally, so the request reaches the server, and its wrong-password
		// answer arrives as a toast that must be waited for.
		openFromMenu("btnChangePassword");
		driver.type("password_old", "654321");
		driver.type("password_new", "abcdef");
		driver.type("password_new2", "abcdef");
		driver.click("btn_ok");
		assertTrue(waitForToast("原密码错误"));
		// With the old password now right, only the second new field differs; the local check
		// answers at once, so lastToast is read without waiting.
		driver.type("password_old", "123456");
		driver.type("password_new2", "abcdeg");
		driver.click("btn_ok");
		assertEquals("两次密码不一致", lastToast());
		// The first field is now empty and the two fields still differ; the toast expected is the
		// empty-field one.
		driver.type("password_new", "");
		driver.click("btn_ok");
		assertEquals("新密码不能为空", lastToast());

		driver.type("password_new", "abcdef");
		driver.type("password_new2", "abcdef");
		driver.click("btn_ok");
		// Success also returns to the home screen by itself.
		assertTrue(waitForToast("密码修改成功"));
		assertTrue(driver.waitForText(HOME, 5000));

		// Preferences are kept this time, so the new start logs in on its own with the stored new
		// password; history still holds the 自动登录中 message after it has gone from the screen.
		driver.shutdown();
		driver = new AppDriver(System.out);
		driver.launch();
		assertTrue(driver.waitForText(HOME, 15000));
		assertTrue(driver.history().contains("自动登录中..."));
		// Calling query/501 directly with the fixed Password value must now get 密码错误, while the
		// app's own login above already used the new password.
		assertTrue(SchoolServerProcess.call("query/501", "{\"LoginID\":\"MMP13800000001\",\"Password\":\"e14fcd72fc01736928c70c08a0328de5\"}")
				.contains("密码错误"));
	}

	/* clearing the cache empties the head images and the cache folder; logging out returns to the login panel
	 * with the password cleared */
	@Test
	public void settingsClearCacheAndLogOut() throws Exception {
		openFromMenu("btnSetting");
		// One file goes in the head-image folder and one in the cache dir so the clear has
		// something to remove; mkdirs is needed because the head folder may not exist yet.
		File head = new File(APP_DATA.USER_DATA_HEAD, "T001.png");
		File cached = new File(driver.app.getCacheDir(), "page.tmp");
		head.getParentFile().mkdirs();
		// createNewFile returns false when the file already exists, which would fail this assert.
		assertTrue(head.createNewFile() && cached.createNewFile());
		driver.click("btn_clear");
		assertTrue(waitForToast("缓存已清除"));
		assertFalse(head.exists() || cached.exists());

		// The dialog's positive button confirms the logout.
		driver.click("btn_quit");
		driver.dialog("positive");
		assertTrue(waitForView("btn_login"));
		// Joining the two fields with '|' checks both in one assertion: the username stays filled
		// and the password is empty, and a failure prints both.
		assertEquals("13800000001|", ((TextView) driver.find("entry_username")).getText() + "|"
				+ ((TextView) driver.find("entry_password")).getText());
	}

	/* 切换孩子 on the home screen offers the children again; with another picked, the contacts are that child's */
	@Test
	public void switchChild() {
		// After login the first child is selected, so the second must be tapped in the picker
		// before OK.
		loginTwoChildren();
		driver.click("btnSwitchChild");
		assertTrue(driver.waitForText("刘一菲\n[确定]", 10000));
		driver.tap("刘一菲");
		driver.click("btnOK");
		assertTrue(driver.waitForText(HOME, 10000));
		driver.click("btn_tongxunlu");
		// Both the title and the teacher list now belong to the second child, showing the switch
		// reached the data the contacts screen loads.
		assertTrue(driver.waitForText("刘一菲的通讯录\n初一1班\n李明（班主任）\n王芳（语文）\n", 10000));
	}
}
