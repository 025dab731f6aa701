package school;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

/*
 * The school server stand-in's discovery menu (seed key "Discovery"): a school's menu items, every level at once,
 * each level's items under their parent's ID ("0" the root). An item's "Page" is stored as a page of the server
 * (answered as its http address); an item's ModelParams keys are filled with the asking child's values.
 */
public class Discovery {

	static final int GET_MENU = 506;

	static void register(final SchoolServer server) {
		JSONArray items = server.data.getJSONArray("Discovery");
		for (int i = 0; i < items.length(); i++) {
			JSONObject item = items.getJSONObject(i);
			if (item.has("Page")) {
				try {
					item.put("TargetUrl", server.store("discovery-" + item.getString("ID") + ".html",
							item.getString("Page").getBytes(StandardCharsets.UTF_8)));
				} catch (IOException e) {
					throw new UncheckedIOException(e);
				}
			}
		}

		/* {"SchoolCode":..,"ChildCode":..} -> the school's menu items for that child */
		server.query(GET_MENU, new SchoolServer.Query() {
			public JSONObject answer(JSONObject request) throws Exception {
				JSONObject child = child(server, request.optString("ChildCode"));
				if (child == null)
					return SchoolServer.fail("学生不存在");
				JSONArray items = server.data.getJSONArray("Discovery");
				JSONArray rows = new JSONArray();
				for (int i = 0; i < items.length(); i++) {
					JSONObject item = items.getJSONObject(i);
					if (!item.getString("SchoolCode").equals(request.optString("SchoolCode")))
						continue;
					JSONObject params = new JSONObject();
					JSONObject keys = item.optJSONObject("ModelParams");
					if (keys != null)
						for (String key : keys.keySet())
							params.put(key, child.opt(key));
					rows.put(new JSONObject()
							.put("ID", item.getString("ID"))
							.put("ParentID", item.getString("ParentID"))
							.put("Name", item.getString("Name"))
							.put("IconUrl", item.optString("IconUrl"))
							.put("TargetUrl", item.optString("TargetUrl"))
							.put("ModelParams", keys == null ? "" : params.toString())
							.put("DisplayMode", item.optInt("DisplayMode", 1))
							.put("IsDisplay", item.optInt("IsDisplay", 1))
							.put("SortNo", item.optInt("SortNo")));
				}
				return SchoolServer.ok(rows);
			}
		});
	}

	/* the values a menu item's ModelParams may ask for, of one child */
	private static JSONObject child(SchoolServer server, String childCode) {
		JSONObject student = server.find("Students", "UserCode", childCode);
		if (student == null)
			return null;
		JSONObject cls = server.find("Classes", "ClassCode", student.getString("ClassCode"));
		JSONObject school = server.data.getJSONObject("School");
		return new JSONObject()
				.put("ChildCode", childCode)
				.put("ChildName", student.getString("UserName"))
				.put("WatchSN", student.optString("WatchSN"))
				.put("ClassCode", cls.getString("ClassCode"))
				.put("ClassName", cls.getString("ClassName"))
				.put("SchoolCode", cls.getString("SchoolCode"))
				.put("SchoolName", school.getString("SchoolName"));
	}
}
