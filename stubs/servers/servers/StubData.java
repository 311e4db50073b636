// Stands in for the databases behind the app's server and the Taobao gateway: the data set in stubs/data.json.
package servers;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public final class StubData {

	private static JsonObject mRoot;

	private StubData() {
	}

	/** The folder of the stand-ins (system property "stubs.dir", default "stubs"). */
	public static Path dir() {
		return Paths.get(System.getProperty("stubs.dir", "stubs"));
	}

	/** The whole data set, read once. */
	public static synchronized JsonObject root() {
		if (mRoot == null) {
			try (Reader r = Files.newBufferedReader(dir().resolve("data.json"), StandardCharsets.UTF_8)) {
				mRoot = JsonParser.parseReader(r).getAsJsonObject();
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		return mRoot;
	}

	public static JsonArray array(String name) {
		return root().getAsJsonArray(name);
	}

	public static JsonObject object(String name) {
		return root().getAsJsonObject(name);
	}

	public static String string(String object, String name) {
		return object(object).get(name).getAsString();
	}

	/** Entries page * size .. (page + 1) * size of list; empty past the end. */
	static JsonArray page(JsonArray list, int page, int size) {
		JsonArray result = new JsonArray();
		for (long i = (long) page * size; page >= 0 && i < list.size() && i < (long) (page + 1) * size; i++) {
			result.add(list.get((int) i));
		}
		return result;
	}
}
