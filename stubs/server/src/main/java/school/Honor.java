package school;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * The school server stand-in's honor system: a school's honor types (seed key "HonorTypes": trunk types under
 * ParentID "0", branch types under their trunk's TypeID; AwardType 1 a flower, 2 a star; HonorGroupID 3 given by
 * parents at home, 1 at school) and each pupil's flower and star counts (seed key "HonorCounts", by pupil code).
 */
public class Honor {

	static final int GET_TYPES = 507;
	static final int GET_COUNTS = 508;

	static void register(final SchoolServer server) {
		/* {"SchoolCode":..} -> the school's honor types */
		server.query(GET_TYPES, new SchoolServer.Query() {
			public JSONObject answer(JSONObject request) throws Exception {
				JSONArray types = server.data.getJSONArray("HonorTypes");
				JSONArray rows = new JSONArray();
				for (int i = 0; i < types.length(); i++)
					if (types.getJSONObject(i).getString("SchoolCode").equals(request.optString("SchoolCode")))
						rows.put(types.getJSONObject(i));
				return SchoolServer.ok(rows);
			}
		});
		/* {"StudentCode":..} -> {"FlowerCount":..,"StarCount":..} */
		server.query(GET_COUNTS, new SchoolServer.Query() {
			public JSONObject answer(JSONObject request) throws Exception {
				String studentCode = request.optString("StudentCode");
				if (server.find("Students", "UserCode", studentCode) == null)
					return SchoolServer.fail("学生不存在");
				JSONObject counts = server.data.getJSONObject("HonorCounts").optJSONObject(studentCode);
				return SchoolServer.ok(new JSONObject()
						.put("FlowerCount", counts == null ? 0 : counts.optInt("FlowerCount"))
						.put("StarCount", counts == null ? 0 : counts.optInt("StarCount")));
			}
		});
	}
}
