package stub.server;

import static stub.server.Call.map;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.gardatra.content.MusicListContent;
import com.gardatra.content.OnlineMusicContent;

/**
 * Part of the backend stand-in (see StubServer): the second screen, the error list and update
 * check, music and picture search, media files, and plain stand-ins of the outside services that
 * the app calls by fixed address (reached as /outside/&lt;host&gt;&lt;path&gt;): the sign-in
 * services' authorisation pages and token exchange, the geolocation service, the music box, the video site's address
 * resolution, and the web pages of a live channel, a video and a review. Table "screens" keeps
 * each screen session (screen) as it was left: what it plays, its switches, the chat sent to it,
 * and told, every call made to it in order. Seeded: "music", "net_images", "error_codes",
 * "app_info".
 */
public class Outside {

	private static final String[] SCREEN = { "bind", "sync", "disconnect", "pushItem", "pushChannel", "toggle",
			"pushDisconnect", "stop", "chat" };

	/** What a user shared with the site's sync on, newest first (none for no user). */
	private static List<JSONObject> posts(State s, JSONObject user, String sync) {
		return user == null ? new ArrayList<JSONObject>()
				: Messages.newestFirst(s.rows("shares", "user_id", user.getString("id"), sync, true));
	}

	/** The user bound to the Tencent weibo of the call: its openid (OAuth 2), or its token (OAuth 1). */
	private static JSONObject tencentUser(Call c) {
		String openid = c.p("openid").isEmpty() ? c.p("oauth_token") : c.p("openid");
		return openid.isEmpty() ? null : c.s.row("users", "tencent_weibo_token", openid);
	}

	static void register() {
		for (String action : SCREEN) {
			StubServer.json("screen/" + action, null, c -> {
				screen(c, action);
				return null;
			});
		}
		StubServer.json("screen/state", null, c -> screen(c.s, c.p("screen")));
		StubServer.json("misc/errorCodes", null,
				c -> map("version", Channels.info(c.s).getString("error_version"), "data", c.s.table("error_codes")));
		StubServer.xml("misc/checkVersion",
				c -> Programs.copy(Channels.info(c.s), "version", "version_code", "notice", "force_update"));
		// the newest package that the check names: a zip holding its version, not an app
		StubServer.page("/outside/www.app.example/ikan.apk", c -> {
			java.io.ByteArrayOutputStream apk = new java.io.ByteArrayOutputStream();
			try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(apk)) {
				zip.putNextEntry(new java.util.zip.ZipEntry("version"));
				zip.write(Channels.info(c.s).getString("version_code").getBytes(StandardCharsets.UTF_8));
			}
			return new Call.Raw(200, "application/vnd.android.package-archive", apk.toByteArray());
		});
		StubServer.json("music/recommend", MusicListContent.class, c -> {
			List<JSONObject> songs = new ArrayList<JSONObject>();
			for (JSONObject song : c.s.table("music")) {
				if (song.getIntValue("recommend") > 0) {
					songs.add(song(song));
				}
			}
			Collections.sort(songs, Comparator.comparingInt((JSONObject s) -> s.getIntValue("recommend")));
			return map("data", Programs.page(songs, c.n("page", 1), c.n("count", 30)));
		});
		StubServer.json("music/search", OnlineMusicContent.class, c -> {
			List<JSONObject> songs = new ArrayList<JSONObject>();
			for (JSONObject song : c.s.table("music")) {
				if (!c.p("keyword").isEmpty() && (song.getString("title") + song.getString("author")).contains(c.p("keyword"))) {
					songs.add(song(song));
				}
			}
			return map("song_list", Programs.page(songs, c.n("page", 1), c.n("count", 30)), "pages",
					map("total", songs.size(), "rn_num", c.n("count", 30)));
		});
		StubServer.json("images/search", null, c -> {
			List<JSONObject> images = new ArrayList<JSONObject>();
			for (JSONObject image : c.s.table("net_images")) {
				if (!c.p("keyword").isEmpty() && ("," + image.getString("keywords") + ",").contains("," + c.p("keyword") + ",")) {
					images.add(image);
				}
			}
			return map("data", Programs.page(images, c.n("page", 0) + 1, 20)); // pages from 0, as the picture site counts them
		});
		StubServer.json("images/recommend", null, c -> {
			List<JSONObject> images = new ArrayList<JSONObject>();
			for (JSONObject image : c.s.table("net_images")) {
				if (image.getIntValue("recommend") > 0) {
					images.add(image);
				}
			}
			Collections.sort(images, Comparator.comparingInt((JSONObject i) -> i.getIntValue("recommend")));
			return map("data", Programs.page(images, c.n("page", 0) + 1, 20)); // pages from 0, as the picture site counts them
		});
		// the sign-in services: an authorisation code for tokens, a QQ token for its open id
		for (String site : new String[] { "google", "renren" }) {
			StubServer.json("/outside/" + site + "/token", null, c -> c.p("code").isEmpty() ? map("access_token", "")
					: map("access_token", site + "-access-" + c.p("code"), "refresh_token", site + "-refresh-" + c.p("code"),
							"expires_in", 3600));
		}
		// their authorisation pages answer at once with the app's callback address and a new token or code
		for (String[] page : new String[][] { { "sina", "api.weibo.com/oauth2/authorize" },
				{ "tencent", "open.t.qq.com/cgi-bin/oauth2/authorize" }, { "qq", "graph.qq.com/oauth2.0/authorize" },
				{ "renren", "graph.renren.com/oauth/authorize" }, { "google", "accounts.google.com/o/oauth2/auth" } }) {
			StubServer.page("/outside/" + page[1], c -> {
				String redirect = c.p("redirect_uri"), grant = page[0] + c.s.newId();
				return redirect(c.p("response_type").equals("code") ? redirect + (redirect.contains("?") ? "&" : "?") + "code=" + grant
						: redirect + "#access_token=" + grant + "&expires_in=86400&openid=" + grant + "&uid=" + grant);
			});
		}
		// the weibo sites' timelines: what a bound user shared with the site's sync on, newest first
		StubServer.json("/outside/api.weibo.com/2/statuses/user_timeline.json", null, c -> {
			JSONObject user = c.s.row("users", "sina_weibo_secret", c.p("access_token"));
			List<JSONObject> posts = posts(c.s, user, "sync_sina"), statuses = new ArrayList<JSONObject>();
			for (JSONObject post : posts) {
				statuses.add(map("created_at", new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US).format(
						new Date(post.getLongValue("created_microtime") / 1000)), "text", post.get("content"), "thumbnail_pic",
						post.get("pic_key"), "bmiddle_pic", post.get("pic_key"), "user", map("id", user.get("sina_uid"), "name",
								user.get("sina_nickname"), "screen_name", user.get("sina_nickname"), "profile_image_url",
								user.get("avatar"), "statuses_count", String.valueOf(posts.size()))));
			}
			return map("statuses", statuses);
		});
		StubServer.json("/outside/open.t.qq.com/api/user/info", null, c -> {
			JSONObject user = tencentUser(c);
			return user == null ? map("data", null) : map("data", map("nick", user.get("tencent_nickname"), "head",
					user.get("avatar"), "introduction", user.get("signature"), "location", "", "tweetnum",
					String.valueOf(posts(c.s, user, "sync_tencent").size()), "fansnum", String.valueOf(Friends.fans(c.s, user).size()),
					"idolnum", String.valueOf(Friends.idols(c.s, user).size())));
		});
		StubServer.json("/outside/open.t.qq.com/api/statuses/broadcast_timeline", null, c -> {
			JSONObject user = tencentUser(c);
			List<JSONObject> info = new ArrayList<JSONObject>();
			for (JSONObject post : posts(c.s, user, "sync_tencent")) {
				info.add(map("nick", user.get("tencent_nickname"), "origtext", post.get("content"), "timestamp",
						String.valueOf(post.getLongValue("created_microtime") / 1000000), "image", post.getString("pic_key").isEmpty()
								? new JSONArray() : Collections.singletonList(post.getString("pic_key"))));
			}
			return map("data", map("info", info, "totalnum", String.valueOf(info.size()), "hasnext", "1"));
		});
		StubServer.json("/outside/qq/me", null, c -> map("openid", c.p("access_token").isEmpty() ? ""
				: "qq" + Integer.toHexString(c.p("access_token").hashCode())));
		StubServer.json("/outside/www.google.com/loc/json", null, c -> {
			JSONObject request = JSON.parseObject(new String(c.body, StandardCharsets.UTF_8));
			JSONArray towers = request == null ? null : request.getJSONArray("cell_towers");
			String area = towers == null || towers.isEmpty() ? "" : towers.getJSONObject(0).getString("location_area_code");
			JSONArray cells = Channels.info(c.s).getJSONArray("cells");
			JSONObject place = cells.getJSONObject(0);
			for (int i = 0; i < cells.size(); i++) {
				if (cells.getJSONObject(i).getString("location_area_code").equals(area)) {
					place = cells.getJSONObject(i);
				}
			}
			return map("location", map("address", Programs.copy(place, "region", "city", "county")));
		});
		StubServer.page("/outside/box.zhangmen.baidu.com/x", c -> {
			String[] names = c.p("title").split("\\$\\$");
			StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><result>");
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject song : c.s.table("music")) {
				if (song.getString("title").equals(names[0]) && (names.length < 2 || song.getString("author").equals(names[1]))) {
					found.add(song);
				}
			}
			xml.append("<count>").append(found.size()).append("</count>");
			for (JSONObject song : found) {
				String file = song.getString("file");
				xml.append("<url><encode>").append(Call.escape(file)).append("</encode><decode>")
						.append(file.substring(file.lastIndexOf('/') + 1)).append("</decode><type>8</type><lrcid>0</lrcid><flag>1</flag></url>");
			}
			return new Call.Raw(200, "text/xml; charset=UTF-8", xml.append("</result>").toString());
		});
		// the video site: an address of its player is resolved to a playlist or video on this server
		StubServer.page("/outside/v.youku.com/player/getRealM3U8", c -> redirect(c.s.base + "media/" + vid(c.path) + ".m3u8"));
		StubServer.page("/outside/m.youku.com/smartphone/pvs", c -> redirect(c.s.base + "media/" + c.p("vid") + ".mp4"));
		StubServer.page("/outside/openapi.youku.com", c -> master(c.s.base + "media/" + vid(c.path) + ".m3u8"));
		StubServer.page("/media", c -> media(c));
		// the web pages of a live channel, a video and a review, with the scripts the app calls on them
		StubServer.page("/outside/tvlive.example/live/show/channel", c -> {
			JSONObject channel = Channels.channel(c.s, last(c.path)), play = Channels.current(c.s, channel.getString("id"));
			return web(channel.getString("channel_name") + (play == null ? "" : " 正在播出：" + play.getString("program_name")), null,
					play == null ? new ArrayList<JSONObject>() : c.s.rows("reviews", "program_id", play.getString("program_id")),
					new ArrayList<JSONObject>(), c.s);
		});
		for (String path : new String[] { "/outside/media.example/lists/item", "/outside/app.example/api/lists/item" }) {
			StubServer.page(path, c -> {
				JSONObject item = Programs.item(c.s, last(c.path));
				return web(item.getString("title"), item.getString("video_url"), c.s.rows("comments", "target_id", item.getString("id")),
						c.s.rows("item_votes", "target_id", item.getString("id")), c.s);
			});
		}
		StubServer.page("/outside/app.example/api/reviews/item", c -> {
			JSONObject review = Reviews.review(c.s, last(c.path));
			return web(review.getString("content"), null, c.s.rows("review_comments", "review_id", review.getString("id")),
					c.s.rows("review_votes", "review_id", review.getString("id"), "type", "vote_up"), c.s);
		});
	}

	static String last(String path) {
		return path.substring(path.lastIndexOf('/') + 1);
	}

	/**
	 * A page of a title, its video where it has one, what users said (oldest first) and who liked
	 * it, with the scripts update_comments(user_id, nickname, avatar, text) and
	 * update_voters(nickname) that add to it.
	 */
	static String web(String title, String video, List<JSONObject> said, List<JSONObject> voters, State s) {
		StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>")
				.append(Call.escape(title)).append("</title><script>function update_comments(id, nickname, avatar, text) {"
						+ " var li = document.createElement('li'); li.textContent = nickname + ': ' + text;"
						+ " document.getElementById('comments').appendChild(li); }"
						+ " function update_voters(nickname) { var v = document.getElementById('voters');"
						+ " v.textContent = v.textContent + ' ' + nickname; }</script></head><body><h3>")
				.append(Call.escape(title)).append("</h3>");
		if (video != null) {
			html.append("<video src=\"").append(Call.escape(video)).append("\"></video>");
		}
		html.append("<p id=\"voters\">顶:");
		for (JSONObject vote : voters) {
			html.append(' ').append(Call.escape(s.row("users", "id", vote.getString("user_id")).getString("nickname")));
		}
		html.append("</p><ul id=\"comments\">");
		for (JSONObject row : Reviews.page(s, said, false, "", said.size())) {
			html.append("<li>").append(Call.escape(row.getString("nickname") + ": " + row.getString("content"))).append("</li>");
		}
		return html.append("</ul></body></html>").toString();
	}

	/** A song as MusicItemContent shows it; its file is had through the music box stand-in. */
	static JSONObject song(JSONObject song) throws Exception {
		return map("title", song.getString("title"), "author", song.getString("author"), "file_url",
				"http://box.zhangmen.baidu.com/x?op=12&count=1&title=" + URLEncoder.encode(song.getString("title"), "UTF-8")
						+ "$$" + URLEncoder.encode(song.getString("author"), "UTF-8") + "$$$$", "recommend",
				song.getIntValue("recommend"));
	}

	/** A screen session, made on first use. */
	static JSONObject screen(State s, String name) {
		JSONObject screen = s.row("screens", "screen", name);
		return screen != null ? screen : s.add("screens", map("screen", name, "bound", false, "connected", false,
				"playing", null, "comment", true, "slide", true, "synced", 0, "chat", new JSONArray(), "told", new JSONArray()));
	}

	/** What a screen is told by one call. */
	static void screen(Call c, String action) {
		JSONObject screen = screen(c.s, c.p("screen"));
		JSONObject told = map("action", action);
		for (String key : new String[] { "item_id", "live_id", "title", "video_swf_id", "channel_name", "channel_id",
				"video_source", "site", "comment", "slide", "content", "avatar", "nickname" }) {
			if (!c.p(key).isEmpty()) {
				told.put(key, c.p(key));
			}
		}
		screen.getJSONArray("told").add(told);
		if (action.equals("bind")) {
			screen.put("bound", true);
		} else if (action.equals("sync")) {
			screen.put("synced", screen.getIntValue("synced") + 1);
		} else if (action.equals("pushItem") || action.equals("pushChannel")) {
			JSONObject playing = (JSONObject) told.clone();
			playing.put("action", action.equals("pushItem") ? "item" : "channel");
			screen.putAll(map("connected", true, "playing", playing));
		} else if (action.equals("toggle")) {
			// a flag set turns that overlay on or off
			screen.putAll(map("comment", screen.getBooleanValue("comment") != c.on("comment"), "slide",
					screen.getBooleanValue("slide") != c.on("slide")));
		} else if (action.equals("stop")) {
			screen.put("playing", null);
		} else if (action.equals("chat")) {
			screen.getJSONArray("chat").add(told.clone());
		} else {
			screen.putAll(map("connected", false, "playing", null));
			screen.put("bound", action.equals("pushDisconnect") && screen.getBooleanValue("bound"));
		}
	}

	/** The video id in a video site's address (…/vid/&lt;id&gt;…). */
	static String vid(String path) {
		Matcher m = Pattern.compile("vid/([A-Za-z0-9_-]+)").matcher(path);
		return m.find() ? m.group(1) : "";
	}

	static Call.Raw redirect(String url) {
		Call.Raw raw = new Call.Raw(302, "text/plain", "");
		raw.location = url;
		return raw;
	}

	static Call.Raw master(String stream) {
		return new Call.Raw(200, "application/vnd.apple.mpegurl", "#EXTM3U\n#EXT-X-STREAM-INF:PROGRAM-ID=1,BANDWIDTH=512000\n"
				+ stream + "\n");
	}

	/**
	 * The media files that replies name: a playlist (a pptv_ one is a master playlist of the
	 * stream without the prefix), its segments, songs and voice files (short silent ones), and
	 * videos to download (an MP4 header).
	 */
	static Call.Raw media(Call c) {
		String name = c.path.substring(c.path.lastIndexOf('/') + 1), base = c.s.base + "media/";
		if (name.startsWith("pptv_")) {
			return master(base + name.substring(5));
		} else if (name.endsWith(".m3u8")) {
			String stem = name.substring(0, name.length() - 5);
			StringBuilder list = new StringBuilder("#EXTM3U\n#EXT-X-TARGETDURATION:10\n#EXT-X-MEDIA-SEQUENCE:0\n");
			for (int i = 0; i < 3; i++) {
				list.append("#EXTINF:10,\n").append(base).append(stem).append('-').append(i).append(".ts\n");
			}
			return new Call.Raw(200, "application/vnd.apple.mpegurl", list.append("#EXT-X-ENDLIST\n").toString());
		} else if (name.endsWith(".amr")) {
			byte[] amr = new byte[6 + 50];
			System.arraycopy("#!AMR\n".getBytes(StandardCharsets.US_ASCII), 0, amr, 0, 6);
			java.util.Arrays.fill(amr, 6, amr.length, (byte) 0x7C); // frames without speech data
			return new Call.Raw(200, "audio/amr", amr);
		} else if (name.endsWith(".mp3")) {
			byte[] mp3 = new byte[417 * 20]; // silent MPEG-1 layer III frames, 128 kbit/s, 44.1 kHz
			for (int i = 0; i < mp3.length; i += 417) {
				mp3[i] = (byte) 0xFF;
				mp3[i + 1] = (byte) 0xFB;
				mp3[i + 2] = (byte) 0x90;
			}
			return new Call.Raw(200, "audio/mpeg", mp3);
		} else if (name.endsWith(".ts")) {
			byte[] packets = new byte[188 * 4]; // empty transport-stream packets
			for (int i = 0; i < packets.length; i += 188) {
				packets[i] = 0x47;
				packets[i + 1] = 0x1F;
				packets[i + 2] = (byte) 0xFF;
				packets[i + 3] = 0x10;
			}
			return new Call.Raw(200, "video/mp2t", packets);
		} else if (name.endsWith(".mp4")) {
			byte[] ftyp = { 0, 0, 0, 16, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0 }; // a file-type box alone
			return new Call.Raw(200, "video/mp4", ftyp);
		}
		return new Call.Raw(404, "text/plain", "no such file: " + name);
	}
}
