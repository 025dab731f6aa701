package school;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/*
 * The school server stand-in's accounts: the app's login (its chat login: "MMP" + phone for a parent, "MMT" + phone
 * for a teacher, with the MD5 of the password; the app's reconnect is the same call), validate codes and password
 * resets by phone, password changes, log-out (the user goes offline), the offline info kept for a user, and the
 * teachers of a class (the parents' contacts).
 */
public class Accounts {

	static final int LOGIN = 501;
	static final int VALIDATE_CODE = 502;
	static final int RESET_PASSWORD = 503;
	static final int OFFLINE_INFO = 504;
	static final int GET_FRIENDS = 330;
	static final int CHANGE_PASSWORD = 310;
	static final int LOGOUT = 505;

	/* the validate code last issued per phone */
	private static final Map<String, String> codes = new HashMap<String, String>();
	/* per user code: the messages kept for the user while offline, [{"Type":..,"Data":{..}}] as a push carries them */
	private static final Map<String, JSONArray> offline = new HashMap<String, JSONArray>();
	private static final Random random = new Random();

	static void register(final SchoolServer server) {
		/* {"LoginID":"MMP<phone>","Password":"<md5>"} -> the user with ChildList, or the reason */
		server.query(LOGIN, new SchoolServer.Query() {
			public JSONObject answer(JSONObject request) throws Exception {
				JSONObject user = account(server, request.optString("LoginID"));
				if (user == null)
					return SchoolServer.fail("用户名不存在");
				if (!passwordMd5(user).equalsIgnoreCase(request.optString("Password")))
					return SchoolServer.fail("密码错误");
				server.setOnline(user.getString("UserCode"), true);
				return SchoolServer.ok(new JSONObject()
						.put("UserCode", user.getString("UserCode"))
						.put("UserName", user.getString("UserName"))
						.put("Integral", user.optInt("Integral"))
						.put("Experience", user.optInt("Experience"))
						.put("Sex", user.optString("Sex"))
						.put("HeadImgUrl", user.optString("HeadImgUrl"))
						.put("UserMobile", user.optString("UserMobile"))
						.put("Signature", user.optString("Signature"))
						.put("SourceUrlPrefixForMid", server.base + "files/")
						.put("Area", user.optString("Area"))
						.put("ChildList", children(server, user)));
			}
		});
		/* {"Telephone":..} -> a message holding the code issued for that phone */
		server.query(VALIDATE_CODE, new SchoolServer.Query() {
			public JSONObject answer(JSONObject request) throws Exception {
				String phone = request.optString("Telephone");
				if (byPhone(server, phone) == null)
					return SchoolServer.fail("该手机号未注册");
				// In this stub no SMS is sent: the code comes back inside the answer's message, so
				// whoever reads that answer can enter it at RESET_PASSWORD. A real SMS
				// verification sends the code to the phone instead.
				String code = String.format("%06d", random.nextInt(1000000));
				synchronized (codes) {
					codes.put(phone, code);
				}
				return SchoolServer.ok("验证码已发送至" + phone + "，验证码：" + code);
			}
		});
		/* {"Telephone":..,"ValidateCode":..,"NewPwd":"<md5>"} -> the new password holds from now on */
		server.query(RESET_PASSWORD, new SchoolServer.Query() {
			public JSONObject answer(JSONObject request) throws Exception {
				String phone = request.optString("Telephone");
				JSONObject user = byPhone(server, phone);
				if (user == null)
					return SchoolServer.fail("该手机号未注册");
				synchronized (codes) {
					String code = codes.get(phone);
					if (code == null || !code.equals(request.optString("ValidateCode")))
						return SchoolServer.fail("验证码错误");
					codes.remove(phone);
					user.put("PasswordMD5", request.getString("NewPwd"));
				}
				return SchoolServer.ok("密码重置成功");
			}
		});
		/* {"UserCode":..} -> what was kept for the user while offline (taken) */
		server.query(OFFLINE_INFO, new SchoolServer.Query() {
			public JSONObject answer(JSONObject request) throws Exception {
				synchronized (offline) {
					JSONArray list = offline.remove(request.optString("UserCode"));
					return SchoolServer.ok(list == null ? new JSONArray() : list);
				}
			}
		});
		/* {"SchoolCode":..,"ClassCode":..} -> the class's teachers, UserName "[role]name" */
		server.query(GET_FRIENDS, new SchoolServer.Query() {
			public JSONObject answer(JSONObject request) throws Exception {
				String classCode = request.optString("ClassCode");
				JSONArray rows = new JSONArray();
				JSONArray teachers = server.data.getJSONArray("Teachers");
				for (int i = 0; i < teachers.length(); i++) {
					JSONObject teacher = teachers.getJSONObject(i);
					JSONArray roles = teacher.getJSONArray("Roles");
					for (int j = 0; j < roles.length(); j++) {
						if (!classCode.equals(roles.getJSONObject(j).getString("ClassCode")))
							continue;
						rows.put(new JSONObject()
								.put("UserCode", teacher.getString("UserCode"))
								.put("UserName", "[" + roles.getJSONObject(j).getString("Role") + "]" + teacher.getString("UserName"))
								.put("UserType", 1)
								.put("Sex", teacher.optString("Sex"))
								.put("Birthday", teacher.optString("Birthday"))
								.put("HeadImgUrl", teacher.optString("HeadImgUrl"))
								.put("Signature", teacher.optString("Signature"))
								.put("UserMobile", teacher.optString("UserMobile"))
								.put("ShortMobile", teacher.optString("ShortMobile")));
					}
				}
				return SchoolServer.ok(rows);
			}
		});
		server.query(CHANGE_PASSWORD, new SchoolServer.Query() {
			public JSONObject answer(JSONObject request) throws Exception {
				return changePassword(server, request);
			}
		});
		server.query(LOGOUT, new SchoolServer.Query() {
			public JSONObject answer(JSONObject request) throws Exception {
				server.setOnline(request.optString("UserCode"), false);
				return SchoolServer.ok("已退出登录");
			}
		});
	}

	/* {"LoginID":"MMP<phone>","OldPwd":"<md5>","NewPwd":"<md5>"} -> the new password holds from now on */
	private static JSONObject changePassword(SchoolServer server, JSONObject request) throws Exception {
		JSONObject user = account(server, request.optString("LoginID"));
		if (user == null)
			return SchoolServer.fail("用户名不存在");
		if (!passwordMd5(user).equalsIgnoreCase(request.optString("OldPwd")))
			return SchoolServer.fail("原密码错误");
		user.put("PasswordMD5", request.getString("NewPwd"));
		return SchoolServer.ok("密码修改成功");
	}

	/* keeps a message for a user who is offline; the user's next offline-info query takes it */
	static void keepOffline(String userCode, int type, JSONObject message) {
		synchronized (offline) {
			JSONArray list = offline.get(userCode);
			if (list == null) {
				list = new JSONArray();
				offline.put(userCode, list);
			}
			list.put(new JSONObject().put("Type", type).put("Data", message));
		}
	}

	/* the parent ("MMP" + phone) or teacher ("MMT" + phone) of a chat login id */
	private static JSONObject account(SchoolServer server, String chatLoginID) {
		if (chatLoginID.length() < 3)
			return null;
		String prefix = chatLoginID.substring(0, 3);
		String loginID = chatLoginID.substring(3);
		if (prefix.equals("MMP"))
			return server.find("Parents", "LoginID", loginID);
		if (prefix.equals("MMT"))
			return server.find("Teachers", "LoginID", loginID);
		return null;
	}

	private static JSONObject byPhone(SchoolServer server, String phone) {
		JSONObject user = server.find("Parents", "LoginID", phone);
		return user != null ? user : server.find("Teachers", "LoginID", phone);
	}

	/* the MD5 the app sends for the user's password: of the seed password, or the one a reset stored */
	private static String passwordMd5(JSONObject user) throws Exception {
		if (user.has("PasswordMD5"))
			return user.getString("PasswordMD5");
		byte[] digest = MessageDigest.getInstance("MD5").digest(user.getString("Password").getBytes(StandardCharsets.UTF_8));
		StringBuilder hex = new StringBuilder();
		for (byte b : digest)
			hex.append(String.format("%02x", b & 0xff));
		return hex.toString();
	}

	/* a parent's children as the login answer lists them (a teacher has none) */
	private static JSONArray children(SchoolServer server, JSONObject user) {
		JSONArray list = new JSONArray();
		JSONArray codes = user.optJSONArray("Children");
		JSONObject school = server.data.getJSONObject("School");
		for (int i = 0; codes != null && i < codes.length(); i++) {
			JSONObject student = server.find("Students", "UserCode", codes.getString(i));
			JSONObject cls = server.find("Classes", "ClassCode", student.getString("ClassCode"));
			list.put(new JSONObject()
					.put("UserCode", student.getString("UserCode"))
					.put("UserName", student.getString("UserName"))
					.put("Sex", student.optString("Sex"))
					.put("Birthday", student.optString("Birthday"))
					.put("HeadImgUrl", student.optString("HeadImgUrl"))
					.put("Signature", student.optString("Signature"))
					.put("UserMobile", student.optString("UserMobile"))
					.put("WatchSN", student.optString("WatchSN"))
					.put("ClassCode", cls.getString("ClassCode"))
					.put("ClassName", cls.getString("ClassName"))
					.put("SchoolCode", cls.getString("SchoolCode"))
					.put("SchoolName", cls.getString("SchoolCode").equals(school.getString("SchoolCode")) ? school.getString("SchoolName") : ""));
		}
		return list;
	}
}
