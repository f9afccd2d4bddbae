package stub.server;

import static stub.server.Call.map;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.gardatra.content.BaseContent;
import com.gardatra.content.CommentResult;
import com.gardatra.content.GiveCoinContent;
import com.gardatra.content.QuitLiveRoomContent;
import com.gardatra.content.RoomContent;
import com.gardatra.content.RoomListContent;
import com.gardatra.content.RoomMemberListContent;
import com.gardatra.content.RoomMessageListContent;

/**
 * Part of the backend stand-in (see StubServer): live rooms. Table "rooms" (seeded) holds each
 * room, with member_ids and closed; "room_messages" what was said and done in it, as
 * RoomMessageContent (room_id, type msg, join_or_quit, vote, change_room or coin_change, params
 * with sub_type, …); "room_votes" (room_id, user_id, action vote_up or vote_down). A user hosts
 * one room at a time: creating one closes the others, and the owner's quitting closes it. A closed
 * room answers 40004; the room's coins are its owner's, which the owner gives away. The owner's
 * message polls (the heartbeat) report where its video plays (owner_playing_time).
 */
public class Rooms {

	static final String NO_ROOM = "40001", NO_COINS = "40002", NOT_OWNER = "40003", CLOSED = "40004";

	static void register() {
		StubServer.json("rooms/list", RoomListContent.class, c -> {
			List<JSONObject> rooms = new ArrayList<JSONObject>();
			for (JSONObject room : c.s.rows("rooms", "closed", false)) {
				rooms.add(view(c.s, room, c.p("user_id")));
			}
			return map("data", map("rooms", Programs.page(rooms, c.n("page", 1), 20), "can_create_sound_room", "true"));
		});
		StubServer.json("rooms/create", RoomContent.class, c -> {
			JSONObject user = c.user();
			String kind = c.p("channel_id"), target = c.p("room_id");
			kind = kind.equals("video_item") ? kind : kind.equals("999") ? "sport" : kind.equals("sound_single_room") ? "sound"
					: "live";
			if (kind.equals("live") && target.isEmpty()) {
				target = c.p("channel_id");
			}
			content(c.s, kind, target);
			for (JSONObject old : c.s.rows("rooms", "user_id", user.getString("id"), "closed", false)) {
				old.put("closed", true);
			}
			JSONObject room = c.s.add("rooms", map("id", c.s.newId(), "room_name", c.p("name").isEmpty()
					? user.getString("nickname") + "的直播间" : c.p("name"), "user_id", user.getString("id"), "channel_id",
					kind.equals("sound") ? "" : target, "kind", kind, "type", type(kind),
					"is_open", "1", "has_title", "0", "title", "", "closed", false, "created",
					State.date(Channels.now(), "yyyy-MM-dd HH:mm"), "pv", 0, "member_ids", new JSONArray()));
			join(c, room);
			return map("data", view(c.s, room, user.getString("id")));
		});
		StubServer.json("rooms/join", RoomContent.class, c -> {
			JSONObject room = open(c);
			join(c, room);
			room.put("pv", room.getIntValue("pv") + 1);
			return map("data", view(c.s, room, c.user().getString("id")));
		});
		StubServer.json("rooms/quit", QuitLiveRoomContent.class, c -> {
			JSONObject room = room(c), user = c.user();
			if (room.getJSONArray("member_ids").remove(user.getString("id"))) {
				say(c, room, "join_or_quit", "quit", "", "", map());
			}
			if (room.getString("user_id").equals(user.getString("id"))) {
				room.put("closed", true);
			}
			return null;
		});
		StubServer.json("rooms/members", RoomMemberListContent.class,
				c -> map("data", map("member_list", members(c.s, room(c), c.p("user_id")))));
		StubServer.json("rooms/messages", RoomMessageListContent.class, c -> {
			JSONObject room = open(c);
			if (room.getString("user_id").equals(c.p("user_id"))) {
				room.put("owner_playing_time", c.p("position")); // the owner's heartbeat tells where it plays
			}
			List<JSONObject> said = Messages.newestFirst(c.s.rows("room_messages", "room_id", room.getString("id")));
			java.util.Collections.reverse(said);
			List<JSONObject> data = new ArrayList<JSONObject>();
			if (c.on("first") || !c.p("last_id").matches("\\d+")) {
				data.addAll(said.subList(Math.max(0, said.size() - 20), said.size()));
				if (data.isEmpty()) {
					data.add(map("type", "first_msg", "created_microtime", String.valueOf(c.s.microtime()), "params", map()));
				}
			} else {
				for (JSONObject message : said) {
					if (message.getLongValue("created_microtime") > Long.parseLong(c.p("last_id"))) {
						data.add(message);
					}
				}
			}
			return map("data", data);
		});
		StubServer.json("rooms/post", CommentResult.class, c -> {
			if (c.p("type").equals("text")) {
				Reviews.check(c, c.user(), c.p("content"));
			}
			return sent(c, say(c, open(c), "msg", c.p("type"), c.p("content"), c.p("extra"), map("tag", c.p("tag"))));
		});
		StubServer.json("rooms/postPicture", CommentResult.class,
				c -> sent(c, say(c, open(c), "msg", "pic", c.p("content"), c.keepFile(), map())));
		StubServer.json("rooms/postVoice", CommentResult.class,
				c -> sent(c, say(c, open(c), "msg", "voice", "", c.keepFile(), map("time_lenght", c.p("time_length")))));
		StubServer.json("rooms/rename", BaseContent.class, c -> {
			owned(c).put("room_name", c.p("name"));
			say(c, owned(c), "change_room", "change_room_name", c.p("name"), "", map());
			return null;
		});
		StubServer.json("rooms/authority", BaseContent.class, c -> {
			JSONObject room = owned(c);
			room.putAll(map("is_open", c.on("is_open") ? "1" : "0", "has_title", c.on("has_title") ? "1" : "0", "title",
					c.p("title")));
			say(c, room, "change_room", "change_authority", c.p("title"), "", map("is_open", room.getString("is_open")));
			return null;
		});
		StubServer.json("rooms/channel", RoomContent.class, c -> {
			JSONObject room = owned(c);
			String kind = c.p("type").equals("video_item") ? "video_item" : c.p("type").equals("sport") ? "sport" : "live";
			content(c.s, kind, c.p("video_id"));
			room.putAll(map("kind", kind, "channel_id", c.p("video_id"), "type", type(kind)));
			say(c, room, "change_room", "change_room_channel", c.p("extra"), "", map());
			return map("data", view(c.s, room, c.user().getString("id")));
		});
		StubServer.json("rooms/vote", BaseContent.class, c -> {
			JSONObject room = open(c);
			String me = c.user().getString("id");
			c.s.table("room_votes").removeAll(c.s.rows("room_votes", "room_id", room.getString("id"), "user_id", me));
			c.s.add("room_votes", map("room_id", room.getString("id"), "user_id", me, "action", c.p("action")));
			say(c, room, "vote", c.p("action"), "", "", map("vote_up", votes(c.s, room, "vote_up"), "vote_down",
					votes(c.s, room, "vote_down")));
			return null;
		});
		StubServer.json("rooms/invite", BaseContent.class, c -> {
			JSONObject room = open(c);
			Messages.notice(c.s, "liveroom_invite", c.user(), c.user("target_id"), map("liveroom_id", room.getString("id"),
					"chatroom_id", room.getString("id"), "chatroom_name", room.getString("room_name"), "channel_id",
					room.getString("channel_id")));
			return null;
		});
		StubServer.json("rooms/giveCoin", GiveCoinContent.class, c -> {
			JSONObject room = owned(c), owner = c.user();
			// an even share comes with no amount: the owner's coins are shared among the other members
			int coins = c.p("mode").equals("share_average") ? owner.getIntValue("coin_count") : c.n("coin", 0);
			List<JSONObject> to = new ArrayList<JSONObject>();
			if (c.p("mode").equals("share_to_people")) {
				to.add(c.user("target_id"));
			} else {
				for (Object id : room.getJSONArray("member_ids")) {
					if (!id.equals(owner.getString("id"))) {
						to.add(c.s.row("users", "id", id));
					}
				}
			}
			if (coins <= 0 || to.isEmpty() || coins > owner.getIntValue("coin_count")) {
				throw new Call.Fail(NO_COINS);
			}
			for (JSONObject user : to) {
				Coins.give(user, coins / to.size());
			}
			Coins.give(owner, -coins / to.size() * to.size());
			return map("data", say(c, room, "coin_change", c.p("mode"), "", "", map("coin", owner.getString("coin_count"),
					"share_coin", String.valueOf(coins / to.size()), "to_user_id", to.size() == 1 ? to.get(0).getString("id") : "")));
		});
	}

	static JSONObject room(Call c) {
		JSONObject room = c.s.row("rooms", "id", c.p("room_id"));
		if (room == null) {
			throw new Call.Fail(NO_ROOM);
		}
		return room;
	}

	/** The room of the call, which must be open. */
	static JSONObject open(Call c) {
		JSONObject room = room(c);
		if (room.getBooleanValue("closed")) {
			throw new Call.Fail(CLOSED);
		}
		return room;
	}

	/** The open room of the call, which the caller must own. */
	static JSONObject owned(Call c) {
		JSONObject room = open(c);
		if (!room.getString("user_id").equals(c.user().getString("id"))) {
			throw new Call.Fail(NOT_OWNER);
		}
		return room;
	}

	/** A room's type as the app reads it: the kind of room that createRoom was asked for. */
	static String type(String kind) {
		return kind.equals("sound") ? "sound_single_room" : kind.equals("video_item") ? "video_item"
				: kind.equals("sport") ? "999" : "live_room";
	}

	/** What a room of a kind watches, as LiveInfoContent shows it (a channel, an item or a match). */
	static JSONObject content(State s, String kind, String id) {
		if (kind.equals("video_item")) {
			return Programs.video(s, Programs.item(s, id), "");
		} else if (kind.equals("sport")) {
			JSONObject match = Channels.match(s, Channels.match(s, id), "");
			match.put("channel_name", match.getString("program_name"));
			return match;
		} else if (kind.equals("sound")) {
			// the voice stream's relay: this server's host, on the room's audio port
			return map("channel_name", "语音直播", "other_info", map("server", java.net.URI.create(s.base).getHost(),
					"audio_port", "7078"));
		}
		return Channels.live(s, Channels.channel(s, id));
	}

	static void join(Call c, JSONObject room) {
		String me = c.user().getString("id");
		if (!room.getJSONArray("member_ids").contains(me)) {
			room.getJSONArray("member_ids").add(me);
			say(c, room, "join_or_quit", "join", "", "", map());
		}
	}

	/** Adds a message of the caller to the room and gives it back as RoomMessageContent. */
	static JSONObject say(Call c, JSONObject room, String type, String subType, String content, String file, JSONObject params) {
		JSONObject user = c.user();
		params.putAll(map("sub_type", subType, "member", String.valueOf(room.getJSONArray("member_ids").size()),
				"is_open", room.getString("is_open")));
		JSONObject message = c.s.add("room_messages", map("id", c.s.newId(), "room_id", room.getString("id"), "type", type,
				"user_id", user.getString("id"), "nickname", user.getString("nickname"), "avatar", user.getString("avatar"),
				"gender", user.getString("gender"), "city", Accounts.city(user.getString("city_code")), "content", content,
				"file_url", file, "time_lenght", params.getString("time_lenght"), "created_microtime",
				String.valueOf(c.s.microtime()), "params", params));
		return message;
	}

	static Object sent(Call c, JSONObject message) {
		return map("data", map("created_microtime", message.getString("created_microtime"), "file_url",
				message.getString("file_url"), "coin", 0, "user_coin", c.user().getIntValue("coin_count")));
	}

	static String votes(State s, JSONObject room, String action) {
		return String.valueOf(s.rows("room_votes", "room_id", room.getString("id"), "action", action).size());
	}

	static List<JSONObject> members(State s, JSONObject room, String viewerId) {
		List<JSONObject> users = new ArrayList<JSONObject>();
		for (Object id : room.getJSONArray("member_ids")) {
			users.add(s.row("users", "id", id));
		}
		return Friends.views(s, users, viewerId);
	}

	/** A room as RoomInfoContent shows it to the viewer: what it watches, its owner, members and votes. */
	static JSONObject view(State s, JSONObject room, String viewerId) {
		JSONObject view = content(s, room.getString("kind"), room.getString("channel_id"));
		JSONObject owner = Accounts.view(s, s.row("users", "id", room.getString("user_id")), viewerId);
		List<JSONObject> members = members(s, room, viewerId);
		view.putAll(Programs.copy(room, "id", "room_name", "user_id", "channel_id", "type", "is_open", "created"));
		view.putAll(map("nickname", owner.getString("nickname"), "avatar", owner.getString("avatar"), "owner_is_friend",
				owner.getString("is_friend"), "is_friend", owner.getString("is_friend"), "owner_online",
				room.getJSONArray("member_ids").contains(room.getString("user_id")) ? "1" : "0", "owner_msg", room.getString("title"),
				"owner_playing_time", room.containsKey("owner_playing_time") ? room.getString("owner_playing_time") : "0",
				"coin", owner.getString("coin_count"), "pv", room.getString("pv"), "member", String.valueOf(members.size()),
				"members", members, "vote_up", votes(s, room, "vote_up"), "vote_down",
				votes(s, room, "vote_down"), "zhibo_type", room.getString("kind")));
		return view;
	}
}
