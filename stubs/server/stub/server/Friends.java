package stub.server;

import static stub.server.Call.map;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.gardatra.content.AttentionMeFriendsList;
import com.gardatra.content.BaseContent;
import com.gardatra.content.CheckFollowingContent;
import com.gardatra.content.InviteFriendsList;
import com.gardatra.content.MeAttentionFriendsList;
import com.gardatra.content.RecentActiveFriendsList;
import com.gardatra.content.RecommendUserList;
import com.gardatra.content.RegisterContactsListContent;
import com.gardatra.content.SearchFriendsList;

/**
 * Part of the backend stand-in (see StubServer): friends (friends/…). A follow is a row of table
 * "follows" (user_id follows target_id; notice "1" when the follower wants notices); uploaded
 * address-book entries are rows of "contacts", invitations to sign up rows of "invitations".
 */
public class Friends {

	static void register() {
		StubServer.json("friends/idols", MeAttentionFriendsList.class, c -> list(c, idols(c.s, c.user("user_id"))));
		StubServer.json("friends/fans", AttentionMeFriendsList.class, c -> list(c, fans(c.s, c.user("user_id"))));
		StubServer.json("friends/recent", RecentActiveFriendsList.class, c -> {
			JSONObject user = c.user("user_id");
			return map("data", Messages.recent(c.s, user.getString("id")), "other_data", counts(c.s, user));
		});
		StubServer.json("friends/recommend", RecommendUserList.class, c -> {
			JSONObject user = c.user("user_id");
			List<JSONObject> others = new ArrayList<JSONObject>();
			for (JSONObject other : c.s.table("users")) {
				if (other != user && !follows(c.s, user.getString("id"), other.getString("id"))) {
					others.add(other);
				}
			}
			return map("data", views(c.s, others, user.getString("id")));
		});
		StubServer.json("friends/follow", BaseContent.class, c -> {
			JSONObject user = c.user(), target = c.user("target_id");
			if (user == target) {
				throw new Call.Fail(Accounts.NO_USER);
			}
			if (!follows(c.s, user.getString("id"), target.getString("id"))) {
				c.s.add("follows", map("user_id", user.getString("id"), "target_id", target.getString("id"),
						"notice", "1"));
				Messages.feed(c.s, user, "add_friend", "", map("user_id", target.getString("id"), "nickname",
						target.getString("nickname"), "avatar", target.getString("avatar")));
				Messages.notice(c.s, "follow", user, target, map());
			}
			return null;
		});
		StubServer.json("friends/unfollow", BaseContent.class, c -> {
			c.s.table("follows").removeAll(c.s.rows("follows", "user_id", c.user().getString("id"), "target_id",
					c.user("target_id").getString("id")));
			return null;
		});
		StubServer.json("friends/relation", CheckFollowingContent.class, c -> {
			JSONObject follow = c.s.row("follows", "user_id", c.user().getString("id"), "target_id",
					c.user("target_id").getString("id"));
			return map("data", map("is_following", follow != null ? "1" : "0", "is_notice",
					follow != null ? follow.getString("notice") : "0"));
		});
		StubServer.json("friends/notice", BaseContent.class, c -> {
			for (JSONObject follow : c.s.rows("follows", "user_id", c.user().getString("id"), "target_id",
					c.user("target_id").getString("id"))) {
				follow.put("notice", c.on("enabled") ? "1" : "0");
			}
			return null;
		});
		StubServer.json("friends/search", SearchFriendsList.class, c -> {
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject user : c.s.table("users")) {
				if (!c.p("keyword").isEmpty() && !user.getString("id").equals(c.p("user_id"))
						&& user.getString("nickname").toLowerCase().contains(c.p("keyword").toLowerCase())) {
					found.add(user);
				}
			}
			// more than a page found: the first page, and warn "-1" asks for a closer keyword
			return map("data", views(c.s, found.subList(0, Math.min(found.size(), 20)), c.p("user_id")), "warn",
					found.size() > 20 ? "-1" : "");
		});
		StubServer.json("friends/invitable", InviteFriendsList.class, c -> {
			JSONObject user = c.user("user_id");
			Set<JSONObject> friends = new LinkedHashSet<JSONObject>(idols(c.s, user));
			friends.addAll(fans(c.s, user));
			List<JSONObject> views = views(c.s, new ArrayList<JSONObject>(friends), user.getString("id"));
			for (JSONObject view : views) {
				view.put("channel_id", watchedChannel(c.s, view.getString("user_id")));
			}
			return map("data", views);
		});
		StubServer.json("friends/invite", BaseContent.class, c -> {
			Messages.notice(c.s, "friend_invite_watch", c.user(), c.user("target_id"),
					map("channel_id", c.p("channel_id")));
			return null;
		});
		StubServer.json("friends/inviteSignup", BaseContent.class, c -> {
			c.s.add("invitations", map("user_id", c.user().getString("id"), "type", c.p("type"), "contact",
					c.p("contact"), "room_id", c.p("room_id"), "name", c.p("name")));
			return null;
		});
		StubServer.json("friends/uploadContacts", BaseContent.class, c -> {
			String id = c.user().getString("id");
			for (JSONObject contact : JSON.parseArray(c.p("contacts"), JSONObject.class)) {
				contact.put("user_id", id);
				c.s.add("contacts", contact);
			}
			return null;
		});
		StubServer.json("friends/contacts", RegisterContactsListContent.class, c -> {
			JSONObject me = c.user();
			List<JSONObject> data = new ArrayList<JSONObject>();
			for (JSONObject user : c.s.table("users")) {
				for (JSONObject contact : c.s.rows("contacts", "user_id", me.getString("id"))) {
					String email = user.getString("email"), phone = user.getString("phone");
					if (user != me && (contains(contact, "emails", email) || contains(contact, "phones", phone))) {
						JSONObject view = Accounts.view(c.s, user, me.getString("id"));
						data.add(map("is_friend", view.get("is_friend"), "is_member", "1", "is_contact", "1",
								"whoapply", view.get("fan"), "channel_id", watchedChannel(c.s, user.getString("id")), "contact",
								map("phoneno", phone == null ? "" : phone, "email", email, "user_id",
										user.get("id"), "avatar", user.get("avatar"), "nickname",
										user.get("nickname"), "contact_id", contact.getString("id"),
										"contact_name", contact.getString("name"))));
						break;
					}
				}
			}
			return map("data", data);
		});
	}

	/** The channel the user watches now, "" when none. */
	private static String watchedChannel(State s, String userId) {
		JSONObject watching = s.row("watching", "user_id", userId, "type", "channel");
		return watching == null ? "" : watching.getString("id");
	}

	private static boolean contains(JSONObject contact, String key, String value) {
		return value != null && !value.isEmpty() && contact.getJSONArray(key) != null
				&& contact.getJSONArray(key).contains(value);
	}

	public static boolean follows(State s, String userId, String targetId) {
		return s.row("follows", "user_id", userId, "target_id", targetId) != null;
	}

	/** The users whom the user follows. */
	public static List<JSONObject> idols(State s, JSONObject user) {
		List<JSONObject> idols = new ArrayList<JSONObject>();
		for (JSONObject follow : s.rows("follows", "user_id", user.getString("id"))) {
			idols.add(s.row("users", "id", follow.getString("target_id")));
		}
		return idols;
	}

	/** The users who follow the user. */
	public static List<JSONObject> fans(State s, JSONObject user) {
		List<JSONObject> fans = new ArrayList<JSONObject>();
		for (JSONObject follow : s.rows("follows", "target_id", user.getString("id"))) {
			fans.add(s.row("users", "id", follow.getString("user_id")));
		}
		return fans;
	}

	/** The users as the viewer (an id) sees them (Accounts.view). */
	public static List<JSONObject> views(State s, List<JSONObject> users, String viewerId) {
		List<JSONObject> views = new ArrayList<JSONObject>();
		for (JSONObject user : users) {
			views.add(Accounts.view(s, user, viewerId));
		}
		return views;
	}

	private static JSONObject counts(State s, JSONObject user) {
		return map("following", String.valueOf(idols(s, user).size()), "followers",
				String.valueOf(fans(s, user).size()));
	}

	private static Object list(Call c, List<JSONObject> users) {
		JSONObject user = c.user("user_id");
		return map("data", views(c.s, users, user.getString("id")), "other_data", counts(c.s, user));
	}
}
