package stub.server;

import static stub.server.Call.map;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSONObject;
import com.gardatra.content.BaseContent;
import com.gardatra.content.CommentResult;
import com.gardatra.content.GuessResultContent;
import com.gardatra.content.ProgramCommentContent;
import com.gardatra.content.ProgramCommentContentNew;
import com.gardatra.content.ProgramCommentReplyList;
import com.gardatra.content.ProgramVoterAndCommentContent;
import com.gardatra.content.TopicItemCommentListContent;
import com.gardatra.content.TopicProgramGuessListContent;
import com.gardatra.content.TopicProgramHistoryGuessInfoContent;

/**
 * Part of the backend stand-in (see StubServer): reviews of programs, their replies and votes,
 * comments on videos and guesses, and the guesses (quizzes). Seeded tables: "reviews" (program_id,
 * user_id, review_type text, voice or pic, …), "review_comments" (replies), "guesses" (choices,
 * counts, day from today, right answer). Writes: those and "review_votes" (review_id, user_id,
 * type), "reply_notices" (a user who wants no reply notices of a review), "comments" (target_id:
 * the item or guess commented on), "item_votes" (user_id, target_id), "guess_votes" (guess_id,
 * user_id, choice from 1), "guess_likes". Text is refused with 110000 when it holds a banned word
 * (app_info), 100009 when longer than 140 characters, 100008 when the user sent five others in
 * the last ten seconds.
 */
public class Reviews {

	static final String VOTED = "30003", CLOSED = "30005";

	static void register() {
		StubServer.json("reviews/addText", CommentResult.class, c -> posted(c, add(c, c.p("program_id"), "", "text",
				c.p("content"), "", "", "")));
		StubServer.xml("reviews/add", c -> {
			String playId = c.p("program_play_id"), programId = playId;
			if (c.s.row("programs", "id", playId) == null) {
				programId = Channels.play(c.s, playId).getString("program_id");
			}
			JSONObject capture = c.s.row("captures", "id", c.p("pic_id"));
			JSONObject review = add(c, programId, playId, capture == null ? "text" : "pic", c.p("content"), "",
					capture == null ? "" : capture.getString("pic_url"), "");
			review.putAll(map("sync_sina", c.p("sync_to_sina"), "sync_tencent", c.p("sync_to_tencent")));
			return map("save", "OK", "review_id", review.getString("id"), "file_url", review.getString("pic_url"),
					"created_microtime", review.getString("created_microtime"), "sync_sina_weibo", c.p("sync_to_sina"),
					"sync_tencent_weibo", c.p("sync_to_tencent"));
		});
		StubServer.json("reviews/addVoice", CommentResult.class, c -> posted(c, add(c, c.p("target_id"), "", "voice",
				"", c.keepFile(), "", c.p("time_length"))));
		StubServer.json("reviews/detail", ProgramCommentContent.class, c -> {
			JSONObject review = said(c.s, review(c.s, c.p("review_id"))), reject = c.s.row("reply_notices", "review_id",
					review.getString("id"), "user_id", c.p("user_id"));
			review.putAll(map("program_name", Programs.program(c.s, review.getString("program_id")).getString("program_name"),
					"vote_up", String.valueOf(c.s.rows("review_votes", "review_id", review.getString("id"), "type", "vote_up").size()),
					"vote_down", String.valueOf(c.s.rows("review_votes", "review_id", review.getString("id"), "type", "vote_down").size()),
					"replys_count", String.valueOf(c.s.rows("review_comments", "review_id", review.getString("id")).size()),
					"is_commented", c.s.row("review_comments", "review_id", review.getString("id"), "user_id", c.p("user_id")) == null
							? "false" : "true", "notice_reject_id", reject == null ? "" : reject.getString("id"), "video_url", ""));
			return map("review", review);
		});
		StubServer.xml("reviews/voters", c -> {
			JSONObject review = review(c.s, c.p("review_id")), mine = c.s.row("review_votes", "review_id",
					review.getString("id"), "user_id", c.p("user_id"));
			List<JSONObject> voters = new ArrayList<JSONObject>();
			for (JSONObject vote : c.s.rows("review_votes", "review_id", review.getString("id"), "type", "vote_up")) {
				JSONObject user = c.s.row("users", "id", vote.getString("user_id"));
				voters.add(map("_id", user.getString("id"), "nickname", user.getString("nickname"), "email",
						user.getString("email"), "avatar", user.getString("avatar")));
			}
			return Call.xml(mine == null ? "null" : mine.getString("type"), map("ReviewVote", voters));
		});
		StubServer.xml("reviews/vote", c -> {
			vote(c, "review_votes", "review_id", review(c.s, c.p("review_id")).getString("id"),
					"type", c.p("type").isEmpty() ? "vote_up" : c.p("type"));
			return null;
		});
		StubServer.xml("reviews/replyNotice", c -> {
			String me = c.user().getString("id"), review = review(c.s, c.p("review_id")).getString("id");
			c.s.table("reply_notices").removeAll(c.s.rows("reply_notices", "review_id", review, "user_id", me));
			JSONObject reject = c.on("notice") ? null
					: c.s.add("reply_notices", map("id", c.s.newId(), "review_id", review, "user_id", me));
			return map("notice_reject_id", reject == null ? "" : reject.getString("id"));
		});
		StubServer.xml("reviewcomments/add", c -> {
			reply(c, review(c.s, c.p("review_id")), c.p("content"));
			return map("save", "OK");
		});
		StubServer.json("reviewcomments/list", ProgramCommentReplyList.class, c -> map("item", Channels.wrap("reviewComment",
				page(c.s, c.s.rows("review_comments", "review_id", c.p("review_id")), c.on("latest"), c.p("last_time"), 10))));
		StubServer.json("reviews/byProgram", TopicItemCommentListContent.class,
				c -> map("data", page(c.s, c.s.rows("reviews", "program_id", c.p("program_id")), false, c.p("cursor"), 20)));
		StubServer.json("programs/comments", ProgramCommentContentNew.class, c -> map("data", feeds(c.s,
				page(c.s, c.s.rows("reviews", "program_id", c.p("program_id")), c.on("latest"), c.p("last_time"), 20))));
		StubServer.json("programs/voters", ProgramVoterAndCommentContent.class, c -> {
			JSONObject program = Programs.program(c.s, c.p("program_id"));
			List<JSONObject> reviews = c.s.rows("reviews", "program_id", program.getString("id")), voters = new ArrayList<JSONObject>();
			for (JSONObject vote : c.s.rows("program_votes", "program_id", program.getString("id"), "up", "1")) {
				voters.add(Accounts.view(c.s, c.s.row("users", "id", vote.getString("user_id")), ""));
			}
			return map("data", map("reviews", feeds(c.s, page(c.s, reviews, false, "", 20)), "voter", voters, "vote_count",
					Programs.base(c.s, program, "").getString("vote_up"), "review_count", String.valueOf(reviews.size())));
		});
		StubServer.json("comments/byItem", TopicItemCommentListContent.class,
				c -> map("data", page(c.s, c.s.rows("comments", "target_id", c.p("item_id")), false, c.p("cursor"), 20)));
		StubServer.json("comments/add", BaseContent.class, c -> {
			if (c.on("is_review")) {
				reply(c, review(c.s, c.p("item_id")), c.p("content"));
			} else {
				comment(c, Programs.item(c.s, c.p("item_id")).getString("id"));
			}
			return null;
		});
		StubServer.json("comments/vote", BaseContent.class, c -> {
			String target = (c.on("is_review") ? review(c.s, c.p("item_id")) : Programs.item(c.s, c.p("item_id"))).getString("id");
			vote(c, "item_votes", "target_id", target);
			if (c.on("is_review") && c.s.row("review_votes", "review_id", target, "user_id", c.user().getString("id")) == null) {
				c.s.add("review_votes", map("review_id", target, "user_id", c.user().getString("id"), "type", "vote_up"));
			}
			return null;
		});
		StubServer.json("comments/live", BaseContent.class, c -> {
			JSONObject play = Channels.known(Channels.current(c.s, Channels.channel(c.s, c.p("channel_id")).getString("id")));
			add(c, play.getString("program_id"), play.getString("id"), "text", c.p("content"), "", "", "");
			return null;
		});
		StubServer.json("comments/sport", BaseContent.class, c -> {
			add(c, c.p("program_id"), Channels.match(c.s, c.p("match_id")).getString("id"), "text", c.p("content"), "", "", "");
			return null;
		});
		StubServer.json("guess/comments", TopicItemCommentListContent.class,
				c -> map("data", page(c.s, c.s.rows("comments", "target_id", c.p("guess_id")), c.on("latest"), c.p("last_time"), 20)));
		StubServer.json("guess/comment", BaseContent.class, c -> {
			comment(c, guess(c.s, c.p("guess_id")).getString("id"));
			return null;
		});
		StubServer.json("guess/like", BaseContent.class, c -> {
			vote(c, "guess_likes", "guess_id", guess(c.s, c.p("guess_id")).getString("id"));
			return null;
		});
		StubServer.json("guess/vote", GuessResultContent.class, c -> {
			JSONObject guess = guess(c.s, c.p("guess_id"));
			if (guess.getIntValue("day") < 0) {
				throw new Call.Fail(CLOSED);
			}
			if (c.n("choice", 0) < 1 || c.n("choice", 0) > guess.getJSONArray("choices").size()) {
				throw new Call.Fail(Channels.NO_SUCH);
			}
			vote(c, "guess_votes", "guess_id", guess.getString("id"), "choice", c.p("choice"));
			List<JSONObject> counts = new ArrayList<JSONObject>();
			for (int i = 1; i <= guess.getJSONArray("choices").size(); i++) {
				counts.add(map("count", String.valueOf(count(c.s, guess, i))));
			}
			return map("data", counts);
		});
		StubServer.json("guess/today", TopicProgramGuessListContent.class, c -> map("data", guesses(c, "program_id", 0, 0)));
		StubServer.json("guess/history", TopicProgramGuessListContent.class,
				c -> map("data", Programs.page(guesses(c, "program_id", -365, -1), c.n("page", 1), 10)));
		StubServer.json("guess/historyFirst", TopicProgramHistoryGuessInfoContent.class, c -> {
			int all = 0, right = 0, yesterday = 0;
			for (JSONObject vote : c.s.rows("guess_votes", "user_id", c.p("user_id"))) {
				JSONObject guess = guess(c.s, vote.getString("guess_id"));
				all++;
				right += vote.getString("choice").equals(guess.getString("right_votequiz_answer")) ? 1 : 0;
				yesterday += guess.getIntValue("day") == -1 ? 1 : 0;
			}
			return map("data", map("previous_votelist", Programs.page(guesses(c, "program_id", -365, -1), 1, 10), "user_info",
					map("id", c.p("user_id"), "socre", String.valueOf(right * 10), "level", String.valueOf(1 + right / 5),
							"level_score", "50", "next_level_score", String.valueOf(50 - right * 10 % 50),
							"votequiz_count", map("all_count", String.valueOf(all), "right_count", String.valueOf(right),
									"yday_all_count", String.valueOf(yesterday)))));
		});
		StubServer.json("guess/list", TopicProgramGuessListContent.class, c -> map("data", guesses(c, "topic_id", -365, 0)));
	}

	static JSONObject review(State s, String id) {
		return Channels.known(s.row("reviews", "id", id));
	}

	static JSONObject guess(State s, String id) {
		return Channels.known(s.row("guesses", "id", id));
	}

	/** Refuses text with a banned word, too long, or sent too fast (see the class). */
	static void check(Call c, JSONObject user, String text) {
		for (Object word : Channels.info(c.s).getJSONArray("banned_words")) {
			if (text.contains((String) word)) {
				throw new Call.Fail("110000");
			}
		}
		if (text.length() > 140) {
			throw new Call.Fail("100009");
		}
		long recent = c.s.microtime() - 10000000L;
		int sent = 0;
		for (String table : new String[] { "reviews", "review_comments", "comments" }) {
			for (JSONObject row : c.s.rows(table, "user_id", user.getString("id"))) {
				sent += row.getLongValue("created_microtime") > recent ? 1 : 0;
			}
		}
		if (sent >= 5) {
			throw new Call.Fail("100008");
		}
	}

	/** A row said by the user now (id, user_id, content, created, created_microtime). */
	static JSONObject say(Call c, JSONObject user, String text, Object... more) {
		if (!text.isEmpty()) {
			check(c, user, text);
		}
		long microtime = c.s.microtime();
		JSONObject row = map("id", c.s.newId(), "user_id", user.getString("id"), "content", text, "created",
				State.date(microtime / 1000, "yyyy-MM-dd HH:mm"), "created_microtime", String.valueOf(microtime));
		row.putAll(map(more));
		return row;
	}

	/** Adds a review of a program by the caller, with its feed. */
	static JSONObject add(Call c, String programId, String playId, String type, String text, String file, String pic,
			String length) {
		JSONObject user = c.user(), program = Programs.program(c.s, programId);
		String star = Programs.voted(c.s, user.getString("id"), program, "1") ? "vote_up"
				: Programs.voted(c.s, user.getString("id"), program, "0") ? "vote_down" : "";
		JSONObject review = c.s.add("reviews", say(c, user, text, "program_id", program.getString("id"), "program_play_id",
				playId, "review_type", type, "file_url", file, "pic_url", pic, "time_lenght", length, "star_level", star));
		Messages.feed(c.s, user, "post_review", text, map("program_id", program.getString("id"), "program_name",
				program.getString("program_name"), "review_id", review.getString("id"), "review_type", type, "star_level",
				star, "pic_url", pic, "video_url", file, "program_play_id", playId));
		return review;
	}

	static Object posted(Call c, JSONObject review) {
		return map("data", map("review_id", review.getString("id"), "created_microtime", review.getString("created_microtime"),
				"file_url", review.getString("file_url"), "coin", 0, "user_coin", c.user().getIntValue("coin_count")));
	}

	/** A reply to a review, with a notice to its author unless they turned them off. */
	static void reply(Call c, JSONObject review, String text) {
		JSONObject user = c.user(), author = c.s.row("users", "id", review.getString("user_id"));
		c.s.add("review_comments", say(c, user, text, "review_id", review.getString("id")));
		if (author != user && c.s.row("reply_notices", "review_id", review.getString("id"), "user_id", author.getString("id")) == null) {
			Messages.notice(c.s, "review_comment", user, author, map("content", text, "review_id", review.getString("id"),
					"program_id", review.getString("program_id")));
		}
	}

	static void comment(Call c, String target) {
		c.s.add("comments", say(c, c.user(), c.p("content"), "target_id", target));
	}

	/** The caller's vote (one a user) in a table of votes on the target. */
	static void vote(Call c, String table, String key, String target, String... more) {
		String me = c.user().getString("id");
		if (c.s.row(table, "user_id", me, key, target) != null) {
			throw new Call.Fail(VOTED);
		}
		JSONObject vote = map("user_id", me, key, target);
		for (int i = 0; i < more.length; i += 2) {
			vote.put(more[i], more[i + 1]);
		}
		c.s.add(table, vote);
	}

	/** The rows with the author's nickname and avatar. */
	static JSONObject said(State s, JSONObject row) {
		JSONObject view = (JSONObject) row.clone();
		JSONObject user = s.row("users", "id", row.getString("user_id"));
		view.putAll(map("nickname", user.getString("nickname"), "avatar", user.getString("avatar"), "email",
				user.getString("email")));
		return view;
	}

	/**
	 * One page of rows, newest first: those newer (latest) or older than a created_microtime (a
	 * cursor that is no number, as WatchControlActivity's token, gives the first page).
	 */
	static List<JSONObject> page(State s, List<JSONObject> rows, boolean latest, String cursor, int size) {
		List<JSONObject> page = new ArrayList<JSONObject>();
		long at = cursor.matches("\\d+") ? Long.parseLong(cursor) : -1;
		for (JSONObject row : Messages.newestFirst(rows)) {
			long time = row.getLongValue("created_microtime");
			if (page.size() < size && (at < 0 || (latest ? time > at : time < at))) {
				page.add(said(s, row));
			}
		}
		return page;
	}

	/** Reviews as FeedContent shows them. */
	static List<JSONObject> feeds(State s, List<JSONObject> reviews) {
		List<JSONObject> feeds = new ArrayList<JSONObject>();
		for (JSONObject review : reviews) {
			JSONObject feed = Programs.copy(review, "id", "user_id", "nickname", "avatar", "content", "created", "created_microtime");
			feed.put("type", "post_review");
			feed.put("params", map("program_id", review.getString("program_id"), "program_name",
					Programs.program(s, review.getString("program_id")).getString("program_name"), "review_id",
					review.getString("id"), "review_type", review.getString("review_type"), "star_level",
					review.getString("star_level"), "pic_url", review.getString("pic_url"), "video_url",
					review.getString("file_url"), "user_id", review.getString("user_id"), "nickname", review.getString("nickname"),
					"avatar", review.getString("avatar")));
			feeds.add(feed);
		}
		return feeds;
	}

	static int count(State s, JSONObject guess, int choice) {
		return guess.getJSONArray("counts").getIntValue(choice - 1)
				+ s.rows("guess_votes", "guess_id", guess.getString("id"), "choice", String.valueOf(choice)).size();
	}

	/** The guesses of the program (program_id or topic_id) of days from..to, as GuessItemContent, newest first. */
	static List<JSONObject> guesses(Call c, String param, int from, int to) {
		List<JSONObject> guesses = new ArrayList<JSONObject>();
		for (JSONObject guess : c.s.rows("guesses", "program_id", c.p(param))) {
			int day = guess.getIntValue("day");
			if (day < from || day > to) {
				continue;
			}
			guesses.add(guess(c.s, guess, c.p("user_id")));
		}
		guesses.sort((a, b) -> b.getIntValue("day") - a.getIntValue("day"));
		return guesses;
	}

	/** A guess as GuessItemContent shows it to the user. */
	static JSONObject guess(State s, JSONObject guess, String userId) {
		int day = guess.getIntValue("day");
		String id = guess.getString("id"), date = State.date(Channels.now() + day * 86400000L, "yyyy-MM-dd");
		JSONObject mine = s.row("guess_votes", "guess_id", id, "user_id", userId);
		List<JSONObject> choices = new ArrayList<JSONObject>(), quizzers = new ArrayList<JSONObject>(),
				likers = new ArrayList<JSONObject>();
		for (int i = 1; i <= guess.getJSONArray("choices").size(); i++) {
			choices.add(map("choice", guess.getJSONArray("choices").getString(i - 1), "choice_count",
					String.valueOf(count(s, guess, i))));
		}
		for (JSONObject vote : s.rows("guess_votes", "guess_id", id)) {
			quizzers.add(Accounts.view(s, s.row("users", "id", vote.getString("user_id")), ""));
		}
		for (JSONObject like : s.rows("guess_likes", "guess_id", id)) {
			likers.add(Accounts.view(s, s.row("users", "id", like.getString("user_id")), ""));
		}
		JSONObject view = Programs.copy(guess, "id", "program_id", "vote_topic", "vote_subject", "right_votequiz_answer",
				"pic_url");
		view.putAll(map("program_name", Programs.program(s, guess.getString("program_id")).getString("program_name"),
				"list_id", guess.getString("program_id"), "vote_choices", choices, "votequiz_answer",
				mine == null ? "" : mine.getString("choice"), "expire", String.valueOf(day < 0), "created", date,
				"vote_start_time", date + " 00:00", "vote_end_time", date + " 23:59", "votequiz_users", quizzers,
				"votequiz_users_count", String.valueOf(quizzers.size()), "voters", likers, "voters_count",
				String.valueOf(likers.size()), "is_voter", s.row("guess_likes", "guess_id", id, "user_id", userId)
						== null ? "0" : "1", "hide", "0", "pic_large_url", guess.getString("pic_url"), "pic_raw_url",
				guess.getString("pic_url"), "day", day, "weibo", "竞猜：" + guess.getString("vote_subject"), "tail",
				s.base + "outside/app.example/api/guesses/" + id));
		return view;
	}
}
