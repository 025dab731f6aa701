package school;

import org.json.JSONObject;

/*
 * The school server stand-in's pupils' watches (seed key "Watches": each watch's serial and position). The server
 * plays the watch: asked for its position, a watch it knows answers with it; an unknown one is refused.
 */
public class Watches {

	static final int GET_POSITION = 540;

	static void register(final SchoolServer server) {
		/* {"WatchSN":..} -> {"WatchSN":..,"Lat":..,"Lng":..} */
		server.query(GET_POSITION, new SchoolServer.Query() {
			public JSONObject answer(JSONObject request) throws Exception {
				JSONObject watch = server.find("Watches", "WatchSN", request.optString("WatchSN"));
				return watch == null ? SchoolServer.fail("手环不存在") : SchoolServer.ok(watch);
			}
		});
	}
}
