/*
 * Runs the app in its first layout, Style 1 in the data preferences, where the screens are
 * fragments in one activity's container, switched by a tab bar. login stores the style, logs in
 * and confirms the child picker for the two-children account. Tests then compare the fragment
 * shown(), WebView URLs and screen text, and some push data through SchoolServerProcess as a
 * teacher to watch it arrive.
 */
package com.zensaro.parents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ListView;

import com.zalmerio.utils.MyTimeHelper;
import com.zensaro.common.models.IntegralInfo;
import com.zensaro.common.ui.ChatDetailFragment_Teacher;
import com.zensaro.common.ui.JiFenFragment;
import com.zensaro.common.ui.NoticeFragment;
import com.zensaro.parents.start.SchoolServerProcess;

import org.junit.Test;

import java.util.List;
import java.util.concurrent.Callable;

/* the first style's screens: the 沟通 home, 我的 and its points, 服务, the teachers, the tab bar */
public class Style1Test extends AppTestBase {

	/* logs in with Style 1; a parent of two children takes the first */
	private void login(String loginID) {
		// Style is committed together with isFirstLoad before launch, so the very first start
		// already uses this layout.
		driver.app.getSharedPreferences("data", Context.MODE_PRIVATE).edit().putBoolean("isFirstLoad", false)
				.putInt("Style", 1).commit();
		driver.launch();
		assertTrue(waitFor("btn_login"));
		driver.type("entry_username", loginID);
		driver.type("entry_password", "123456");
		driver.click("btn_login");
		// Only the two-children account gets the picker; OK keeps the first child selected.
		if (loginID.equals("13800000002")) {
			assertTrue(driver.waitForText("刘一菲\n[确定]", 15000));
			driver.click("btnOK");
		}
		// btn_goutong is a tab button, so its presence marks the Style 1 main screen.
		assertTrue(waitFor("btn_goutong"));
	}

	private boolean waitFor(final String idName) {
		return driver.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return driver.find(idName) != null;
			}
		}, 15000);
	}

	private Fragment shown() {
		// Identity checks on this result show that back returned to the very same fragment
		// instance, not a newly built one.
		return ((FragmentActivity) driver.top()).getSupportFragmentManager().findFragmentById(R.id.container);
	}

	private String lastUrl() {
		// Reads the last URL the WebView was asked to load, as recorded by its shadow.
		return shadowOf((WebView) driver.find("webView")).getLastLoadedUrl();
	}

	private String lastToast() {
		List<String> toasts = driver.toasts();
		return toasts.isEmpty() ? "" : toasts.get(toasts.size() - 1);
	}

	/* a finger's scroll to the list's end, where the list asks for more */
	private void scrollToEnd(ListView list) {
		// setSelection moves to the last row but reports no scroll state, so the list's own scroll
		// listener is then called with SCROLL_STATE_IDLE, with a step after each so the list
		// updates.
		list.setSelection(list.getCount() - 1);
		driver.step();
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		driver.step();
	}

	/* the 沟通 home lists 校园通知 and 温馨提示 with their last title and unread count, then a teacher's message as
	 * it arrives; a row opens its screen, back comes home; back from the home sends the app to the background */
	@Test
	public void homeListsNoticesAlertsAndConversations() {
		// A teacher logs in on the server first so the message below has a logged-in sender; a
		// Result of 1 confirms it.
		assertTrue(SchoolServerProcess.call("query/501", "{\"LoginID\":\"MMT13900000001\",\"Password\":\"e14fcd72fc01736928c70c08a0328de5\"}")
				.contains("\"Result\":1"));
		login("13800000001");
		// Expected times come from MyTimeHelper.parseTimeStr, so the check follows whatever that
		// helper produces; each row ends with its unread count, 2 and 1.
		assertTrue(driver.waitForText("沟通\n[通讯录]\n校园通知\n家长会通知\n" + MyTimeHelper.parseTimeStr("2026-11-10 16:00:00")
				+ "\n2\n温馨提示\n天气转凉，请注意添衣\n" + MyTimeHelper.parseTimeStr("2026-11-05 07:00:00") + "\n1\n[沟通]", 10000));
		// query/20 delivers the teacher's message to the parent's user ID, and a new conversation
		// row must appear without a refresh.
		SchoolServerProcess.call("query/20", "{\"Users\":[\"MMP13800000001\"],\"Msg\":{\"SendUserID\":\"MMT13900000001\",\"MsgType\":0,\"MsgContent\":\"明天见\"}}");
		assertTrue(driver.waitForText("\n王芳\n明天见\n", 10000));

		// The home fragment is kept so each back can be checked to return to the same instance.
		Fragment home = shown();
		driver.tap("校园通知");
		assertTrue(shown() instanceof NoticeFragment);
		driver.back();
		assertEquals(home, shown());
		driver.tap("王芳");
		assertTrue(shown() instanceof ChatDetailFragment_Teacher);
		assertTrue(driver.waitForText("明天见", 10000));
		driver.back();
		assertEquals(home, shown());
		// Back from the home screen moves the task to the background instead of ending it.
		driver.back();
		assertTrue(shadowOf(driver.top()).isTaskMovedToBack());
	}

	/* 我的 shows the name and points; 更新积分 brings the new balance and the server's message; 我的积分 pages the
	 * history by ten, newest first; 积分规则 opens the rules page, back closes it, back again returns to 我的 */
	@Test
	public void pointsAreUpdatedAndPaged() {
		login("13800000001");
		driver.click("btn_wode");
		assertTrue(driver.waitForText("张伟\n我的积分\n120\n", 10000));
		// On 我的, btn_titleRight is 更新积分: the balance goes from 120 to 125, and the toast reports
		// the 5 points gained.
		driver.click("btn_titleRight");
		assertTrue(driver.waitForText("我的积分\n125\n", 10000));
		assertEquals("积分更新成功,获得5积分", lastToast());

		driver.click("btnScore");
		assertTrue(driver.waitForText("当前积分：\n125\n更新积分 +5\n", 10000));
		final ListView list = (ListView) driver.find("list");
		// The first page holds ten records.
		assertEquals(10, list.getCount());
		scrollToEnd(list);
		// 12 means the next page added the two oldest records; position 11 is the last row and
		// therefore the oldest, the account's registration.
		assertTrue(driver.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getCount() == 12;
			}
		}, 10000));
		assertEquals("注册账号 +20", ((IntegralInfo) list.getItemAtPosition(11)).getDescription());

		driver.click("btnRule");
		assertEquals("http://midsch.schoolapp.example/Home/ParentIntegralRule", lastUrl());
		driver.back();
		// The first back closes only the rules page: the points fragment stays and its WebView is
		// gone.
		assertTrue(shown() instanceof JiFenFragment && driver.find("webView") == null);
		driver.back();
		assertTrue(driver.waitForText("张伟\n我的积分\n125\n", 10000));
	}

	/* picks the other child in the title's drop-down */
	private void pickOtherChild() {
		driver.click("btnPopMenu");
		// The drop-down lives in PopupMenuFragment's popMenu; with two children it lists only the
		// child not selected, so it has exactly one row.
		ViewGroup menu = (ViewGroup) ((PopupMenuFragment) shown()).popMenu.getContentView();
		assertEquals(1, menu.getChildCount());
		menu.getChildAt(0).performClick();
		// step lets the switch the click starts take effect before the caller checks the screen.
		driver.step();
	}

	/* 服务 loads the service page of the parent and the selected child; the drop-down switches to the other child */
	@Test
	public void servicePageFollowsTheSelectedChild() {
		login("13800000002");
		driver.click("btn_fuwu");
		assertTrue(driver.waitForText("刘一鸣的服务\n", 10000));
		// The URL carries the parent code and the selected child's code, so picking the other
		// child changes only student_code, from U002 to U003.
		String page = "http://www.schoolapp.example/service/index_parent?parent_code=P002&student_code=";
		assertEquals(page + "U002", lastUrl());
		pickOtherChild();
		// Checked without waiting, so the title must change as soon as the menu row's click has
		// been stepped.
		assertTrue(driver.screenText().startsWith("刘一菲的服务\n"));
		assertEquals(page + "U003", lastUrl());
	}

	/* the teachers' list from the 沟通 home, titled by the child, with the drop-down; back returns to the same home */
	@Test
	public void teachersFromTheHome() {
		login("13800000002");
		Fragment home = shown();
		driver.click("btn_titleRight");
		// btn_titleRight on the home screen is the contacts button, and the list is titled with
		// the selected child's name.
		assertTrue(driver.waitForText("刘一鸣的通讯录\n[切换]\n初二3班\n", 10000));
		// teachers of both children are listed under each child
		assertTrue(driver.screenText().contains("王芳（班主任）\n") && driver.screenText().contains("陈静（英语）\n"));
		pickOtherChild();
		assertTrue(driver.waitForText("刘一菲的通讯录\n[切换]\n初一1班\n", 10000));
		assertTrue(driver.screenText().contains("李明（班主任）\n"));
		driver.back();
		// Back from the contacts returns to the home fragment kept before it.
		assertEquals(home, shown());
	}

	/* the tab bar moves between the five tabs; each shows its own screen under its title, and the tab left is
	 * no longer shown */
	@Test
	public void tabBarMovesBetweenTheFiveTabs() {
		login("13800000001");
		// Each entry pairs a tab button with the text its screen starts with; the last entry
		// returns to 沟通.
		String[][] tabs = { { "btn_shouhuan", "张小明的手环\n" }, { "btn_faxian", "张小明的发现\n校园生活\n" },
				{ "btn_fuwu", "张小明的服务\n" }, { "btn_wode", "我的\n[更新积分]\n张伟\n" }, { "btn_goutong", "沟通\n[通讯录]\n校园通知\n" } };
		// left starts as the 沟通 home the login leaves and then holds the previous tab's text, so
		// each step also checks that the screen left behind is gone.
		String left = "沟通\n[通讯录]\n";
		for (String[] tab : tabs) {
			driver.click(tab[0]);
			assertTrue(driver.waitForText(tab[1], 10000));
			// The screen text is the failure message, so a failed check prints what was shown.
			assertTrue(driver.screenText(), driver.screenText().startsWith(tab[1]) && !driver.screenText().contains(left));
			left = tab[1];
		}
	}
}
