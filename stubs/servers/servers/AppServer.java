// Stands in for the app's own server (api/v1.2.62/...) and its statistics server (count/...).
package servers;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

public final class AppServer {

	private static final String API = "/api/v1.2.62/";
	private static final String COUNT = "/count/";
	private static final Set<String> EVENTS = new HashSet<String>(Arrays.asList("start_up_new", "leave",
			"goods_click", "store", "buy", "type_click", "search", "bind", "banner", "goods_info"));

	/** One statistics event: its name (the path after count/) and its form fields in the order sent. */
	public static final class Event {
		public final String name;
		public final Map<String, String> fields;

		Event(String name, Map<String, String> fields) {
			this.name = name;
			this.fields = Collections.unmodifiableMap(new LinkedHashMap<String, String>(fields));
		}

		@Override
		public String toString() {
			return name + fields;
		}
	}

	private static final List<Event> mEvents = new ArrayList<Event>();
	private static final Set<String> mUids = new HashSet<String>();
	private static int mNextUid = 1;
	private static int mNextStartUp = 1;

	private AppServer() {
	}

	static HttpServer start() throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", AppServer::handle);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		return server;
	}

	/** All events recorded so far, oldest first. */
	public static List<Event> events() {
		synchronized (mEvents) {
			return new ArrayList<Event>(mEvents);
		}
	}

	/** The recorded events of one name, oldest first. */
	public static List<Event> events(String name) {
		List<Event> result = new ArrayList<Event>();
		for (Event e : events()) {
			if (e.name.equals(name)) {
				result.add(e);
			}
		}
		return result;
	}

	public static void clearEvents() {
		synchronized (mEvents) {
			mEvents.clear();
		}
	}

	private static void handle(HttpExchange ex) throws IOException {
		String answer = null;
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> params = Servers.params(Servers.pairs(ex));
			if (path.startsWith(API)) {
				answer = api(path.substring(API.length()).split("/"), params);
			} else if (path.startsWith(COUNT)) {
				answer = count(path.substring(COUNT.length()), params);
			}
		} finally {
			Servers.answer(ex, answer);
		}
	}

	private static String api(String[] path, Map<String, String> params) {
		switch (path[0]) {
		case "GetBanner":
			return StubData.array("banners").toString();
		case "GetCategory":
			return StubData.array("categories").toString();
		case "GetCovers": {
			JsonObject cover = new JsonObject();
			cover.addProperty("url", StubData.root().get("cover").getAsString());
			return cover.toString();
		}
		case "GetKeywords":
			return StubData.array("keywords").toString();
		case "GetNotice":
			return StubData.object("notice").toString();
		case "GetTaobaoInfo":
			return StubData.object("taobaoInfo").toString();
		case "GetGoodsByType": {
			String type = params.get("goodstypeid");
			JsonArray found = new JsonArray();
			for (JsonElement g : StubData.array("goods")) {
				if (g.getAsJsonObject().get("type").getAsString().equals(type)) {
					found.add(g);
				}
			}
			return goodsPage(found, params);
		}
		case "search": {
			String keywords = params.get("keywords");
			String[] words = keywords == null ? new String[0] : keywords.trim().split("\\s+");
			JsonArray found = new JsonArray();
			for (JsonElement g : StubData.array("goods")) {
				String name = g.getAsJsonObject().get("name").getAsString();
				boolean all = true;
				for (String w : words) {
					all &= name.contains(w);
				}
				if (all) {
					found.add(g);
				}
			}
			return goodsPage(found, params);
		}
		default:
			return null;
		}
	}

	/** {"goods": page "page" (from 0) of "pagesize" entries}. */
	private static String goodsPage(JsonArray goods, Map<String, String> params) {
		JsonObject result = new JsonObject();
		result.add("goods", StubData.page(goods, Servers.number(params.get("page"), 0), Servers.number(params.get("pagesize"), 10)));
		return result.toString();
	}

	private static String count(String name, Map<String, String> params) {
		if (!EVENTS.contains(name)) {
			return null;
		}
		JsonObject result = new JsonObject();
		synchronized (mEvents) {
			mEvents.add(new Event(name, params));
			if (name.equals("start_up_new")) {
				// 已发出的 uid 原样返回，设备号或空值换一个新的
				String uid = params.get("uid");
				if (uid == null || !mUids.contains(uid)) {
					uid = "u" + mNextUid++;
					mUids.add(uid);
				}
				result.addProperty("uid", uid);
				result.addProperty("start_up_id", "s" + mNextStartUp++);
			} else {
				result.addProperty("result", "ok");
			}
		}
		return result.toString();
	}
}
