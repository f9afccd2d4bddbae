package com.solmevia.auth;

/**
 * QQ sign-in, OAuth 2.0: the callback carries the access token after "#access_token="; the open id
 * is asked for afterwards (GardatraApi.getOpenId).
 */
public class QqOAuth {
	private static final String CLIENT_ID = "ikan_android";
	private static final String CALLBACK = "http://streamhub.example/?";

	public static String buildAuthorizeUrl() {
		return OAuthRequest.authorizeUrl("https://graph.qq.com/oauth2.0/authorize", "client_id", CLIENT_ID,
				"redirect_uri", CALLBACK, "response_type", "token", "scope", "get_user_info", "display", "mobile");
	}
}
