package stub.server;

import static stub.server.Call.map;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.gardatra.content.BaseContent;
import com.gardatra.content.CachePlanContent;
import com.gardatra.content.CacheUrlContent;
import com.gardatra.content.HomepageMovieContent;
import com.gardatra.content.HotProgramContentList;
import com.gardatra.content.ItemContent;
import com.gardatra.content.JuJiListContent;
import com.gardatra.content.MicroVideoTypeContent;
import com.gardatra.content.ProgramCollectionListContent;
import com.gardatra.content.ProgramDetailNewContent;
import com.gardatra.content.ProgramListContent;
import com.gardatra.content.ProgramPeripheralContent;
import com.gardatra.content.ProgramSeriesContent;
import com.gardatra.content.ProgramTagsAndReviewsContent;
import com.gardatra.content.ScreenCaptureParmsContent;
import com.gardatra.content.ScreenCapturesContentList;
import com.gardatra.content.SearchChannelResultContent;
import com.gardatra.content.SearchHotContent;
import com.gardatra.content.SearchProgramResultContent;
import com.gardatra.content.SearchResultContent;
import com.gardatra.content.SearchVideoResultContent;
import com.gardatra.content.SelectionListContent;
import com.gardatra.content.TopicProgramPictureList;
import com.gardatra.content.TopicProgramVedioList;
import com.gardatra.content.VideoInfoContent;

/**
 * Part of the backend stand-in (see StubServer): programs and their videos, lists, rankings, the
 * home page, topic pages, short videos, screen captures, search, favourites and play history.
 * Seeded tables: "programs", "items" (videos of programs), "plists" (program lists and short-video
 * lists), "home_tags", "articles" (news and critics' reviews), "pictures", "captures",
 * "hot_words". Writes: "favorites" (user_id, program_id), "program_votes" (user_id, program_id,
 * up "1" or "0"), "history" (user_id, item: the ItemData the app sent) and "feedback".
 */
public class Programs {

	/** Tags of programs (the fields a tag page lists programs by). */
	private static final String[] TAGS = { "actor", "director", "writer", "host", "program_tags" };

	static void register() {
		StubServer.json("programs/detail", ProgramDetailNewContent.class, c -> {
			JSONObject program = program(c.s, c.p("program_id"));
			List<JSONObject> videos = new ArrayList<JSONObject>(), similars = new ArrayList<JSONObject>();
			for (JSONObject item : c.s.rows("items", "program_id", program.getString("id"))) {
				if (item.getString("sub_enname").matches("zhengpian|juji")) {
					videos.add(map("item_id", item.getString("id"), "title", item.getString("title")));
				}
			}
			for (JSONObject other : c.s.rows("programs", "program_type", program.getString("program_type"))) {
				if (other != program) {
					similars.add(other);
				}
			}
			// the rows that open the tags, the extras and the broadcasts of the program
			List<JSONObject> others = new ArrayList<JSONObject>();
			others.add(map("title", "标签&影评", "type", "tags", "content", program.getString("program_tags")));
			int extras = c.s.rows("items", "program_id", program.getString("id")).size() - videos.size();
			if (extras > 0) {
				others.add(map("title", "花絮/预告片", "type", "huaxu", "content", extras + "个视频"));
			}
			for (JSONObject play : Channels.plays(c.s)) {
				if (play.getString("program_id").equals(program.getString("id")) && play.getLongValue("end_ms") > Channels.now()) {
					others.add(map("title", "电视播出预报", "type", "plays", "content", play.getString("play_date") + " "
							+ play.getString("start_time") + " " + play.getString("channel_name")));
					break;
				}
			}
			// what sharing it says: its intro, its picture and its intro's page
			JSONObject base = base(c.s, program, c.p("user_id"));
			base.putAll(map("weibo_content", "分享《" + program.getString("program_name") + "》："
					+ program.getJSONObject("intro").getString("descr"), "weibo_pic", program.getString("youku_still"),
					"weibo_tail", c.s.base + "outside/app.example/api/lists/item/" + program.getString("id")));
			return map("data", map("baseinfo", base, "videos", videos, "similars", similars, "other_info", others));
		});
		StubServer.json("programs/vote", BaseContent.class, c -> {
			String me = c.user().getString("id"), program = program(c.s, c.p("program_id")).getString("id");
			c.s.table("program_votes").removeAll(c.s.rows("program_votes", "user_id", me, "program_id", program));
			c.s.add("program_votes", map("user_id", me, "program_id", program, "up", c.on("up") ? "1" : "0"));
			return null;
		});
		StubServer.json("favorites/add", BaseContent.class, c -> {
			String me = c.user().getString("id"), program = program(c.s, c.p("program_id")).getString("id");
			if (c.s.row("favorites", "user_id", me, "program_id", program) == null) {
				long microtime = c.s.microtime();
				c.s.add("favorites", map("user_id", me, "program_id", program, "created",
						State.date(microtime / 1000, "yyyy-MM-dd HH:mm"), "created_microtime", microtime));
			}
			return null;
		});
		StubServer.json("favorites/delete", BaseContent.class, c -> {
			c.s.table("favorites").removeAll(c.s.rows("favorites", "user_id", c.user().getString("id"), "program_id",
					c.p("program_id")));
			return null;
		});
		StubServer.json("favorites/list", ProgramCollectionListContent.class, c -> {
			List<JSONObject> data = new ArrayList<JSONObject>();
			for (JSONObject favorite : Messages.newestFirst(c.s.rows("favorites", "user_id", c.user().getString("id")))) {
				JSONObject program = program(c.s, favorite.getString("program_id"));
				JSONObject view = copy(program, "program_name", "youku_still", "epi_num", "short_video");
				view.putAll(map("id", program.getString("id"), "program_id", program.getString("id"), "latest",
						program.getString("lastest_issue"), "is_new", "0", "created", favorite.getString("created")));
				data.add(view);
			}
			return map("data", page(data, c.n("page", 1), c.n("count", 20)));
		});
		StubServer.json("programs/list", ProgramListContent.class,
				c -> map("data", page(bases(c, programs(c.s, plist(c.s, c.p("list_id")))), c.n("page", 1), 20)));
		StubServer.json("programs/byTag", ProgramListContent.class, c -> {
			List<JSONObject> tagged = new ArrayList<JSONObject>();
			for (JSONObject program : c.s.table("programs")) {
				if (tagged(program, c.p("list_id")).contains(c.p("name"))) {
					tagged.add(program);
				}
			}
			return map("data", page(bases(c, tagged), c.n("page", 1), 20));
		});
		StubServer.json("programs/series", ProgramSeriesContent.class, c -> {
			Map<String, List<JSONObject>> modules = new LinkedHashMap<String, List<JSONObject>>();
			for (JSONObject plist : c.s.rows("plists", "program_type_id", c.p("tag"))) {
				modules.computeIfAbsent(plist.getString("module"), m -> new ArrayList<JSONObject>())
						.add(map("plist_id", plist.getString("id"), "title", plist.getString("title"), "descr",
								plist.getString("descr"), "icon", plist.getString("icon"), "is_hot",
								String.valueOf("1".equals(plist.getString("is_hot"))), "is_new",
								String.valueOf("1".equals(plist.getString("is_new")))));
			}
			List<JSONObject> plists = new ArrayList<JSONObject>(), covers = new ArrayList<JSONObject>();
			for (Map.Entry<String, List<JSONObject>> module : modules.entrySet()) {
				plists.add(map("module", module.getKey(), "title", module.getKey(), "items", module.getValue()));
			}
			for (JSONObject program : c.s.rows("programs", "program_type", c.p("tag"))) {
				JSONObject cover = copy(program, "id", "program_name", "program_type", "youku_still", "douban_score", "youku_score");
				cover.put("program_id", program.getString("id"));
				covers.add(cover);
			}
			return map("data", map("plists", plists, "covers", covers));
		});
		StubServer.json("rank/primary", HotProgramContentList.class,
				c -> map("data", page(ranked(c.s, c.p("type"), "vote_up"), c.n("page", 1), 20)));
		StubServer.json("rank/secondary", HotProgramContentList.class,
				c -> map("data", page(ranked(c.s, c.p("type"), "douban_score"), c.n("page", 1), 20)));
		StubServer.json("programs/recommend", SelectionListContent.class, c -> {
			List<JSONObject> data = new ArrayList<JSONObject>();
			for (JSONObject program : recommended(c.s)) {
				JSONObject view = copy(program, "id", "program_name", "program_pic_banner");
				view.putAll(map("program_id", program.getString("id"), "large_pic_banner", program.getString("program_pic_banner"),
						"order_no", program.getString("recommend"), "channel_enname", ""));
				data.add(view);
			}
			return map("data", page(data, c.n("page", 1), 10));
		});
		StubServer.json("home/movie", HomepageMovieContent.class, c -> {
			JSONObject user = c.p("user_id").isEmpty() ? null : c.user("user_id");
			List<JSONObject> members = new ArrayList<JSONObject>();
			for (JSONObject watching : c.s.table("watching")) {
				JSONObject viewer = Accounts.view(c.s, c.s.row("users", "id", watching.getString("user_id")), c.p("user_id"));
				if (members.stream().noneMatch(m -> m.getString("id").equals(viewer.getString("id")))) {
					members.add(viewer);
				}
			}
			return map("data", map("types", c.s.table("home_tags"), "magics", magics(c.s, user), "avatars",
					map("members", members, "is_friend", members.stream().anyMatch(m -> Friends.follows(c.s, c.p("user_id"),
							m.getString("id"))) ? "1" : "0"), "coin_count", user == null ? 0 : user.getIntValue("coin_count")));
		});
		StubServer.json("programs/peripheral", ProgramPeripheralContent.class, c -> {
			Map<String, JSONObject> lists = new LinkedHashMap<String, JSONObject>();
			for (JSONObject item : c.s.rows("items", "program_id", program(c.s, c.p("program_id")).getString("id"))) {
				if (!item.getString("sub_enname").matches("zhengpian|juji")) {
					JSONObject list = lists.computeIfAbsent(item.getString("list_id"), id -> map("id", id, "list_name",
							item.getString("list_name"), "list_enname", item.getString("list_enname"), "sub_enname",
							item.getString("sub_enname"), "items", new ArrayList<JSONObject>()));
					JSONObject video = copy(item, "id", "title", "pic_url", "from_site");
					video.putAll(map("item_id", item.getString("id"), "url", item.getString("video_url"), "vote_up",
							c.s.rows("item_votes", "target_id", item.getString("id")).size(), "comment_count",
							c.s.rows("comments", "target_id", item.getString("id")).size()));
					list.getJSONArray("items").add(video);
				}
			}
			return map("data", new ArrayList<JSONObject>(lists.values()));
		});
		StubServer.json("programs/tags", ProgramTagsAndReviewsContent.class, c -> {
			JSONObject program = program(c.s, c.p("program_id")), tags = map();
			for (String type : TAGS) {
				List<JSONObject> names = new ArrayList<JSONObject>();
				for (String name : tagged(program, type)) {
					names.add(map("f", name, "type", type, "plist_id", ""));
				}
				tags.put(type, names);
			}
			List<JSONObject> plists = new ArrayList<JSONObject>();
			for (JSONObject plist : c.s.table("plists")) {
				if (plist.getJSONArray("programs").contains(program.getString("id"))) {
					plists.add(map("f", plist.getString("title"), "type", "plist", "plist_id", plist.getString("id")));
				}
			}
			tags.put("program_plists", plists);
			return map("data", map("tags", tags, "douban_reviews",
					c.s.rows("articles", "program_id", program.getString("id"), "kind", "review")));
		});
		StubServer.json("programs/more", TopicProgramVedioList.class, c -> {
			JSONObject program = program(c.s, c.p("program_id"));
			JSONObject intro = program.getJSONObject("intro");
			return map("data", map("modules", java.util.Arrays.asList(
					map("introduce", map("list_name", "简介", "list_enname", "introduce", "content", map("id",
							program.getString("id"), "list_name", "简介", "descr", intro.getString("content"), "item_url", ""))),
					map("news", map("list_name", "新闻", "list_enname", "news", "title_morenews", "更多新闻", "news_url", "",
							"content", c.s.rows("articles", "program_id", program.getString("id"), "kind", "news"))))));
		});
		StubServer.json("programs/pictures", TopicProgramPictureList.class,
				c -> map("data", page(c.s.rows("pictures", "program_id", c.p("topic_id")), c.n("page", 1), 9)));
		StubServer.json("items/base", ItemContent.class, c -> {
			JSONObject data;
			if (c.on("is_review")) {
				JSONObject review = Reviews.review(c.s, c.p("item_id"));
				data = map("id", review.getString("id"), "title", review.getString("content"), "program_id",
						review.getString("program_id"), "created_microtime", review.getString("created_microtime"));
			} else {
				data = (JSONObject) item(c.s, c.p("item_id")).clone();
			}
			data.put("program_name", program(c.s, data.getString("program_id")).getString("program_name"));
			data.put("weibo", "分享《" + data.getString("program_name") + "》：" + data.getString("title"));
			data.put("tail", c.s.base + "outside/app.example/api/" + (c.on("is_review") ? "reviews" : "lists") + "/item/"
					+ data.getString("id"));
			data.put("is_voter", c.s.row("item_votes", "user_id", c.p("user_id"), "target_id", data.getString("id")) == null
					? "0" : "1");
			return map("data", data);
		});
		StubServer.json("items/full", VideoInfoContent.class, c -> map("data", video(c.s, item(c.s, c.p("item_id")), c.p("user_id"))));
		StubServer.json("items/byList", JuJiListContent.class, c -> {
			List<JSONObject> videos = new ArrayList<JSONObject>();
			for (JSONObject item : c.s.rows("items", "list_id", c.p("list_id"))) {
				videos.add(map("item_id", item.getString("id"), "title", item.getString("title"), "list_enname",
						item.getString("list_enname")));
			}
			return map("data", map("videos", videos));
		});
		StubServer.json("items/downloadUrl", CacheUrlContent.class, c -> {
			JSONObject item = item(c.s, c.p("item_id"));
			return map("data", map("video_url", c.s.base + "media/" + item.getString("id") + "."
					+ (item.containsKey("download") ? item.getString("download") : "mp4"), "from_url",
					item.getString("video_url"), "get_web", "false", "pic_url", item.getString("pic_url"), "site",
					item.getString("from_site")));
		});
		StubServer.json("items/downloadPlan", CachePlanContent.class, c -> {
			JSONObject program = program(c.s, c.p("plan_id"));
			List<JSONObject> items = new ArrayList<JSONObject>();
			for (JSONObject item : c.s.rows("items", "program_id", program.getString("id"))) {
				items.add(map("id", item.getString("id"), "item_id", item.getString("id"), "item_title", item.getString("title"),
						"item_pic", item.getString("pic_url"), "sub_enname", item.getString("sub_enname"), "program_id",
						program.getString("id"), "program_name", program.getString("program_name")));
			}
			return map("data", map("program_id", program.getString("id"), "program_name", program.getString("program_name"),
					"program_pic", program.getString("youku_still"), "items", items));
		});
		StubServer.json("videos/short", ProgramListContent.class, c -> {
			List<JSONObject> videos = new ArrayList<JSONObject>();
			for (JSONObject program : programs(c.s, plist(c.s, c.p("list_id")))) {
				if (c.p("last_id").isEmpty() || program.getString("created").compareTo(c.p("last_id")) < 0) {
					videos.add(program);
				}
			}
			Collections.sort(videos, Comparator.comparing((JSONObject p) -> p.getString("created")).reversed());
			return map("data", page(bases(c, videos), 1, 20));
		});
		StubServer.json("videos/types", MicroVideoTypeContent.class, c -> {
			Map<String, JSONObject> types = new LinkedHashMap<String, JSONObject>();
			for (JSONObject plist : c.s.rows("plists", "short_video", "1")) {
				types.computeIfAbsent(plist.getString("type_id"), id -> map("id", id, "type_name", plist.getString("type_name"),
						"program_type_id", "", "is_hot", plist.getString("is_hot"), "short_video", "1", "items",
						new ArrayList<JSONObject>())).getJSONArray("items")
						.add(map("id", plist.getString("id"), "list_id", plist.getString("id"), "list_title", plist.getString("title"),
								"list_descr", plist.getString("descr"), "list_icon", plist.getString("icon"), "list_banner",
								plist.getString("banner"), "list_from", plist.getString("from"), "short_video", "1"));
			}
			return map("version", Channels.info(c.s).getString("micro_version"), "data", new ArrayList<JSONObject>(types.values()));
		});
		StubServer.json("captures/list", ScreenCapturesContentList.class, c -> {
			// after_id: the created_microtime of the capture the page starts after, as the app sends it
			boolean after = c.p("after_id").matches("\\d+");
			long cursor = after ? Long.parseLong(c.p("after_id")) : 0;
			List<JSONObject> data = new ArrayList<JSONObject>();
			for (JSONObject capture : Messages.newestFirst(c.s.rows("captures", "video_id", c.p("video_id")))) {
				long time = capture.getLongValue("created_microtime");
				if (!after || (c.on("newer") ? time > cursor : time < cursor)) {
					data.add(capture);
				}
			}
			return map("data", data.subList(0, Math.min(data.size(), c.n("count", 20))));
		});
		StubServer.json("captures/params", ScreenCaptureParmsContent.class, c -> {
			JSONObject program = program(c.s, c.p("program_id"));
			boolean any = !c.s.rows("captures", "video_id", program.getString("id")).isEmpty();
			return map("data", map("id", any ? program.getString("id") : "", "cloud_screen_capture", any ? "1" : "0",
					"screen_capture_dir", any ? c.s.base + "files/" : ""));
		});
		StubServer.json("history/list", null, c -> {
			List<Object> items = new ArrayList<Object>();
			for (JSONObject record : Messages.newestFirst(c.s.rows("history", "user_id", c.user().getString("id")))) {
				items.add(record.get("item"));
			}
			return map("data", items);
		});
		StubServer.json("history/update", BaseContent.class, c -> {
			String me = c.user().getString("id");
			JSONObject item = JSON.parseObject(c.p("item"));
			c.s.table("history").removeAll(c.s.rows("history", "user_id", me, "item_id", item.getString("id")));
			c.s.add("history", map("user_id", me, "item_id", item.getString("id"), "item", item, "created_microtime",
					c.s.microtime()));
			return null;
		});
		StubServer.json("history/delete", BaseContent.class, c -> {
			c.s.table("history").removeAll(c.s.rows("history", "user_id", c.user().getString("id"), "item_id", c.p("item_id")));
			return null;
		});
		StubServer.json("history/clear", BaseContent.class, c -> {
			c.s.table("history").removeAll(c.s.rows("history", "user_id", c.user().getString("id")));
			return null;
		});
		StubServer.json("feedback/play", BaseContent.class, c -> {
			c.s.add("feedback", map("user_id", c.p("user_id"), "channel_id", c.p("channel_id"), "item_id", c.p("item_id"),
					"content", c.p("content"), "contact", c.p("contact")));
			return null;
		});
		StubServer.xml("feedback/submit", c -> {
			c.s.add("feedback", map("user_id", c.p("user_id"), "content", c.p("msg"), "app_version", c.p("app_version"),
					"phone_version", c.p("phone_version"), "net_state", c.p("net_state")));
			return null;
		});
		StubServer.json("search/all", SearchResultContent.class, c -> map("data", map("programs", found(c, "programs"),
				"channels", found(c, "channels"), "videos", found(c, "videos"))));
		StubServer.json("search/programs", SearchProgramResultContent.class, c -> map("data", found(c, "programs")));
		StubServer.json("search/channels", SearchChannelResultContent.class, c -> map("data", found(c, "channels")));
		StubServer.json("search/videos", SearchVideoResultContent.class, c -> map("data", found(c, "videos")));
		StubServer.json("search/hot", SearchHotContent.class, c -> {
			List<String> words = new ArrayList<String>();
			for (JSONObject word : c.s.table("hot_words")) {
				words.add(word.getString("word"));
			}
			return map("data", words);
		});
	}

	/** One page (from 1; 0 is the first too) of a list. */
	static <T> List<T> page(List<T> list, int page, int size) {
		int from = Math.min(list.size(), Math.max(page - 1, 0) * size);
		return new ArrayList<T>(list.subList(from, Math.min(list.size(), from + size)));
	}

	/** A new object of some keys of a row. */
	static JSONObject copy(JSONObject row, String... keys) {
		JSONObject copy = map();
		for (String key : keys) {
			if (row.containsKey(key)) {
				copy.put(key, row.get(key));
			}
		}
		return copy;
	}

	static JSONObject program(State s, String id) {
		return Channels.known(s.row("programs", "id", id));
	}

	static JSONObject item(State s, String id) {
		JSONObject item = s.row("items", "id", id);
		if (item == null) {
			// a picture of a topic's gallery or a news article is an item too, with its page,
			// comments and likes
			item = s.row("pictures", "id", id) != null ? s.row("pictures", "id", id) : s.row("articles", "id", id);
		}
		JSONObject program = s.row("programs", "id", id);
		if (item == null && program != null) {
			// so is a program's intro (its id is the program's), which its 简介 page shows
			item = map("id", id, "program_id", id, "title", program.getJSONObject("intro").getString("content"));
		}
		return Channels.known(item);
	}

	static JSONObject plist(State s, String id) {
		return Channels.known(s.row("plists", "id", id));
	}

	static List<JSONObject> programs(State s, JSONObject plist) {
		List<JSONObject> programs = new ArrayList<JSONObject>();
		for (Object id : plist.getJSONArray("programs")) {
			programs.add(program(s, (String) id));
		}
		return programs;
	}

	/** The names a program has under a tag type (its comma-separated field). */
	static List<String> tagged(JSONObject program, String type) {
		List<String> names = new ArrayList<String>();
		for (String name : program.getString(type) == null ? new String[0] : program.getString(type).split(",")) {
			if (!name.trim().isEmpty()) {
				names.add(name.trim());
			}
		}
		return names;
	}

	/** Whether the user's vote on the program is up ("1") or down ("0"). */
	static boolean voted(State s, String userId, JSONObject program, String up) {
		return s.row("program_votes", "user_id", userId, "program_id", program.getString("id"), "up", up) != null;
	}

	/** A program as BaseInfo shows it to the user: with this run's votes, reviews and favourite. */
	static JSONObject base(State s, JSONObject program, String userId) {
		JSONObject base = (JSONObject) program.clone();
		String id = program.getString("id");
		base.putAll(map("vote_up", program.getIntValue("vote_up") + s.rows("program_votes", "program_id", id, "up", "1").size(),
				"vote_down", program.getIntValue("vote_down") + s.rows("program_votes", "program_id", id, "up", "0").size(),
				"review_count", s.rows("reviews", "program_id", id).size(), "has_voteup",
				String.valueOf(voted(s, userId, program, "1")), "befaved",
				String.valueOf(s.row("favorites", "user_id", userId, "program_id", id) != null), "created_formated",
				program.containsKey("created_formated") ? program.getString("created_formated") : program.getString("created")));
		return base;
	}

	static List<JSONObject> bases(Call c, List<JSONObject> programs) {
		List<JSONObject> bases = new ArrayList<JSONObject>();
		for (JSONObject program : programs) {
			bases.add(base(c.s, program, c.p("user_id")));
		}
		return bases;
	}

	/** Programs as ProgramContent shows them (a program, not a play), with this run's votes. */
	static List<JSONObject> contents(State s, List<JSONObject> programs) {
		List<JSONObject> contents = new ArrayList<JSONObject>();
		for (JSONObject program : programs) {
			JSONObject content = base(s, program, "");
			content.remove("intro");
			content.put("program_id", program.getString("id"));
			content.remove("vote_down");
			contents.add(content);
		}
		return contents;
	}

	/** The programs of a type ("" all, short videos aside), highest first by vote_up or douban_score. */
	static List<JSONObject> ranked(State s, String type, String by) {
		List<JSONObject> programs = new ArrayList<JSONObject>();
		for (JSONObject program : contents(s, s.table("programs"))) {
			if (type.isEmpty() ? !"1".equals(program.getString("short_video")) : type.equals(program.getString("program_type"))) {
				programs.add(program);
			}
		}
		Collections.sort(programs, Comparator.comparingDouble((JSONObject p) -> -score(p.getString(by))));
		return programs;
	}

	private static double score(String value) {
		try {
			return Double.parseDouble(value);
		} catch (NumberFormatException | NullPointerException e) {
			return 0;
		}
	}

	static List<JSONObject> recommended(State s) {
		List<JSONObject> programs = new ArrayList<JSONObject>();
		for (JSONObject program : s.table("programs")) {
			if (program.getIntValue("recommend") > 0) {
				programs.add(program);
			}
		}
		Collections.sort(programs, Comparator.comparingInt((JSONObject p) -> p.getIntValue("recommend")));
		return programs;
	}

	/** The home page's recommended program types (rankings of the tags) and its first recommended program. */
	static List<JSONObject> recommendTypes(State s) {
		List<JSONObject> types = new ArrayList<JSONObject>();
		for (JSONObject tag : s.table("home_tags")) {
			if (!"1".equals(tag.getString("short_video"))) {
				types.add(map("id", tag.getString("id"), "type", "ranking", "recommond_name", tag.getString("type_name"),
						"recommond_banner", tag.getString("icon"), "program_type_banner", tag.getString("icon"), "icon",
						tag.getString("icon")));
			}
		}
		for (JSONObject program : recommended(s).subList(0, Math.min(1, recommended(s).size()))) {
			types.add(map("id", program.getString("id"), "type", "program", "recommond_name",
					program.getString("program_name"), "recommond_banner", program.getString("program_pic_banner"),
					"program_type_banner", program.getString("program_pic_banner"), "icon", program.getString("youku_still")));
		}
		return types;
	}

	/**
	 * The user's corner of the home page (MagicZoneItem): orders, favourites (series ones also as
	 * updates) and the play history kept here; everybody gets the five most liked programs.
	 */
	static List<JSONObject> magics(State s, JSONObject user) {
		List<JSONObject> magics = new ArrayList<JSONObject>();
		if (user != null) {
			for (JSONObject order : s.rows("orders", "user_id", user.getString("id"))) {
				JSONObject played = Channels.ordered(s, order);
				if (played != null) {
					JSONObject program = program(s, played.getString("program_id"));
					magics.add(map("type", "program_order", "order_type", order.getBooleanValue("is_match") ? "match" : "live",
							"program_id", program.getString("id"), "program_name", played.getString("program_name"),
							"program_play_id", order.getString("play_id"), "channel_id", played.getString("channel_id"),
							"channel_name", played.getString("channel_name"), "start_time", played.getString("start_time"),
							"end_time", played.containsKey("end_time") ? played.getString("end_time") : "",
							"program_pic_banner", program.getString("program_pic_banner"), "pic_url", program.getString("youku_still")));
				}
			}
			for (JSONObject favorite : Messages.newestFirst(s.rows("favorites", "user_id", user.getString("id")))) {
				JSONObject program = program(s, favorite.getString("program_id"));
				for (String type : program.getIntValue("epi_num") > 1 ? new String[] { "favorite", "update" }
						: new String[] { "favorite" }) {
					magics.add(map("type", type, "program_id", program.getString("id"), "program_name",
							program.getString("program_name"), "program_type", program.getString("program_type"),
							"program_type_name", program.getString("program_type_name"), "epi_num", program.getString("epi_num"),
							"latest", program.getString("lastest_issue"), "sub_enname", program.getIntValue("epi_num") > 1 ? "juji"
									: "zhengpian", "program_pic_banner", program.getString("program_pic_banner"), "pic_url",
							program.getString("youku_still"), "created", favorite.getString("created"), "item_id",
							type.equals("update") ? latest(s, program.getString("id")) : ""));
				}
			}
			for (JSONObject record : Messages.newestFirst(s.rows("history", "user_id", user.getString("id")))) {
				JSONObject item = record.getJSONObject("item");
				magics.add(map("type", "record", "item_id", item.getString("id"), "item_name", item.getString("title"),
						"program_id", item.getString("program_id"), "program_name", item.getString("program_name"),
						"sub_enname", item.getString("sub_enname"), "last_play_time", item.getString("lastPlayTime"),
						"pic_url", item.getString("pic_url"), "video_url", item.getString("lastPlayUrl")));
			}
		}
		for (JSONObject program : ranked(s, "", "vote_up").subList(0, Math.min(5, ranked(s, "", "vote_up").size()))) {
			magics.add(map("type", "top5", "program_id", program.getString("id"), "program_name",
					program.getString("program_name"), "program_type", program.getString("program_type"),
					"program_pic_banner", program.getString("program_pic_banner"), "pic_url", program.getString("youku_still")));
		}
		return magics;
	}

	/** The id of the program's newest episode or feature, which its update plays. */
	static String latest(State s, String programId) {
		JSONObject latest = null;
		for (JSONObject item : s.rows("items", "program_id", programId)) {
			if (!item.getString("sub_enname").equals("huaxu") && (latest == null
					|| item.getLongValue("created_microtime") > latest.getLongValue("created_microtime"))) {
				latest = item;
			}
		}
		return latest == null ? "" : latest.getString("id");
	}

	/** How a video plays on the phone: one source of a site. */
	static List<JSONObject> sources(String site, String url) {
		return sources(site, url, "", "");
	}

	/**
	 * The source of a site at standard and, where it has one, high quality; given a web page, the
	 * page instead (get_web), which the player takes the video's address from.
	 */
	static List<JSONObject> sources(String site, String url, String highUrl, String page) {
		boolean web = !page.isEmpty();
		return Collections.singletonList(map("site", site, "video_url", web ? "" : url, "video_url_h", highUrl, "video_url_s", "",
				"video_type", 0, "get_web", String.valueOf(web), "show_web", "false", "from_url", web ? page : url));
	}

	/** A video as VideoInfoContent (and LiveInfoContent) shows it: its sources and the videos beside it. */
	static JSONObject video(State s, JSONObject item, String userId) {
		JSONObject program = program(s, item.getString("program_id")), video = (JSONObject) item.clone();
		List<JSONObject> list = s.rows("items", "list_id", item.getString("list_id"));
		int at = list.indexOf(item);
		video.putAll(map("item_id", item.getString("id"), "program_name", program.getString("program_name"), "channel_name",
				item.getString("title"), "youku_still", program.getString("youku_still"), "item_url", item.getString("video_url"),
				"phone_videos", sources(item.getString("from_site"), item.getString("video_url"),
				item.containsKey("video_url_h") ? item.getString("video_url_h") : "", "true".equals(item.getString("get_web"))
						? s.base + "outside/media.example/lists/item/" + item.getString("id") : ""), "big_screen",
				Collections.singletonList(map("site", item.getString("from_site"), "video_swf_id", "swf_" + item.getString("id"))),
				"prev", at > 0 ? list.get(at - 1).getString("id") : "", "next",
				at + 1 < list.size() ? list.get(at + 1).getString("id") : "", "have_event",
				item.containsKey("have_event") ? item.getString("have_event") : "false", "show_app", "0", "show_web", "false",
				"get_web", "false", "from_url", item.getString("video_url"), "video_source", item.getString("from_site"),
				"is_voter", s.row("item_votes", "user_id", userId, "target_id", item.getString("id")) == null ? "0" : "1"));
		return video;
	}

	/** One page of what a search (keyword, page) finds among programs, channels or videos. */
	static JSONObject found(Call c, String what) {
		String keyword = c.p("keyword").toLowerCase();
		List<JSONObject> found = new ArrayList<JSONObject>();
		if (what.equals("channels")) {
			for (JSONObject channel : c.s.table("channels")) {
				if (channel.getString("channel_name").toLowerCase().contains(keyword)
						|| channel.getString("channel_enname").contains(keyword)) {
					found.add(channel);
				}
			}
		} else if (what.equals("videos")) {
			for (JSONObject item : c.s.table("items")) {
				String name = item.getString("title") + " " + program(c.s, item.getString("program_id")).getString("program_name");
				if (name.toLowerCase().contains(keyword)) {
					JSONObject video = (JSONObject) item.clone();
					video.put("program_name", program(c.s, item.getString("program_id")).getString("program_name"));
					found.add(video);
				}
			}
		} else {
			for (JSONObject program : contents(c.s, c.s.table("programs"))) {
				String text = program.getString("program_name") + "," + program.getString("program_tags") + ","
						+ program.getString("actor") + "," + program.getString("director") + "," + program.getString("host");
				if (!keyword.isEmpty() && text.toLowerCase().contains(keyword)) {
					found.add(program);
				}
			}
		}
		if (keyword.isEmpty()) {
			found.clear();
		}
		return map("count", String.valueOf(found.size()), "items", page(found, c.n("page", 1), 20));
	}
}
