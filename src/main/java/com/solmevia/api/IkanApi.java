package com.solmevia.api;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import com.gardatra.net.ApiClient;
import com.gardatra.net.HttpStatusException;
import com.gardatra.net.HttpUtil;
import com.solmevia.file.AlarmEntry;
import com.solmevia.file.BindingHandler;
import com.solmevia.file.BindingStatus;
import com.solmevia.file.EpisodeDetailHandler;
import com.solmevia.file.EpisodeInfo;
import com.solmevia.file.MessageBoxParser;
import com.solmevia.file.MessageBoxResult;
import com.solmevia.file.ProgramInfo;
import com.solmevia.file.ProgramItemHandler;
import com.solmevia.file.ProgramListHandler;
import com.solmevia.file.RejectHandler;
import com.solmevia.file.RejectNotice;
import com.solmevia.file.ResultHandler;
import com.solmevia.file.ReviewList;
import com.solmevia.file.ReviewVoteHandler;

/**
 * The XML requests of the server. Replies carry their fields inside an item element and are read
 * with the SAX handlers of com.solmevia.file; XmlBaseHandler stores the text of result through
 * setUserToken, which getLastStatus and getLastResultCode give back ("OK" on success, else the
 * error code, "" when the request failed).
 */
public class IkanApi {
	private static volatile String userToken = "";

	public static String getUserToken() {
		return userToken;
	}

	public static void setUserToken(String value) {
		userToken = value;
	}

	public static String getLastStatus() {
		return userToken;
	}

	public static String getLastResultCode() {
		return userToken;
	}

	private static void read(String url, String form, DefaultHandler handler) {
		try {
			HttpUtil.parseXml(url, form == null ? null : form.getBytes("UTF-8"), handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static String status(String url, String form) {
		ResultHandler handler = new ResultHandler();
		read(url, form, handler);
		return handler.getResult();
	}

	public static String requestStatus(String url) {
		return status(url, null);
	}

	public static String requestString(String url) {
		return status(url, null);
	}

	public static String changeCity(String uid, String token, String cityCode) {
		return status(ApiClient.url("users/changeCity"),
				ApiClient.query("user_id", uid, "token", token, "city_code", cityCode));
	}

	public static BindingStatus loadSettings(String url) {
		BindingHandler handler = new BindingHandler();
		read(url, null, handler);
		return handler.getBinding() != null ? handler.getBinding() : new BindingStatus();
	}

	/**
	 * The reminders (orders) list; the flag has no effect on the request.
	 */
	public static List<AlarmEntry> loadPagedItems(String url, int priority, boolean flag) {
		ProgramListHandler handler = new ProgramListHandler(priority);
		read(url, null, handler);
		return handler.getItems() != null ? handler.getItems() : new ArrayList<AlarmEntry>();
	}

	/**
	 * extractBitmap downloads the items' pictures by channel (mode 1), otherwise for the web view
	 * (mode 2); a page size limits the downloads.
	 */
	public static List<ProgramInfo> loadChannels(String url, int priority, int pageSize, boolean extractBitmap)
			throws ParserConfigurationException, SAXException {
		ProgramItemHandler handler = new ProgramItemHandler(extractBitmap ? 1 : 2);
		handler.configure(pageSize > 0, false);
		try {
			HttpUtil.parseXml(url, null, handler);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (HttpStatusException e) {
			e.printStackTrace();
		}
		return handler.getItems();
	}

	public static List<EpisodeInfo> loadPrograms(String url) throws ParserConfigurationException, SAXException {
		EpisodeDetailHandler handler = new EpisodeDetailHandler();
		try {
			HttpUtil.parseXml(url, null, handler);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (HttpStatusException e) {
			e.printStackTrace();
		}
		return handler.getEpisodes() != null ? handler.getEpisodes() : new ArrayList<EpisodeInfo>();
	}

	/**
	 * cursor is a created_microtime: prepend asks for the notices newer than it, otherwise older.
	 * poll asks only for unread ones (the service's notifications), page for one page of 15.
	 */
	public static MessageBoxResult loadNoticeList(String uid, String token, String cursor, boolean prepend,
			String types, boolean poll, boolean page) {
		MessageBoxParser handler = new MessageBoxParser();
		read(ApiClient.url("notices/list") + "?" + ApiClient.query("user_id", uid, "token", token, "cursor", cursor,
				"prepend", prepend, "types", types, "poll", poll, "page", page), null, handler);
		return handler.getSummary();
	}

	public static void markNoticeRead(String noticeId, String uid, String token) {
		status(ApiClient.url("notices/read"), ApiClient.query("notice_id", noticeId, "user_id", uid, "token", token));
	}

	public static void removeNotice(String noticeId, String uid, String token) {
		status(ApiClient.url("notices/remove"), ApiClient.query("notice_id", noticeId, "user_id", uid, "token", token));
	}

	public static void cleanNotices(String uid, String token) {
		status(ApiClient.url("notices/clean"), ApiClient.query("user_id", uid, "token", token));
	}

	public static RejectNotice setReplyNotice(String uid, String token, String reviewId, boolean on) {
		RejectHandler handler = new RejectHandler();
		read(ApiClient.url("reviews/replyNotice"),
				ApiClient.query("user_id", uid, "token", token, "review_id", reviewId, "notice", on), handler);
		return handler.getRejectNotice();
	}

	public static ReviewList getVoteInfo(String uid, String reviewId) {
		ReviewVoteHandler handler = new ReviewVoteHandler();
		read(ApiClient.url("reviews/voters") + "?" + ApiClient.query("user_id", uid, "review_id", reviewId), null,
				handler);
		return handler.getReviewList();
	}
}
