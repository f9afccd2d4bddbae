package com.solmevia.auth;

/**
 * Google sign-in, OAuth 2.0 for installed apps: the callback on localhost carries a code
 * ("?code="), which is exchanged for the token (GardatraApi.getGoogleAccessToken).
 */
public class GoogleOAuth {
	private static final String CLIENT_ID = "ikan_android";
	private static final String CALLBACK = "http://localhost:9004/";

	public static String buildAuthorizeUrl() {
		return OAuthRequest.authorizeUrl("https://accounts.google.com/o/oauth2/auth", "client_id", CLIENT_ID,
				"redirect_uri", CALLBACK, "response_type", "code", "scope",
				"https://www.googleapis.com/auth/userinfo.email", "access_type", "offline");
	}
}
