/*
 * Checks the login panel end to end against SchoolServerProcess: a parent with one child, a parent
 * with two children, refused input, the saved automatic login and the forgotten-password reset.
 * After a good login the test also reads what the app stored: contacts through DataMgr, the
 * discovery menus and honor types in Database.db, and the current child in the data preferences.
 * It therefore covers what the login wrote, not only what the screen shows. Tests that need
 * another start shut the driver down and build a new one, which keeps the stored preferences.
 */
package com.zensaro.parents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmerio.app.APP_DATA;
import com.zensaro.common.DataMgr;
import com.zensaro.parents.models.ContactInfo;
import com.zensaro.parents.service.TaskService;
import com.zensaro.parents.start.AppDriver;
import com.zensaro.parents.start.SchoolServerProcess;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class LoginTest extends AppTestBase {

	/**
	 * The numbers 2 and 1 are the notice counts shown above their entries, taken from the stored
	 * notices.
	 */
	private static final String GRID = "2\n校园通知\n1\n温馨提示\n沟通\n考勤记录\n请假系统\n荣誉系统\n服务\n";

	private SharedPreferences prefs() {
		// The same data preferences the app uses for isFirstLoad, CurUserInfo, Password, UserCode
		// and CurChildInfo.
		return driver.app.getSharedPreferences("data", Context.MODE_PRIVATE);
	}

	private void startAtLoginPanel() {
		// The guide flag is cleared before launch, so the first screen after start is the login
		// panel.
		prefs().edit().putBoolean("isFirstLoad", false).commit();
		driver.launch();
		assertTrue(driver.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return driver.find("btn_login") != null;
			}
		}, 10000));
	}

	/**
	 * Types both fields and clicks, without waiting; callers wait for whatever result they expect.
	 */
	private void login(String loginID, String password) {
		driver.type("entry_username", loginID);
		driver.type("entry_password", password);
		driver.click("btn_login");
	}

	private String lastToast() {
		List<String> toasts = driver.toasts();
		// Gives an empty string when no toast exists yet, so waitForToast can poll before the
		// first one appears.
		return toasts.isEmpty() ? "" : toasts.get(toasts.size() - 1);
	}

	private boolean waitForToast(final String text) {
		return driver.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return lastToast().contains(text);
			}
		}, 10000);
	}

	/* the home screen with the seven entries (notice counts from the stored notices, 荣誉系统's icon standing out
	 * from the white grid) and the parent's name, phone and points in the left menu; the child's teachers, the discovery menu, the honor types and the child's counts are stored */
	@Test
	public void parentWithOneChildReachesHomeScreen() throws Exception {
		startAtLoginPanel();
		login("13800000001", "123456");
		assertTrue(driver.waitForText(GRID, 15000));
		assertTrue(driver.screenText().startsWith("张伟\n"));
		GridView grid = (GridView) driver.find("gridView");
		ImageView honorIcon = null;
		// The honor cell is found by its label rather than its position. If the label is missing,
		// honorIcon stays null and the contrast check fails the test.
		for (int i = 0; i < grid.getChildCount(); i++) {
			if ("荣誉系统".equals("" + ((TextView) grid.getChildAt(i).findViewById(R.id.itemName)).getText()))
				honorIcon = (ImageView) grid.getChildAt(i).findViewById(R.id.itemIcon);
		}
		assertTrue(contrast(color(honorIcon.getDrawable()), Color.WHITE) >= 3);
		// The left menu shows the name, the phone and the points, 120 for this parent.
		driver.click("btn_titleLeft");
		assertTrue(driver.waitForText("张伟\n13800000001\n积分：\n120\n", 10000));

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("ChildCode", "U001");
		// DataMgr is reached through the running TaskService, and ContactsGetList returns a map
		// whose List entry holds ContactInfo items. The class row comes first with an empty
		// subject, then the teachers.
		@SuppressWarnings("unchecked")
		List<ContactInfo> contacts = (List<ContactInfo>) DataMgr.getInstance(driver.service(TaskService.class))
				.ContactsGetList(params).get("List");
		List<String> names = new ArrayList<String>();
		for (ContactInfo contact : contacts)
			names.add(contact.getName() + "/" + contact.getManageOrTeach());
		assertEquals("[初二3班/, 陈静/英语, 李明/数学, 王芳/班主任]", names.toString());

		// The database is opened read-only at the app's data path, so the check cannot change what
		// the app stored.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(APP_DATA.USER_DATA_PATH + "/Database.db", null, SQLiteDatabase.OPEN_READONLY);
		// Rows are grouped by ParentID. In the root, 校园生活 has HasChild 1 and an empty target, and
		// its level holds two server pages.
		assertEquals("[校园生活||1, 班级视频|Local:BabyOnline|0]", menu(db, "S001:0:U001"));
		assertEquals("[学校简介|" + SchoolServerProcess.BASE + "files/discovery-11.html|0, 食堂菜谱|"
				+ SchoolServerProcess.BASE + "files/discovery-12.html|0]", menu(db, "S001:1:U001"));
		// The third key's ModelParams is a JSON object that carries the child's name, school code
		// and class code.
		Cursor cursor = db.rawQuery("SELECT ModelParams FROM FaXianTable WHERE ID=?", new String[] {"S001:2:U001"});
		cursor.moveToFirst();
		JSONObject modelParams = new JSONObject(cursor.getString(0));
		assertEquals("张小明/S001/C0203", modelParams.getString("ChildName") + "/" + modelParams.getString("SchoolCode")
				+ "/" + modelParams.getString("ClassCode"));
		cursor.close();
		// The login stores the school's ten honor types.
		cursor = db.rawQuery("SELECT COUNT(*) FROM HonorTypeTable WHERE SchoolCode=?", new String[] {"S001"});
		cursor.moveToFirst();
		assertEquals(10, cursor.getInt(0));
		cursor.close();
		db.close();
		// CurChildInfo holds the child's counts, 5 flowers and 3 stars, which the honor tests
		// build on.
		JSONObject child = new JSONObject(prefs().getString("CurChildInfo", ""));
		assertEquals("5/3", child.getInt("FlowerCount") + "/" + child.getInt("StarCount"));
	}

	/**
	 * Joins each row as Name|TargetUrl|HasChild in SortNo order. An empty target gives two bars in
	 * a row, as in 校园生活||1.
	 */
	private static String menu(SQLiteDatabase db, String parentID) {
		List<String> items = new ArrayList<String>();
		Cursor cursor = db.rawQuery("SELECT Name, TargetUrl, HasChild FROM FaXianTable WHERE ParentID=? ORDER BY SortNo",
				new String[] {parentID});
		while (cursor.moveToNext())
			items.add(cursor.getString(0) + "|" + cursor.getString(1) + "|" + cursor.getInt(2));
		cursor.close();
		return items.toString();
	}

	/* two children: the list shows both with the first checked; the second and OK open its home screen */
	@Test
	public void parentWithTwoChildrenPicksOne() {
		startAtLoginPanel();
		login("13800000002", "123456");
		assertTrue(driver.waitForText("刘一鸣\n刘一菲\n[确定]", 15000));
		ListView listView = (ListView) driver.find("list");
		// At first only the first child is checked; the click on row 1 moves the single check to
		// the second row.
		assertEquals("true false", checked(listView, 0) + " " + checked(listView, 1));

		listView.getChildAt(1).performClick();
		driver.step();
		assertEquals("false true", checked(listView, 0) + " " + checked(listView, 1));
		driver.click("btnOK");
		// The title then pairs the parent with the chosen child before the grid appears.
		assertTrue(driver.waitForText("刘洋-刘一菲\n", 10000));
		assertTrue(driver.waitForText(GRID, 10000));
	}

	private static boolean checked(ListView listView, int row) {
		// The CheckBox is the row layout's second child; the cast fails if the row's layout
		// changes.
		return ((CheckBox) ((android.view.ViewGroup) listView.getChildAt(row)).getChildAt(1)).isChecked();
	}

	/* blank fields are refused before sending; a wrong password shows the server's reason and enables the inputs */
	@Test
	public void blankFieldsAndWrongPasswordAreRefused() {
		startAtLoginPanel();
		// Each blank field is refused with its own toast. The inputs stay enabled and the progress
		// text never appears, so nothing was sent.
		driver.click("btn_login");
		assertEquals(driver.app.getString(R.string.errmsg_no_username), lastToast());
		driver.type("entry_username", "13800000001");
		driver.click("btn_login");
		assertEquals(driver.app.getString(R.string.errmsg_no_password), lastToast());
		assertTrue(driver.find("entry_username").isEnabled());
		assertFalse(driver.history().contains("登录中..."));

		// A wrong password shows the server's reason, enables the inputs again and stores no user.
		login("13800000001", "654321");
		assertTrue(waitForToast("密码错误"));
		assertTrue(driver.find("entry_username").isEnabled() && driver.find("btn_login").isEnabled());
		assertEquals("", prefs().getString("CurUserInfo", ""));
	}

	/* a saved login logs in by itself at the next start; once refused, the saved password and user are cleared
	 * and the login panel opens */
	@Test
	public void savedLoginLogsInByItselfUntilRefused() throws Exception {
		startAtLoginPanel();
		login("13800000001", "123456");
		assertTrue(driver.waitForText(GRID, 15000));

		driver.shutdown();
		driver = new AppDriver(System.out);
		// The second start logs in by itself from the saved data, and panel_login never appears.
		driver.launch();
		assertTrue(driver.waitForText(GRID, 15000));
		assertTrue(driver.history().contains("自动登录中..."));
		assertNull(driver.find("panel_login"));

		// The validation code is the message's last six characters. The reset sets the password to
		// the MD5 of abcdef directly on the server, so the saved password no longer matches.
		String message = new JSONObject(SchoolServerProcess.call("query/502", "{\"Telephone\":\"13800000001\"}")).getString("Rows");
		SchoolServerProcess.call("query/503", "{\"Telephone\":\"13800000001\",\"ValidateCode\":\""
				+ message.substring(message.length() - 6) + "\",\"NewPwd\":\"" + md5("abcdef") + "\"}");
		driver.shutdown();
		driver = new AppDriver(System.out);
		driver.launch();
		assertTrue(waitForToast("自动登录失败,请重新登录"));
		// After the refusal, Password, UserCode and CurUserInfo are all empty, so the joined value
		// is just the two bars.
		assertEquals("||", prefs().getString("Password", "") + "|" + prefs().getString("UserCode", "") + "|"
				+ prefs().getString("CurUserInfo", ""));
		assertTrue(driver.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return driver.find("btn_login") != null;
			}
		}, 10000));
	}

	/**
	 * Lowercase hex of the MD5 over the text's UTF-8 bytes. Masking with 0xff keeps negative bytes
	 * at two digits, so the byte -1 becomes ff.
	 */
	private static String md5(String text) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : java.security.MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8")))
			hex.append(String.format("%02x", b & 0xff));
		return hex.toString();
	}

	/* a validate code from the server resets the password, after unequal passwords and a wrong code are refused */
	@Test
	public void forgottenPasswordIsResetWithTheServersCode() {
		startAtLoginPanel();
		driver.click("btn_forget_password");
		driver.type("forget_telephone", "13800000001");
		driver.click("forget_btnGet");
		assertTrue(waitForToast("验证码："));
		// The code is the toast's last six characters.
		String code = lastToast().substring(lastToast().length() - 6);
		// The button counts down from 60 and then 59 seconds and stays disabled meanwhile, so the
		// code cannot be asked for twice.
		assertTrue(driver.waitForText("[60秒后重新获取]", 3000));
		assertTrue(driver.waitForText("[59秒后重新获取]", 3000));
		assertFalse(driver.find("forget_btnGet").isEnabled());

		driver.type("forget_validate_code", code);
		driver.type("forget_newPass1", "abcdef");
		driver.type("forget_newPass2", "abcdeg");
		driver.click("forget_btnOK");
		// Unequal passwords are refused at once, without going to the server.
		assertEquals("两次密码不一致", lastToast());

		// The wrong code is 000000, unless the real code happens to be 000000, in which case
		// 111111 is used; either way it differs from the real one.
		driver.type("forget_validate_code", code.equals("000000") ? "111111" : "000000");
		driver.type("forget_newPass2", "abcdef");
		driver.click("forget_btnOK");
		assertTrue(waitForToast("验证码错误"));

		driver.type("forget_validate_code", code);
		driver.click("forget_btnOK");
		assertTrue(waitForToast("密码重置成功"));
		// A successful reset closes the form and shows the login panel again, where the new
		// password works.
		assertTrue(driver.find("btn_login") != null && driver.find("forget_btnOK") == null);

		login("13800000001", "abcdef");
		assertTrue(driver.waitForText(GRID, 15000));
	}
}
