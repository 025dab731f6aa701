package school;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/*
 * The school server stand-in's chat. A logged-in user's message goes to persons (20: pushed to those logged in, kept
 * for the others' next offline query), to a class group (336: as 337 to the class's other parents and teachers, pushed
 * or kept likewise) or to children's watches (331). The server plays the watches: a watch takes what was sent to it
 * (341) and sends a text or a voice message to its child's parents (342, reaching them as 331). 333 tells whether a
 * user is logged in. A message is relayed as sent, with MsgTime added when it has none.
 */
public class Chat {

	static final int CHAT = 20;
	static final int WATCH_CHAT = 331;
	static final int ONLINE_STATUS = 333;
	static final int SEND_GROUP = 336;
	static final int GROUP_CHAT = 337;
	static final int WATCH_TAKE = 341;
	static final int WATCH_SEND = 342;

	/* per watch serial: the messages sent to it that it has not taken */
	private static final Map<String, JSONArray> watchInbox = new HashMap<String, JSONArray>();
	private static int voices = 0;

	static void register(final SchoolServer server) {
		/* {"Users":[chat id, ..],"Msg":{"SendUserID":chat id of a logged-in user, ..}} */
		server.query(CHAT, new SchoolServer.Query() {
			public JSONObject answer(JSONObject request) throws Exception {
				JSONObject msg = request.getJSONObject("Msg");
				if (sender(server, msg) == null)
					return SchoolServer.fail("未登录");
				JSONArray users = request.getJSONArray("Users");
				for (int i = 0; i < users.length(); i++) {
					JSONObject user = user(server, users.getString(i));
					if (user != null)
						deliver(server, user.getString("UserCode"), CHAT, msg);
				}
				return SchoolServer.ok("");
			}
		});
		/* {"GroupID":class code,"Msg":{..,"RecvUserID":class code,"SendUserName":..}} from a member of the class */
		server.query(SEND_GROUP, new SchoolServer.Query() {
			public JSONObject answer(JSONObject request) throws Exception {
				JSONObject msg = request.getJSONObject("Msg");
				JSONObject sender = sender(server, msg);
				String classCode = request.optString("GroupID");
				if (sender == null)
					return SchoolServer.fail("未登录");
				if (!member(server, sender, classCode))
					return SchoolServer.fail("不是该班级的成员");
				for (String array : new String[] {"Parents", "Teachers"}) {
					JSONArray users = server.data.getJSONArray(array);
					for (int i = 0; i < users.length(); i++) {
						JSONObject user = users.getJSONObject(i);
						String userCode = user.getString("UserCode");
						if (user == sender || !member(server, user, classCode))
							continue;
						deliver(server, userCode, GROUP_CHAT, msg);
					}
				}
				return SchoolServer.ok("");
			}
		});
		/* {"Targets":["SchoolCode:ChildCode:WatchSN", ..],"Msg":{..}} -> kept for each watch */
		server.query(WATCH_CHAT, new SchoolServer.Query() {
			public JSONObject answer(JSONObject request) throws Exception {
				JSONObject msg = request.getJSONObject("Msg");
				if (sender(server, msg) == null)
					return SchoolServer.fail("未登录");
				JSONArray targets = request.getJSONArray("Targets");
				for (int i = 0; i < targets.length(); i++) {
					String watchSN = targets.getString(i).substring(targets.getString(i).lastIndexOf(':') + 1);
					if (server.find("Students", "WatchSN", watchSN) == null)
						return SchoolServer.fail("手环不存在");
					synchronized (watchInbox) {
						if (!watchInbox.containsKey(watchSN))
							watchInbox.put(watchSN, new JSONArray());
						watchInbox.get(watchSN).put(msg);
					}
				}
				return SchoolServer.ok("");
			}
		});
		/* the watch: {"WatchSN":..} -> the messages sent to it (taken) */
		server.query(WATCH_TAKE, new SchoolServer.Query() {
			public JSONObject answer(JSONObject request) throws Exception {
				synchronized (watchInbox) {
					JSONArray list = watchInbox.remove(request.optString("WatchSN"));
					return SchoolServer.ok(list == null ? new JSONArray() : list);
				}
			}
		});
		/* the watch: {"WatchSN":..,"MsgType":0,"MsgContent":text} or {"WatchSN":..,"MsgType":2,"Voice":base64 audio}
		 * -> the message its child's parents get ({"Rows":message}); a voice message's MsgContent is its file's address */
		server.query(WATCH_SEND, new SchoolServer.Query() {
			public JSONObject answer(JSONObject request) throws Exception {
				JSONObject student = server.find("Students", "WatchSN", request.optString("WatchSN"));
				if (student == null || request.optString("WatchSN").length() == 0)
					return SchoolServer.fail("手环不存在");
				int msgType = request.optInt("MsgType");
				String content = request.optString("MsgContent");
				if (msgType == 2) {
					synchronized (watchInbox) {
						voices++;
					}
					content = server.store("voice-" + voices + ".amr", Base64.getDecoder().decode(request.getString("Voice")));
				}
				JSONObject msg = new JSONObject().put("SendUserID", student.getString("UserCode")).put("MsgType", msgType)
						.put("MsgContent", content).put("MsgTime", now());
				JSONArray parents = server.data.getJSONArray("Parents");
				for (int i = 0; i < parents.length(); i++) {
					JSONArray children = parents.getJSONObject(i).getJSONArray("Children");
					for (int j = 0; j < children.length(); j++)
						if (children.getString(j).equals(student.getString("UserCode")))
							deliver(server, parents.getJSONObject(i).getString("UserCode"), WATCH_CHAT, new JSONObject().put("Rows", msg));
				}
				return SchoolServer.ok(msg);
			}
		});
		/* {"UserCode":..} -> the user's chat session when logged in, [{"SendId":"MMT"|"MMP" + phone}], else [] */
		server.query(ONLINE_STATUS, new SchoolServer.Query() {
			public JSONObject answer(JSONObject request) throws Exception {
				JSONObject user = user(server, request.optString("UserCode"));
				JSONArray rows = new JSONArray();
				if (user != null && server.isOnline(user.getString("UserCode")))
					rows.put(new JSONObject().put("SendId", (user.has("Roles") ? "MMT" : "MMP") + user.getString("LoginID")));
				return SchoolServer.ok(rows);
			}
		});
	}

	/* the logged-in user who sent msg, or null */
	private static JSONObject sender(SchoolServer server, JSONObject msg) {
		JSONObject user = user(server, msg.optString("SendUserID"));
		if (user == null || !server.isOnline(user.getString("UserCode")))
			return null;
		if (!msg.has("MsgTime"))
			msg.put("MsgTime", now());
		return user;
	}

	/* the parent or teacher of a chat id: "MMP" / "MMT" + phone, "MCT" + user code, or a user code */
	private static JSONObject user(SchoolServer server, String id) {
		if (id.startsWith("MMP"))
			return server.find("Parents", "LoginID", id.substring(3));
		if (id.startsWith("MMT"))
			return server.find("Teachers", "LoginID", id.substring(3));
		String userCode = id.startsWith("MCT") ? id.substring(3) : id;
		JSONObject user = server.find("Parents", "UserCode", userCode);
		return user != null ? user : server.find("Teachers", "UserCode", userCode);
	}

	/* a teacher of the class, or a parent of a child in it */
	private static boolean member(SchoolServer server, JSONObject user, String classCode) {
		JSONArray list = user.has("Roles") ? user.getJSONArray("Roles") : user.getJSONArray("Children");
		for (int i = 0; i < list.length(); i++) {
			JSONObject item = user.has("Roles") ? list.getJSONObject(i) : server.find("Students", "UserCode", list.getString(i));
			if (item.getString("ClassCode").equals(classCode))
				return true;
		}
		return false;
	}

	/* pushed to a logged-in user, else kept for the user's next offline query */
	private static void deliver(SchoolServer server, String userCode, int type, JSONObject msg) {
		if (server.isOnline(userCode))
			server.push(userCode, type, msg);
		else
			Accounts.keepOffline(userCode, type, msg);
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
