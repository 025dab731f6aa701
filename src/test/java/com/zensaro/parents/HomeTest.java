/*
 * Logs a parent with one child in through the login panel, then works through the home screen: the
 * grid entries, the web panel that pages load into, the discovery tab's levels and the left menu.
 * The helpers read the fragment held in R.id.container of the top activity, so they only work once
 * home() has finished and a FragmentActivity is on top. Robolectric's WebView loads nothing, so
 * the tests check the last URL that was asked for. Where going back depends on the page history,
 * the test pushes the history entries itself.
 */
package com.zensaro.parents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;

import com.zensaro.parents.start.SchoolServerProcess;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWebView;

import java.util.concurrent.Callable;

/* the home grid's entries, the discovery menu, the web panel and the left menu */
public class HomeTest extends AppTestBase {

	/**
	 * The grid's labels in screen order. waitForText matches them as one run of lines, so the
	 * order matters.
	 */
	private static final String HOME = "考勤记录\n请假系统\n荣誉系统\n服务\n";
	/**
	 * The discovery root: its title, then its two entries in SortNo order.
	 */
	private static final String ROOT = "张小明的发现\n校园生活\n班级视频\n";
	/**
	 * The leave list adds ?studentcode to this base; the form adds _add, followed by both the
	 * student code and the parent code.
	 */
	private static final String LEAVE = "http://www.parents-portal.example/parent_mobile/askforleave";

	/* P001 张伟 (one child, U001 张小明) logs in and reaches the home grid */
	private void home() {
		// Setting isFirstLoad to false skips the guide, so launch goes straight to the login
		// panel.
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
		assertTrue(driver.waitForText(HOME, 15000));
	}

	private Fragment shown() {
		// The cast throws ClassCastException if the top activity is not a FragmentActivity, and
		// the result is null when the container holds nothing.
		return ((FragmentActivity) driver.top()).getSupportFragmentManager().findFragmentById(R.id.container);
	}

	private ShadowWebView web() {
		return shadowOf((WebView) shown().getView().findViewById(R.id.webView));
	}

	private boolean panelShown() {
		// The web panel counts as shown only while field_webView is VISIBLE; hidden and gone both
		// count as closed.
		return shown().getView().findViewById(R.id.field_webView).getVisibility() == View.VISIBLE;
	}

	/* 考勤记录 opens this parent's and child's attendance page in the web panel; back (no history) or close hides it */
	@Test
	public void attendanceOpensInTheWebPanel() {
		home();
		driver.tap("考勤记录");
		assertTrue(panelShown());
		assertTrue(driver.screenText().contains("[返回]\n考勤记录\n[关闭]\n"));
		// The attendance URL carries the codes of the parent and child who are logged in.
		assertEquals("http://www.campus-service.example/teacher_mobile/reach_student_tj_parent?parent_code=P001&student_code=U001",
				web().getLastLoadedUrl());
		// With no WebView history, btn_back hides the panel instead of going back a page;
		// btn_close hides it in any case.
		driver.click("btn_back");
		assertTrue(!panelShown());
		driver.tap("考勤记录");
		driver.click("btn_close");
		assertTrue(!panelShown());
	}

	/* 请假系统 loads the child's leave list; 新建 loads the form and hides itself; back goes through the pages, then home */
	@Test
	public void leaveRequestsThenBackToHome() {
		home();
		driver.tap("请假系统");
		assertTrue(shown() instanceof QingJiaFragment_S2);
		assertTrue(driver.screenText().contains("请假系统\n[新建]"));
		assertEquals(LEAVE + "?studentcode=U001", web().getLastLoadedUrl());
		// btnNew loads the form URL and then removes itself, so find no longer returns it.
		driver.click("btnNew");
		assertEquals(LEAVE + "_add?studentcode=U001&parentcode=P001", web().getLastLoadedUrl());
		assertNull(driver.find("btnNew"));

		// the web engine's part (Robolectric's loads nothing): the list, then the form, are its history
		web().pushEntryToHistory(LEAVE + "?studentcode=U001");
		web().pushEntryToHistory(LEAVE + "_add?studentcode=U001&parentcode=P001");
		// With two history entries, btn_back calls goBack once and stays in the same fragment
		// instead of leaving.
		driver.click("btn_back");
		assertEquals(1, web().getGoBackInvocations());
		assertTrue(shown() instanceof QingJiaFragment_S2);
		// The back key, unlike btn_back, leaves the leave fragment and returns to the home grid.
		driver.back();
		assertTrue(driver.waitForText(HOME, 10000));
	}

	/* the discovery tab: the root titled "<child>的发现"; a level and back to the root; an http item in the web
	 * panel; the class cameras for the child; back from the root goes home */
	@Test
	public void discoveryLevelsWebItemAndCameras() {
		home();
		driver.click("btn_faxian");
		assertTrue(driver.waitForText(ROOT, 10000));
		// The root has no back arrow; btn_titleLeft shows up only on a deeper level.
		assertNull(driver.find("btn_titleLeft"));

		driver.tap("校园生活");
		assertTrue(driver.waitForText("[返回]\n张小明的发现\n学校简介\n食堂菜谱\n", 10000));
		driver.tap("食堂菜谱");
		assertTrue(panelShown());
		assertEquals(SchoolServerProcess.BASE + "files/discovery-12.html", web().getLastLoadedUrl());
		driver.click("btn_close");
		// With the panel closed, btn_titleLeft is the level's back arrow and leads to the root,
		// which again has no arrow.
		driver.click("btn_titleLeft");
		assertTrue(driver.waitForText(ROOT, 10000));
		assertNull(driver.find("btn_titleLeft"));

		driver.tap("班级视频");
		assertTrue(driver.waitForText("张小明的教师视讯", 10000));
		assertTrue(shown() instanceof BabyOnlineFragment);
		driver.back();
		assertTrue(driver.waitForText(ROOT, 10000));
		driver.back();
		assertTrue(driver.waitForText(HOME, 10000));
	}

	/* the left menu opens from the title's left button, its head picture round (drawn as on a device), and closes
	 * on its mask */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void leftMenuClosesOnItsMask() {
		home();
		driver.click("btn_titleLeft");
		assertNotNull(driver.find("leftLayout"));
		View head = driver.find("myHeadPic");
		// The head view is drawn into an ARGB bitmap, which real pixels need NATIVE graphics mode.
		// A transparent corner at (1,1) and an opaque centre show that the picture is clipped
		// round.
		Bitmap drawn = Bitmap.createBitmap(head.getWidth(), head.getHeight(), Bitmap.Config.ARGB_8888);
		head.draw(new Canvas(drawn));
		assertEquals(0, Color.alpha(drawn.getPixel(1, 1)));
		assertEquals(255, Color.alpha(drawn.getPixel(head.getWidth() / 2, head.getHeight() / 2)));
		// A click on the mask closes the menu and removes the mask as well.
		driver.click("mask");
		assertNull(driver.find("leftLayout"));
		assertNull(driver.find("mask"));
	}

	/* another screen over an open level and back (the app left and come back to): the root again, without the
	 * back arrow, and back goes home */
	@Test
	public void discoveryLevelLeftAndReturnedShowsTheRoot() {
		home();
		driver.click("btn_faxian");
		assertTrue(driver.waitForText(ROOT, 10000));
		driver.tap("校园生活");
		assertTrue(driver.waitForText("[返回]\n张小明的发现\n学校简介\n", 10000));
		// Opening another activity and coming back resets the discovery tab to its root, even
		// though a level was open.
		driver.open(android.app.Activity.class.getName());
		driver.back();
		assertTrue(driver.waitForText(ROOT, 10000));
		assertNull(driver.find("btn_titleLeft"));
		driver.back();
		assertTrue(driver.waitForText(HOME, 10000));
	}
}
