package school;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

/*
 * The school server stand-in's class cameras, and the camera cloud the app's camera SDK talks to.
 *   GET api/Video?SchoolCode=..&ClassCode=..   the cameras of a class (all of the school's when ClassCode is blank),
 *       from "Cameras": {"Result":1,"Rows":[{id, Type (0 华迈, 1 海康, 2 大华), SN, Name, BindPhone (the cloud's
 *       access token of a Type 1 camera), VideoHost, VideoPort, VideoUserName, VideoPassword}]}
 *   GET api/CameraCloud?AccessToken=..&PageStart=..&PageSize=..[&DeviceId=..]   the camera cloud (a server of its own
 *       in reality, played here on its own route), from "CameraCloud": the page (PageStart counts pages) of the
 *       cameras the token's account knows, or only the one device: {"Result":1,"Rows":[{CameraId, CameraName,
 *       DeviceId, Status (1 online, 0 offline), Width, Height}]}; an unknown token answers Result 0 with Code 10002.
 */
public class Cameras {

	static void register(final SchoolServer server) {
		server.api("Video", new SchoolServer.Api() {
			public String answer(Map<String, String> params, byte[] body, String contentType) {
				String schoolCode = params.get("SchoolCode");
				String classCode = params.get("ClassCode");
				JSONArray rows = new JSONArray();
				JSONArray cameras = server.data.getJSONArray("Cameras");
				for (int i = 0; i < cameras.length(); i++) {
					JSONObject camera = cameras.getJSONObject(i);
					if (schoolCode.equals(camera.getString("SchoolCode"))
							&& (classCode == null || classCode.length() == 0 || classCode.equals(camera.getString("ClassCode"))))
						rows.put(camera);
				}
				return SchoolServer.ok(rows).toString();
			}
		});

		server.api("CameraCloud", new SchoolServer.Api() {
			public String answer(Map<String, String> params, byte[] body, String contentType) {
				JSONObject cloud = server.data.getJSONObject("CameraCloud");
				if (!cloud.getString("AccessToken").equals(params.get("AccessToken")))
					return SchoolServer.fail("accessToken invalid").put("Code", 10002).toString();
				JSONArray devices = cloud.getJSONArray("Devices");
				String deviceId = params.get("DeviceId");
				JSONArray rows = new JSONArray();
				if (deviceId != null) {
					for (int i = 0; i < devices.length(); i++)
						if (deviceId.equals(devices.getJSONObject(i).getString("DeviceId")))
							rows.put(devices.getJSONObject(i));
					return SchoolServer.ok(rows).toString();
				}
				int pageSize = params.containsKey("PageSize") ? Integer.parseInt(params.get("PageSize")) : 20;
				int pageStart = params.containsKey("PageStart") ? Integer.parseInt(params.get("PageStart")) : 0;
				for (int i = pageStart * pageSize; i < devices.length() && i < (pageStart + 1) * pageSize; i++)
					rows.put(devices.getJSONObject(i));
				return SchoolServer.ok(rows).toString();
			}
		});
	}
}
