/*
 * Drives the app through the class camera list and the live view against the server process. The
 * tests assert on screen text, toasts, view visibility and sizes, and on whether a camera's device
 * thread is alive. Each test starts with openCameraList, which logs in and opens the list. The
 * play tests then wait on waitForPlay before acting, and poll with waitFor for effects that happen
 * on other threads.
 */
package com.zensaro.parents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;

import com.zensaro.parents.thirdparty.haikang.HaiKangActivity;
import com.zensaro.parents.thirdparty.haikang.HaiKangService;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/* the class cameras list (BabyOnlineFragment) and the live view (HaiKangActivity, HaiKangService) */
public class CameraTest extends AppTestBase {

	/* the class's cameras by name; the Type 1 camera the cloud does not know (走廊) and the other class's are left
	 * out; a Type 0 or 2 camera shows its brand's toast */
	@Test
	public void listShowsTheClassCamerasTheCloudKnows() {
		openCameraList();
		String screen = driver.screenText();
		assertTrue(screen, screen.contains("张小明的教师视讯"));
		for (String name : new String[] { "初二3班教室", "初二3班操场", "初二3班门口", "初二3班食堂" })
			assertTrue(screen, screen.contains(name));
		assertFalse(screen, screen.contains("初二3班走廊"));
		assertFalse(screen, screen.contains("初一1班教室"));

		// Counts the toasts already shown, so only the two taps' toasts are compared, in tap
		// order.
		int shown = driver.toasts().size();
		driver.tap("初二3班门口");
		driver.tap("初二3班食堂");
		assertEquals("[这是华迈的相机, 这是大华的相机]", driver.toasts().subList(shown, driver.toasts().size()).toString());
	}

	/* with no network the camera cloud's list can't be had: its Type 1 cameras are left out, the others shown */
	@Test
	public void withoutTheCloudTheOtherCamerasAreListed() {
		// The active network is cleared before the list opens, so the list is built while the
		// cloud is unreachable.
		shadowOf((ConnectivityManager) driver.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		openCameraList();
		String screen = driver.screenText();
		assertTrue(screen, screen.contains("初二3班食堂"));
		assertFalse(screen, screen.contains("初二3班教室"));
	}

	/* the loading text rises, then the loading view hides and the surface takes the stream's ratio (640x480) */
	@Test
	public void liveViewLoadsThenTakesTheStreamsRatio() {
		openCameraList();
		driver.tap("初二3班教室");
		assertTrue(waitForPlay());

		List<Integer> percents = new ArrayList<Integer>();
		// Every percentage the loading text passed through is read from the driver's history, not
		// only from the final screen.
		Matcher matcher = Pattern.compile("努力加载中... (\\d+)%").matcher(driver.history());
		while (matcher.find())
			percents.add(Integer.parseInt(matcher.group(1)));
		// The first reading must be 0 and the highest at least 60, so the text is shown to rise
		// from the start.
		assertEquals(0, (int) percents.get(0));
		assertTrue(percents.toString(), Collections.max(percents) >= 60);

		ViewGroup.LayoutParams lp = driver.top().findViewById(R.id.surfaceView).getLayoutParams();
		// Example: a 640x480 stream gives height / width = 480 / 640 = 0.75, with 0.01 allowed
		// either way.
		assertEquals(480f / 640f, (float) lp.height / lp.width, 0.01f);
	}

	/* the offline camera: the device's failure shows "设备不在线" in place of the video */
	@Test
	public void offlineCameraShowsDeviceOffline() {
		openCameraList();
		driver.tap("初二3班操场");
		assertTrue(driver.waitForText("设备不在线", 15000));
		// Once the failure shows, the loading view is hidden but kept in the layout.
		assertEquals(View.INVISIBLE, driver.top().findViewById(R.id.field_loading).getVisibility());
	}

	/* back asks; yes stops the camera's stream, closes the screen, and the service stops */
	@Test
	public void backAndYesStopsThePlayAndTheService() {
		openCameraList();
		driver.tap("初二3班教室");
		assertTrue(waitForPlay());

		driver.back();
		assertTrue(driver.screenText().contains("确定要退出现场直播吗？"));
		driver.dialog("positive");
		// All three conditions must hold within 15 s: the live screen gone, its service stopped,
		// and the device thread for D0203A ended.
		assertTrue(driver.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !(driver.top() instanceof HaiKangActivity) && !driver.isRunning(HaiKangService.class) && !streaming("D0203A");
			}
		}, 15000));
	}

	/* another screen comes in front (a call, say): the live view stops its play and closes, its service with it */
	@Test
	public void anotherScreenInFrontClosesTheLiveView() {
		openCameraList();
		driver.tap("初二3班教室");
		assertTrue(waitForPlay());

		// A plain Activity is opened on top to interrupt the live view.
		driver.open(Activity.class.getName());
		assertTrue(driver.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !driver.isRunning(HaiKangService.class) && !streaming("D0203A");
			}
		}, 15000));
		// Closing the interrupting screen and stepping the driver must land on MainActivity, which
		// shows the live view closed rather than waiting underneath.
		driver.top().finish();
		driver.step();
		assertTrue(driver.top() instanceof MainActivity);
	}

	/* 张伟 (child 张小明, class C0203) logs in, opens 发现 and taps 班级视频 */
	private void openCameraList() {
		// isFirstLoad is written before launch, so the launch reads it as false.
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
		// Each step waits for its text, because login and navigation finish asynchronously.
		assertTrue(driver.waitForText("请假系统\n", 15000));
		driver.click("btn_faxian");
		assertTrue(driver.waitForText("班级视频", 10000));
		driver.tap("班级视频");
		assertTrue(driver.waitForText("初二3班门口", 15000));
	}

	private boolean waitForPlay() {
		return driver.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Playing means the live screen is on top, its loading view is no longer visible,
				// and the surface has a positive height.
				return driver.top() instanceof HaiKangActivity
						&& driver.top().findViewById(R.id.field_loading).getVisibility() != View.VISIBLE
						&& driver.top().findViewById(R.id.surfaceView).getLayoutParams().height > 0;
			}
		}, 15000);
	}

	/* whether the camera still streams (its device thread runs) */
	private static boolean streaming(String deviceId) {
		// Scans all threads for the name "camera " + deviceId; a thread that has ended does not
		// count.
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if (thread.getName().equals("camera " + deviceId) && thread.isAlive())
				return true;
		return false;
	}
}
