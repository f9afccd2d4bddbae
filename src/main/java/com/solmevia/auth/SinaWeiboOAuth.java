package com.solmevia.auth;

import com.gardatra.content.SinaWeiboListContent;
import com.solmevia.common.IkanUtils;

import java.util.Map;

/**
 * Sina Weibo sign-in, OAuth 2.0: the authorize page sends the web view back to the callback
 * address with the token after "#access_token=", and the user's uid beside it.
 */
public class SinaWeiboOAuth {
	private static final String CLIENT_ID = "ikan_android";
	private static final String CALLBACK = "http://www.streamhub.example/test/sina_weibo_new/callback.php";

	public static String buildAuthorizeUrl() {
		return OAuthRequest.authorizeUrl("https://api.weibo.com/oauth2/authorize", "client_id", CLIENT_ID,
				"redirect_uri", CALLBACK, "response_type", "token", "display", "mobile");
	}

	/**
	 * Reads the callback's "token&amp;...&amp;uid=..." and keeps the uid as oauth_token and the
	 * access token as oauth_token_secret in IkanUtils.channelCache, where the sign-in reads them.
	 * False when either is missing.
	 */
	public static boolean parseAndStoreToken(String response) {
		Map<String, String> values = OAuthRequest.parseTokenResponse(response);
		String token = values.get("access_token");
		String uid = values.get("uid");
		if (OAuthRequest.isEmpty(token) || OAuthRequest.isEmpty(uid)) {
			return false;
		}
		IkanUtils.channelCache.put("oauth_token", uid);
		IkanUtils.channelCache.put("oauth_token_secret", token);
		return true;
	}

	/**
	 * The statuses of the user the access token belongs to; null when they can't be had.
	 */
	public static SinaWeiboListContent fetchTimeline(String accessToken) {
		return OAuthRequest.get("https://api.weibo.com/2/statuses/user_timeline.json", SinaWeiboListContent.class,
				"access_token", accessToken);
	}
}
