/*
 * Runs one server child process, held in a static field and shared by all tests. restart() stops
 * any earlier process, refuses a port that already answers, and launches the jar with the port and
 * seed file. It then polls until the port accepts connections, for up to 15 s. call() sends one
 * HTTP request as another client. A shutdown hook kills the process when the JVM ends.
 */
package com.zensaro.parents.start;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;

/*
 * Runs the school server stand-in (stubs/server, built by `mvn -f stubs/server/pom.xml package`) as its own
 * process on a loopback port, fresh from its seed data; a test talks to it as a second client (a teacher, a watch).
 */
public class SchoolServerProcess {

	/* another port with -Dschool.server.port=N (e.g. when 18090 is taken) */
	public static final int PORT = Integer.getInteger("school.server.port", 18090);
	/**
	 * Ends in '/', so paths given to call() take no leading slash.
	 */
	public static final String BASE = "http://127.0.0.1:" + PORT + "/";
	private static Process process;

	static {
		// the server ends with the tests' JVM; else it keeps the port, with its state, for the next run's tests
		// (only destroy here: a wait in a shutdown hook is cut short under Robolectric)
		Runtime.getRuntime().addShutdownHook(new Thread() {
			public void run() {
				if (process != null)
					process.destroy();
			}
		});
	}

	public static synchronized void restart() {
		stop();
		try {
			try {
				new Socket("127.0.0.1", PORT).close();
				// This exception is not an IOException, so it escapes the inner catch, and the
				// outer catch wraps it again.
				throw new IllegalStateException("port " + PORT + " is taken by another program (use -Dschool.server.port=N)");
			} catch (java.io.IOException free) {
				// nobody listens there: start ours
			}
			String java = System.getProperty("java.home") + "/bin/java";
			// Paths are relative to the working directory. Output and errors go to one log that
			// each start overwrites.
			process = new ProcessBuilder(java, "-jar", "stubs/server/target/school-server.jar", "" + PORT, "stubs/server/school-data.json")
					.redirectErrorStream(true).redirectOutput(new File("target/school-server.log")).start();
			long end = System.currentTimeMillis() + 15000;
			// Polls every 50 ms; the first connection that succeeds means the server is listening.
			while (System.currentTimeMillis() < end) {
				try {
					new Socket("127.0.0.1", PORT).close();
					return;
				} catch (Exception e) {
					Thread.sleep(50);
				}
			}
			throw new IllegalStateException("school server did not start");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static synchronized void stop() {
		if (process != null) {
			process.destroy();
			try {
				// Waiting for the process to end frees the port before restart() checks it.
				process.waitFor();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			process = null;
		}
	}

	/* a second client's call: POSTs body (or GETs when null) to the server path, answers the reply text */
	public static String call(String path, String body) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(BASE + path).openConnection();
			if (body != null) {
				connection.setDoOutput(true);
				connection.setRequestMethod("POST");
				OutputStream out = connection.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			// Codes of 400 and above are read from the error stream, so the server's error body is
			// returned instead of an exception.
			InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0)
				bytes.write(buffer, 0, n);
			return new String(bytes.toByteArray(), "UTF-8");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
