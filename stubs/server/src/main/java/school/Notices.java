package school;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * The school server stand-in's notices: a school's notices (TrunkType 1, seed key "Notices") and alerts
 * (TrunkType 0, seed key "Alerts"), newest first; the parents' replies to a notice, which a teacher reads; and a
 * notice a teacher publishes, pushed (315) to the school's parents who are online and kept for the others.
 */
public class Notices {

	static final int GET_NOTICES = 105;
	static final int PUBLISH_NOTICE = 203;
	static final int REPLY = 520;
	static final int GET_REPLIES = 521;
	static final int PUSH_NOTICE = 315;

	/* per NoticeID: the replies, [{"UserCode","UserName","Content","ReplyTime"}] */
	private static final Map<String, JSONArray> replies = new HashMap<String, JSONArray>();

	static void register(final SchoolServer server) {
		/* {"SchoolCode":..,"TrunkType":1|0} -> the school's notices or alerts, each with its TrunkType */
		server.query(GET_NOTICES, new SchoolServer.Query() {
			public JSONObject answer(JSONObject request) throws Exception {
				int trunkType = request.optInt("TrunkType", 1);
				List<JSONObject> rows = new ArrayList<JSONObject>();
				synchronized (server.data) {
					JSONArray all = server.data.getJSONArray(trunkType == 1 ? "Notices" : "Alerts");
					for (int i = 0; i < all.length(); i++) {
						JSONObject notice = all.getJSONObject(i);
						if (notice.getString("SchoolCode").equals(request.optString("SchoolCode")))
							rows.add(new JSONObject(notice.toString()).put("TrunkType", trunkType));
					}
				}
				Collections.sort(rows, new Comparator<JSONObject>() {
					public int compare(JSONObject a, JSONObject b) {
						return b.getString("NoticeTime").compareTo(a.getString("NoticeTime"));
					}
				});
				return SchoolServer.ok(new JSONArray(rows));
			}
		});
		/* a logged-in teacher's {"UserCode","Title","Content","NoticeTypeID","NoticeTypeName"} -> the notice, pushed
		 * to the parents of the teacher's school who are online, kept for the others (their offline info) */
		server.query(PUBLISH_NOTICE, new SchoolServer.Query() {
			public JSONObject answer(JSONObject request) throws Exception {
				JSONObject teacher = server.find("Teachers", "UserCode", request.optString("UserCode"));
				if (teacher == null || !server.isOnline(teacher.getString("UserCode")))
					return SchoolServer.fail("请先登录");
				if (request.optString("Title").length() == 0)
					return SchoolServer.fail("标题不能为空");
				String schoolCode = schoolOf(server, teacher.getJSONArray("Roles").getJSONObject(0).getString("ClassCode"));
				JSONObject notice = new JSONObject()
						.put("SchoolCode", schoolCode)
						.put("NoticeTypeID", request.optString("NoticeTypeID", "1"))
						.put("NoticeTypeName", request.optString("NoticeTypeName", "学校通知"))
						.put("Title", request.getString("Title"))
						.put("Content", request.optString("Content"))
						.put("NoticeTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()))
						.put("SendUserCode", teacher.getString("UserCode"))
						.put("SendUserName", teacher.getString("UserName"));
				synchronized (server.data) {
					JSONArray notices = server.data.getJSONArray("Notices");
					int n = notices.length() + 1;
					while (server.find("Notices", "NoticeID", String.format("N%03d", n)) != null)
						n++;
					notice.put("NoticeID", String.format("N%03d", n));
					notices.put(notice);
				}
				JSONObject pushed = new JSONObject(notice.toString()).put("TrunkType", 1);
				JSONArray parents = server.data.getJSONArray("Parents");
				for (int i = 0; i < parents.length(); i++) {
					JSONObject parent = parents.getJSONObject(i);
					JSONArray children = parent.optJSONArray("Children");
					boolean ofSchool = false;
					for (int j = 0; children != null && j < children.length(); j++)
						ofSchool |= schoolCode.equals(schoolOf(server,
								server.find("Students", "UserCode", children.getString(j)).getString("ClassCode")));
					String parentCode = parent.getString("UserCode");
					if (ofSchool && server.isOnline(parentCode))
						server.push(parentCode, PUSH_NOTICE, pushed);
					else if (ofSchool)
						Accounts.keepOffline(parentCode, PUSH_NOTICE, pushed);
				}
				return SchoolServer.ok(notice);
			}
		});
		/* a logged-in parent's {"NoticeID","UserCode","Content","ReplyTime"} -> stored */
		server.query(REPLY, new SchoolServer.Query() {
			public JSONObject answer(JSONObject request) throws Exception {
				JSONObject parent = server.find("Parents", "UserCode", request.optString("UserCode"));
				if (parent == null || !server.isOnline(parent.getString("UserCode")))
					return SchoolServer.fail("请先登录");
				String noticeID = request.optString("NoticeID");
				synchronized (server.data) {
					if (server.find("Notices", "NoticeID", noticeID) == null)
						return SchoolServer.fail("通知不存在");
				}
				synchronized (replies) {
					JSONArray list = replies.get(noticeID);
					if (list == null) {
						list = new JSONArray();
						replies.put(noticeID, list);
					}
					list.put(new JSONObject()
							.put("UserCode", parent.getString("UserCode"))
							.put("UserName", parent.getString("UserName"))
							.put("Content", request.getString("Content"))
							.put("ReplyTime", request.optString("ReplyTime")));
				}
				return SchoolServer.ok("回复成功");
			}
		});
		/* a logged-in teacher's {"UserCode","NoticeID"} -> the notice's replies, oldest first */
		server.query(GET_REPLIES, new SchoolServer.Query() {
			public JSONObject answer(JSONObject request) throws Exception {
				JSONObject teacher = server.find("Teachers", "UserCode", request.optString("UserCode"));
				if (teacher == null || !server.isOnline(teacher.getString("UserCode")))
					return SchoolServer.fail("请先登录");
				synchronized (replies) {
					JSONArray list = replies.get(request.optString("NoticeID"));
					return SchoolServer.ok(list == null ? new JSONArray() : new JSONArray(list.toString()));
				}
			}
		});
	}

	private static String schoolOf(SchoolServer server, String classCode) {
		return server.find("Classes", "ClassCode", classCode).getString("SchoolCode");
	}
}
