package school;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/*
 * The school server stand-in's notices: a school's notices (TrunkType 1, seed key "Notices") and alerts
 * (TrunkType 0, seed key "Alerts"), newest first.
 */
public class Notices {

	static final int GET_NOTICES = 105;

	static void register(final SchoolServer server) {
		/* {"SchoolCode":..,"TrunkType":1|0} -> the school's notices or alerts, each with its TrunkType */
		server.query(GET_NOTICES, new SchoolServer.Query() {
			public JSONObject answer(JSONObject request) throws Exception {
				int trunkType = request.optInt("TrunkType", 1);
				JSONArray all = server.data.getJSONArray(trunkType == 1 ? "Notices" : "Alerts");
				List<JSONObject> rows = new ArrayList<JSONObject>();
				for (int i = 0; i < all.length(); i++) {
					JSONObject notice = all.getJSONObject(i);
					if (notice.getString("SchoolCode").equals(request.optString("SchoolCode")))
						rows.add(new JSONObject(notice.toString()).put("TrunkType", trunkType));
				}
				Collections.sort(rows, new Comparator<JSONObject>() {
					public int compare(JSONObject a, JSONObject b) {
						return b.getString("NoticeTime").compareTo(a.getString("NoticeTime"));
					}
				});
				return SchoolServer.ok(new JSONArray(rows));
			}
		});
	}
}
