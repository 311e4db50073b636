// Starts the stand-ins for the app's server, its statistics server and the Taobao gateway, once per JVM.
package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Servers {

	private static HttpServer mApp;

	private Servers() {
	}

	/** Starts both servers; later calls do nothing. */
	public static synchronized void start() {
		if (mApp != null) {
			return;
		}
		HttpServer app = null;
		try {
			app = AppServer.start();
			TaobaoGateway.start();
			mApp = app;
		} catch (Exception e) {
			if (app != null) {
				app.stop(0);
			}
			throw new IllegalStateException("stand-in servers did not start", e);
		}
	}

	/** The app server's port (starts the servers if needed). */
	public static synchronized int appPort() {
		start();
		return mApp.getAddress().getPort();
	}

	/** The "base" setting: http://127.0.0.1:PORT/ */
	public static String base() {
		return "http://127.0.0.1:" + appPort() + "/";
	}

	/** The "statistics" setting: base() + "count/". */
	public static String statistics() {
		return base() + "count/";
	}

	/** Name/value pairs of the query string and, for POST, of the form body, in the order sent. */
	static List<String[]> pairs(HttpExchange ex) throws IOException {
		List<String[]> result = new ArrayList<String[]>();
		decode(ex.getRequestURI().getRawQuery(), result);
		if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
			decode(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), result);
		}
		return result;
	}

	static Map<String, String> params(List<String[]> pairs) {
		Map<String, String> result = new LinkedHashMap<String, String>();
		for (String[] p : pairs) {
			result.put(p[0], p[1]);
		}
		return result;
	}

	private static void decode(String form, List<String[]> out) {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String part : form.split("&")) {
			if (part.isEmpty()) {
				continue;
			}
			int eq = part.indexOf('=');
			String name = eq < 0 ? part : part.substring(0, eq);
			String value = eq < 0 ? "" : part.substring(eq + 1);
			out.add(new String[] { URLDecoder.decode(name, StandardCharsets.UTF_8),
					URLDecoder.decode(value, StandardCharsets.UTF_8) });
		}
	}

	/** text as an int, or fallback when it is missing or no number. */
	static int number(String text, int fallback) {
		try {
			return Integer.parseInt(text.trim());
		} catch (RuntimeException e) {
			return fallback;
		}
	}

	/** Sends json with status 200, or 404 when json is null, and closes the exchange. */
	static void answer(HttpExchange ex, String json) throws IOException {
		try {
			if (json == null) {
				ex.sendResponseHeaders(404, -1);
				return;
			}
			byte[] body = json.getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
			ex.sendResponseHeaders(200, body.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		} finally {
			ex.close();
		}
	}
}
