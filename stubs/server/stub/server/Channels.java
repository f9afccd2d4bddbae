/*
 * Answers the app's channel, EPG, now-playing, order and sports requests from the shared State
 * tables, registering one JSON or XML handler per route with StubServer when register runs. Each
 * handler reads its parameters from the Call, looks rows up through helpers such as channel, play
 * and match, and builds its reply with Call.map; a missing channel, play or match ends the request
 * with Call.Fail carrying 30004. The first call to plays fills table "plays" from "epg" for today
 * and the three following days, and later calls reuse those rows. Each play ends where the next
 * "epg" row of the same channel starts, or at midnight, so rows must be grouped by channel in
 * start order.
 */
package stub.server;

import static stub.server.Call.map;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;
import com.gardatra.content.BaseContent;
import com.gardatra.content.ChannelHallBackGroundContent;
import com.gardatra.content.ChannelHallProgramContent;
import com.gardatra.content.ChannelListContentV3;
import com.gardatra.content.ChannelPlayingListContent;
import com.gardatra.content.ChannelStartPageContent;
import com.gardatra.content.HotChannelListContent;
import com.gardatra.content.LiveChannelList;
import com.gardatra.content.LiveChannelListContent;
import com.gardatra.content.LiveInfoContent;
import com.gardatra.content.ProgramContentList;
import com.gardatra.content.ProgramEpgContentList;
import com.gardatra.content.ProgramOrdersList;
import com.gardatra.content.ProgramSportContent;
import com.gardatra.content.ProgramViewersList;
import com.gardatra.content.RoomChannelListContent;
import com.gardatra.content.SportDetailContent;
import com.gardatra.content.UserOrderProgramList;

/**
 * Part of the backend stand-in (see StubServer): channels, the EPG, what plays now, orders
 * (reminders) and the sports schedule. Table "channels" holds the channels and "epg" one day of
 * each channel's programmes, from which the plays of today and the three days after are made (table "plays",
 * ids &lt;channel&gt;-&lt;yyyyMMdd&gt;-&lt;HHmm&gt;); "matches" is the sports schedule. Writes:
 * "orders" (user_id orders play_id, a play or with is_match a match), "channel_favors" (user_id,
 * channel_id, channel_setid, channel_setname) and "watching" (user_id watches type channel, item
 * or match id, where on_tv or on_phone).
 */
public class Channels {

	static final String NO_SUCH = "30004";
	private static final long HOUR = 3600000L, DAY = 24 * HOUR;

	static void register() {
		StubServer.json("channels/types", ChannelListContentV3.class, c -> {
			List<JSONObject> types = new ArrayList<JSONObject>();
			types.add(map("channel_type", "favor", "name", "我的收藏"));
			for (JSONObject type : categories(c.s)) {
				types.add(map("channel_type", type.getString("channel_type"), "name", type.getString("channel_type_name")));
			}
			return map("data", types);
		});
		StubServer.json("channels/forRoom", RoomChannelListContent.class, c -> {
			List<JSONObject> types = new ArrayList<JSONObject>();
			for (JSONObject type : categories(c.s)) {
				types.add(map("type_name", type.getString("channel_type_name"), "channels",
						c.s.rows("channels", "channel_type", type.getString("channel_type"))));
			}
			return map("data", types);
		});
		StubServer.json("channels/live", LiveChannelListContent.class, c -> {
			List<JSONObject> types = new ArrayList<JSONObject>();
			for (JSONObject type : categories(c.s)) {
				List<JSONObject> live = new ArrayList<JSONObject>();
				for (JSONObject channel : c.s.rows("channels", "channel_type", type.getString("channel_type"), "live", true)) {
					live.add(playing(c.s, channel, c.p("user_id")));
				}
				if (!live.isEmpty()) {
					types.add(map("id", type.getString("channel_type"), "channel_type", type.getString("channel_type"),
							"channel_type_name", type.getString("channel_type_name"), "order_no", types.size() + 1,
							"live_channels", live));
				}
			}
			return map("data", types);
		});
		StubServer.json("channels/playing", ChannelPlayingListContent.class, c -> {
			List<JSONObject> data = new ArrayList<JSONObject>();
			for (JSONObject channel : section(c.s, c.p("channel_type"), c.p("user_id"), c.p("city_code"))) {
				data.add(playing(c.s, channel, c.p("user_id")));
			}
			return map("data", data);
		});
		StubServer.json("channels/startPage", ChannelStartPageContent.class, c -> {
			JSONObject channel = channel(c.s, c.p("channel_id"));
			List<JSONObject> viewers = viewers(c.s, "channel", channel.getString("id"), c.p("user_id"));
			JSONObject favor = c.s.row("channel_favors", "user_id", c.p("user_id"), "channel_id", channel.getString("id"));
			return map("data", map("viewers", viewers.subList(0, Math.min(viewers.size(), Math.max(c.n("count", 20), 0))),
					"programe_list", wrapped(c.s, day(c.s, channel.getString("id"), State.date(now(), "yyyy-MM-dd")),
							c.p("user_id")), "banner", map("favor", favor, "today", State.date(now(), "yyyy-MM-dd"),
							"screen_capture", ""), "live", channel.getBooleanValue("live")));
		});
		StubServer.json("channels/playlist", ChannelHallProgramContent.class, c -> map("data",
				wrapped(c.s, day(c.s, channel(c.s, c.p("channel_id")).getString("id"), c.p("date")), c.p("user_id"))));
		StubServer.json("channels/show", LiveInfoContent.class, c -> map("data", live(c.s, channel(c.s, c.p("channel_id")))));
		StubServer.json("channels/info", LiveInfoContent.class, c -> map("data", c.p("type").equals("video_item")
				? Programs.video(c.s, Programs.item(c.s, c.p("id")), "") : live(c.s, channel(c.s, c.p("id")))));
		StubServer.json("channels/favor", BaseContent.class, c -> {
			String me = c.user().getString("id");
			channel(c.s, c.p("channel_id"));
			c.s.table("channel_favors").removeAll(c.s.rows("channel_favors", "user_id", me, "channel_id", c.p("channel_id")));
			c.s.add("channel_favors", map("user_id", me, "channel_id", c.p("channel_id"), "channel_setid", c.p("set_id"),
					"channel_setname", c.p("set_name")));
			return null;
		});
		StubServer.json("channels/unfavor", BaseContent.class, c -> {
			c.s.table("channel_favors").removeAll(c.s.rows("channel_favors", "user_id", c.user().getString("id"),
					"channel_id", c.p("channel_id")));
			return null;
		});
		StubServer.json("channels/all", LiveChannelList.class,
				c -> map("version_code", info(c.s).getString("live_version"), "data", c.s.table("channels")));
		StubServer.xml("channels/xml", c -> {
			List<JSONObject> groups = new ArrayList<JSONObject>();
			for (JSONObject type : categories(c.s)) {
				List<JSONObject> channels = new ArrayList<JSONObject>();
				for (JSONObject channel : c.s.rows("channels", "channel_type", type.getString("channel_type"))) {
					channels.add(map("_id", channel.getString("id"), "channel_name", channel.getString("channel_name"),
							"channel_type", channel.getString("channel_type"), "live", channel.getBooleanValue("live") ? "1" : "0"));
				}
				groups.add(map("_id", type.getString("channel_type"), "name", type.getString("channel_type_name"),
						"channels", channels));
			}
			return map("version", info(c.s).getString("channels_version"), "data",
					Collections.singletonList(map("data", groups)));
		});
		StubServer.json("channels/background", ChannelHallBackGroundContent.class,
				c -> map("data", info(c.s).getJSONObject("background")));
		StubServer.json("home/channels", HotChannelListContent.class, c -> {
			List<JSONObject> sections = new ArrayList<JSONObject>();
			// six sections at most: the TV screen holds no more
			for (Map.Entry<String, String> section : sections(c.s).entrySet()) {
				if ((!section.getKey().equals("favor") || !c.p("user_id").isEmpty()) && sections.size() < 6) {
					sections.add(map("name", section.getValue(), "type", section.getKey(), "list",
							nowPlaying(c, section.getKey(), 1, c.n("count", 20))));
				}
			}
			return map("data", map("playing_list", sections, "recommend_programTypes", Programs.recommendTypes(c.s)));
		});
		StubServer.json("programs/playingNow", ProgramContentList.class,
				c -> map("data", nowPlaying(c, c.p("type"), c.n("page", 1), 20)));
		StubServer.json("programs/epg", ProgramEpgContentList.class, c -> {
			String program = Programs.program(c.s, c.p("program_id")).getString("id");
			List<JSONObject> data = new ArrayList<JSONObject>();
			for (JSONObject play : plays(c.s)) {
				if (play.getString("program_id").equals(program) && play.getLongValue("end_ms") > now()) {
					data.add(play(c.s, play, c.p("user_id")));
				}
			}
			Collections.sort(data, Comparator.comparingLong((JSONObject p) -> p.getLongValue("start_ms")));
			return map("data", data);
		});
		StubServer.json("programs/orders", ProgramOrdersList.class, c -> {
			String program = Programs.program(c.s, c.p("program_id")).getString("id");
			List<JSONObject> users = new ArrayList<JSONObject>();
			for (JSONObject order : c.s.table("orders")) {
				JSONObject played = ordered(c.s, order);
				JSONObject user = c.s.row("users", "id", order.getString("user_id"));
				if (played != null && played.getString("program_id").equals(program) && !users.contains(user)) {
					users.add(user);
				}
			}
			return map("item", wrap("programOrder", people(c.s, users)));
		});
		StubServer.json("programs/viewers", ProgramViewersList.class, c -> {
			JSONObject program = Programs.program(c.s, c.p("program_id"));
			List<JSONObject> users = new ArrayList<JSONObject>();
			for (JSONObject watching : c.s.table("watching")) {
				JSONObject user = c.s.row("users", "id", watching.getString("user_id"));
				if (program.getString("id").equals(watchedProgram(c.s, watching)) && !users.contains(user)) {
					users.add(user);
				}
			}
			return map("item", wrap("programViewer", people(c.s, users)));
		});
		StubServer.xml("order/add", c -> {
			JSONObject user = c.user(), played = c.on("is_match") ? match(c.s, c.p("play_id")) : play(c.s, c.p("play_id"));
			if (c.s.row("orders", "user_id", user.getString("id"), "play_id", c.p("play_id")) == null) {
				long microtime = c.s.microtime();
				c.s.add("orders", map("id", c.s.newId(), "user_id", user.getString("id"), "play_id", c.p("play_id"),
						"is_match", c.on("is_match"), "remind", c.p("remind"), "order_time",
						State.date(microtime / 1000, "yyyy-MM-dd HH:mm")));
				Messages.feed(c.s, user, "order", "", map("program_id", played.getString("program_id"), "program_name",
						played.getString("program_name"), "program_play_id", c.p("play_id"), "channel_id",
						played.getString("channel_id"), "channel_name", played.getString("channel_name"), "order_type",
						c.on("is_match") ? "match" : "live"));
			}
			return null;
		});
		StubServer.xml("order/cancel", c -> {
			c.s.table("orders").removeAll(c.s.rows("orders", "user_id", c.user().getString("id"), "play_id", c.p("play_id")));
			return null;
		});
		StubServer.json("order/list", UserOrderProgramList.class, c -> map("item", wrap("programOrder", orders(c))));
		StubServer.xml("order/myOrders", c -> {
			StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><root>");
			for (JSONObject order : orders(c)) {
				order.put("_id", order.remove("id"));
				// each order carries the status that the app checks after reloading its reminders
				xml.append("<item><result>OK</result>");
				Call.fields(xml, order);
				xml.append("</item>");
			}
			return xml.append("</root>").toString();
		});
		StubServer.json("sports/matches", ProgramSportContent.class, c -> {
			List<JSONObject> matches = new ArrayList<JSONObject>();
			for (JSONObject match : c.s.table("matches")) {
				matches.add(match(c.s, match, c.p("user_id")));
			}
			Collections.sort(matches, Comparator.comparingLong((JSONObject m) -> m.getLongValue("start_ms")));
			return map("data", map("today", State.date(now(), "yyyy-MM-dd"), "matches", matches));
		});
		StubServer.json("sports/detail", SportDetailContent.class,
				c -> map("data", match(c.s, match(c.s, c.p("match_id")), c.p("user_id"))));
	}

	static long now() {
		return System.currentTimeMillis();
	}

	static JSONObject info(State s) {
		return s.table("app_info").get(0);
	}

	/** The row, or the server's "no such" error where there is none. */
	static JSONObject known(JSONObject row) {
		if (row == null) {
			throw new Call.Fail(NO_SUCH);
		}
		return row;
	}

	static JSONObject channel(State s, String id) {
		return known(s.row("channels", "id", id));
	}

	/** The channel categories, one channel of each (in channel order). */
	static List<JSONObject> categories(State s) {
		Map<String, JSONObject> types = new LinkedHashMap<String, JSONObject>();
		for (JSONObject channel : s.table("channels")) {
			types.putIfAbsent(channel.getString("channel_type"), channel);
		}
		return new ArrayList<JSONObject>(types.values());
	}

	/** The sections of the home page's channels: type to name. */
	static Map<String, String> sections(State s) {
		Map<String, String> sections = new LinkedHashMap<String, String>();
		sections.put("hot", "热门");
		sections.put("local", "本地");
		sections.put("favor", "收藏");
		for (JSONObject type : categories(s)) {
			sections.put(type.getString("channel_type"), type.getString("channel_type_name"));
		}
		return sections;
	}

	/**
	 * The channels of a section: hot (all, most watched first), local (those of the city), favor
	 * (the user's favourites), a category, or all ("" or "1").
	 */
	static List<JSONObject> section(State s, String type, String userId, String cityCode) {
		List<JSONObject> channels = new ArrayList<JSONObject>();
		for (JSONObject channel : s.table("channels")) {
			String city = channel.getString("city_code");
			if (type.isEmpty() || type.equals("1") || type.equals("hot") || type.equals(channel.getString("channel_type"))
					|| type.equals("local") && !city.isEmpty() && cityCode.startsWith(city)
					|| type.equals("favor") && s.row("channel_favors", "user_id", userId, "channel_id", channel.getString("id")) != null) {
				channels.add(channel);
			}
		}
		if (type.equals("hot")) {
			Collections.sort(channels, Comparator.comparingInt((JSONObject ch) -> -viewers(s, "channel",
					ch.getString("id"), "").size()));
		}
		return channels;
	}

	/** What plays now on the channels of a section, one page, as ProgramContent. */
	static List<JSONObject> nowPlaying(Call c, String type, int page, int size) {
		List<JSONObject> now = new ArrayList<JSONObject>();
		for (JSONObject channel : section(c.s, type, c.p("user_id"), c.p("city_code"))) {
			JSONObject play = current(c.s, channel.getString("id"));
			if (play != null) {
				now.add(play(c.s, play, c.p("user_id")));
			}
		}
		return Programs.page(now, page, size);
	}

	/**
	 * The plays of the EPG (today and the three days after, the days the channel page offers),
	 * made at the first call from the day of each channel in "epg".
	 */
	static synchronized List<JSONObject> plays(State s) {
		List<JSONObject> plays = s.table("plays");
		if (plays.isEmpty()) {
			List<JSONObject> slots = s.table("epg");
			for (int day = 0; day < 4; day++) {
				String date = State.date(now() + day * DAY, "yyyy-MM-dd");
				for (int i = 0; i < slots.size(); i++) {
					JSONObject slot = slots.get(i), program = s.row("programs", "id", slot.getString("program_id"));
					JSONObject channel = s.row("channels", "id", slot.getString("channel_id"));
					boolean last = i + 1 == slots.size()
							|| !slots.get(i + 1).getString("channel_id").equals(channel.getString("id"));
					long start = time(date, slot.getString("start_time"));
					long end = last ? time(date, "00:00") + DAY : time(date, slots.get(i + 1).getString("start_time"));
					plays.add(map("id", channel.getString("id") + "-" + date.replace("-", "") + "-"
							+ slot.getString("start_time").replace(":", ""), "channel_id", channel.getString("id"),
							"channel_name", channel.getString("channel_name"), "program_id", program.getString("id"),
							"program_name", program.getString("program_name"), "episode", slot.getString("episode"),
							"play_date", date, "start_time", slot.getString("start_time"), "end_time",
							last ? "23:59" : State.date(end, "HH:mm"), "start_ms", start, "end_ms", end));
				}
			}
		}
		return plays;
	}

	static long time(String date, String hhmm) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(date + " " + hhmm).getTime();
		} catch (ParseException e) {
			throw new Call.Fail(NO_SUCH);
		}
	}

	static JSONObject play(State s, String id) {
		for (JSONObject play : plays(s)) {
			if (play.getString("id").equals(id)) {
				return play;
			}
		}
		throw new Call.Fail(NO_SUCH);
	}

	static JSONObject match(State s, String id) {
		return known(s.row("matches", "id", id));
	}

	/** The play on a channel now, or null. */
	public static JSONObject current(State s, String channelId) {
		for (JSONObject play : day(s, channelId, State.date(now(), "yyyy-MM-dd"))) {
			if (state(play).equals("0")) {
				return play;
			}
		}
		return null;
	}

	/** A channel's plays of a date (yyyy-MM-dd). */
	static List<JSONObject> day(State s, String channelId, String date) {
		List<JSONObject> day = new ArrayList<JSONObject>();
		for (JSONObject play : plays(s)) {
			if (play.getString("channel_id").equals(channelId) && play.getString("play_date").equals(date)) {
				day.add(play);
			}
		}
		return day;
	}

	/** "-1" over, "0" on now, "1" to come. */
	static String state(JSONObject play) {
		return now() >= play.getLongValue("end_ms") ? "-1" : now() >= play.getLongValue("start_ms") ? "0" : "1";
	}

	/** A play as ProgramPlayContent and ProgramContent show it to the user. */
	static JSONObject play(State s, JSONObject play, String userId) {
		JSONObject program = Programs.program(s, play.getString("program_id")), channel = channel(s, play.getString("channel_id"));
		JSONObject view = Programs.copy(program, "program_type", "program_type_name", "program_tags", "program_pic_list",
				"program_pic_banner", "youku_still", "director", "actor", "writer", "host", "area", "douban_score",
				"youku_score", "lastest_issue");
		view.putAll(play);
		long start = play.getLongValue("start_ms"), end = play.getLongValue("end_ms");
		String state = state(play);
		JSONObject favor = s.row("channel_favors", "user_id", userId, "channel_id", channel.getString("id"));
		if (favor != null) {
			view.putAll(Programs.copy(favor, "channel_setid", "channel_setname"));
		}
		view.putAll(map("channel_enname", channel.getString("channel_enname"), "channel_type",
				channel.getString("channel_type"), "live", channel.getBooleanValue("live"), "playing_state", state,
				"percent", state.equals("0") ? String.valueOf((now() - start) * 100 / (end - start)) : state.equals("-1") ? "100" : "0",
				"play_time", play.getString("start_time") + "-" + play.getString("end_time"), "is_ordered",
				String.valueOf(s.row("orders", "user_id", userId, "play_id", play.getString("id")) != null), "order_sum",
				String.valueOf(s.rows("orders", "play_id", play.getString("id")).size()), "viewer_count",
				String.valueOf(viewers(s, "channel", channel.getString("id"), "").size()), "viewers",
				String.valueOf(viewers(s, "channel", channel.getString("id"), "").size()), "review_count",
				String.valueOf(s.rows("reviews", "program_id", program.getString("id")).size()), "is_checked",
				s.row("reviews", "user_id", userId, "program_play_id", play.getString("id")) == null ? "0" : "1",
				"vote_up", Programs.voted(s, userId, program, "1") ? "1" : "0", "vote_down",
				Programs.voted(s, userId, program, "0") ? "1" : "0", "can_capture",
				s.rows("captures", "video_id", program.getString("id")).isEmpty() ? "0" : "1"));
		return view;
	}

	static List<JSONObject> wrapped(State s, List<JSONObject> plays, String userId) {
		List<JSONObject> views = new ArrayList<JSONObject>();
		for (JSONObject play : plays) {
			views.add(play(s, play, userId));
		}
		return wrap("programPlay", views);
	}

	/** Each row inside an object of its own, under a key (the app's XxxWrapper lists). */
	static List<JSONObject> wrap(String key, List<JSONObject> rows) {
		List<JSONObject> wrapped = new ArrayList<JSONObject>();
		for (JSONObject row : rows) {
			wrapped.add(map(key, row));
		}
		return wrapped;
	}

	/** A channel as ChannelPlayingWrapper shows it, with what plays on it now. */
	static JSONObject playing(State s, JSONObject channel, String userId) {
		JSONObject favor = s.row("channel_favors", "user_id", userId, "channel_id", channel.getString("id"));
		JSONObject playing = Programs.copy(channel, "id", "channel_name", "live");
		playing.putAll(Programs.copy(favor == null ? map() : favor, "channel_setid", "channel_setname"));
		JSONObject play = current(s, channel.getString("id"));
		if (play != null) {
			playing.put("playing", play(s, play, userId));
		}
		return playing;
	}

	/** A channel as LiveInfoContent shows it: its stream, what plays now and the channels beside it. */
	static JSONObject live(State s, JSONObject channel) {
		JSONObject live = (JSONObject) channel.clone();
		JSONObject play = current(s, channel.getString("id"));
		List<JSONObject> channels = s.table("channels");
		int at = channels.indexOf(channel);
		live.putAll(map("live", String.valueOf(channel.getBooleanValue("live")), "program_id",
				play == null ? "" : play.getString("program_id"), "program_name", play == null ? "" : play.getString("program_name"),
				"phone_videos", Programs.sources("gardatra", channel.getString("video_url")), "big_screen",
				Collections.singletonList(map("site", "gardatra", "video_swf_id", channel.getString("video_swf_id"))),
				"coin_canget", 5, "show_app", "0", "sub_enname", "live", "prev",
				channels.get((at + channels.size() - 1) % channels.size()).getString("id"), "next",
				channels.get((at + 1) % channels.size()).getString("id")));
		return live;
	}

	/** A match as ProgramSportItem and SportDetailContent show it to the user. */
	static JSONObject match(State s, JSONObject match, String userId) {
		JSONObject view = (JSONObject) match.clone();
		long start = time(match.getString("play_date"), match.getString("start_time"));
		int playing = now() < start ? 0 : now() < start + 2 * HOUR ? 1 : 2;
		view.putAll(map("start_ms", start, "start_time_full", match.getString("play_date") + " " + match.getString("start_time"),
				"is_playing", playing, "zhibo_state", playing, "is_ordered",
				s.row("orders", "user_id", userId, "play_id", match.getString("id")) == null ? 0 : 1, "phone_videos",
				Programs.sources("gardatra", match.getString("video_url")), "big_screen",
				Collections.singletonList(map("site", "gardatra", "video_swf_id", match.getString("video_swf_id"))),
				"play_urls", Collections.singletonList(map("from_site", "gardatra", "video_url", match.getString("video_url"),
						"live_type", "live", "show_flag", "1", "get_flag", "0")),
				"show_app", "0", "video_source", "gardatra"));
		return view;
	}

	/** The play or match that an order names, or null when it is gone. */
	static JSONObject ordered(State s, JSONObject order) {
		if (order.getBooleanValue("is_match")) {
			return s.row("matches", "id", order.getString("play_id"));
		}
		for (JSONObject play : plays(s)) {
			if (play.getString("id").equals(order.getString("play_id"))) {
				return play;
			}
		}
		return null;
	}

	/** The user's orders as ProgramOrder and the reminders' XML show them, soonest first (none for no user). */
	static List<JSONObject> orders(Call c) {
		List<JSONObject> orders = new ArrayList<JSONObject>();
		for (JSONObject order : c.s.rows("orders", "user_id", c.p("user_id"))) {
			JSONObject played = ordered(c.s, order);
			if (played != null) {
				boolean match = order.getBooleanValue("is_match");
				long start = time(played.getString("play_date"), played.getString("start_time"));
				JSONObject program = Programs.program(c.s, played.getString("program_id"));
				// an order's id is the id of what it orders, as the screens that cancel it name it
				orders.add(map("id", order.getString("play_id"), "play_id", order.getString("play_id"), "channel_id",
						played.getString("channel_id"), "channel_name", played.getString("channel_name"), "program_id",
						program.getString("id"), "program_name", played.getString("program_name"), "play_date",
						played.getString("play_date"), "start_time", played.getString("start_time"), "end_time",
						match ? State.date(start + 2 * HOUR, "HH:mm") : played.getString("end_time"), "program_pic_list",
						program.getString("program_pic_list"), "order_time", order.getString("order_time"), "order_type",
						match ? "match" : "live", "is_order", true, "play_state_string",
						now() < start ? "未开始" : "已开始", "program_episodes_id", "", "remind", order.getString("remind"),
						"start_ms", start));
			}
		}
		Collections.sort(orders, Comparator.comparingLong((JSONObject o) -> o.getLongValue("start_ms")));
		for (JSONObject order : orders) {
			order.remove("start_ms");
		}
		return orders;
	}

	/** The program that a watching report names: the item's, the match's, or what the channel plays. */
	static String watchedProgram(State s, JSONObject watching) {
		String type = watching.getString("type"), id = watching.getString("id");
		JSONObject row = type.equals("item") ? s.row("items", "id", id) : type.equals("match") ? s.row("matches", "id", id)
				: current(s, id);
		return row == null ? "" : row.getString("program_id");
	}

	/** The users who watch a channel, item or match now, as the viewer sees them. */
	static List<JSONObject> viewers(State s, String type, String id, String viewerId) {
		List<JSONObject> users = new ArrayList<JSONObject>();
		for (JSONObject watching : s.rows("watching", "type", type, "id", id)) {
			JSONObject user = s.row("users", "id", watching.getString("user_id"));
			if (user != null && !users.contains(user)) {
				users.add(user);
			}
		}
		return Friends.views(s, users, viewerId);
	}

	/** Users as ProgramViewerContent shows them. */
	static List<JSONObject> people(State s, List<JSONObject> users) {
		List<JSONObject> people = new ArrayList<JSONObject>();
		for (JSONObject user : users) {
			people.add(Accounts.view(s, user, ""));
		}
		return people;
	}
}
