package school;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

/*
 * The school server stand-in's app version: the current version of the parents' app and its APK.
 * Seed data "AppVersion": {"VersionCode", "Content": [lines], "ForceUpgrade": 0|1, "APK": file path (from the
 * working directory, like the data file's default)}; the APK's bytes are served under files/.
 *   query/500  {"AppType":2} -> {"VersionCode","Content":[lines],"ForceUpgrade","URL": the APK's address}
 *   POST api/AppVersion?VersionCode=..&Content=line\nline&ForceUpgrade=0|1 with the APK's bytes as body:
 *        a maintainer publishes a new version (a release step); later version checks answer it
 */
public class AppVersion {

	/* not a type of MyInformationTypes: the app's DataMgr.CheckUpgrade posts it */
	static final int QUERY_APP_VERSION = 500;

	static void register(final SchoolServer server) {
		try {
			JSONObject version = server.data.getJSONObject("AppVersion");
			File apk = new File(version.getString("APK"));
			version.put("URL", server.store(apk.getName(), Files.readAllBytes(apk.toPath())));
		} catch (Exception e) {
			throw new IllegalStateException("AppVersion: seed APK not readable", e);
		}

		server.query(QUERY_APP_VERSION, new SchoolServer.Query() {
			public JSONObject answer(JSONObject request) {
				JSONObject version = server.data.getJSONObject("AppVersion");
				return SchoolServer.ok(new JSONObject().put("VersionCode", version.getInt("VersionCode"))
						.put("Content", version.getJSONArray("Content")).put("ForceUpgrade", version.getInt("ForceUpgrade"))
						.put("URL", version.getString("URL")));
			}
		});

		server.api("AppVersion", new SchoolServer.Api() {
			public String answer(Map<String, String> params, byte[] body, String contentType) throws Exception {
				if (!params.containsKey("VersionCode") || body.length == 0)
					return SchoolServer.fail("VersionCode and the APK's bytes are needed").toString();
				int versionCode = Integer.parseInt(params.get("VersionCode"));
				JSONArray content = new JSONArray();
				String text = params.containsKey("Content") ? params.get("Content") : "";
				for (String line : text.split("\n"))
					content.put(line);
				String name = "parents-" + versionCode + ".apk";
				JSONObject version = new JSONObject().put("VersionCode", versionCode).put("Content", content)
						.put("ForceUpgrade", "1".equals(params.get("ForceUpgrade")) ? 1 : 0)
						.put("URL", server.store(name, body));
				server.data.put("AppVersion", version);
				return SchoolServer.ok(version).toString();
			}
		});
	}
}
