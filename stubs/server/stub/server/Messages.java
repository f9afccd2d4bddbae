package stub.server;

import static stub.server.Call.map;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.gardatra.content.BaseContent;
import com.gardatra.content.CommentResult;
import com.gardatra.content.P2PChatContentList;
import com.gardatra.content.UserFeedContentList;

/**
 * Part of the backend stand-in (see StubServer): feeds, private messages and notices. Rows of
 * table "feeds" have FeedContent's keys (type, user_id, content, created_microtime, params, …);
 * "dialogs" are messages from from_user_id to to_user_id (type text or voice); "notices" have the
 * keys of the notice list's &lt;Notice&gt; (to_user_id "" for everyone), with read_by and
 * hidden_by listing who read or removed them.
 */
public class Messages {

	static void register() {
		StubServer.json("feeds/user", UserFeedContentList.class,
				c -> map("data", feeds(c.s, c.user("user_id").getString("id"), c.p("type"), c.p("microtime"))));
		StubServer.json("feeds/homepage", UserFeedContentList.class, c -> {
			List<String> idols = new ArrayList<String>();
			for (JSONObject idol : Friends.idols(c.s, c.user())) {
				idols.add(idol.getString("id"));
			}
			List<JSONObject> feeds = feeds(c.s, idols, "all", c.p("microtime"));
			for (JSONObject feed : feeds) {
				feed.put("content", line(feed));
			}
			return map("data", feeds);
		});
		StubServer.json("dialogs/list", P2PChatContentList.class, c -> {
			String me = c.user("user_id").getString("id"), other = c.user("target_id").getString("id");
			List<JSONObject> page = new ArrayList<JSONObject>();
			for (JSONObject dialog : newestFirst(c.s.table("dialogs"))) {
				boolean between = dialog.getString("from_user_id").equals(me) && dialog.getString("to_user_id").equals(other)
						|| dialog.getString("from_user_id").equals(other) && dialog.getString("to_user_id").equals(me);
				long time = dialog.getLongValue("created_microtime");
				if (between && (c.p("last_time").isEmpty() || (c.on("latest") ? time > Long.parseLong(c.p("last_time"))
						: time < Long.parseLong(c.p("last_time")))) && (c.on("latest") && !c.p("last_time").isEmpty() || page.size() < 10)) {
					page.add(chat(c.s, dialog));
				}
			}
			return map("data", page);
		});
		StubServer.json("dialogs/add", CommentResult.class, c -> dialog(c, "text", "", map()));
		StubServer.json("dialogs/addVoice", CommentResult.class, c -> {
			String url = c.keepFile();
			return dialog(c, "voice", url, map("file_url", url, "time_lenght", c.p("time_length"), "content_id",
					c.p("content_id"), "mode", c.p("mode")));
		});
		StubServer.json("notices/readAll", BaseContent.class, c -> {
			String me = c.user().getString("id");
			for (JSONObject notice : visible(c.s, me)) {
				notice.getJSONArray("read_by").add(me);
			}
			return null;
		});
		StubServer.xml("notices/list", c -> {
			String me = c.p("token").isEmpty() ? "" : c.user().getString("id");
			List<String> types = c.p("types").isEmpty() ? null : Arrays.asList(c.p("types").split(","));
			List<Map<String, Object>> page = new ArrayList<Map<String, Object>>();
			int unread = 0, typeUnread = 0, pageUnread = 0;
			for (JSONObject notice : newestFirst(visible(c.s, me))) {
				boolean isNew = !notice.getJSONArray("read_by").contains(me);
				boolean ofType = types == null || types.contains(notice.getString("type"));
				unread += isNew ? 1 : 0;
				typeUnread += isNew && ofType ? 1 : 0;
				long time = notice.getLongValue("created_microtime");
				if (ofType && (isNew || !c.on("poll")) && (!c.on("page") || page.size() < 15)
						&& (c.p("cursor").isEmpty() || (c.on("prepend") ? time > Long.parseLong(c.p("cursor"))
								: time < Long.parseLong(c.p("cursor"))))) {
					Map<String, Object> fields = new LinkedHashMap<String, Object>(notice);
					fields.remove("read_by");
					fields.remove("hidden_by");
					fields.put("new", isNew ? "1" : "0");
					page.add(fields);
					pageUnread += isNew ? 1 : 0;
				}
			}
			return map("not_read", typeUnread, "total_not_read", unread, "not_read_by_time", pageUnread, "Notice",
					page);
		});
		StubServer.xml("notices/read", c -> {
			JSONObject notice = c.s.row("notices", "_id", c.p("notice_id"));
			if (notice != null) {
				notice.getJSONArray("read_by").add(c.user().getString("id"));
			}
			return null;
		});
		StubServer.xml("notices/remove", c -> {
			JSONObject notice = c.s.row("notices", "_id", c.p("notice_id"));
			if (notice != null) {
				notice.getJSONArray("hidden_by").add(c.user().getString("id"));
			}
			return null;
		});
		StubServer.xml("notices/clean", c -> {
			String me = c.user().getString("id");
			for (JSONObject notice : visible(c.s, me)) {
				notice.getJSONArray("hidden_by").add(me);
			}
			return null;
		});
	}

	/** Adds to the user's feed (type as FeedContent's: add_friend, order, post_review, …). */
	public static JSONObject feed(State s, JSONObject user, String type, String content, JSONObject params) {
		long microtime = s.microtime();
		return s.add("feeds", map("id", s.newId(), "type", type, "user_id", user.getString("id"), "content", content,
				"created", State.date(microtime / 1000, "yyyy-MM-dd HH:mm"), "created_microtime",
				String.valueOf(microtime), "params", params));
	}

	/**
	 * A user's feed, newest first, 10 older than microtime (or the newest 10): all, order, or the
	 * reviews that liked (check_in_vote_up) or disliked (check_in_vote_down) a program.
	 */
	public static List<JSONObject> feeds(State s, String userId, String type, String microtime) {
		return feeds(s, Collections.singletonList(userId), type, microtime);
	}

	/** The feeds of these users together, as above. */
	static List<JSONObject> feeds(State s, List<String> userIds, String type, String microtime) {
		List<JSONObject> page = new ArrayList<JSONObject>();
		for (JSONObject feed : newestFirst(s.table("feeds"))) {
			if (!userIds.contains(feed.getString("user_id"))) {
				continue;
			}
			String star = feed.getJSONObject("params") == null ? "" : feed.getJSONObject("params").getString("star_level");
			boolean ofType = type.equals("all") || type.isEmpty() || type.equals(feed.getString("type"))
					|| feed.getString("type").equals("post_review") && type.equals("check_in_" + star);
			if (ofType && page.size() < 10 && (microtime.isEmpty()
					|| feed.getLongValue("created_microtime") < Long.parseLong(microtime))) {
				JSONObject user = s.row("users", "id", feed.getString("user_id"));
				JSONObject view = (JSONObject) feed.clone();
				view.put("nickname", user.getString("nickname"));
				view.put("avatar", user.getString("avatar"));
				// a row on a guess carries the guess
				JSONObject guess = s.row("guesses", "id", feed.getJSONObject("params") == null ? ""
						: feed.getJSONObject("params").getString("item_id"));
				if (guess != null) {
					view.put("item_info", Reviews.guess(s, guess, ""));
				}
				page.add(view);
			}
		}
		return page;
	}

	/**
	 * The line of a feed row that the friends' feed shows: the user and what they did, as their own
	 * feed words it, with the feed tags around the channel, match, program or user that the row's
	 * params open.
	 */
	static String line(JSONObject feed) {
		JSONObject params = feed.getJSONObject("params") == null ? map() : feed.getJSONObject("params");
		Function<String, String> p = key -> params.getString(key) == null ? "" : params.getString(key);
		String type = feed.getString("type"), said = Call.escape(feed.getString("content")), what;
		if (type.equals("watch") && !p.apply("channel_id").isEmpty()) {
			what = tag("tag_channel", p.apply("channel_name")) + " 直播";
		} else if (p.apply("watch_type").equals("watch_match") || p.apply("order_type").equals("match")
				|| p.apply("review_type").equals("comment_sports")) {
			what = tag("tag_sport", p.apply("program_name"));
		} else {
			what = tag("tag_program", p.apply("program_name"));
		}
		String star = p.apply("star_level"), done;
		switch (type) {
		case "watch":
			done = "在看 " + what;
			break;
		case "order":
			done = "预约了 " + what;
			break;
		case "add_friend":
			done = "关注了 " + tag("tag_other", p.apply("nickname"));
			break;
		case "change_signature":
			done = said + ": " + Call.escape(p.apply("signature"));
			break;
		case "post_review":
			done = (star.isEmpty() ? p.apply("review_type").equals("votequiz") ? "参与竞猜" : "评论了" : star.equals("vote_up")
					? "喜欢" : star.equals("vote_down") ? "不喜欢" : "不适合") + " " + what + (said.isEmpty() ? "" : ": " + said);
			break;
		default:
			done = said;
		}
		return Call.escape(feed.getString("nickname")) + " " + done;
	}

	private static String tag(String tag, String name) {
		return "<" + tag + ">" + Call.escape(name) + "</" + tag + ">";
	}

	/** The line a notice without text of its own shows after the sender's name. */
	private static final JSONObject LINES = map("follow", "关注了你", "friend_invite_watch", "邀请你一起看电视",
			"liveroom_invite", "邀请你进入直播间");

	/** Sends a notice of a type (follow, friend_invite_watch, chat_dialog, …) from one user to another. */
	public static JSONObject notice(State s, String type, JSONObject from, JSONObject to, JSONObject fields) {
		long microtime = s.microtime();
		JSONObject notice = map("_id", s.newId(), "type", type, "content", "", "from_user_id", from.getString("id"),
				"from_nickname", from.getString("nickname"), "from_email", from.getString("email"), "from_avatar",
				from.getString("avatar"), "to_user_id", to.getString("id"), "to_nickname", to.getString("nickname"),
				"to_email", to.getString("email"), "to_avatar", to.getString("avatar"), "created",
				State.date(microtime / 1000, "yyyy-MM-dd HH:mm"), "created_microtime", String.valueOf(microtime),
				"read_by", new JSONArray(), "hidden_by", new JSONArray());
		notice.putAll(fields);
		if (notice.getString("content").isEmpty() && LINES.containsKey(type)) {
			notice.put("content", from.getString("nickname") + " " + LINES.getString(type));
		}
		return s.add("notices", notice);
	}

	/** The user's unread notices. */
	public static int unread(State s, String userId) {
		int unread = 0;
		for (JSONObject notice : visible(s, userId)) {
			unread += notice.getJSONArray("read_by").contains(userId) ? 0 : 1;
		}
		return unread;
	}

	private static List<JSONObject> visible(State s, String userId) {
		List<JSONObject> visible = new ArrayList<JSONObject>();
		for (JSONObject notice : s.table("notices")) {
			for (String list : new String[] { "read_by", "hidden_by" }) {
				if (notice.getJSONArray(list) == null) {
					notice.put(list, new JSONArray());
				}
			}
			String to = notice.getString("to_user_id");
			if ((to == null || to.isEmpty() || to.equals(userId)) && !notice.getJSONArray("hidden_by").contains(userId)) {
				visible.add(notice);
			}
		}
		return visible;
	}

	/** The latest message with each user whom the user wrote to or heard from. */
	static List<JSONObject> recent(State s, String userId) {
		Map<String, JSONObject> latest = new LinkedHashMap<String, JSONObject>();
		for (JSONObject dialog : newestFirst(s.table("dialogs"))) {
			String from = dialog.getString("from_user_id"), to = dialog.getString("to_user_id");
			String other = from.equals(userId) ? to : to.equals(userId) ? from : null;
			if (other != null && !latest.containsKey(other)) {
				latest.put(other, chat(s, dialog));
			}
		}
		return new ArrayList<JSONObject>(latest.values());
	}

	private static Object dialog(Call c, String type, String url, JSONObject fields) {
		JSONObject from = c.user(), to = c.user("target_id");
		long microtime = c.s.microtime();
		JSONObject dialog = map("id", c.s.newId(), "type", type, "content", c.p("content"), "from_user_id",
				from.getString("id"), "to_user_id", to.getString("id"), "send_extra", c.p("extra"), "created",
				State.date(microtime / 1000, "yyyy-MM-dd HH:mm"), "created_microtime", String.valueOf(microtime));
		dialog.putAll(fields);
		c.s.add("dialogs", dialog);
		notice(c.s, "chat_dialog", from, to, map("content", type.equals("text") ? c.p("content") : "[语音]"));
		return map("data", map("file_url", url, "created_microtime", String.valueOf(microtime)));
	}

	/** A message as ChatContent shows it, with both users as they are now. */
	private static JSONObject chat(State s, JSONObject dialog) {
		JSONObject chat = (JSONObject) dialog.clone();
		for (String side : new String[] { "from_", "to_" }) {
			JSONObject user = s.row("users", "id", dialog.getString(side + "user_id"));
			chat.put(side + "nickname", user.getString("nickname"));
			chat.put(side + "avatar", user.getString("avatar"));
			chat.put(side + "email", user.getString("email"));
		}
		chat.put("isprivate", "1");
		chat.put("statu", "1");
		return chat;
	}

	static List<JSONObject> newestFirst(List<JSONObject> rows) {
		List<JSONObject> sorted = new ArrayList<JSONObject>(rows);
		Collections.sort(sorted, Comparator.comparingLong((JSONObject row) -> row.getLongValue("created_microtime"))
				.reversed());
		return sorted;
	}
}
