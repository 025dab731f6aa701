package school;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

/*
 * The school server stand-in's points: each parent's balance (the parent's "Integral" in seed key "Parents") and its
 * history (seed key "PointsHistory", by user code, oldest first, [{"Description","Time"}]). 更新积分 adds the seed's
 * "PointsBonus" points and a history record; the history is answered newest first, a page at a time.
 */
public class Points {

	static final int QUERY = 402;
	static final int SEND = 403;
	static final int HISTORY = 404;

	static void register(final SchoolServer server) {
		/* {"UserCode":..} -> {"Integral":..} */
		server.query(QUERY, new SchoolServer.Query() {
			public JSONObject answer(JSONObject request) throws Exception {
				JSONObject user = server.find("Parents", "UserCode", request.optString("UserCode"));
				if (user == null)
					return SchoolServer.fail("用户不存在");
				return SchoolServer.ok(new JSONObject().put("Integral", user.optInt("Integral")));
			}
		});
		/* {"UserCode":..} -> {"Integral": the new balance, "Message":..} */
		server.query(SEND, new SchoolServer.Query() {
			public JSONObject answer(JSONObject request) throws Exception {
				JSONObject user = server.find("Parents", "UserCode", request.optString("UserCode"));
				if (user == null)
					return SchoolServer.fail("用户不存在");
				synchronized (server.data) {
					int bonus = server.data.getInt("PointsBonus");
					user.put("Integral", user.optInt("Integral") + bonus);
					history(server, user.getString("UserCode")).put(new JSONObject().put("Description", "更新积分 +" + bonus)
							.put("Time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
					return SchoolServer.ok(new JSONObject().put("Integral", user.getInt("Integral"))
							.put("Message", "积分更新成功,获得" + bonus + "积分"));
				}
			}
		});
		/* {"UserCode":..,"StartIndex":..,"Count":..} -> up to Count records from StartIndex, newest first */
		server.query(HISTORY, new SchoolServer.Query() {
			public JSONObject answer(JSONObject request) throws Exception {
				if (server.find("Parents", "UserCode", request.optString("UserCode")) == null)
					return SchoolServer.fail("用户不存在");
				synchronized (server.data) {
					JSONArray history = history(server, request.getString("UserCode"));
					JSONArray rows = new JSONArray();
					int end = Math.min(history.length(), request.optInt("StartIndex") + request.optInt("Count", 10));
					for (int i = request.optInt("StartIndex"); i < end; i++)
						rows.put(history.get(history.length() - 1 - i));
					return SchoolServer.ok(rows);
				}
			}
		});
	}

	private static JSONArray history(SchoolServer server, String userCode) {
		JSONObject all = server.data.getJSONObject("PointsHistory");
		if (!all.has(userCode))
			all.put(userCode, new JSONArray());
		return all.getJSONArray(userCode);
	}
}
