// Stands in for the Taobao open-API gateway (gw.api.taobao.com/router/rest over http and https).
package servers;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class TaobaoGateway {

	private static final char[] PASSWORD = "changeit".toCharArray();

	private TaobaoGateway() {
	}

	static void start() throws Exception {
		KeyStore keys = KeyStore.getInstance(StubData.dir().resolve("gateway.jks").toFile(), PASSWORD);
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, PASSWORD);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);

		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		try {
			for (HttpServer server : new HttpServer[] { http, https }) {
				server.createContext("/router/rest", TaobaoGateway::handle);
				server.setExecutor(Executors.newCachedThreadPool());
			}
			http.start();
			https.start();
		} catch (RuntimeException e) {
			http.stop(0);
			https.stop(0);
			throw e;
		}
	}

	private static void handle(HttpExchange ex) throws IOException {
		String answer = null;
		try {
			if (ex.getRequestURI().getPath().equals("/router/rest")) {
				// Always answers JSON, whatever format asks for; the Taobao gateway answers XML
				// unless format is json.
				answer = answer(Servers.pairs(ex)).toString();
			}
		} finally {
			Servers.answer(ex, answer);
		}
	}

	private static JsonObject answer(List<String[]> pairs) {
		Map<String, String> params = Servers.params(pairs);
		String secret = StubData.string("taobaoInfo", "TAOBAO_SECRET");
		if (!StubData.string("taobaoInfo", "TAOBAO_APPKEY").equals(params.get("app_key"))) {
			return error(29, "Invalid app key");
		}
		if (!sign(secret, pairs).equals(params.get("sign"))) {
			return error(25, "Invalid signature");
		}
		// Unlike the Taobao gateway, timestamp, v and sign_method are never checked, so a request
		// with none of them passes once key and signature match.
		String method = String.valueOf(params.get("method"));
		if (method.equals("taobao.taobaoke.items.get")) {
			return items(params);
		}
		if (method.equals("taobao.user.buyer.get")) {
			JsonObject buyer = StubData.object("buyer");
			if (!buyer.get("session").getAsString().equals(params.get("session"))) {
				return error(27, "Invalid session");
			}
			JsonObject credit = new JsonObject();
			credit.add("level", buyer.get("level"));
			JsonObject user = new JsonObject();
			user.add("avatar", buyer.get("avatar"));
			user.add("nick", buyer.get("nick"));
			user.add("buyer_credit", credit);
			return wrap("user_buyer_get_response", "user", user);
		}
		return error(22, "Invalid method");
	}

	/** Items whose title holds keyword, page page_no (from 1) of page_size, only the fields asked for. */
	private static JsonObject items(Map<String, String> params) {
		String keyword = params.getOrDefault("keyword", "");
		String fields = params.get("fields");
		JsonArray found = new JsonArray();
		for (JsonElement e : StubData.array("taobaoItems")) {
			JsonObject item = e.getAsJsonObject();
			if (!item.get("title").getAsString().contains(keyword)) {
				continue;
			}
			JsonObject picked = item;
			if (fields != null && !fields.trim().isEmpty()) {
				picked = new JsonObject();
				for (String f : fields.split(",")) {
					if (item.has(f.trim())) {
						picked.add(f.trim(), item.get(f.trim()));
					}
				}
			}
			found.add(picked);
		}
		JsonArray page = StubData.page(found, Servers.number(params.get("page_no"), 1) - 1, Servers.number(params.get("page_size"), 40));
		JsonObject response = new JsonObject();
		// 超出末页时只给总数，不带 taobaoke_items
		if (page.size() > 0) {
			JsonObject items = new JsonObject();
			items.add("taobaoke_item", page);
			response.add("taobaoke_items", items);
		}
		response.addProperty("total_results", found.size());
		JsonObject result = new JsonObject();
		result.add("taobaoke_items_get_response", response);
		return result;
	}

	/** MD5 of secret + sorted non-blank name/value pairs (sign left out) + secret, upper-case hex. */
	static String sign(String secret, List<String[]> pairs) {
		List<String[]> sorted = new ArrayList<String[]>(pairs);
		sorted.sort((a, b) -> a[0].compareTo(b[0]));
		StringBuilder text = new StringBuilder(secret);
		for (String[] p : sorted) {
			if (!p[0].equals("sign") && p[1].trim().length() > 0) {
				text.append(p[0]).append(p[1]);
			}
		}
		text.append(secret);
		try {
			byte[] md5 = MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8));
			return String.format("%032X", new BigInteger(1, md5));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static JsonObject wrap(String outer, String inner, JsonObject value) {
		JsonObject response = new JsonObject();
		response.add(inner, value);
		JsonObject result = new JsonObject();
		result.add(outer, response);
		return result;
	}

	private static JsonObject error(int code, String msg) {
		JsonObject error = new JsonObject();
		error.addProperty("code", code);
		error.addProperty("msg", msg);
		JsonObject result = new JsonObject();
		result.add("error_response", error);
		return result;
	}
}
