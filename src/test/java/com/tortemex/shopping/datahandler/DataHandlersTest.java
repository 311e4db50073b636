/*
 * Drives each data handler singleton against the test servers and checks what reaches its
 * IDataHandler callback. From the app server that is parsed domain objects or raw JSON strings;
 * through the Taobao gateway it is search results and user lookups. The failure paths are checked
 * with broken or missing served data. Every call goes through answer, which installs a callback
 * that records the outcome and waits until one of its two methods has run; success then also
 * requires that the success path was taken.
 */
package com.tortemex.shopping.datahandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonParser;
import com.tortemex.shopping.AppTestBase;
import com.tortemex.shopping.ui.domain.Banner;
import com.tortemex.shopping.ui.domain.Category;
import com.tortemex.shopping.ui.domain.Goods;
import com.tortemex.shopping.ui.domain.Item;
import com.tortemex.shopping.ui.domain.TaobaoInfo;
import com.tortemex.shopping.ui.domain.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class DataHandlersTest extends AppTestBase {
	/**
	 * Key and secret the gateway calls are signed with; GetTaobaoDataHandler must return this same
	 * pair, so they have to match the served data.
	 */
	private static final String KEY = "21480016";
	private static final String SECRET = "6f48446bbd8133b4b934938a69d50265";
	/**
	 * Session sent by the user lookup; the test below also sends an unknown session to get a
	 * failure.
	 */
	private static final String SESSION = "6100a21f5b0c3e9d8a7b6c5d4e3f2a1b0c9d8e7f";

	@Test
	public void appServerCallsAnswerParsedResults() throws Exception {
		List<?> categories = (List<?>) success(h -> GetCategoryDataHandler.getInstance().publishTask(null, h));
		assertEquals(6, categories.size());
		assertEquals("今日半价", ((Category) categories.get(0)).getCategoryName());
		List<?> banners = (List<?>) success(h -> GetBannerDataHandler.getInstance().publishTask(320, 100, "0", h));
		assertEquals(3, banners.size());
		assertEquals("http://127.0.0.1:1/goods/108.html", ((Banner) banners.get(1)).getGoodsUrl());
		String cover = (String) success(h -> GetCoversDataHandler.getInstance().publishTask("0", h));
		assertEquals("http://127.0.0.1:1/cover/welcome.jpg", new JSONObject(cover).getString("url"));
		String keywords = (String) success(h -> GetKeywordsDataHandler.getInstance().publishTask(h));
		assertEquals(12, new JSONArray(keywords).length());
		String notice = (String) success(h -> GetNoticeDataHandler.getInstance().publishTask("0", h));
		assertEquals("1001", new JSONObject(notice).getString("id"));
		TaobaoInfo info = (TaobaoInfo) success(h -> GetTaobaoDataHandler.getInstance().publishTask(h));
		assertEquals(KEY, info.getTAOBAO_APPKEY());
		assertEquals(SECRET, info.getTAOBAO_SECRET());

		assertEquals(Arrays.asList(101, 102, 103, 104, 105, 106),
				ids(success(h -> GoodsListDataHandler.getInstance().publishTask(2, 0, 6, h))));
		assertEquals(Arrays.asList(),
				ids(success(h -> GoodsListDataHandler.getInstance().publishTask("9", 0, 6, h))));
		assertEquals(Arrays.asList(101, 108, 115, 122),
				ids(success(h -> SearchDataHandler.getInstance().publishTask("连衣裙", 0, 10, h))));
	}

	@Test
	public void taobaoGatewayCalls() {
		List<?> items = (List<?>) success(h -> TaobaoSearchDataHandler.getInstance().publishTask("连衣裙", 1, 6, KEY, SECRET, h));
		assertEquals(6, items.size());
		// Item keeps num_iid as a string.
		assertEquals("20101", ((Item) items.get(0)).getNum_iid());
		// 签名不对：网关回 error_response，按无结果处理
		assertNull(success(h -> TaobaoSearchDataHandler.getInstance().publishTask("连衣裙", 1, 6, KEY, "wrong", h)));

		User user = (User) success(h -> GetTaobaoUserDataHandler.getInstance().publishTask(SESSION, KEY, SECRET, h));
		assertEquals("淘小宝", user.getNick());
		assertEquals("5", user.getLevel());
		assertEquals("http://127.0.0.1:1/avatar/buyer.jpg", user.getAvatar());
		// An unknown session reaches loadFail, unlike the bad signature above, which gives a null
		// success.
		assertEquals("fail", answer(h -> GetTaobaoUserDataHandler.getInstance().publishTask("unknown", KEY, SECRET, h))[0]);
	}

	@Test
	public void badAnswersTakeTheDocumentedPaths() {
		// 坏的 JSON：分类、横幅、商品无法解析；淘宝信息和热词答 404
		withData(data -> {
			// Each replacement has the wrong shape for its parser: a number or a string where an
			// object is expected, and a goods entry whose id is not a number.
			data.add("categories", JsonParser.parseString("[1]"));
			data.add("banners", JsonParser.parseString("[\"x\"]"));
			data.add("goods", JsonParser.parseString("[{\"type\":\"2\",\"name\":\"连衣裙\",\"id\":\"x\"}]"));
			data.remove("taobaoInfo");
			data.remove("keywords");
		}, () -> {
			assertEquals("fail", answer(h -> GetCategoryDataHandler.getInstance().publishTask(null, h))[0]);
			assertEquals("fail", answer(h -> GetBannerDataHandler.getInstance().publishTask(320, 100, "0", h))[0]);
			// Search reports the unparseable goods through loadFail, but the goods list handler
			// below reports a success with null, so the two handlers treat the same parse error
			// differently.
			assertEquals("fail", answer(h -> SearchDataHandler.getInstance().publishTask("连衣裙", 0, 10, h))[0]);
			assertNull(success(h -> GoodsListDataHandler.getInstance().publishTask(2, 0, 6, h)));
			assertEquals("fail", answer(h -> GetTaobaoDataHandler.getInstance().publishTask(h))[0]);
			assertEquals("fail", answer(h -> GetKeywordsDataHandler.getInstance().publishTask(h))[0]);
		});
	}

	private static List<Integer> ids(Object goods) {
		List<Integer> ids = new ArrayList<Integer>();
		for (Object g : (List<?>) goods) {
			// Throws ClassCastException when the answer is not a list of Goods, which fails the
			// test.
			ids.add(((Goods) g).getId());
		}
		return ids;
	}

	/** Sends the call and waits for its answer, which must be loadSuccess. */
	private static Object success(Consumer<IDataHandler> call) {
		Object[] answer = answer(call);
		// Identity comparison works because both sides are the same interned literal written in
		// answer; the message carries the failure payload.
		assertTrue("loadFail: " + answer[1], answer[0] == "success");
		return answer[1];
	}

	/** Sends the call and waits for its answer: "success" or "fail", and the object passed. */
	private static Object[] answer(Consumer<IDataHandler> call) {
		// Index 0 holds which callback ran and index 1 holds its argument; the array lets the
		// anonymous callback write into a local.
		final Object[] answer = new Object[2];
		call.accept(new IDataHandler() {
			@Override
			public void loadSuccess(Object obj) {
				answer[0] = "success";
				answer[1] = obj;
			}

			@Override
			public void loadFail(Object obj) {
				answer[0] = "fail";
				answer[1] = obj;
			}
		});
		// Handlers answer asynchronously, so this waits until one of the callbacks has set the
		// outcome.
		waitFor(() -> answer[0] != null);
		return answer;
	}
}
