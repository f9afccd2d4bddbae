package stub.server;

import static stub.server.Call.map;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.alibaba.fastjson.JSONObject;
import com.gardatra.content.BaseContent;
import com.gardatra.content.LoginNewContent;
import com.gardatra.content.NewUserProfileContent;
import com.gardatra.content.RegisterResultContent;
import com.gardatra.content.ThirdAccountBindContent;
import com.gardatra.content.UpdateAvatarContent;
import com.gardatra.content.UserCountsContent;

/**
 * Part of the backend stand-in (see StubServer): accounts (users/…). A user is a row of table
 * "users" whose keys are UserProfile's (id, email, nickname, token, city_code, the bindings'
 * sina_weibo_token, sina_nickname, …) plus password, avatar, gender, signature, coin_count and
 * settings (the notification switches).
 */
public class Accounts {

	/** The sign-in sites: type, then the user's keys for token, secret, nickname, uid and version. */
	static final String[][] SITES = {
			{ "sina_weibo", "sina_weibo_token", "sina_weibo_secret", "sina_nickname", "sina_uid", "sina_weibo_version" },
			{ "tencent_weibo", "tencent_weibo_token", "tencent_weibo_secret", "tencent_nickname", "tencent_uid",
					"tencent_weibo_version" },
			{ "qq", "qq_token", "qq_secret", "qq_nickname", "qq_uid", "qq_version" },
			{ "renren", "renren_token", "renren_secret", "renren_nickname", "renren_uid", "renren_version" },
			{ "google", "google_token", "google_secret", "google_nickname", "google_uid", "google_version" } };

	/** Account taken; account or password wrong; user unknown; sign-in site unknown. */
	static final String TAKEN = "10001", WRONG = "10002", NO_USER = "10004", NO_SITE = "10006";

	private static final String[] SWITCHES = { "push", "send_date_start", "send_date_end", "review_comment",
			"review_comment_by_oneself", "review_comment_by_others", "review_vote", "chat_chatroom", "chat_dialog",
			"fav_new_update", "friend_invite_watch", "follow", "chatlist_auto_fresh", "chatlist_friend_only" };

	static void register() {
		StubServer.json("users/login", LoginNewContent.class, c -> login(c, c.p("account"), c.p("password")));
		StubServer.json("users/googleLogin", LoginNewContent.class, c -> {
			JSONObject user = c.s.row("users", "email", c.p("account"));
			boolean made = user == null;
			if (made) {
				user = newUser(c.s, c.p("account"), "", c.p("account").replaceAll("@.*", ""));
			}
			return session(c.s, user, made);
		});
		StubServer.json("users/register", RegisterResultContent.class, c -> {
			if (c.s.row("users", "email", c.p("account")) != null) {
				throw new Call.Fail(TAKEN);
			}
			JSONObject user = newUser(c.s, c.p("account"), c.p("password"), c.p("nickname"));
			return map("data", map("id", user.get("id"), "token", user.get("token"), "nickname", user.get("nickname")));
		});
		StubServer.json("users/thirdLogin", LoginNewContent.class, c -> {
			String[] site = site(c.p("type"));
			JSONObject user = c.s.row("users", site[1], c.p("key1"));
			boolean made = user == null;
			if (made) {
				// first sign-in with this site: an account of its own, which registerThird completes
				user = newUser(c.s, "", "", "用户" + (c.s.table("users").size() + 1));
				user.put("third_only", "true");
				bind(c.s, user, site, c.p("key1"), c.p("key2"), user.getString("nickname"));
			}
			return session(c.s, user, made);
		});
		StubServer.json("users/registerThird", LoginNewContent.class, c -> {
			String[] site = site(c.p("type"));
			if (c.s.row("users", "email", c.p("account")) != null) {
				throw new Call.Fail(TAKEN);
			}
			JSONObject user = c.s.row("users", site[1], c.p("key1"), "third_only", "true");
			if (user == null) {
				user = newUser(c.s, c.p("account"), c.p("password"), c.p("nickname"));
			}
			user.putAll(map("email", c.p("account"), "password", c.p("password"), "nickname", c.p("nickname"),
					"third_only", "false"));
			bind(c.s, user, site, c.p("key1"), c.p("key2"), c.p("site_nickname"));
			return session(c.s, user, true);
		});
		StubServer.json("users/bindExisting", LoginNewContent.class, c -> {
			String[] site = site(c.p("type"));
			Map<String, Object> reply = login(c, c.p("account"), c.p("password"));
			bind(c.s, c.s.row("users", "email", c.p("account")), site, c.p("key1"), c.p("key2"), c.p("site_nickname"));
			return reply;
		});
		StubServer.json("users/show", LoginNewContent.class,
				c -> map("data", view(c.s, c.user("user_id"), c.p("viewer_id"))));
		StubServer.json("users/profile", NewUserProfileContent.class, c -> {
			JSONObject user = c.user("user_id");
			JSONObject profile = view(c.s, user, c.p("viewer_id"));
			profile.put("followers_list", Friends.views(c.s, Friends.fans(c.s, user), c.p("viewer_id")));
			profile.put("following_list", Friends.views(c.s, Friends.idols(c.s, user), c.p("viewer_id")));
			profile.put("feeds", Messages.feeds(c.s, user.getString("id"), "all", ""));
			// what the user watches now: the program, and the channel when it is one
			JSONObject watching = c.s.row("watching", "user_id", user.getString("id"));
			JSONObject program = watching == null ? null : c.s.row("programs", "id", Channels.watchedProgram(c.s, watching));
			if (program != null) {
				JSONObject channel = c.s.row("channels", "id", watching.getString("type").equals("channel") ? watching.getString("id") : "");
				profile.put("in_channel", map("channel_id", channel == null ? "" : channel.get("id"), "channel_name",
						channel == null ? "" : channel.get("channel_name"), "play_id", program.get("id"), "program_name",
						program.get("program_name")));
			}
			return map("data", profile);
		});
		StubServer.json("users/changePassword", LoginNewContent.class, c -> {
			JSONObject user = c.user("user_id");
			if (!user.getString("password").equals(c.p("old_password"))) {
				throw new Call.Fail(WRONG);
			}
			user.put("password", c.p("new_password"));
			// the session keeps its token
			return session(c.s, user, false);
		});
		StubServer.json("users/changeNickname", BaseContent.class, c -> {
			set(c, "nickname");
			return null;
		});
		StubServer.json("users/changeGender", BaseContent.class, c -> {
			set(c, "gender");
			return null;
		});
		StubServer.json("users/changeSignature", BaseContent.class, c -> {
			Messages.feed(c.s, set(c, "signature"), "change_signature", "更新了签名", map("signature", c.p("signature")));
			return null;
		});
		StubServer.json("users/uploadAvatar", UpdateAvatarContent.class, c -> map("file_url", avatar(c)));
		StubServer.xml("users/uploadFile", c -> map("save", "OK", "file_url", avatar(c)));
		StubServer.xml("users/changeCity", c -> {
			set(c, "city_code");
			return null;
		});
		StubServer.json("users/counts", UserCountsContent.class, c -> {
			JSONObject user = c.user();
			String id = user.getString("id");
			// favourites are rows of "favorites" (user_id, program_id), cards rows of "cards" (Coins)
			return map("data", map("coin_count", user.getIntValue("coin_count"), "event_count",
					c.s.rows("cards", "user_id", id).size(), "fav_count", c.s.rows("favorites", "user_id", id).size(),
					"notice_count", Messages.unread(c.s, id)));
		});
		// the keys of UserConfigContent.DataWrapper, written as they are
		StubServer.json("users/notifySettings", null, c -> map("data", settings(c.user())));
		StubServer.json("users/updateNotifySettings", BaseContent.class, c -> {
			JSONObject settings = settings(c.user());
			for (String key : SWITCHES) {
				if (!c.p(key).isEmpty()) {
					settings.put(key, c.p(key));
				}
			}
			return null;
		});
		StubServer.json("users/updateOpenToken", ThirdAccountBindContent.class, c -> {
			JSONObject user = c.user();
			String[] site = site(c.p("type"));
			bind(c.s, user, site, c.p("key1"), c.p("key2"), siteNickname(user, site));
			return view(c.s, user, "");
		});
		StubServer.xml("users/removeWeiboToken", c -> {
			JSONObject user = c.user();
			String[] site = site(c.p("type"));
			for (int i = 1; i < site.length; i++) {
				user.put(site[i], "");
			}
			return null;
		});
		StubServer.xml("users/updateWeiboToken", c -> {
			JSONObject user = c.user();
			for (String[] site : new String[][] { SITES[0], SITES[1] }) {
				String token = c.p(site[1]);
				if (!token.isEmpty()) {
					bind(c.s, user, site, token, c.p(site[2]), siteNickname(user, site));
					user.put(site[5], c.p("weibo_version"));
				}
			}
			return map("sina_nickname", user.getString("sina_nickname"), "tencent_nickname",
					user.getString("tencent_nickname"));
		});
		StubServer.json("users/updateWeiboUid", BaseContent.class, c -> {
			c.user("user_id").put(site(c.p("type"))[4], c.p("uid"));
			return null;
		});
		StubServer.json("users/reportNew", BaseContent.class, c -> {
			c.user().put("phone", c.p("phone"));
			c.s.add("reports", map("user_id", c.user().getString("id"), "phone", c.p("phone")));
			return null;
		});
		// what each user watches now (one row a user), for the viewers lists
		StubServer.json("users/watching", BaseContent.class, c -> {
			String id = c.user().getString("id");
			c.s.table("watching").removeAll(c.s.rows("watching", "user_id", id));
			c.s.add("watching", map("user_id", id, "type", c.p("type"), "id", c.p("id"), "where", c.p("where"),
					"created_microtime", String.valueOf(c.s.microtime())));
			return null;
		});
		StubServer.json("share/add", BaseContent.class, c -> {
			JSONObject user = c.user();
			JSONObject share = c.s.add("shares", map("user_id", user.getString("id"), "content", c.p("content"),
					"pic_key", c.p("pic_key"), "share_id", c.p("share_id"), "item_id", c.p("item_id"), "trail_id",
					c.p("trail_id"), "created_microtime", String.valueOf(c.s.microtime())));
			// a site asked for whose binding is gone answers *_valid "0"
			Map<String, Object> reply = map();
			String[][] syncs = { { "sync_sina", "sina_weibo_token", "sina_weibo_valid" },
					{ "sync_tencent", "tencent_weibo_token", "tencent_weibo_valid" },
					{ "sync_qzone", "qq_token", "qq_valid" }, { "sync_renren", "renren_token", "renren_valid" } };
			for (String[] sync : syncs) {
				if (c.on(sync[0])) {
					boolean bound = user.getString(sync[1]) != null && !user.getString(sync[1]).isEmpty();
					reply.put(sync[2], bound ? "1" : "0");
					share.put(sync[0], bound);
				}
			}
			return reply;
		});
	}

	/** Checks account and password: the reply of a sign-in. */
	static Map<String, Object> login(Call c, String account, String password) {
		JSONObject user = c.s.row("users", "email", account);
		if (account.isEmpty() || user == null || !user.getString("password").equals(password)) {
			throw new Call.Fail(WRONG);
		}
		return session(c.s, user, false);
	}

	/** The reply of a sign-in: the user with its token; new_user "1" when the call made it. */
	static Map<String, Object> session(State s, JSONObject user, boolean made) {
		user.put("last_login_date", State.date(System.currentTimeMillis(), "yyyy-MM-dd HH:mm"));
		JSONObject data = view(s, user, "");
		data.put("new_user", made ? "1" : "0");
		return map("data", data);
	}

	static JSONObject newUser(State s, String email, String password, String nickname) {
		String id = s.newId();
		return s.add("users", map("id", id, "email", email, "password", password, "nickname", nickname, "token",
				UUID.randomUUID().toString(), "avatar", s.base + "files/avatar" + id + ".png", "gender", "",
				"city_code", "", "signature", "", "coin_count", 0, "third_only", "false"));
	}

	/**
	 * A user as replies show it to the viewer (an id, or ""): every key that UserProfile,
	 * NewUserProfile, FriendContent and the like read (the password aside), with the relation
	 * is_friend ("1" both follow, "0" one does, "" none) and fan (the one who follows).
	 */
	public static JSONObject view(State s, JSONObject user, String viewerId) {
		JSONObject view = (JSONObject) user.clone();
		view.remove("password");
		view.remove("settings");
		for (String[] site : SITES) {
			for (int i = 1; i < site.length; i++) {
				view.putIfAbsent(site[i], "");
			}
		}
		String id = user.getString("id");
		view.put("user_id", id);
		view.put("pic_url", user.get("avatar"));
		view.put("city", city(user.getString("city_code")));
		view.put("followers", String.valueOf(Friends.fans(s, user).size()));
		view.put("following", String.valueOf(Friends.idols(s, user).size()));
		boolean follows = Friends.follows(s, viewerId, id), followed = Friends.follows(s, id, viewerId);
		view.put("is_friend", follows && followed ? "1" : follows || followed ? "0" : "");
		view.put("fan", follows == followed ? "" : follows ? viewerId : id);
		return view;
	}

	private static Map<String, String> cities = null;

	/** The name of a place code, from the app's own area.xml. */
	static synchronized String city(String code) {
		if (cities == null) {
			cities = new HashMap<String, String>();
			try {
				Matcher m = Pattern.compile("id=\"(\\d+)\" name=\"([^\"]*)\"").matcher(new String(
						Files.readAllBytes(Paths.get("src/main/assets/area.xml")), "UTF-8"));
				while (m.find()) {
					cities.put(m.group(1), m.group(2));
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return code == null || !cities.containsKey(code) ? "" : cities.get(code);
	}

	/** Sets a key of the calling user from the parameter of the same name. */
	private static JSONObject set(Call c, String key) {
		JSONObject user = c.user();
		user.put(key, c.p(key));
		return user;
	}

	/** Keeps the uploaded picture as the calling user's avatar; its address. */
	private static String avatar(Call c) {
		JSONObject user = c.user();
		String url = c.keepFile();
		if (url.isEmpty()) {
			throw new Call.Fail(NO_USER);
		}
		user.put("avatar", url);
		Messages.feed(c.s, user, "change_avatar", "更换了头像", map());
		return url;
	}

	/** The user's notification switches (all on at first, sent between 08:00 and 23:00). */
	static JSONObject settings(JSONObject user) {
		JSONObject settings = user.getJSONObject("settings");
		if (settings == null) {
			settings = new JSONObject(true);
			for (String key : SWITCHES) {
				settings.put(key, "1");
			}
			settings.put("send_date_start", "08:00");
			settings.put("send_date_end", "23:00");
			user.put("settings", settings);
		}
		return settings;
	}

	/** A sign-in site by its type (or its number in ShareBindingController, or a prefix as "sina"). */
	static String[] site(String type) {
		for (int i = 0; i < SITES.length; i++) {
			if (SITES[i][0].equals(type) || type.equals(String.valueOf(i + 1))
					|| (!type.isEmpty() && SITES[i][0].startsWith(type))) {
				return SITES[i];
			}
		}
		throw new Call.Fail(NO_SITE);
	}

	/** The nickname of the user's account on the site (its own nickname until the site gives one). */
	private static String siteNickname(JSONObject user, String[] site) {
		String nickname = user.getString(site[3]);
		return nickname == null || nickname.isEmpty() ? user.getString("nickname") : nickname;
	}

	/** Binds the site's account (key1 its token, key2 its secret) to the user, and to no other. */
	static void bind(State s, JSONObject user, String[] site, String key1, String key2, String nickname) {
		for (JSONObject other : s.rows("users", site[1], key1)) {
			for (int i = 1; i < site.length; i++) {
				other.put(site[i], "");
			}
		}
		user.putAll(map(site[1], key1, site[2], key2, site[3], nickname, site[5], "2.0"));
		if (user.getString(site[4]) == null || user.getString(site[4]).isEmpty()) {
			user.put(site[4], key1);
		}
	}
}
