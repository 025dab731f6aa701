/*
 * Tests the child's watch page in both layouts: a map and commands for a child with a watch, a
 * warning and a portal page for a child without one, and the chat button. openWatchPage reaches
 * the page in Style 2 through the children screen, using the second child's row for the
 * two-children account, while the last test sets Style 1 and reaches it by tab. The test reads and
 * changes app state through the data preferences, in ChildArray and CurChatInfo.
 */
package com.zensaro.parents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.baidu.mapapi.map.MapView;
import com.zensaro.common.ui.ChatDetailFragment_Student;

import org.json.JSONObject;
import org.junit.Test;

import java.util.concurrent.Callable;

/* the child's watch page (WatchFragment_S2 from the child's page, WatchFragment on the style-1 tab) */
public class WatchTest extends AppTestBase {

	private SharedPreferences prefs() {
		return driver.app.getSharedPreferences("data", Context.MODE_PRIVATE);
	}

	private void login(String loginID) {
		prefs().edit().putBoolean("isFirstLoad", false).commit();
		driver.launch();
		// Waits for the login button by its label rather than its id.
		assertTrue(driver.waitForText("[登录]", 10000));
		driver.type("entry_username", loginID);
		driver.type("entry_password", "123456");
		driver.click("btn_login");
	}

	/* style 2: from the home screen's menu to the child's page and its watch button; for 13800000002 the second
	 * child's (刘一菲) button in the list of children */
	private void openWatchPage(String loginID) {
		login(loginID);
		// The two-children account has the picker and a list of children; the one-child account
		// goes straight to the details page with its own watch button.
		boolean two = loginID.equals("13800000002");
		if (two) {
			assertTrue(driver.waitForText("刘一菲\n[确定]", 15000));
			driver.click("btnOK");
		}
		assertTrue(driver.waitForText("校园通知", 15000));
		driver.click("btn_titleLeft");
		driver.click("btnChild");
		if (two) {
			assertTrue(driver.waitForText("刘一菲", 10000));
			((ViewGroup) driver.find("listView1")).getChildAt(1).findViewById(R.id.btn_watch).performClick();
		} else {
			assertTrue(driver.waitForText("育才中学", 10000));
			driver.click("btnWatch");
		}
		// "的手环" ends every child's watch title, so this one wait fits both paths.
		assertTrue(driver.waitForText("的手环", 10000));
	}

	private int visibility(int id) {
		// The view is found by resource id in the top activity; a missing id gives null and the
		// call throws.
		return driver.top().findViewById(id).getVisibility();
	}

	/* the map centred on the child's place; 定位 asks the watch (sent; a watch the server does not know refuses),
	 * SOS is not there yet */
	@Test
	public void childWithWatchShowsMapAndAsksItsPosition() {
		openWatchPage("13800000001");
		assertTrue(driver.screenText().contains("[返回]\n张小明的手环\n"));
		// The map's centre must equal the child's stored position, compared as
		// "latitude,longitude" text.
		assertEquals("31.391549,121.231326", ((MapView) driver.find("bmapView")).getCenter());
		assertEquals(View.INVISIBLE, visibility(R.id.dialog_warning));

		driver.click("btnGPS");
		assertTrue(waitForToast("请求已发送"));
		// Replacing W0001 with W0009 in the stored ChildArray points the next 定位 at a watch the
		// server rejects, without changing the screen.
		prefs().edit().putString("ChildArray", prefs().getString("ChildArray", "").replace("W0001", "W0009")).commit();
		driver.click("btnGPS");
		assertTrue(waitForToast("请求发送失败"));
		driver.click("btnSOS");
		assertTrue(driver.screenText().contains("正在开发中"));
	}

	private boolean waitForToast(final String text) {
		return driver.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Unlike the MeTest helper, any toast shown so far counts, not only the latest.
				return driver.toasts().contains(text);
			}
		}, 10000);
	}

	/* no watch: the warning shows and the buttons do nothing; OK shows the portal page, back and close return */
	@Test
	public void childWithoutWatchOffersThePortal() {
		openWatchPage("13800000002");
		assertTrue(driver.screenText().contains("刘一菲的手环\n您的孩子还没有佩戴手环\n[了解手环]\n"));
		assertEquals(View.VISIBLE, visibility(R.id.noWatchBG));
		assertEquals(View.INVISIBLE, visibility(R.id.bmapView));
		// The screen text and toast count are saved so the three clicks can be shown to change
		// nothing; pump first lets half a second of queued work run.
		String screen = driver.screenText();
		int toasts = driver.toasts().size();
		for (String button : new String[] { "btnChat", "btnSOS", "btnGPS" })
			driver.click(button);
		driver.pump(500);
		assertEquals(screen, driver.screenText());
		assertEquals(toasts, driver.toasts().size());

		driver.click("dialog_btnOK");
		// OK swaps the watch field for the web field; afterwards back and btn_close each restore
		// the saved screen.
		assertEquals(View.VISIBLE, visibility(R.id.field_webView));
		assertEquals(View.INVISIBLE, visibility(R.id.field_watch));
		WebView webView = (WebView) driver.find("webView");
		assertEquals("http://www.watch-portal.example/mobile/watch/", shadowOf(webView).getLastLoadedUrl());
		driver.click("btn_back");
		assertEquals(screen, driver.screenText());
		driver.click("dialog_btnOK");
		driver.click("btn_close");
		assertEquals(screen, driver.screenText());
	}

	/* the chat button opens the conversation with the child's watch */
	@Test
	public void chatButtonOpensTheWatchConversation() throws Exception {
		openWatchPage("13800000001");
		driver.click("btnChat");
		// pump gives the fragment change time to run before the container is read.
		driver.pump(300);
		assertTrue(((FragmentActivity) driver.top()).getSupportFragmentManager().findFragmentById(R.id.container)
				instanceof ChatDetailFragment_Student);
		JSONObject chatInfo = new JSONObject(prefs().getString("CurChatInfo", ""));
		// Joining the child's code, user type 7 and the watch's ID with '/' checks all three
		// chat-target fields in one assertion.
		assertEquals("U001/7/W0001", chatInfo.getString("ChatUserCode") + "/" + chatInfo.getInt("ChatUserType") + "/"
				+ chatInfo.getJSONArray("TargetUserArray").getJSONObject(0).getString("TargetUserID"));
	}

	/* style 1, two children: the 手环 tab's drop-down lists the other child; picking it retitles and shows its
	 * (no) watch */
	@Test
	public void styleOneDropDownSwitchesChild() {
		// Style 1 is stored before login, which then also writes isFirstLoad.
		prefs().edit().putInt("Style", 1).commit();
		login("13800000002");
		assertTrue(driver.waitForText("刘一菲\n[确定]", 15000));
		driver.click("btnOK");
		assertTrue(driver.waitForText("[手环]", 15000));
		driver.click("btn_shouhuan");
		assertTrue(driver.waitForText("刘一鸣的手环", 10000));
		assertEquals(View.VISIBLE, visibility(R.id.bmapView));

		driver.click("btnPopMenu");
		// The popup ends the screen text and lists only the child not shown.
		assertTrue(driver.screenText().endsWith("<popup>\n刘一菲的手环\n</popup>\n"));
		driver.tap("刘一菲的手环");
		assertTrue(driver.screenText().contains("刘一菲的手环\n[切换]\n您的孩子还没有佩戴手环\n"));
		// The second child has no watch, so the map is hidden after the switch.
		assertEquals(View.INVISIBLE, visibility(R.id.bmapView));
	}
}
