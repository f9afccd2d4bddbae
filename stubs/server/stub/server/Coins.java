package stub.server;

import static stub.server.Call.map;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import com.alibaba.fastjson.JSONObject;
import com.gardatra.content.AddCoinResult;
import com.gardatra.content.BaseContent;
import com.gardatra.content.PresentCardContent;

/**
 * Part of the backend stand-in (see StubServer): coins and cards, with the plain web pages that
 * the gold and card screens show. Each coin task pays once a day, up to DAILY coins a day; rows of
 * "coin_log" record what was paid. Table "card_types" (seeded) holds the cards of each event
 * (key cards have a stock of prizes); "prizes" are the key cards reserved by cards/play, "cards"
 * the cards a user owns.
 */
public class Coins {

	static final int DAILY = 100;
	/** The coins each task pays (login; watching 1, 5, 10, 18 minutes; the app download). */
	static final Object[] TASKS = { "login", 10, "watch_1m", 2, "watch_5m", 10, "watch_10m", 15, "watch_18m", 30,
			"ad_download", 30 };
	/** The task was paid today or the day's coins are all given. */
	static final String LIMIT = "30001";
	/** The key card's prize is gone or not held by the caller. */
	static final String GONE = "30002";

	static void register() {
		StubServer.json("coins/add", AddCoinResult.class, c -> {
			JSONObject user = c.user();
			String today = State.date(System.currentTimeMillis(), "yyyy-MM-dd");
			int coins = 0, given = 0;
			for (int i = 0; i < TASKS.length; i += 2) {
				coins = TASKS[i].equals(c.p("task")) ? (Integer) TASKS[i + 1] : coins;
			}
			for (JSONObject paid : c.s.rows("coin_log", "user_id", user.getString("id"), "date", today)) {
				given += paid.getIntValue("coins");
				if (paid.getString("task").equals(c.p("task"))) {
					throw new Call.Fail(LIMIT);
				}
			}
			if (coins == 0 || given + coins > DAILY) {
				throw new Call.Fail(LIMIT);
			}
			give(user, coins);
			c.s.add("coin_log", map("user_id", user.getString("id"), "date", today, "task", c.p("task"), "coins", coins));
			return map("data", map("coin_getted", coins, "coin_canget", DAILY - given - coins));
		});
		StubServer.json("cards/play", PresentCardContent.class, c -> {
			JSONObject user = c.user(), card = null;
			for (JSONObject type : c.s.rows("card_types", "event_id", c.p("event_id"))) {
				if (card == null || !owns(c.s, user, type) && owns(c.s, user, card)) {
					card = type;
				}
			}
			if (card == null) {
				return map("data", null);
			}
			String prize = "";
			if (card.getIntValue("stock") > 0) {
				prize = UUID.randomUUID().toString();
				card.put("stock", card.getIntValue("stock") - 1);
				c.s.add("prizes", map("prize_token", prize, "user_id", user.getString("id"), "card_id",
						card.getString("id")));
			}
			return map("data", map("card_id", card.get("id"), "card_name", card.get("name"), "card_logo",
					card.get("logo"), "card_memo", card.get("memo"), "card_num", card.get("num"), "is_new",
					!owns(c.s, user, card), "event_id", c.p("event_id"), "prize_token", prize, "card_start_time",
					card.get("start_time"), "card_end_time", card.get("end_time")));
		});
		StubServer.json("cards/gain", BaseContent.class, c -> {
			JSONObject user = c.user();
			JSONObject card = c.s.row("card_types", "id", c.p("card_id"), "event_id", c.p("event_id"));
			if (card == null) {
				throw new Call.Fail(GONE);
			}
			if (card.containsKey("stock")) {
				JSONObject prize = c.s.row("prizes", "prize_token", c.p("prize_token"), "user_id",
						user.getString("id"), "card_id", card.getString("id"));
				if (prize == null) {
					throw new Call.Fail(GONE);
				}
				c.s.table("prizes").remove(prize);
			}
			c.s.add("cards", map("user_id", user.getString("id"), "event_id", c.p("event_id"), "card_id",
					card.getString("id")));
			return null;
		});
		StubServer.json("cards/cancel", BaseContent.class, c -> {
			JSONObject prize = c.s.row("prizes", "prize_token", c.p("prize_token"), "user_id", c.p("user_id"));
			if (prize != null) {
				c.s.table("prizes").remove(prize);
				JSONObject card = c.s.row("card_types", "id", prize.getString("card_id"));
				card.put("stock", card.getIntValue("stock") + 1);
			}
			return null;
		});
		// the web pages of MyCardWebViewActivity, GoldExchangeWebViewActivity and MyGoldWebViewActivity
		StubServer.page("/outside/videoapp.example/web/event/my_cards", c -> {
			String[] parts = c.path.split("/");
			JSONObject user = c.s.row("users", "id", parts.length > 6 ? parts[6] : "");
			String eventId = parts.length > 7 ? parts[7] : "";
			StringBuilder list = new StringBuilder();
			for (JSONObject card : c.s.rows("card_types", "event_id", eventId)) {
				list.append("<li><img src=\"").append(card.getString("logo")).append("\" width=\"48\"> ")
						.append(Call.escape(card.getString("name")))
						.append(user != null && owns(c.s, user, card) ? " ✓ 已收集" : " 未收集").append("</li>");
			}
			return page("我的卡片", "<ul>" + list + "</ul>");
		});
		StubServer.page("/outside/videoapp.example/web/event/lists", c -> {
			String userId = c.path.split("/").length > 6 ? c.path.split("/")[6] : "";
			Set<String> events = new LinkedHashSet<String>();
			for (JSONObject card : c.s.table("card_types")) {
				events.add(card.getString("event_id") + "\t" + card.getString("event_name"));
			}
			StringBuilder list = new StringBuilder();
			for (String event : events) {
				list.append("<li><a href=\"").append(c.s.base).append("outside/videoapp.example/web/event/my_cards/")
						.append(userId).append('/').append(event.split("\t")[0]).append("/version=3.75\">")
						.append(Call.escape(event.split("\t")[1])).append("</a></li>");
			}
			return page("收集卡片活动", "<ul>" + list + "</ul>");
		});
		StubServer.page("/outside/shop.example/gift/coin_list", c -> page("金币兑换", coins(c)));
		StubServer.page("/outside/video-portal.example/service/gift/coin_rule", c -> {
			StringBuilder rules = new StringBuilder("<ul>");
			for (int i = 0; i < TASKS.length; i += 2) {
				rules.append("<li>").append(TASKS[i]).append(": ").append(TASKS[i + 1]).append(" 金币</li>");
			}
			return page("金币规则", coins(c) + rules + "</ul><p>每天最多 " + DAILY + " 金币</p>");
		});
	}

	/** Adds coins to the user's count (a negative number takes them). */
	public static void give(JSONObject user, int coins) {
		user.put("coin_count", user.getIntValue("coin_count") + coins);
	}

	private static boolean owns(State s, JSONObject user, JSONObject card) {
		return s.row("cards", "user_id", user.getString("id"), "card_id", card.getString("id")) != null;
	}

	private static String coins(Call c) {
		String[] parts = c.path.split("/");
		JSONObject user = c.s.row("users", "id", parts.length > 0 ? parts[parts.length - 1] : "");
		return user == null ? "<p>请先登录</p>" : "<p>" + Call.escape(user.getString("nickname")) + " 的金币: "
				+ user.getIntValue("coin_count") + "</p>";
	}

	private static String page(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + title + "</title></head><body><h3>"
				+ title + "</h3>" + body + "</body></html>";
	}
}
