package com.solmevia.auth;

/**
 * Renren sign-in, OAuth 2.0: the callback carries a code ("?code="), which the server exchanges
 * for the token (GardatraApi.getRenrenAccessToken).
 */
public class RenrenOAuth {
	private static final String CLIENT_ID = "ikan_android";
	private static final String CALLBACK = "http://streamhub.example/";

	public static String buildAuthorizeUrl() {
		return OAuthRequest.authorizeUrl("https://graph.renren.com/oauth/authorize", "client_id", CLIENT_ID,
				"redirect_uri", CALLBACK, "response_type", "code", "display", "touch");
	}
}
