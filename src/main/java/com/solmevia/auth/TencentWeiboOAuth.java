package com.solmevia.auth;

import android.util.Base64;

import com.gardatra.content.TencentWeiboListContent;
import com.gardatra.content.TencentWeiboUserInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Tencent Weibo's API for the bindings made before weibo version "2.0": OAuth 1.0, each request
 * signed (HMAC-SHA1) with the app's secret and the user's token secret.
 */
public class TencentWeiboOAuth {
	private static final String CONSUMER_SECRET = "ikan_android_secret";
	private static final String API = "https://open.t.qq.com/api/";

	public static TencentWeiboUserInfo fetchUserInfo(String token, String secret) {
		return OAuthRequest.get(API + "user/info", TencentWeiboUserInfo.class,
				signed(API + "user/info", token, secret, "format", "json"));
	}

	/**
	 * One page of the user's own posts: pageflag 0 with pagetime 0 is the newest page.
	 */
	public static TencentWeiboListContent fetchTimeline(String token, String secret, String pageflag, String pagetime) {
		String url = API + "statuses/broadcast_timeline";
		return OAuthRequest.get(url, TencentWeiboListContent.class,
				signed(url, token, secret, "format", "json", "pageflag", pageflag, "pagetime", pagetime, "reqnum", "20"));
	}

	/**
	 * The request's parameters with the OAuth ones and their signature added, as name/value pairs.
	 */
	private static Object[] signed(String url, String token, String secret, String... params) {
		TreeMap<String, String> all = new TreeMap<String, String>();
		for (int i = 0; i < params.length; i += 2) {
			all.put(params[i], params[i + 1]);
		}
		all.put("oauth_consumer_key", TencentOAuth2.CLIENT_ID);
		all.put("oauth_token", token);
		all.put("oauth_nonce", String.valueOf(System.nanoTime()));
		all.put("oauth_timestamp", String.valueOf(System.currentTimeMillis() / 1000));
		all.put("oauth_signature_method", "HMAC-SHA1");
		all.put("oauth_version", "1.0");
		StringBuilder query = new StringBuilder();
		for (String name : all.keySet()) {
			query.append(query.length() == 0 ? "" : "&").append(encode(name)).append('=').append(encode(all.get(name)));
		}
		String base = "GET&" + encode(url) + "&" + encode(query.toString());
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec((encode(CONSUMER_SECRET) + "&" + encode(secret)).getBytes("UTF-8"), "HmacSHA1"));
			all.put("oauth_signature", Base64.encodeToString(mac.doFinal(base.getBytes("UTF-8")), Base64.NO_WRAP));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		Object[] pairs = new Object[all.size() * 2];
		int i = 0;
		for (String name : all.keySet()) {
			pairs[i++] = name;
			pairs[i++] = all.get(name);
		}
		return pairs;
	}

	/** Percent-encoding as OAuth 1.0 wants it (RFC 3986). */
	private static String encode(String value) {
		try {
			return URLEncoder.encode(value == null ? "" : value, "UTF-8").replace("+", "%20").replace("*", "%2A")
					.replace("%7E", "~");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
