package com.zensaro.parents;

import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

public class NoticeScratchTest extends AppTestBase {
	@Test
	public void typesAndAllRead() {
		driver.app.getSharedPreferences("data", 0).edit().putBoolean("isFirstLoad", false).commit();
		driver.launch();
		driver.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return driver.find("btn_login") != null;
			}
		}, 10000);
		driver.type("entry_username", "13800000001");
		driver.type("entry_password", "123456");
		driver.click("btn_login");
		assertTrue(driver.waitForText("2\n校园通知\n1\n温馨提示\n", 15000));
		driver.tap("校园通知");
		assertTrue(driver.waitForText("关于期中考试安排的通知", 5000));
		driver.click("title");
		assertTrue(driver.waitForText("<dialog>", 5000));
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		System.out.println("ITEMS " + d.getListView().getAdapter().getItem(0) + "," + d.getListView().getAdapter().getItem(1) + "," + d.getListView().getAdapter().getItem(2));
		d.getListView().performItemClick(null, 1, 1);
		driver.pump(500);
		System.out.println("SCREEN1 " + driver.screenText());
		driver.click("title");
		assertTrue(driver.waitForText("[全部已读]", 5000));
		driver.dialog("positive");
		driver.pump(500);
		System.out.println("SCREEN2 " + driver.screenText());
		driver.click("btn_back");
		driver.pump(1000);
		System.out.println("SCREEN3 " + driver.screenText());
	}
}
