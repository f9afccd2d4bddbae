package com.solmevia.auth;

import com.gardatra.content.TencentWeiboListContent;
import com.gardatra.content.TencentWeiboUserInfo;
import com.solmevia.common.IkanUtils;

import java.util.Map;

/**
 * Tencent Weibo sign-in, OAuth 2.0 (weibo version "2.0"): the callback carries the token after
 * "#access_token=" and the user's openid beside it; the API takes both.
 */
public class TencentOAuth2 {
	static final String CLIENT_ID = "ikan_android";
	private static final String CALLBACK = "http://www.portal.example/";
	private static final String API = "https://open.t.qq.com/api/";

	public static String buildAuthorizeUrl() {
		return OAuthRequest.authorizeUrl("https://open.t.qq.com/cgi-bin/oauth2/authorize", "client_id", CLIENT_ID,
				"redirect_uri", CALLBACK, "response_type", "token");
	}

	/**
	 * Reads the callback's "token&amp;...&amp;openid=..." and keeps the access token as oauth_token
	 * and the openid as oauth_token_secret in IkanUtils.sportCache, where the sign-in reads them.
	 * False when either is missing.
	 */
	public static boolean parseAndStoreToken(String response) {
		Map<String, String> values = OAuthRequest.parseTokenResponse(response);
		String token = values.get("access_token");
		String openId = values.get("openid");
		if (OAuthRequest.isEmpty(token) || OAuthRequest.isEmpty(openId)) {
			return false;
		}
		IkanUtils.sportCache.put("oauth_token", token);
		IkanUtils.sportCache.put("oauth_token_secret", openId);
		return true;
	}

	public static TencentWeiboUserInfo fetchUserInfo(String accessToken, String openId) {
		return OAuthRequest.get(API + "user/info", TencentWeiboUserInfo.class, "format", "json", "access_token",
				accessToken, "openid", openId, "oauth_consumer_key", CLIENT_ID, "oauth_version", "2.a");
	}

	/**
	 * The newest page of the user's own posts.
	 */
	public static TencentWeiboListContent fetchTimeline(String accessToken, String openId) {
		return OAuthRequest.get(API + "statuses/broadcast_timeline", TencentWeiboListContent.class, "format", "json",
				"pageflag", "0", "pagetime", "0", "reqnum", "20", "access_token", accessToken, "openid", openId,
				"oauth_consumer_key", CLIENT_ID, "oauth_version", "2.a");
	}
}
