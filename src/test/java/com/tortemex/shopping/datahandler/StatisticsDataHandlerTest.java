/*
 * Sends each kind of statistics event through the StatisticsDataHandler singleton and checks the
 * exact fields the AppServer recorded for it. The calls use a callback that ignores the answer.
 * event therefore polls the recorded events until one with the wanted name and field value
 * appears. A second test checks that an empty uid suppresses every event except the startup one.
 */
package com.tortemex.shopping.datahandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.tortemex.shopping.AppTestBase;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import servers.AppServer;

public class StatisticsDataHandlerTest extends AppTestBase {
	/**
	 * Callback for calls whose answer goes unchecked; the recorded server events are checked
	 * instead.
	 */
	private static final IDataHandler NONE = new IDataHandler() {
		@Override
		public void loadSuccess(Object obj) {
		}

		@Override
		public void loadFail(Object obj) {
		}
	};

	@Test
	public void everyEventReachesTheServerWithItsFields() {
		StatisticsDataHandler s = StatisticsDataHandler.getInstance();
		s.publishStartupTask(true, "first", "62", "1.2.62", "market", "Pixel", "15", "480x800", "wifi", "46000", "10.0.0.2", "app", NONE);
		// With false as the first argument, the startup event carries only uid and from, as
		// asserted below; with true it carries all the device fields.
		s.publishStartupTask(false, "again", "62", "1.2.62", "market", "Pixel", "15", "480x800", "wifi", "46000", "10.0.0.2", "app", NONE);
		s.publishExitTask("u1", "s-t", NONE);
		s.publishGoodsClickTask("u1", "index", "detail", "101", "2", NONE);
		s.publishStoreTask("u1", "detail", "102", NONE);
		s.publishBuyTask("u1", "detail", "59.0", "天猫", "103", "2", NONE);
		s.publishTypeClickTask("u1", "index", "15", NONE);
		s.publishSearchTask("u1", "ss", "连衣裙", NONE);
		s.publishBindTask("u1", "zh", NONE);
		s.publishBannerClickTask("u1", "http://g/1", "5", NONE);
		// A null category id leaves category_id out of the banner event instead of sending it
		// empty.
		s.publishBannerClickTask("u1", "http://g/2", null, NONE);

		// Comparing whole maps means any extra field the handler sends also fails the test.
		assertEquals(map("uid", "first", "versioncode", "62", "versionname", "1.2.62", "channel", "market", "model", "Pixel",
				"os", "15", "resolution", "480x800", "networktype", "wifi", "operators", "46000", "ip", "10.0.0.2", "from", "app"),
				event("start_up_new", "uid", "first"));
		assertEquals(map("uid", "again", "from", "app"), event("start_up_new", "uid", "again"));
		// The leave event carries only start_up_id and no uid.
		assertEquals(map("start_up_id", "s-t"), event("leave", "start_up_id", "s-t"));
		assertEquals(map("uid", "u1", "from", "index", "to", "detail", "goods_id", "101", "category_id", "2"),
				event("goods_click", "uid", "u1"));
		assertEquals(map("uid", "u1", "from", "detail", "goods_id", "102"), event("store", "uid", "u1"));
		assertEquals(map("uid", "u1", "from", "detail", "price", "59.0", "seller", "天猫", "goods_id", "103", "category_id", "2"),
				event("buy", "uid", "u1"));
		assertEquals(map("uid", "u1", "from", "index", "type", "15"), event("type_click", "uid", "u1"));
		assertEquals(map("uid", "u1", "from", "ss", "keyword", "连衣裙"), event("search", "uid", "u1"));
		assertEquals(map("uid", "u1", "from", "zh"), event("bind", "uid", "u1"));
		assertEquals(map("uid", "u1", "goods_url", "http://g/1", "category_id", "5"), event("banner", "goods_url", "http://g/1"));
		assertEquals(map("uid", "u1", "goods_url", "http://g/2"), event("banner", "goods_url", "http://g/2"));
	}

	@Test
	public void emptyUidSendsOnlyTheStartUp() {
		StatisticsDataHandler s = StatisticsDataHandler.getInstance();
		s.publishStartupTask(false, "", "62", "1.2.62", "market", "Pixel", "15", "480x800", "wifi", "46000", "10.0.0.2", "empty", NONE);
		// Every call from here to the banner click passes an empty uid, and none of them may reach
		// the server.
		s.publishGoodsClickTask("", "index", "detail", "101", "2", NONE);
		s.publishStoreTask("", "detail", "102", NONE);
		s.publishBuyTask("", "detail", "59.0", "天猫", "103", "2", NONE);
		s.publishTypeClickTask("", "index", "15", NONE);
		s.publishSearchTask("", "ss", "连衣裙", NONE);
		s.publishBindTask("", "zh", NONE);
		s.publishBannerClickTask("", "http://g/1", "5", NONE);
		// A last event with a real uid acts as the marker the test waits for before it scans all
		// recorded events.
		s.publishBindTask("u1", "last", NONE);

		// event waits until the matching event is recorded, so these two calls also check that
		// both events arrived.
		event("start_up_new", "from", "empty");
		event("bind", "from", "last");
		for (AppServer.Event e : AppServer.events()) {
			// Fails for any recorded event other than start_up_new whose uid field is empty.
			assertFalse(e.toString(), !e.name.equals("start_up_new") && "".equals(e.fields.get("uid")));
		}
	}

	/** The fields of the first recorded event of that name whose key has that value, once it arrives. */
	private static Map<String, String> event(String name, String key, String value) {
		// A one-slot array lets the waitFor lambda hand back the matching fields.
		Map<String, String>[] found = new Map[1];
		waitFor(() -> {
			// The recorded events are read again on each poll because requests arrive
			// asynchronously; the first match in record order wins.
			for (AppServer.Event e : AppServer.events(name)) {
				if (value.equals(e.fields.get(key))) {
					found[0] = e.fields;
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	private static Map<String, String> map(String... pairs) {
		Map<String, String> map = new HashMap<String, String>();
		// Takes keys and values alternately; an odd number of arguments throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < pairs.length; i += 2) {
			map.put(pairs[i], pairs[i + 1]);
		}
		return map;
	}
}
