/*
 * Logs the parent with one child in and works through the honor system: an award sent with a
 * picture, paged records for the child and for the class, the ranking page, and NFC card scans
 * with and without a stored login. Records are seeded into SchoolServerProcess and checked there
 * directly, so each test compares what the app shows or sends with what the server holds. The
 * toast checks look only at the newest toast.
 */
package com.zensaro.parents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.webkit.WebView;
import android.widget.ListView;

import com.zensaro.parents.service.TaskService;
import com.zensaro.parents.start.AppDriver;
import com.zensaro.parents.start.SchoolServerProcess;

import org.junit.Test;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

public class HonorTest extends AppTestBase {

	/* 张伟 logs in */
	private void login() {
		// Clearing isFirstLoad skips the guide; the login waits until the honor entry shows that
		// the home grid is up.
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
		assertTrue(driver.waitForText("荣誉系统", 15000));
	}

	/* ... and opens the honor system's entry */
	private void openEntry(String entry) {
		// Waits for the entry's label in the honor menu before tapping it, because the menu fills
		// in later.
		login();
		driver.tap("荣誉系统");
		assertTrue(driver.waitForText(entry, 10000));
		driver.tap(entry);
	}

	private String lastToast() {
		// Needs at least one toast already shown; it returns the one shown most recently.
		return driver.toasts().get(driver.toasts().size() - 1);
	}

	private boolean waitForToast(final String toast) {
		return driver.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return lastToast().equals(toast);
			}
		}, 10000);
	}

	/* the list's rows, its header row counted */
	private boolean waitForRows(final int count) {
		// getCount includes the header row, so 11 means the header plus ten records.
		return driver.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((ListView) driver.find("list")).getCount() == count;
			}
		}, 10000);
	}

	/* no type chosen is refused; a star with text and a picture from the picker is sent in the background */
	@Test
	public void awardIsSentWithPicture() throws Exception {
		openEntry("家庭表现");
		assertTrue(driver.waitForText("奖励给：张小明\n品德\n学习\n劳动\n", 10000));
		// Sending before a type is chosen is refused with a toast and sends nothing.
		driver.click("btnSend");
		assertEquals("请选择奖励类型", lastToast());
		driver.tap("学习");
		assertTrue(driver.waitForText("按时完成作业\n坚持阅读\n", 10000));
		driver.tap("坚持阅读");
		driver.type("content", "读完了一本书");
		// btn_add asks for a picture; the picker's answer is given below through driver.pick.
		driver.click("btn_add");

		// the picker answers with a picture of the gallery
		File file = new File(driver.app.getCacheDir(), "gallery.png");
		// A real 40x30 PNG is written to the cache, so the picked path points to a readable file.
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", file);
		driver.pick(file.getPath());

		driver.click("btnSend");
		assertTrue(waitForToast("提交奖励记录 发送成功"));
		// The history holds the in-progress notification, which shows the award was sent in the
		// background.
		assertTrue(driver.history().contains("[notification] 提交奖励记录: 正在发布..."));
		// Asks the server for the child's newest record (Count 1). The PicUrl prefix shows the
		// picture was uploaded, not just named.
		String rows = SchoolServerProcess.call("query/509", "{\"SearchBy\":\"Student\",\"StudentCode\":\"U001\",\"Count\":1}");
		assertTrue(rows, rows.contains("\"TypeName\":\"坚持阅读\"") && rows.contains("\"Content\":\"读完了一本书\"")
				&& rows.contains("\"PicUrl\":\"" + SchoolServerProcess.BASE + "files/upload-1-honor_"));
		// The child starts with 3 stars, as the records screen shows, so one star award makes 4.
		assertTrue(SchoolServerProcess.call("query/508", "{\"StudentCode\":\"U001\"}").contains("\"StarCount\":4"));
	}

	/* the child's records, newest first, under the counts; a pull refreshes, the scroll's end loads the next page */
	@Test
	public void childRecordsPageAndRefresh() {
		// Three records of type 11 are seeded with the texts 第1次 to 第3次. The newest, 第3次, must
		// come first, and the flower count grows from 5 to 8.
		for (int i = 1; i <= 3; i++)
			SchoolServerProcess.call("api/RY", "reqTarget=sendParent&typeid=11&usercode=P001&studentcode=U001&schoolcode=S001&picurl=&typeinfo=第" + i + "次");
		openEntry("荣誉记录");
		assertTrue(driver.waitForText("张小明的荣誉记录\n张小明  初二3班\n小红花 8  星星 3\n孝敬父母  +1朵小红花\n第3次\n张伟  ", 10000));
		assertTrue(waitForRows(11));
		// Dragging down by 300 pulls to refresh; dragging up by 3000 reaches the end and loads one
		// more record, giving 12 rows.
		driver.drag("list", 300);
		assertTrue(waitForToast("已更新"));
		driver.drag("list", -3000);
		assertTrue(waitForRows(12));
	}

	/* the class's records with the pupils' names, paged the same way */
	@Test
	public void classRecordsPage() {
		openEntry("同班同学");
		assertTrue(driver.waitForText("张小明的同班同学\n[关闭]\n育才中学  初二3班\n张小明\n帮忙做家务  +1朵小红花\n打扫自己的房间\n", 10000));
		assertTrue(waitForRows(11));
		// The first load to the end brings 11 rows up to 18, the header plus 17 records. A second
		// drag reaches the last pupil's record.
		driver.drag("list", -3000);
		assertTrue(waitForRows(18));
		driver.drag("list", -3000);
		assertTrue(driver.waitForText("赵小雨\n孝敬父母  +1朵小红花\n帮妈妈照顾妹妹\n", 10000));
	}

	/* the class ranking page in the web panel */
	@Test
	public void rankingOpensInWebPanel() {
		openEntry("排行榜");
		assertTrue(driver.waitForText("张小明的班级排行", 10000));
		assertEquals("http://www.campus-service.example/student_ry/ranking_class?teacher_code=P001&school_code=S001",
				shadowOf((WebView) driver.find("webView")).getLastLoadedUrl());
	}

	/* a card scanned while the app runs opens the award screen (target 54), which looks the card up among the
	 * stored children: the login stores every child's CardID empty, so it tells the card is not found; with the
	 * service not running NFCActivity starts it and opens the main screen once it is ready */
	@Test
	public void scannedCardIsNotFoundAmongTheChildren() {
		// The scan arrives while the app runs and is logged in. The cards stored with the children
		// are empty, so the lookup finds no child and the main screen stays below.
		login();
		driver.nfc("04A1B2C3");
		assertTrue(driver.waitForText("没有找到卡号 04A1B2C3 对应的学生", 10000));
		assertTrue(driver.top() instanceof MainActivity);

		// the app's process ends (what it last asked of the system goes with it); the login stays stored
		driver.shutdown();
		// Draining the started services empties what the ended process asked for, so only requests
		// made after the new scan remain.
		while (shadowOf(driver.app).getNextStartedService() != null)
			;
		driver = new AppDriver(System.out);
		driver.nfc("04A1B2C3");
		// The scan is the first screen of the new process. NFCActivity starts the service and
		// opens the main screen once it is ready.
		assertTrue(driver.history().startsWith("== NFCActivity ==\n"));
		assertTrue(driver.waitForText("荣誉系统", 15000));
		assertTrue(driver.top() instanceof MainActivity);
	}

	/* with no login stored, a scanned card's screen stays open; a second scan's screen takes the first one's place
	 * in the service's list of screens (one a class), and once the card screens are left the list forgets them */
	@Test
	public void cardScreensWithoutLoginAreListedOnceAndForgotten() {
		driver.launch();
		driver.nfc("04A1B2C3");
		// Two scans in a row leave one NFCActivity in TaskService.allActivity, because the second
		// scan's screen replaces the first's.
		driver.nfc("04A1B2C3");
		assertTrue(driver.top() instanceof NFCActivity);
		int listed = 0;
		for (Object activity : TaskService.allActivity)
			if (activity instanceof NFCActivity)
				listed++;
		assertEquals(1, listed);
		assertSame(driver.top(), TaskService.getActivityByName("NFCActivity"));
		// Two backs leave the card screens, after which the list no longer has an NFCActivity.
		driver.back();
		driver.back();
		assertFalse(driver.top() instanceof NFCActivity);
		assertFalse(TaskService.isExistsActivity("NFCActivity"));
	}
}
