package school;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/*
 * The school server stand-in's honor system: a school's honor types (seed key "HonorTypes": trunk types under
 * ParentID "0", branch types under their trunk's TypeID; AwardType 1 a flower, 2 a star; HonorGroupID 3 given by
 * parents at home, 1 at school), each pupil's flower and star counts (seed key "HonorCounts", by pupil code) and the
 * honor records (seed key "HonorRecords", oldest first: StudentCode, TypeID, Content, PicUrl, SendUserCode, SendTime).
 *   query 509 {SearchBy "Student" (StudentCode) or "Class" (ClassCode), Offset, Count} -> the records, newest first,
 *       with StudentName, TypeName, AwardType and SendUserName filled in
 *   POST api/RY (form: reqTarget sendParent, typeid, usercode (a parent of the pupil), studentcode, schoolcode, picurl,
 *       typeinfo) stores a record and counts its flower or star; the answer is a JSON text inside a quoted string:
 *       {"Result":1,"Message":..} or {"Result":0,"Message":reason}
 *   POST api/MidSchoolUploadApi (multipart, the file part) stores the picture; answers its address, quoted
 */
public class Honor {

	static final int GET_TYPES = 507;
	static final int GET_COUNTS = 508;
	static final int GET_RECORDS = 509;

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
				synchronized (server) {
					JSONObject counts = server.data.getJSONObject("HonorCounts").optJSONObject(studentCode);
					return SchoolServer.ok(new JSONObject()
							.put("FlowerCount", counts == null ? 0 : counts.optInt("FlowerCount"))
							.put("StarCount", counts == null ? 0 : counts.optInt("StarCount")));
				}
			}
		});
		server.query(GET_RECORDS, new SchoolServer.Query() {
			public JSONObject answer(JSONObject request) throws Exception {
				boolean byStudent = "Student".equals(request.optString("SearchBy"));
				String code = request.optString(byStudent ? "StudentCode" : "ClassCode");
				int offset = request.optInt("Offset");
				int count = request.optInt("Count", 10);
				JSONArray rows = new JSONArray();
				synchronized (server) {
					JSONArray records = server.data.getJSONArray("HonorRecords");
					int matched = 0;
					for (int i = records.length() - 1; i >= 0 && rows.length() < count; i--) {
						JSONObject record = records.getJSONObject(i);
						JSONObject student = server.find("Students", "UserCode", record.getString("StudentCode"));
						if (!code.equals(byStudent ? student.getString("UserCode") : student.getString("ClassCode")))
							continue;
						if (matched++ < offset)
							continue;
						JSONObject type = server.find("HonorTypes", "TypeID", record.getString("TypeID"));
						JSONObject sender = server.find("Parents", "UserCode", record.getString("SendUserCode"));
						if (sender == null)
							sender = server.find("Teachers", "UserCode", record.getString("SendUserCode"));
						rows.put(new JSONObject(record.toString()).put("StudentName", student.getString("UserName"))
								.put("TypeName", type.getString("TypeName")).put("AwardType", type.getInt("AwardType"))
								.put("SendUserName", sender.getString("UserName")));
					}
				}
				return SchoolServer.ok(rows);
			}
		});

		server.api("RY", new SchoolServer.Api() {
			public String answer(Map<String, String> params, byte[] body, String contentType) {
				return JSONObject.quote(send(server, params).toString());
			}
		});

		server.api("MidSchoolUploadApi", new SchoolServer.Api() {
			private int count = 0;

			public synchronized String answer(Map<String, String> params, byte[] body, String contentType) throws Exception {
				// the file part: its headers end at the first blank line after 'filename="', its bytes at the boundary
				String boundary = "\r\n--" + contentType.substring(contentType.indexOf("boundary=") + 9);
				String text = new String(body, "ISO-8859-1");
				int name = text.indexOf("filename=\"");
				if (name < 0)
					return JSONObject.quote("没有上传文件");
				int start = text.indexOf("\r\n\r\n", name) + 4;
				int end = text.indexOf(boundary, start);
				String fileName = text.substring(name + 10, text.indexOf('"', name + 10));
				byte[] file = java.util.Arrays.copyOfRange(body, start, end);
				return JSONObject.quote(server.store("upload-" + (++count) + "-" + fileName, file));
			}
		});
	}

	/* a parent's award for the pupil: stored and counted, answered {"Result":1|0,"Message":..} */
	static JSONObject send(SchoolServer server, Map<String, String> params) {
		JSONObject student = server.find("Students", "UserCode", params.get("studentcode"));
		JSONObject parent = server.find("Parents", "UserCode", params.get("usercode"));
		JSONObject type = server.find("HonorTypes", "TypeID", params.get("typeid"));
		if (!"sendParent".equals(params.get("reqTarget")) || student == null)
			return new JSONObject().put("Result", 0).put("Message", "学生不存在");
		if (parent == null || !parent.getJSONArray("Children").toList().contains(params.get("studentcode")))
			return new JSONObject().put("Result", 0).put("Message", "不是该学生的家长");
		if (type == null || !type.getString("SchoolCode").equals(params.get("schoolcode")))
			return new JSONObject().put("Result", 0).put("Message", "奖励类型不存在");
		synchronized (server) {
			server.data.getJSONArray("HonorRecords").put(new JSONObject().put("StudentCode", params.get("studentcode"))
					.put("TypeID", params.get("typeid")).put("Content", params.get("typeinfo"))
					.put("PicUrl", params.get("picurl")).put("SendUserCode", params.get("usercode"))
					.put("SendTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
			JSONObject counts = server.data.getJSONObject("HonorCounts").optJSONObject(params.get("studentcode"));
			if (counts == null) {
				counts = new JSONObject().put("FlowerCount", 0).put("StarCount", 0);
				server.data.getJSONObject("HonorCounts").put(params.get("studentcode"), counts);
			}
			String key = type.getInt("AwardType") == 1 ? "FlowerCount" : "StarCount";
			counts.put(key, counts.optInt(key) + 1);
		}
		return new JSONObject().put("Result", 1).put("Message", "发送成功");
	}
}
