/*
 * Gives every server action a static method that maps its arguments to named fields and sends them
 * through ApiClient. ApiClient.get carries reads with the parameters in the query string,
 * ApiClient.post sends form-encoded writes, and ApiClient.upload sends voice notes, avatars and
 * pictures as multipart bodies. Replies are parsed into the matching content class, and several
 * void methods discard them. A few methods leave the JSON path. checkVersion and parseChannelXml
 * feed XML to handlers through HttpUtil.parseXml, while removeWeiboToken, placeOrder and
 * cancelOrder read a status string through IkanApi.requestStatus. The play-history methods and
 * updateOpenToken take the user from AppCache through currentUser instead of from their arguments.
 */
package com.gardatra.net;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

import android.os.Handler;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.gardatra.content.AddCoinResult;
import com.gardatra.content.AttentionMeFriendsList;
import com.gardatra.content.BaseContent;
import com.gardatra.content.CachePlanContent;
import com.gardatra.content.ChannelHallProgramContent;
import com.gardatra.content.ChannelListContentV3;
import com.gardatra.content.ChannelPlayingListContent;
import com.gardatra.content.ChannelStartPageContent;
import com.gardatra.content.CheckFollowingContent;
import com.gardatra.content.CommentResult;
import com.gardatra.content.GiveCoinContent;
import com.gardatra.content.GoogleAccessTokenContent;
import com.gardatra.content.GuessResultContent;
import com.gardatra.content.HomepageMovieContent;
import com.gardatra.content.HotChannelListContent;
import com.gardatra.content.HotProgramContentList;
import com.gardatra.content.InviteFriendsList;
import com.gardatra.content.ItemContent;
import com.gardatra.content.JuJiListContent;
import com.gardatra.content.LiveChannelListContent;
import com.gardatra.content.LiveInfoContent;
import com.gardatra.content.LocationGoogleContent;
import com.gardatra.content.LoginNewContent;
import com.gardatra.content.MeAttentionFriendsList;
import com.gardatra.content.MicroVideoTypeContent;
import com.gardatra.content.MusicListContent;
import com.gardatra.content.NetImageListContent;
import com.gardatra.content.NewUserProfileContent;
import com.gardatra.content.OnlineMusicContent;
import com.gardatra.content.P2PChatContentList;
import com.gardatra.content.PresentCardContent;
import com.gardatra.content.ProgramCollectionListContent;
import com.gardatra.content.ProgramCommentContent;
import com.gardatra.content.ProgramCommentContentNew;
import com.gardatra.content.ProgramCommentReplyList;
import com.gardatra.content.ProgramContentList;
import com.gardatra.content.ProgramDetailNewContent;
import com.gardatra.content.ProgramEpgContentList;
import com.gardatra.content.ProgramListContent;
import com.gardatra.content.ProgramOrdersList;
import com.gardatra.content.ProgramPeripheralContent;
import com.gardatra.content.ProgramSeriesContent;
import com.gardatra.content.ProgramSportContent;
import com.gardatra.content.ProgramTagsAndReviewsContent;
import com.gardatra.content.ProgramViewersList;
import com.gardatra.content.ProgramVoterAndCommentContent;
import com.gardatra.content.QuitLiveRoomContent;
import com.gardatra.content.RecentActiveFriendsList;
import com.gardatra.content.RecommendUserList;
import com.gardatra.content.RegisterContactsListContent;
import com.gardatra.content.RegisterResultContent;
import com.gardatra.content.RenRenAccessTokenContent;
import com.gardatra.content.RoomChannelListContent;
import com.gardatra.content.RoomContent;
import com.gardatra.content.RoomListContent;
import com.gardatra.content.RoomMemberListContent;
import com.gardatra.content.RoomMessageListContent;
import com.gardatra.content.ScreenCaptureParmsContent;
import com.gardatra.content.ScreenCapturesContentList;
import com.gardatra.content.SearchChannelResultContent;
import com.gardatra.content.SearchFriendsList;
import com.gardatra.content.SearchHotContent;
import com.gardatra.content.SearchProgramResultContent;
import com.gardatra.content.SearchResultContent;
import com.gardatra.content.SearchVideoResultContent;
import com.gardatra.content.SelectionListContent;
import com.gardatra.content.SportDetailContent;
import com.gardatra.content.ThirdAccountBindContent;
import com.gardatra.content.TopicItemCommentListContent;
import com.gardatra.content.TopicProgramGuessListContent;
import com.gardatra.content.TopicProgramHistoryGuessInfoContent;
import com.gardatra.content.UpdateAvatarContent;
import com.gardatra.content.UserConfigContent;
import com.gardatra.content.UserCountsContent;
import com.gardatra.content.UserFeedContentList;
import com.gardatra.content.UserOrderProgramList;
import com.gardatra.content.VideoInfoContent;
import com.solmevia.api.IkanApi;
import com.solmevia.common.AppCache;
import com.solmevia.common.IkanUtils;
import com.solmevia.config.AppConfig;
import com.solmevia.database.UserProfile;
import com.solmevia.file.MessageBoxContent;
import com.solmevia.file.UrlInfoHandler;
import com.solmevia.file.VersionHandler;
import com.solmevia.file.VersionInfo;

/**
 * The server's actions, one request each (see ApiClient for the scheme and stubs/server/README.md
 * for the list). A request that fails gives null where callers check for it.
 */
public class GardatraApi {

	/**
	 * This MIME type heads the file part of both voice uploads here, addVoice and
	 * postLiveRoomVoice.
	 */
	private static final String VOICE_TYPE = "audio/amr";

	/** A voice note of a review or a dialog: its file, its length in seconds and what it answers. */
	private static CommentResult addVoice(String section, String uid, String token, String targetId, String amrPath,
			int duration, String contentId, String mode) {
		// The path is section + "/addVoice", so "reviews" and "dialogs" reach reviews/addVoice and
		// dialogs/addVoice. No progress handler is passed. duration goes out in time_length as its
		// decimal string, for example 7 as "7". The callers below choose mode "comment", "share",
		// "reply" or "discuss".
		return ApiClient.upload(CommentResult.class, section + "/addVoice", amrPath, VOICE_TYPE, null, "user_id", uid,
				"token", token, "target_id", targetId, "time_length", duration, "content_id", contentId, "mode", mode);
	}

	/**
	 * Callers pass some values already URL-encoded; decoded here, they are encoded once again on
	 * the way, so they reach the server as the caller gave them.
	 */
	private static String decode(String value) {
		try {
			// null passes through, and query later sends it as an empty value. Example:
			// "Tom%20Lee" decodes to "Tom Lee", and query then encodes it as "Tom+Lee". Values
			// must arrive encoded: a bare "+" decodes to a space, and a "%" without two hex digits
			// after it throws IllegalArgumentException.
			return value == null ? null : URLDecoder.decode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is required on every Java platform, so this branch is not expected. Wrapping
			// it keeps the checked exception out of the callers.
			throw new IllegalStateException(e);
		}
	}

	private static UserProfile currentUser() {
		UserProfile user = AppCache.getCurrentUser();
		// With no current user, a new UserProfile is used so the methods below don't dereference
		// null. The request then carries whatever that fresh profile's getId and getToken return.
		return user != null ? user : new UserProfile();
	}

	public static Object parseJson(String json, Class<?> cls) {
		// This gives callers outside the package ApiClient.parse. Null text or unreadable JSON
		// gives null, and the caller casts the result to cls.
		return ApiClient.parse(json, cls);
	}

	// 用户

	public static LoginNewContent login(String account, String password) {
		// post keeps the account and password in the request body rather than in the URL.
		return ApiClient.post(LoginNewContent.class, "users/login", "account", account, "password", password);
	}

	public static LoginNewContent googleLogin(String account, String signature) {
		// Same reply class as login. The signature travels in the form body.
		return ApiClient.post(LoginNewContent.class, "users/googleLogin", "account", account, "signature", signature);
	}

	public static RegisterResultContent register(String account, String password, String nickname) {
		// Sends the three values as given.
		return ApiClient.post(RegisterResultContent.class, "users/register", "account", account, "password", password,
				"nickname", nickname);
	}

	public static LoginNewContent thirdAccountLogin(String type, String key1, String key2, String clientId) {
		// key1 and key2 are passed through unchanged, together with type and the client id.
		return ApiClient.post(LoginNewContent.class, "users/thirdLogin", "type", type, "key1", key1, "key2", key2,
				"client_id", clientId);
	}

	/**
	 * type is a ShareBindingController code (SINA_WEIBO, TENCENT_WEIBO).
	 */
	public static LoginNewContent registerThirdPartyAccount(String email, String password, String nickname,
			int type, String token, String secret, String siteNickname) {
		// The token goes in key1 and the secret in key2, the same fields thirdAccountLogin uses.
		// The int type is sent as its decimal string.
		return ApiClient.post(LoginNewContent.class, "users/registerThird", "account", email, "password", password,
				"nickname", nickname, "type", type, "key1", token, "key2", secret, "site_nickname", siteNickname);
	}

	public static LoginNewContent associateOldAccount(String account, String password, int type, String token,
			String secret, String siteNickname) {
		// Same key1/key2 mapping as registerThirdPartyAccount, but for an existing account, so no
		// nickname is sent.
		return ApiClient.post(LoginNewContent.class, "users/bindExisting", "account", account, "password", password,
				"type", type, "key1", token, "key2", secret, "site_nickname", siteNickname);
	}

	/**
	 * The stored profile of the user, or null when the session is not valid.
	 */
	public static UserProfile queryUser(String uid, String token, boolean detail, String viewerUid) {
		// The boolean detail is sent as "true" or "false". viewerUid goes in viewer_id.
		LoginNewContent reply = ApiClient.get(LoginNewContent.class, "users/show", "user_id", uid, "token", token,
				"detail", detail, "viewer_id", viewerUid);
		// Only result "TRUE" yields the profile from getData. Any other result, a failed request
		// or an unreadable reply gives null.
		return reply != null && reply.getResult().equals("TRUE") ? reply.getData() : null;
	}

	public static NewUserProfileContent queryNewUser(String uid, String token, boolean detail, String viewerUid) {
		// Unlike queryUser, the whole reply object is returned and the caller checks its result.
		return ApiClient.get(NewUserProfileContent.class, "users/profile", "user_id", uid, "token", token, "detail",
				detail, "viewer_id", viewerUid);
	}

	public static LoginNewContent changePassword(String uid, String oldPassword, String newPassword) {
		// No token is sent here, only the user id and both passwords.
		return ApiClient.post(LoginNewContent.class, "users/changePassword", "user_id", uid, "old_password",
				oldPassword, "new_password", newPassword);
	}

	public static BaseContent changeNickName(String uid, String token, String nickname) {
		// The nickname is decoded first because callers pass it URL-encoded. changeSignature below
		// sends its value as given.
		return ApiClient.post(BaseContent.class, "users/changeNickname", "user_id", uid, "token", token, "nickname",
				decode(nickname));
	}

	public static BaseContent changeGender(String uid, String token, String gender) {
		// The gender is decoded for the same reason as the nickname above.
		return ApiClient.post(BaseContent.class, "users/changeGender", "user_id", uid, "token", token, "gender",
				decode(gender));
	}

	public static BaseContent changeSignature(String uid, String token, String signature) {
		// The signature is not decoded, so it reaches query exactly as the caller passed it.
		return ApiClient.post(BaseContent.class, "users/changeSignature", "user_id", uid, "token", token,
				"signature", signature);
	}

	public static UpdateAvatarContent uploadAvatar(String uid, String token, String filePath, String mimeType) {
		// No progress handler is passed. The caller's mimeType labels the file part, which
		// ApiClient.upload names "file".
		return ApiClient.upload(UpdateAvatarContent.class, "users/uploadAvatar", filePath, mimeType, null, "user_id",
				uid, "token", token);
	}

	public static UserCountsContent getUserCounts(String uid, String token) {
		return ApiClient.get(UserCountsContent.class, "users/counts", "user_id", uid, "token", token);
	}

	public static UserConfigContent getNotifySettings(String uid, String token) {
		// A read with the credentials in the query string. The settings come back in
		// UserConfigContent.
		return ApiClient.get(UserConfigContent.class, "users/notifySettings", "user_id", uid, "token", token);
	}

	public static BaseContent updateNotifySettings(String uid, String token, List<NameValuePair> values,
			boolean push) {
		// The fixed fields come first, then each pair's name and value in list order. This builds
		// the flat name/value sequence ApiClient.query expects. Example: pairs (sound, 1) and
		// (vibrate, 0) with push true give user_id, uid, token, token, push, true, sound, 1,
		// vibrate, 0.
		List<Object> params = new ArrayList<Object>();
		params.add("user_id");
		params.add(uid);
		params.add("token");
		params.add(token);
		params.add("push");
		params.add(push);
		// A pair whose name matches a fixed field is sent a second time, not merged. An empty list
		// sends only the three fixed fields.
		for (NameValuePair pair : values) {
			params.add(pair.getName());
			params.add(pair.getValue());
		}
		// toArray hands the list to post as its varargs array, so pairs keep their order in the
		// body.
		return ApiClient.post(BaseContent.class, "users/updateNotifySettings", params.toArray());
	}

	/**
	 * Tells the server that an account was just registered (ReportTask).
	 */
	public static void reportNewUser(String uid, String token, String phone) {
		// The reply is discarded, so callers cannot tell whether the report reached the server.
		ApiClient.post(BaseContent.class, "users/reportNew", "user_id", uid, "token", token, "phone", phone);
	}

	/**
	 * Tells the server what the user watches and where (UserDataUploadTask).
	 */
	public static void reportWatching(String uid, String token, String type, String id, String where) {
		// The reply is discarded. type, id and where go out as given.
		ApiClient.post(BaseContent.class, "users/watching", "user_id", uid, "token", token, "type", type, "id", id,
				"where", where);
	}

	/**
	 * The app's newest version as the server gives it (UpdateManager); never null.
	 */
	public static VersionInfo checkVersion() {
		// The handler collects the parsed version information while HttpUtil.parseXml reads the
		// reply.
		VersionHandler handler = new VersionHandler();
		try {
			// A GET with system=android in the URL. The null second argument is passed through to
			// HttpUtil.parseXml as it stands.
			HttpUtil.parseXml(ApiClient.url("misc/checkVersion") + "?" + ApiClient.query("system", "android"), null,
					handler);
		} catch (Exception e) {
			// A failed fetch or parse is printed and swallowed. The handler's VersionInfo is then
			// returned as it stands, holding whatever was parsed before the error.
			e.printStackTrace();
		}
		return handler.getVersionInfo();
	}

	// 第三方账号与分享

	public static ThirdAccountBindContent updateOpenToken(String type, String key1, String key2) {
		UserProfile user = currentUser();
		// The user id and token come from AppCache rather than from arguments. With nobody signed
		// in, currentUser supplies an empty profile.
		return ApiClient.post(ThirdAccountBindContent.class, "users/updateOpenToken", "user_id", user.getId(),
				"token", user.getToken(), "type", type, "key1", key1, "key2", key2);
	}

	public static boolean removeWeiboToken(String uid, String token, String type) {
		// A GET with the parameters in the URL. The result is true only when the status string
		// equals "OK".
		return IkanApi.requestStatus(ApiClient.url("users/removeWeiboToken") + "?"
				+ ApiClient.query("user_id", uid, "token", token, "type", type)).equals("OK");
	}

	public static void updateWeiboUid(String uid, String site, String siteUid) {
		// No token is sent. The site is sent as type and siteUid as uid. The reply is discarded.
		ApiClient.post(BaseContent.class, "users/updateWeiboUid", "user_id", uid, "type", site, "uid", siteUid);
	}

	public static GoogleAccessTokenContent getGoogleAccessToken(String authCode) {
		// The address is built on the server root under outside/, not under services2/rest. The
		// reply still goes through ApiClient.parse, so a failed request gives null.
		return ApiClient.parse(HttpUtil.sendText(AppConfig.getInstance().getServer() + "outside/google/token?"
				+ ApiClient.query("code", authCode), null, null, null), GoogleAccessTokenContent.class);
	}

	public static RenRenAccessTokenContent getRenrenAccessToken(String authCode) {
		// Same pattern as getGoogleAccessToken, with a different path and reply class.
		return ApiClient.parse(HttpUtil.sendText(AppConfig.getInstance().getServer() + "outside/renren/token?"
				+ ApiClient.query("code", authCode), null, null, null), RenRenAccessTokenContent.class);
	}

	/**
	 * The QQ open id of an access token, "" when it can't be had.
	 */
	public static String getOpenId(String accessToken) {
		// The reply is read as a generic JSONObject rather than a content class, because only its
		// openid field is used.
		JSONObject reply = ApiClient.parse(HttpUtil.sendText(AppConfig.getInstance().getServer() + "outside/qq/me?"
				+ ApiClient.query("access_token", accessToken), null, null, null), JSONObject.class);
		// Both a missing reply and a reply without openid give "", so this method returns a string
		// in every case.
		return reply != null && reply.getString("openid") != null ? reply.getString("openid") : "";
	}

	public static BaseContent addToShareList(String uid, String token, String content, String picKey,
			String shareId, String topicItemId, String trailId, boolean sina, boolean tencent, boolean qzone,
			boolean renren) {
		// topicItemId goes in item_id and picKey in pic_key. The four sync_ flags go out as "true"
		// or "false" strings.
		return ApiClient.post(BaseContent.class, "share/add", "user_id", uid, "token", token, "content", content,
				"pic_key", picKey, "share_id", shareId, "item_id", topicItemId, "trail_id", trailId, "sync_sina",
				sina, "sync_tencent", tencent, "sync_qzone", qzone, "sync_renren", renren);
	}

	// 好友

	public static MeAttentionFriendsList getIdols(String uid) {
		// Only the user id is sent; the list comes back as MeAttentionFriendsList.
		return ApiClient.get(MeAttentionFriendsList.class, "friends/idols", "user_id", uid);
	}

	public static AttentionMeFriendsList getFans(String uid) {
		// Same request shape as getIdols, for the other direction of following.
		return ApiClient.get(AttentionMeFriendsList.class, "friends/fans", "user_id", uid);
	}

	public static RecentActiveFriendsList getRecentDialogs(String uid) {
		return ApiClient.get(RecentActiveFriendsList.class, "friends/recent", "user_id", uid);
	}

	public static RecommendUserList getRecommendUsers(String uid, boolean refresh) {
		// refresh is sent as "true" or "false".
		return ApiClient.get(RecommendUserList.class, "friends/recommend", "user_id", uid, "refresh", refresh);
	}

	public static BaseContent addIdols(String uid, String targetUid, String token) {
		// Following is a write, so it is posted along with the token.
		return ApiClient.post(BaseContent.class, "friends/follow", "user_id", uid, "target_id", targetUid, "token",
				token);
	}

	public static BaseContent removeIdols(String uid, String targetUid, String token) {
		// Mirrors addIdols with the unfollow action.
		return ApiClient.post(BaseContent.class, "friends/unfollow", "user_id", uid, "target_id", targetUid, "token",
				token);
	}

	public static CheckFollowingContent getFollowRelation(String uid, String token, String targetUid) {
		// A read carrying the token, with the other user in target_id.
		return ApiClient.get(CheckFollowingContent.class, "friends/relation", "user_id", uid, "token", token,
				"target_id", targetUid);
	}

	public static BaseContent changeNoticeMeFlag(String uid, String token, String targetUid, boolean enabled) {
		// enabled goes out as "true" or "false" for the target user.
		return ApiClient.post(BaseContent.class, "friends/notice", "user_id", uid, "token", token, "target_id",
				targetUid, "enabled", enabled);
	}

	public static SearchFriendsList searchFriends(String uid, String keyword) {
		// The keyword is sent as given, encoded once by query. searchOnlineMusic decodes its
		// keyword first.
		return ApiClient.get(SearchFriendsList.class, "friends/search", "user_id", uid, "keyword", keyword);
	}

	public static InviteFriendsList getInviteFriends(String uid, String channelId) {
		// channelId narrows the list of friends who can be invited.
		return ApiClient.get(InviteFriendsList.class, "friends/invitable", "user_id", uid, "channel_id", channelId);
	}

	public static BaseContent inviteToWatch(String type, String uid, String token, String targetUid,
			String channelId) {
		// type is the first field. The invite names both the target user and the channel.
		return ApiClient.post(BaseContent.class, "friends/invite", "type", type, "user_id", uid, "token", token,
				"target_id", targetUid, "channel_id", channelId);
	}

	public static BaseContent inviteToSignup(String type, String uid, String token, String contact, String roomId,
			String name) {
		// contact, roomId and name are passed through unchanged.
		return ApiClient.post(BaseContent.class, "friends/inviteSignup", "type", type, "user_id", uid, "token", token,
				"contact", contact, "room_id", roomId, "name", name);
	}

	public static BaseContent uploadContacts(String uid, String token, String contacts) {
		// All contacts travel as one string in a single form field, in the request body.
		return ApiClient.post(BaseContent.class, "friends/uploadContacts", "user_id", uid, "token", token,
				"contacts", contacts);
	}

	public static RegisterContactsListContent getRegisteredContacts(String uid, String token, String channelId) {
		// A read carrying the token. channel_id goes along with it.
		return ApiClient.get(RegisterContactsListContent.class, "friends/contacts", "user_id", uid, "token", token,
				"channel_id", channelId);
	}

	// 节目、单品、收藏、播放记录

	public static ProgramDetailNewContent getProgramDetail(String programId, String uid) {
		// There are two overloads. With a user id this one reads programs/detail into
		// ProgramDetailNewContent; the one-argument form below reads programs/voters into
		// ProgramVoterAndCommentContent.
		return ApiClient.get(ProgramDetailNewContent.class, "programs/detail", "program_id", programId, "user_id",
				uid);
	}

	public static ProgramVoterAndCommentContent getProgramDetail(String programId) {
		// Chosen by arity: one argument selects this voters request.
		return ApiClient.get(ProgramVoterAndCommentContent.class, "programs/voters", "program_id", programId);
	}

	public static ProgramCommentContentNew getProgramComments(String programId, String uid, boolean latest,
			String lastTime) {
		// latest and lastTime page the comments. A null lastTime is sent as an empty value.
		return ApiClient.get(ProgramCommentContentNew.class, "programs/comments", "program_id", programId, "user_id",
				uid, "latest", latest, "last_time", lastTime);
	}

	public static BaseContent voteProgram(String uid, String token, String programId, boolean up) {
		// up is sent as "true" or "false".
		return ApiClient.post(BaseContent.class, "programs/vote", "user_id", uid, "token", token, "program_id",
				programId, "up", up);
	}

	public static BaseContent addFavorite(String uid, String token, String programId) {
		// addFavorite and deleteFavorite differ only in path.
		return ApiClient.post(BaseContent.class, "favorites/add", "user_id", uid, "token", token, "program_id",
				programId);
	}

	public static BaseContent deleteFavorite(String uid, String token, String programId) {
		return ApiClient.post(BaseContent.class, "favorites/delete", "user_id", uid, "token", token, "program_id",
				programId);
	}

	public static ProgramCollectionListContent getFavorites(String uid, String token, int count, int page) {
		// count and page are sent as decimal strings.
		return ApiClient.get(ProgramCollectionListContent.class, "favorites/list", "user_id", uid, "token", token,
				"count", count, "page", page);
	}

	public static ProgramListContent getProgramList(String listId, int page) {
		// page is the only paging field.
		return ApiClient.get(ProgramListContent.class, "programs/list", "list_id", listId, "page", page);
	}

	public static ProgramListContent getTagProgramList(String name, String listId, int page) {
		// The tag name goes alongside the list id and the page.
		return ApiClient.get(ProgramListContent.class, "programs/byTag", "name", name, "list_id", listId, "page",
				page);
	}

	public static ProgramSeriesContent getSeriesByTag(String tag) {
		return ApiClient.get(ProgramSeriesContent.class, "programs/series", "tag", tag);
	}

	public static HotProgramContentList getPrimaryRankList(String type, int page) {
		// The primary and secondary rank lists share one reply class and differ only in path.
		return ApiClient.get(HotProgramContentList.class, "rank/primary", "type", type, "page", page);
	}

	public static HotProgramContentList getSecondaryRankList(String type, int page) {
		return ApiClient.get(HotProgramContentList.class, "rank/secondary", "type", type, "page", page);
	}

	public static SelectionListContent getRecommendPrograms(int page) {
		return ApiClient.get(SelectionListContent.class, "programs/recommend", "page", page);
	}

	public static ProgramContentList getPlayingNow(String uid, int page, String type, String cityCode) {
		// cityCode and type filter what is playing. A null cityCode is sent as "".
		return ApiClient.get(ProgramContentList.class, "programs/playingNow", "user_id", uid, "page", page, "type",
				type, "city_code", cityCode);
	}

	public static HotChannelListContent getLiveChannelsPage(int count, int page, String uid, String cityCode) {
		// Reads home/channels, paged by count and page.
		return ApiClient.get(HotChannelListContent.class, "home/channels", "count", count, "page", page, "user_id",
				uid, "city_code", cityCode);
	}

	public static HomepageMovieContent getNewHomePage(String uid, int count, int page) {
		// Same paging fields as getLiveChannelsPage, in a different argument order.
		return ApiClient.get(HomepageMovieContent.class, "home/movie", "user_id", uid, "count", count, "page", page);
	}

	public static ProgramEpgContentList getProgramPlaylist(String programId, String uid, String cityCode) {
		// A per-program schedule read with user and city.
		return ApiClient.get(ProgramEpgContentList.class, "programs/epg", "program_id", programId, "user_id", uid,
				"city_code", cityCode);
	}

	public static ProgramPeripheralContent getProgramPeripheral(String programId) {
		return ApiClient.get(ProgramPeripheralContent.class, "programs/peripheral", "program_id", programId);
	}

	public static ProgramTagsAndReviewsContent getTagsAndReviews(String programId) {
		return ApiClient.get(ProgramTagsAndReviewsContent.class, "programs/tags", "program_id", programId);
	}

	public static ProgramViewersList getProgramViewers(String programId) {
		return ApiClient.get(ProgramViewersList.class, "programs/viewers", "program_id", programId);
	}

	public static ProgramOrdersList getProgramOrders(String programId) {
		return ApiClient.get(ProgramOrdersList.class, "programs/orders", "program_id", programId);
	}

	public static ItemContent getItemBaseInfo(String itemId, String uid, boolean isReview) {
		// isReview is sent as "true" or "false".
		return ApiClient.get(ItemContent.class, "items/base", "item_id", itemId, "user_id", uid, "is_review",
				isReview);
	}

	public static VideoInfoContent getItemFullInfo(String itemId, String uid) {
		return ApiClient.get(VideoInfoContent.class, "items/full", "item_id", itemId, "user_id", uid);
	}

	public static JuJiListContent getItemsByListId(String listId) {
		return ApiClient.get(JuJiListContent.class, "items/byList", "list_id", listId);
	}

	public static ProgramListContent getShortVideos(String listId, String lastId) {
		// lastId is the paging key. A null lastId is sent as an empty value.
		return ApiClient.get(ProgramListContent.class, "videos/short", "list_id", listId, "last_id", lastId);
	}

	public static MicroVideoTypeContent getMicroVideoTypes(String version) {
		// version is sent so the server can compare it.
		return ApiClient.get(MicroVideoTypeContent.class, "videos/types", "version", version);
	}

	public static ProgramSportContent getMatchList(String uid) {
		return ApiClient.get(ProgramSportContent.class, "sports/matches", "user_id", uid);
	}

	public static SportDetailContent getMatchDetailInfo(String matchId, String uid) {
		return ApiClient.get(SportDetailContent.class, "sports/detail", "match_id", matchId, "user_id", uid);
	}

	public static ScreenCapturesContentList getScreenCaptures(String videoId, boolean newer, String afterId,
			int count) {
		// newer and afterId page through captures, count limits the size, and newer is sent as
		// "true" or "false".
		return ApiClient.get(ScreenCapturesContentList.class, "captures/list", "video_id", videoId, "newer", newer,
				"after_id", afterId, "count", count);
	}

	public static ScreenCaptureParmsContent getScreenCaptureParms(String programId) {
		return ApiClient.get(ScreenCaptureParmsContent.class, "captures/params", "program_id", programId);
	}

	public static CachePlanContent getDownloadPlan(String planId) {
		// Reads the plan by its id into CachePlanContent.
		return ApiClient.get(CachePlanContent.class, "items/downloadPlan", "plan_id", planId);
	}

	public static BaseContent submitPlayFeedback(String uid, String channelId, String topicItemId, String content,
			String contact) {
		// No token is sent with this feedback. topicItemId goes in item_id.
		return ApiClient.post(BaseContent.class, "feedback/play", "user_id", uid, "channel_id", channelId, "item_id",
				topicItemId, "content", content, "contact", contact);
	}

	/**
	 * The play history of the current user kept on the server, or null.
	 */
	public static ArrayList<ItemContent.ItemData> getPlayHistory() {
		UserProfile user = currentUser();
		// The reply is read as a raw JSONObject because the list is converted by hand below.
		JSONObject reply = ApiClient.get(JSONObject.class, "history/list", "user_id", user.getId(), "token",
				user.getToken());
		// null when there is no reply, when result isn't "TRUE" or when data is missing.
		if (reply == null || !"TRUE".equals(reply.getString("result")) || reply.getJSONArray("data") == null) {
			return null;
		}
		JSONArray data = reply.getJSONArray("data");
		ArrayList<ItemContent.ItemData> items = new ArrayList<ItemContent.ItemData>();
		for (int i = 0; i < data.size(); i++) {
			// Each element is converted to ItemData on its own. An empty data array yields an
			// empty list, not null.
			items.add(data.getObject(i, ItemContent.ItemData.class));
		}
		return items;
	}

	public static void updatePlayHistory(ItemContent.ItemData item) {
		UserProfile user = currentUser();
		// The whole item is serialized to one JSON string and sent in the single "item" form
		// field. The reply is discarded.
		ApiClient.post(BaseContent.class, "history/update", "user_id", user.getId(), "token", user.getToken(), "item",
				JSON.toJSONString(item));
	}

	public static BaseContent deletePlayHistory(String itemId) {
		UserProfile user = currentUser();
		// Deletes one entry by item id for the current user from currentUser.
		return ApiClient.post(BaseContent.class, "history/delete", "user_id", user.getId(), "token", user.getToken(),
				"item_id", itemId);
	}

	public static BaseContent deleteAllPlayHistory() {
		UserProfile user = currentUser();
		// Sends only the current user's id and token, with no item id.
		return ApiClient.post(BaseContent.class, "history/clear", "user_id", user.getId(), "token", user.getToken());
	}

	// 频道

	public static ChannelListContentV3 getChannelList() {
		// No parameters are sent, so the address ends in a bare "?".
		return ApiClient.get(ChannelListContentV3.class, "channels/types");
	}

	public static RoomChannelListContent getChannelListV4() {
		// Same parameterless request shape as getChannelList, on another path.
		return ApiClient.get(RoomChannelListContent.class, "channels/forRoom");
	}

	public static LiveChannelListContent getLiveChannelList(String uid, String userType) {
		// userType is passed through as given.
		return ApiClient.get(LiveChannelListContent.class, "channels/live", "user_id", uid, "user_type", userType);
	}

	public static ChannelPlayingListContent getPlayingList(String uid, String channelType, String cityCode) {
		// Filters by channel type and city code.
		return ApiClient.get(ChannelPlayingListContent.class, "channels/playing", "user_id", uid, "channel_type",
				channelType, "city_code", cityCode);
	}

	public static ChannelStartPageContent getChannelStartPage(String channelId, String uid, int count) {
		// count is sent as its decimal string.
		return ApiClient.get(ChannelStartPageContent.class, "channels/startPage", "channel_id", channelId, "user_id",
				uid, "count", count);
	}

	public static ChannelHallProgramContent queryPlayListByChannel(String channelId, String date, String uid) {
		// The date string is sent exactly as the caller formats it.
		return ApiClient.get(ChannelHallProgramContent.class, "channels/playlist", "channel_id", channelId, "date",
				date, "user_id", uid);
	}

	public static LiveInfoContent getChannelShow(String channelId) {
		return ApiClient.get(LiveInfoContent.class, "channels/show", "channel_id", channelId);
	}

	public static LiveInfoContent getChannelInfo(String type, String id) {
		return ApiClient.get(LiveInfoContent.class, "channels/info", "type", type, "id", id);
	}

	public static BaseContent favorChannel(String uid, String token, String channelId, String setId,
			String setName) {
		// setId and setName go along with the channel.
		return ApiClient.post(BaseContent.class, "channels/favor", "user_id", uid, "token", token, "channel_id",
				channelId, "set_id", setId, "set_name", setName);
	}

	public static BaseContent removeChannelFavor(String uid, String token, String channelId) {
		// Removes the channel by id, with no set fields.
		return ApiClient.post(BaseContent.class, "channels/unfavor", "user_id", uid, "token", token, "channel_id",
				channelId);
	}

	// 评论、竞猜

	public static CommentResult addChat(String uid, String token, String content, String programId, boolean sina,
			boolean tencent, boolean renren, boolean qq) {
		// Posts text to reviews/addText. The four sync_ flags go out as "true" or "false".
		return ApiClient.post(CommentResult.class, "reviews/addText", "user_id", uid, "token", token, "program_id",
				programId, "content", content, "sync_sina", sina, "sync_tencent", tencent, "sync_renren", renren,
				"sync_qq", qq);
	}

	public static CommentResult addChatWithTime(String uid, String token, String targetId, String amrPath,
			int duration, String contentId) {
		// Voice note with mode "comment".
		return addVoice("reviews", uid, token, targetId, amrPath, duration, contentId, "comment");
	}

	public static CommentResult addReview4ProgramVoice(String uid, String token, String targetId, String amrPath,
			int duration, String contentId) {
		// Same upload as addChatWithTime, but mode "share".
		return addVoice("reviews", uid, token, targetId, amrPath, duration, contentId, "share");
	}

	public static TopicItemCommentListContent getProgramReviews2(String programId, String cursor) {
		// cursor is the paging key. A null cursor is sent as "".
		return ApiClient.get(TopicItemCommentListContent.class, "reviews/byProgram", "program_id", programId,
				"cursor", cursor);
	}

	public static TopicItemCommentListContent getItemComments2(String itemId, String cursor) {
		// The same cursor paging, keyed by item.
		return ApiClient.get(TopicItemCommentListContent.class, "comments/byItem", "item_id", itemId, "cursor",
				cursor);
	}

	public static TopicItemCommentListContent getItemComments(String guessId, boolean latest, String lastTime) {
		// Reads guess/comments for guessId, paged by latest and lastTime.
		return ApiClient.get(TopicItemCommentListContent.class, "guess/comments", "guess_id", guessId, "latest",
				latest, "last_time", lastTime);
	}

	public static BaseContent commentItemOrReview(String uid, String token, String text, String itemId,
			boolean isReview) {
		// isReview is sent as "true" or "false" alongside the item id.
		return ApiClient.post(BaseContent.class, "comments/add", "user_id", uid, "token", token, "item_id", itemId,
				"content", text, "is_review", isReview);
	}

	public static BaseContent voteItemOrReview(String uid, String token, String itemId, boolean isReview) {
		// Same field set as commentItemOrReview, minus the content.
		return ApiClient.post(BaseContent.class, "comments/vote", "user_id", uid, "token", token, "item_id", itemId,
				"is_review", isReview);
	}

	public static ProgramCommentContent getReviewDetail(String reviewId, String uid) {
		// A read of one review for a user.
		return ApiClient.get(ProgramCommentContent.class, "reviews/detail", "review_id", reviewId, "user_id", uid);
	}

	public static ProgramCommentReplyList getReviewCommentList(String reviewId, boolean latest, String lastTime) {
		// Paged by latest and lastTime, like the other comment lists.
		return ApiClient.get(ProgramCommentReplyList.class, "reviewcomments/list", "review_id", reviewId, "latest",
				latest, "last_time", lastTime);
	}

	public static BaseContent addLiveComment(String uid, String token, String text, String channelId) {
		// Forwards unchanged to ApiClient.addLiveComment, which posts to comments/live.
		return ApiClient.addLiveComment(uid, token, text, channelId);
	}

	public static BaseContent addProgramLiveComment(String uid, String token, String text, String programId,
			String matchId) {
		// The program and match ids both accompany the text.
		return ApiClient.post(BaseContent.class, "comments/sport", "user_id", uid, "token", token, "program_id",
				programId, "match_id", matchId, "content", text);
	}

	public static BaseContent postGuessComment(String uid, String token, String text, String guessId,
			boolean isReview) {
		// isReview is sent as a "true" or "false" string.
		return ApiClient.post(BaseContent.class, "guess/comment", "user_id", uid, "token", token, "guess_id", guessId,
				"content", text, "is_review", isReview);
	}

	public static BaseContent voteGuess(String uid, String token, String guessId, boolean isReview) {
		// Same fields as postGuessComment, without the content.
		return ApiClient.post(BaseContent.class, "guess/like", "user_id", uid, "token", token, "guess_id", guessId,
				"is_review", isReview);
	}

	public static GuessResultContent voteQuiz(String uid, String guessId, String token, int choice) {
		// The argument order is uid, guessId, token, unlike most methods here. choice goes out as
		// its decimal string.
		return ApiClient.post(GuessResultContent.class, "guess/vote", "user_id", uid, "guess_id", guessId, "token",
				token, "choice", choice);
	}

	public static TopicProgramGuessListContent getTodayVoteList(String programId, String uid) {
		// Today's list; getPreviousVoteList adds a page.
		return ApiClient.get(TopicProgramGuessListContent.class, "guess/today", "program_id", programId, "user_id",
				uid);
	}

	public static TopicProgramGuessListContent getPreviousVoteList(String programId, String uid, int page) {
		return ApiClient.get(TopicProgramGuessListContent.class, "guess/history", "program_id", programId, "user_id",
				uid, "page", page);
	}

	public static TopicProgramHistoryGuessInfoContent getPreviousVotePage(String programId, String uid) {
		// Reads guess/historyFirst into its own reply class.
		return ApiClient.get(TopicProgramHistoryGuessInfoContent.class, "guess/historyFirst", "program_id",
				programId, "user_id", uid);
	}

	public static TopicProgramGuessListContent getTopicGuessList(String topicId, String uid) {
		return ApiClient.get(TopicProgramGuessListContent.class, "guess/list", "topic_id", topicId, "user_id", uid);
	}

	// 直播间

	public static RoomListContent getRooms(String uid, int page) {
		// page is sent as its decimal string.
		return ApiClient.get(RoomListContent.class, "rooms/list", "user_id", uid, "page", page);
	}

	public static RoomContent createRoom(String uid, String token, String channelId, String name, String roomId) {
		// roomId is sent alongside the new room's name and channel. A null roomId is sent as "".
		return ApiClient.post(RoomContent.class, "rooms/create", "user_id", uid, "token", token, "channel_id",
				channelId, "name", name, "room_id", roomId);
	}

	public static RoomContent joinLiveRoom(String uid, String token, String roomId) {
		// Joining returns RoomContent.
		return ApiClient.post(RoomContent.class, "rooms/join", "user_id", uid, "token", token, "room_id", roomId);
	}

	public static QuitLiveRoomContent quitLiveRoom(String uid, String token, String roomId) {
		// Quitting returns QuitLiveRoomContent.
		return ApiClient.post(QuitLiveRoomContent.class, "rooms/quit", "user_id", uid, "token", token, "room_id",
				roomId);
	}

	public static RoomMemberListContent getRoomMembers(String roomId) {
		return ApiClient.get(RoomMemberListContent.class, "rooms/members", "room_id", roomId);
	}

	public static RoomMemberListContent getRoomMemberList(String roomId) {
		// Makes the same request as getRoomMembers.
		return getRoomMembers(roomId);
	}

	public static RoomMessageListContent getRoomMessages(String uid, String roomId, String lastMessageId,
			boolean first, Long position) {
		// position is a Long. A null position or lastMessageId is sent as an empty value, because
		// query sends null as "".
		return ApiClient.get(RoomMessageListContent.class, "rooms/messages", "user_id", uid, "room_id", roomId,
				"last_id", lastMessageId, "first", first, "position", position);
	}

	public static CommentResult postLiveRoomText(String uid, String token, String roomId, String type,
			String content, String extra, String tag, boolean sina, boolean tencent, boolean renren, boolean qq) {
		// type, extra and tag are passed through. The four sync_ flags go out as "true" or
		// "false".
		return ApiClient.post(CommentResult.class, "rooms/post", "user_id", uid, "token", token, "room_id", roomId,
				"type", type, "content", content, "extra", extra, "tag", tag, "sync_sina", sina, "sync_tencent",
				tencent, "sync_renren", renren, "sync_qq", qq);
	}

	public static CommentResult postLiveRoomPicture(String uid, String token, String roomId, String imagePath,
			String text, Handler progress) {
		// The file part is always labelled image/jpeg, whatever the file. The progress handler is
		// handed on to HttpUtil.sendText.
		return ApiClient.upload(CommentResult.class, "rooms/postPicture", imagePath, "image/jpeg", progress,
				"user_id", uid, "token", token, "room_id", roomId, "content", text);
	}

	public static CommentResult postLiveRoomVoice(String uid, String token, String roomId, String amrPath,
			int duration) {
		// A voice upload with no progress handler. duration goes in time_length as a decimal
		// string.
		return ApiClient.upload(CommentResult.class, "rooms/postVoice", amrPath, VOICE_TYPE, null, "user_id", uid,
				"token", token, "room_id", roomId, "time_length", duration);
	}

	public static BaseContent changeRoomName(String uid, String token, String roomId, String name) {
		// A plain rename, posted with the token.
		return ApiClient.post(BaseContent.class, "rooms/rename", "user_id", uid, "token", token, "room_id", roomId,
				"name", name);
	}

	public static BaseContent changeRoomAuthority(String uid, String token, String roomId, boolean isOpen,
			boolean hasTitle, String title, boolean sina, boolean tencent, boolean renren, boolean qq) {
		// isOpen and hasTitle gate the title. Each boolean is sent as "true" or "false".
		return ApiClient.post(BaseContent.class, "rooms/authority", "user_id", uid, "token", token, "room_id", roomId,
				"is_open", isOpen, "has_title", hasTitle, "title", title, "sync_sina", sina, "sync_tencent", tencent,
				"sync_renren", renren, "sync_qq", qq);
	}

	public static RoomContent changeRoomChannel(String uid, String token, String roomId, String type,
			String videoId, String extra) {
		// The room's new content is described by type, videoId and extra. Returns RoomContent.
		return ApiClient.post(RoomContent.class, "rooms/channel", "user_id", uid, "token", token, "room_id", roomId,
				"type", type, "video_id", videoId, "extra", extra);
	}

	public static BaseContent voteLiveRoom(String uid, String token, String roomId, String action) {
		// action is sent as given.
		return ApiClient.post(BaseContent.class, "rooms/vote", "user_id", uid, "token", token, "room_id", roomId,
				"action", action);
	}

	public static void inviteToLiveRoom(String uid, String token, String targetUid, String roomId) {
		// The reply is discarded.
		ApiClient.post(BaseContent.class, "rooms/invite", "user_id", uid, "token", token, "target_id", targetUid,
				"room_id", roomId);
	}

	public static GiveCoinContent shareLiveRoomCoin(String uid, String token, String roomId, String mode,
			String targetUid, String coins) {
		// coins is already a string, so it goes out unchanged in the coin field.
		return ApiClient.post(GiveCoinContent.class, "rooms/giveCoin", "user_id", uid, "token", token, "room_id",
				roomId, "mode", mode, "target_id", targetUid, "coin", coins);
	}

	/**
	 * The address of a music file, read from the music service's XML answer; null when it fails.
	 */
	public static MessageBoxContent parseChannelXml(String musicUrl) {
		UrlInfoHandler handler = new UrlInfoHandler();
		try {
			// musicUrl is fetched exactly as given, not through ApiClient.url.
			HttpUtil.parseXml(musicUrl, null, handler);
		} catch (Exception e) {
			e.printStackTrace();
			// Any fetch or parse failure is printed and gives null. On success the handler's
			// result is returned.
			return null;
		}
		return handler.getResult();
	}

	// 预约

	/**
	 * The XML status of the order ("OK" or the error code), also in IkanApi.getLastStatus().
	 */
	public static String placeOrder(String playId, String uid, String token, String remindMinutes,
			boolean isMatch) {
		// A GET with all parameters in the URL. remindMinutes is already a string, and isMatch
		// goes out as "true" or "false". The status string itself is returned.
		return IkanApi.requestStatus(ApiClient.url("order/add") + "?" + ApiClient.query("play_id", playId,
				"user_id", uid, "token", token, "remind", remindMinutes, "is_match", isMatch));
	}

	public static String cancelOrder(String playId, String uid, String token, boolean isMatch) {
		// Same status path as placeOrder, without the reminder.
		return IkanApi.requestStatus(ApiClient.url("order/cancel") + "?" + ApiClient.query("play_id", playId,
				"user_id", uid, "token", token, "is_match", isMatch));
	}

	public static UserOrderProgramList getUserOrderPrograms(String uid) {
		// Only the user id is sent.
		return ApiClient.get(UserOrderProgramList.class, "order/list", "user_id", uid);
	}

	// 金币、卡片

	public static AddCoinResult addCoin(String uid, String token, String task) {
		// task names what the coins are for.
		return ApiClient.post(AddCoinResult.class, "coins/add", "user_id", uid, "token", token, "task", task);
	}

	public static PresentCardContent playItem(String uid, String token, String eventId) {
		// eventId is the only field besides the credentials.
		return ApiClient.post(PresentCardContent.class, "cards/play", "user_id", uid, "token", token, "event_id",
				eventId);
	}

	public static BaseContent gainOneCard(String uid, String token, String eventId, String cardId,
			String prizeToken) {
		// prizeToken accompanies the card and the event.
		return ApiClient.post(BaseContent.class, "cards/gain", "user_id", uid, "token", token, "event_id", eventId,
				"card_id", cardId, "prize_token", prizeToken);
	}

	public static BaseContent cancelCard(String uid, String eventId, String prizeToken) {
		// No token is sent here, only the user, the event and the prize token.
		return ApiClient.post(BaseContent.class, "cards/cancel", "user_id", uid, "event_id", eventId, "prize_token",
				prizeToken);
	}

	// 动态、私信、通知

	public static UserFeedContentList getUserFeed(String uid, String type, boolean latest, String microtime) {
		// microtime is the paging key. latest is sent as "true" or "false".
		return ApiClient.get(UserFeedContentList.class, "feeds/user", "user_id", uid, "type", type, "latest", latest,
				"microtime", microtime);
	}

	public static UserFeedContentList getHomepageFeed(String uid, String token, String microtime) {
		// Carries the token, paged by microtime.
		return ApiClient.get(UserFeedContentList.class, "feeds/homepage", "user_id", uid, "token", token, "microtime",
				microtime);
	}

	public static P2PChatContentList getDialogs(String uid, String targetUid, boolean latest, String lastTime) {
		// Paged by latest and lastTime.
		return ApiClient.get(P2PChatContentList.class, "dialogs/list", "user_id", uid, "target_id", targetUid,
				"latest", latest, "last_time", lastTime);
	}

	public static CommentResult addDialog(String uid, String token, String extra, String content, String targetUid,
			boolean sina, boolean tencent, boolean renren, boolean qq) {
		// Text dialog with the same four sync_ flags as the other text posts.
		return ApiClient.post(CommentResult.class, "dialogs/add", "user_id", uid, "token", token, "extra", extra,
				"content", content, "target_id", targetUid, "sync_sina", sina, "sync_tencent", tencent,
				"sync_renren", renren, "sync_qq", qq);
	}

	/** A private voice message to targetUid: P2P, its caller, names the partner last. */
	public static CommentResult addPrivateWithTime(String uid, String token, String contentId, String amrPath,
			int duration, String targetUid) {
		// targetUid is passed to addVoice as targetId, so it goes in target_id, and contentId goes
		// in content_id. Mode is "reply".
		return addVoice("dialogs", uid, token, targetUid, amrPath, duration, contentId, "reply");
	}

	public static CommentResult addDialogWithTime(String uid, String token, String targetId, String amrPath,
			int duration, String contentId) {
		// Same dialogs upload as addPrivateWithTime, but mode "discuss".
		return addVoice("dialogs", uid, token, targetId, amrPath, duration, contentId, "discuss");
	}

	public static BaseContent readAllNotices(String uid, String token) {
		// Only credentials are sent.
		return ApiClient.post(BaseContent.class, "notices/readAll", "user_id", uid, "token", token);
	}

	// 搜索

	public static SearchResultContent searchNew(String keyword, int page, String uid, String cityCode) {
		// The four search methods share one field set and differ in path and reply class.
		return ApiClient.get(SearchResultContent.class, "search/all", "keyword", keyword, "page", page, "user_id", uid,
				"city_code", cityCode);
	}

	public static SearchProgramResultContent searchPrograms(String keyword, int page, String uid, String cityCode) {
		return ApiClient.get(SearchProgramResultContent.class, "search/programs", "keyword", keyword, "page", page,
				"user_id", uid, "city_code", cityCode);
	}

	public static SearchChannelResultContent searchChannels(String keyword, int page, String uid, String cityCode) {
		return ApiClient.get(SearchChannelResultContent.class, "search/channels", "keyword", keyword, "page", page,
				"user_id", uid, "city_code", cityCode);
	}

	public static SearchVideoResultContent searchVideos(String keyword, int page, String uid, String cityCode) {
		return ApiClient.get(SearchVideoResultContent.class, "search/videos", "keyword", keyword, "page", page,
				"user_id", uid, "city_code", cityCode);
	}

	public static SearchHotContent getHotKeywords() {
		// No parameters, so the address ends in "?".
		return ApiClient.get(SearchHotContent.class, "search/hot");
	}

	public static MusicListContent getRecommendMusics(int page, int count) {
		// page and count are sent as decimal strings.
		return ApiClient.get(MusicListContent.class, "music/recommend", "page", page, "count", count);
	}

	public static OnlineMusicContent searchOnlineMusic(String keyword, int page, int count) {
		// The keyword is decoded before query encodes it again. Example: "rock%20songs" goes out
		// as "rock+songs". searchBaiduImages sends its keyword as given.
		return ApiClient.get(OnlineMusicContent.class, "music/search", "keyword", decode(keyword), "page", page,
				"count", count);
	}

	public static NetImageListContent searchBaiduImages(String keyword, int page) {
		// The keyword is not decoded here.
		return ApiClient.get(NetImageListContent.class, "images/search", "keyword", keyword, "page", page);
	}

	public static NetImageListContent fetchRecommendPicsPage(int page) {
		// page is the only field.
		return ApiClient.get(NetImageListContent.class, "images/recommend", "page", page);
	}

	public static LocationGoogleContent getLocationByGoogle(String url, String json) {
		try {
			// The caller's URL is used as given. The JSON text is sent as a UTF-8 body with
			// content type application/json, and no query string is added.
			return ApiClient.parse(HttpUtil.sendText(url, "application/json", json.getBytes("UTF-8"), null),
					LocationGoogleContent.class);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	// 第二屏（电视）推送：会话为当前连接的屏幕

	public static void changeQrFace(String screenName) {
		// The screen name comes from the caller. The reply is discarded.
		ApiClient.post(BaseContent.class, "screen/bind", "screen", screenName);
	}

	public static void syncScreenRecords(String screenName) {
		ApiClient.post(BaseContent.class, "screen/sync", "screen", screenName);
	}

	public static void disconnectScreen(String screenName) {
		ApiClient.post(BaseContent.class, "screen/disconnect", "screen", screenName);
	}

	public static void connectItemPush(String itemId, String title, String videoSource, String site) {
		// The screen comes from IkanUtils.getScreenName(), not from an argument.
		ApiClient.post(BaseContent.class, "screen/pushItem", "screen", IkanUtils.getScreenName(), "item_id", itemId,
				"title", title, "video_source", videoSource, "site", site);
	}

	public static void connectChannelPush(String videoSwfId, String channelName, String channelId,
			String videoSource, String site) {
		// Uses the current screen name, like connectItemPush.
		ApiClient.post(BaseContent.class, "screen/pushChannel", "screen", IkanUtils.getScreenName(), "video_swf_id",
				videoSwfId, "channel_name", channelName, "channel_id", channelId, "video_source", videoSource, "site",
				site);
	}

	public static void togglePush(boolean comment, boolean slide) {
		// comment and slide are sent as "true" or "false".
		ApiClient.post(BaseContent.class, "screen/toggle", "screen", IkanUtils.getScreenName(), "comment", comment,
				"slide", slide);
	}

	public static void disconnectPush(String sessionId) {
		// The session id is sent in the "screen" field.
		ApiClient.post(BaseContent.class, "screen/pushDisconnect", "screen", sessionId);
	}

	public static void stopPlayPush(String sessionId) {
		// Same as disconnectPush but on screen/stop.
		ApiClient.post(BaseContent.class, "screen/stop", "screen", sessionId);
	}

	public static void sendChatMessage(String itemId, String text, String avatarUrl, String videoSource,
			String nickname) {
		// sendChatMessage and sendChatMessageCopy both post to screen/chat. This one names the
		// video by item_id.
		ApiClient.post(BaseContent.class, "screen/chat", "screen", IkanUtils.getScreenName(), "item_id", itemId,
				"content", text, "avatar", avatarUrl, "video_source", videoSource, "nickname", nickname);
	}

	public static void sendChatMessageCopy(String liveId, String text, String avatarUrl, String videoSource,
			String nickname) {
		// Names the video by live_id instead of item_id. Every other field matches
		// sendChatMessage.
		ApiClient.post(BaseContent.class, "screen/chat", "screen", IkanUtils.getScreenName(), "live_id", liveId,
				"content", text, "avatar", avatarUrl, "video_source", videoSource, "nickname", nickname);
	}
}
