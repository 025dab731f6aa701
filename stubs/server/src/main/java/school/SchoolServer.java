package school;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

/*
 * Stand-in for the school's server (the real one can't be had): answers the app's calls from the seed
 * data file beside it (school-data.json) and from what clients send. Routes:
 *   POST query/<type>   JSON request bytes -> {"Result":1,"Rows":...} or {"Result":0,"Rows":"reason"}
 *   GET  push?UserCode=..&Wait=ms   long poll: the messages pushed to that logged-in user, [{"Type":..,"Data":{..}}]
 *   GET|POST api/<name>...          the web calls the app makes (api/RY, api/Video?, api/MidSchoolUploadApi, ...)
 *   GET  files/<name>               stored uploads and the app's APK
 * Each area of the school (accounts, notices, chat, honor, ...) registers its queries and api calls here.
 * Start: java -jar stubs/server/target/school-server.jar [port] [data file]
 */
public class SchoolServer {

	/* a query/<type> call: the request JSON in, the answer JSON out */
	public interface Query {
		JSONObject answer(JSONObject request) throws Exception;
	}

	/* an api/<name> call: the query-string (and form) parameters and the body in, the reply text out */
	public interface Api {
		String answer(Map<String, String> params, byte[] body, String contentType) throws Exception;
	}

	public final JSONObject data;
	public final File files;
	public String base;
	private final Map<Integer, Query> queries = new HashMap<Integer, Query>();
	private final Map<String, Api> apis = new HashMap<String, Api>();
	private final Set<String> online = new HashSet<String>();
	private final Map<String, List<JSONObject>> pushes = new HashMap<String, List<JSONObject>>();

	public SchoolServer(JSONObject data, File files) {
		this.data = data;
		this.files = files;
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
		File dataFile = new File(args.length > 1 ? args[1] : "stubs/server/school-data.json");
		JSONObject data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
		File files = Files.createTempDirectory("school-files").toFile();
		SchoolServer server = new SchoolServer(data, files);
		server.start(port);
		System.out.println("school server at " + server.base + " with " + dataFile);
	}

	public void start(int port) throws IOException {
		base = "http://127.0.0.1:" + port + "/";
		register();
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.setExecutor(Executors.newCachedThreadPool());
		http.createContext("/", new com.sun.net.httpserver.HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				serve(exchange);
			}
		});
		http.start();
	}

	/* every area of the school adds its calls here */
	private void register() {
		Accounts.register(this);
		Cameras.register(this);
		Notices.register(this);
		Discovery.register(this);
		Honor.register(this);
		AppVersion.register(this);
		Points.register(this);
		Chat.register(this);
		Watches.register(this);
	}

	public void query(int type, Query query) {
		queries.put(type, query);
	}

	public void api(String name, Api api) {
		apis.put(name, api);
	}

	private void serve(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring(1);
		Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
		byte[] body = read(exchange.getRequestBody());
		String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
		try {
			if (path.startsWith("query/")) {
				Query query = queries.get(Integer.parseInt(path.substring(6)));
				JSONObject request = body.length == 0 ? new JSONObject() : new JSONObject(new String(body, StandardCharsets.UTF_8));
				JSONObject answer = query == null ? fail("unknown query " + path) : query.answer(request);
				reply(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
			} else if (path.equals("push")) {
				String user = params.get("UserCode");
				long wait = params.containsKey("Wait") ? Long.parseLong(params.get("Wait")) : 20000;
				reply(exchange, 200, takePushes(user, wait).toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
			} else if (path.startsWith("api/")) {
				String name = path.substring(4);
				if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded"))
					params.putAll(parse(new String(body, StandardCharsets.UTF_8)));
				Api api = apis.get(name);
				if (api == null)
					reply(exchange, 404, ("no api " + name).getBytes(StandardCharsets.UTF_8), "text/plain");
				else
					reply(exchange, 200, api.answer(params, body, contentType).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
			} else if (path.startsWith("files/") && new File(files, path.substring(6)).isFile()) {
				reply(exchange, 200, Files.readAllBytes(new File(files, path.substring(6)).toPath()), "application/octet-stream");
			} else {
				reply(exchange, 404, ("not found " + path).getBytes(StandardCharsets.UTF_8), "text/plain");
			}
		} catch (Exception e) {
			e.printStackTrace();
			reply(exchange, 500, ("" + e).getBytes(StandardCharsets.UTF_8), "text/plain");
		}
	}

	public static JSONObject ok(Object rows) {
		return new JSONObject().put("Result", 1).put("Rows", rows);
	}

	public static JSONObject fail(String reason) {
		return new JSONObject().put("Result", 0).put("Rows", reason);
	}

	/* the first element of a data array whose key has the value, or null */
	public JSONObject find(String array, String key, Object value) {
		JSONArray list = data.getJSONArray(array);
		for (int i = 0; i < list.length(); i++)
			if (("" + value).equals("" + list.getJSONObject(i).opt(key)))
				return list.getJSONObject(i);
		return null;
	}

	public synchronized boolean isOnline(String userCode) {
		return online.contains(userCode);
	}

	public synchronized void setOnline(String userCode, boolean isOnline) {
		if (isOnline)
			online.add(userCode);
		else
			online.remove(userCode);
		notifyAll();
	}

	/* queues a message for a user; the user's next push poll takes it (areas keep offline messages themselves) */
	public synchronized void push(String userCode, int type, JSONObject message) {
		List<JSONObject> list = pushes.get(userCode);
		if (list == null) {
			list = new ArrayList<JSONObject>();
			pushes.put(userCode, list);
		}
		list.add(new JSONObject().put("Type", type).put("Data", message));
		notifyAll();
	}

	private synchronized JSONArray takePushes(String userCode, long wait) throws InterruptedException {
		long end = System.currentTimeMillis() + wait;
		while (userCode != null && online.contains(userCode) && !pushes.containsKey(userCode)
				&& System.currentTimeMillis() < end)
			wait(Math.max(1, end - System.currentTimeMillis()));
		List<JSONObject> list = userCode == null ? null : pushes.remove(userCode);
		return new JSONArray(list == null ? new ArrayList<JSONObject>() : list);
	}

	/* stores an uploaded file and answers its address */
	public String store(String name, byte[] bytes) throws IOException {
		Files.write(new File(files, name).toPath(), bytes);
		return base + "files/" + name;
	}

	private static Map<String, String> parse(String query) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		if (query == null)
			return params;
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return params;
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0)
			bytes.write(buffer, 0, n);
		return bytes.toByteArray();
	}

	private static void reply(HttpExchange exchange, int code, byte[] bytes, String contentType) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(code, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
