package com.solmevia.auth;

import com.alibaba.fastjson.JSON;
import com.gardatra.net.ApiClient;
import com.gardatra.net.HttpUtil;
import com.solmevia.config.AppConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * What the sign-in classes share. The services' addresses are written as the services name them;
 * AppConfig.toServerUrl (and HttpUtil, which uses it) points them at the server setting, where
 * plain stand-ins of the services answer.
 */
final class OAuthRequest {

	/**
	 * The authorize page for the web view, with the query built from name/value pairs.
	 */
	static String authorizeUrl(String page, Object... params) {
		return AppConfig.getInstance().toServerUrl(page + "?" + ApiClient.query(params));
	}

	/**
	 * The JSON reply of a GET parsed into cls; null when the request or the parse fails.
	 */
	static <T> T get(String url, Class<T> cls, Object... params) {
		String text = HttpUtil.sendText(url + "?" + ApiClient.query(params), null, null, null);
		if (text == null) {
			return null;
		}
		try {
			return JSON.parseObject(text, cls);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The callback's part after "access_token=": the token first, then name=value pairs joined by
	 * "&amp;". The token is kept under "access_token".
	 */
	static Map<String, String> parseTokenResponse(String response) {
		Map<String, String> values = new HashMap<String, String>();
		String[] parts = response == null ? new String[0] : response.split("&");
		for (int i = 0; i < parts.length; i++) {
			int eq = parts[i].indexOf('=');
			if (i == 0) {
				values.put("access_token", parts[i]);
			} else if (eq > 0) {
				values.put(parts[i].substring(0, eq), parts[i].substring(eq + 1));
			}
		}
		return values;
	}

	static boolean isEmpty(String value) {
		return value == null || value.length() == 0;
	}
}
