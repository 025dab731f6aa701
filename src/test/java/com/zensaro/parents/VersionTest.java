/*
 * Tests the start-up version check: what the app does with stored login data when no newer version
 * exists, and the dialog, download and exit paths when the server holds one. Tests publish a
 * version on the server before launch, preset the "data" preferences, then follow the driver's
 * history, notifications and running services. A download is checked by comparing the saved file's
 * bytes with the bytes published.
 */
package com.zensaro.parents;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zalmerio.app.APP_DATA;
import com.zensaro.parents.service.TaskService;
import com.zensaro.parents.service.UpdateService;
import com.zensaro.parents.start.AppDriver;
import com.zensaro.parents.start.SchoolServerProcess;

import org.junit.Test;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.concurrent.Callable;

public class VersionTest extends AppTestBase {

	/* the "data" preferences; tests of a returning user store isFirstLoad false (the guide was seen) */
	private SharedPreferences prefs() {
		return driver.app.getSharedPreferences("data", Context.MODE_PRIVATE);
	}

	/* a maintainer publishes a newer version with its APK's bytes, as a release step does */
	private byte[] publish(int versionCode, String content, int forceUpgrade) throws Exception {
		// 2000 repeats of "APK n " make a body that differs per version; for version 2 each repeat
		// is 6 characters, so 12000 bytes.
		StringBuilder apk = new StringBuilder();
		for (int i = 0; i < 2000; i++)
			apk.append("APK ").append(versionCode).append(' ');
		// The content is URL-encoded because it carries line breaks and Chinese text.
		SchoolServerProcess.call("api/AppVersion?VersionCode=" + versionCode + "&ForceUpgrade=" + forceUpgrade
				+ "&Content=" + URLEncoder.encode(content, "UTF-8"), apk.toString());
		// The same string's UTF-8 bytes are returned so the downloaded file can be compared byte
		// for byte.
		return apk.toString().getBytes("UTF-8");
	}

	private boolean loginPanelShown() {
		return driver.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// MainActivity must be on top and the login panel present, so a panel in any other
				// activity does not count.
				return driver.top() instanceof MainActivity && driver.find("panel_login") != null;
			}
		}, 10000);
	}

	private boolean downloadDone() {
		return driver.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The download counts as done only once the notification with this finished text
				// appears.
				return driver.notifications().contains("家校通: 下载完成,点击安装");
			}
		}, 10000);
	}

	private String field(String idName) {
		// "" + turns the Editable into a String.
		return "" + ((EditText) driver.find(idName)).getText();
	}

	/* the start opens WelcomeActivity (its icon standing out from its background); TaskService's ready report
	 * reaches it and it asks for the version (task 7). No newer version, and the installed versionCode differs from
	 * the saved login's: the login is cleared, the stored APK deleted, and the login panel shows with empty fields */
	@Test
	public void noNewerVersionClearsOldLoginAndShowsLoginPanel() throws Exception {
		// Seeds a returning user whose saved CurVersionCode 7 differs from the installed one, with
		// auto-login data and a stored APK, so the test can see each piece removed.
		File oldApk = new File(driver.app.getFilesDir(), "apk/parents.apk");
		oldApk.getParentFile().mkdirs();
		Files.write(oldApk.toPath(), "old".getBytes("UTF-8"));
		prefs().edit().putBoolean("isFirstLoad", false).putInt("CurVersionCode", 7).putBoolean("AutoLogin", true)
				.putString("Password", "123456").putString("UserCode", "P001").putString("CurUserInfo", "{\"UserName\":\"张伟\"}")
				.putString("APKSave", oldApk.getPath()).commit();

		driver.launch();
		assertTrue(driver.history().contains("== WelcomeActivity =="));
		// contrast and color are inherited helpers; the launcher icon's colour against the title
		// background must reach a ratio of at least 3.
		assertTrue(contrast(color(driver.app.getResources().getDrawable(R.drawable.ic_launcher)), driver.app.getResources().getColor(R.color.bg_title)) >= 3);
		assertTrue(driver.isRunning(TaskService.class));
		// history keeps every logged line, so the 检查新版本 status is found even after the screen has
		// moved on.
		assertTrue(driver.history().contains("检查新版本..."));
		assertTrue(loginPanelShown());
		assertEquals("", field("entry_username"));
		assertEquals("", field("entry_password"));
		assertFalse(oldApk.exists());
		// getString with a null default returns null for a removed key, which + turns into "null";
		// the result equals "" only if all four keys are stored as empty strings.
		assertEquals("", prefs().getString("Password", null) + prefs().getString("UserCode", null)
				+ prefs().getString("CurUserInfo", null) + prefs().getString("APKSave", null));
		// The default of true makes a missing key fail, so the value must be stored as false.
		assertFalse(prefs().getBoolean("NeedRelogon", true));
	}

	/* a newer version: the dialog lists its non-blank lines; 升级 downloads the APK from the server, the download's
	 * service then stops, and the app goes on to the login panel */
	@Test
	public void newerVersionUpgradeDownloadsApk() throws Exception {
		// ForceUpgrade 0 gives the optional dialog; the blank middle line of the content must be
		// left out of it.
		byte[] apk = publish(2, "修复通知显示\n \n优化登录", 0);
		prefs().edit().putBoolean("isFirstLoad", false).commit();

		driver.launch();
		assertTrue(driver.waitForText("<dialog>\n家校通\n版本2：\n修复通知显示\n优化登录\n[升级]\n[取消]", 10000));
		driver.dialog("positive");
		assertTrue(downloadDone());
		// The file at APP_DATA.APK_SAVE must hold exactly the bytes publish sent.
		assertArrayEquals(apk, Files.readAllBytes(new File(APP_DATA.APK_SAVE).toPath()));
		// Notification 0 is the progress one; its RemoteViews are inflated into a throwaway
		// FrameLayout so the percent text can be read.
		View progress = shadowOf((NotificationManager) driver.app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(0).contentView.apply(driver.app, new FrameLayout(driver.app));
		assertTrue(("" + ((TextView) progress.findViewById(R.id.percent)).getText()).startsWith("正在下载  家校通 "));
		// The default of false means only a stored true passes.
		assertTrue(prefs().getBoolean("NeedRelogon", false));
		assertEquals(APP_DATA.APK_SAVE, prefs().getString("APKSave", ""));
		// The update service is expected to stop on its own within 5 s after the download.
		assertTrue(driver.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !driver.isRunning(UpdateService.class);
			}
		}, 5000));
		assertTrue(loginPanelShown());
	}

	/* 取消 goes on to the login panel without a download */
	@Test
	public void newerVersionCancelGoesOnWithoutDownload() throws Exception {
		publish(2, "修复通知显示", 0);
		prefs().edit().putBoolean("isFirstLoad", false).commit();

		driver.launch();
		assertTrue(driver.waitForText("[取消]", 10000));
		driver.dialog("negative");
		assertTrue(loginPanelShown());
		// No UpdateService was ever created, and history holds neither the finished notice nor a
		// 0% progress line.
		assertNull(driver.service(UpdateService.class));
		assertFalse(driver.history().contains("下载完成") || driver.history().contains("家校通: 0%"));
	}

	/* a forced update offers 升级 and 退出; both stop the services and end the app, 升级 after starting the download,
	 * which goes on (the second try is a new start of the app's process; PushService's keep-alive may start
	 * TaskService again afterwards, as the app is written) */
	@Test
	public void forcedUpgradeButtonsEndTheApp() throws Exception {
		// ForceUpgrade 1 gives the 升级 and 退出 dialog with the fixed warning text after the content.
		publish(3, "重要更新", 1);

		driver.launch();
		assertTrue(driver.waitForText("重要更新\n\n本次为重要更新，不升级将无法继续使用。\n[升级]\n[退出]", 10000));
		// seen records the history length before the click, so the checks after it search only
		// what happened since.
		int seen = driver.history().length();
		driver.dialog("negative");
		// No activity left on top means the app has ended.
		assertNull(driver.top());
		assertTrue(driver.history().substring(seen).contains("[system] stopped TaskService"));
		assertNull(driver.service(UpdateService.class));

		// The second button needs a new start of the app, while the server still holds version 3.
		driver.shutdown();
		driver = new AppDriver(System.out);
		driver.launch();
		assertTrue(driver.waitForText("[退出]", 10000));
		seen = driver.history().length();
		driver.dialog("positive");
		assertNull(driver.top());
		assertTrue(driver.history().substring(seen).contains("[system] stopped TaskService"));
		assertTrue(downloadDone());
	}
}
