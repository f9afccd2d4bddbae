package com.solmevia.config;

import android.content.Context;

import com.solmevia.common.AppConstants;

/**
 * Holds the server address that every request of the app goes to. It defaults to
 * AppConstants.baseUrl; the Java system property app.server (e.g. http://127.0.0.1:8090)
 * overrides it, and is read at each request so that a test can point it at its own server.
 */
public class AppConfig {
	private static AppConfig instance = null;

	private Context context = null;

	public static synchronized AppConfig getInstance() {
		if (instance == null) {
			instance = new AppConfig();
		}
		return instance;
	}

	public void init(Context context) {
		this.context = context;
	}

	/**
	 * The server address, always ending with "/".
	 */
	public String getServer() {
		String server = System.getProperty("app.server", AppConstants.baseUrl);
		return server.endsWith("/") ? server : server + "/";
	}

	/**
	 * Maps any address the app names onto the server: an address already on it stays; a backend
	 * address (…/services2/rest/…) keeps its path from services2/ on; any other (outside services,
	 * media) becomes &lt;server&gt;outside/&lt;host&gt;&lt;path&gt;, query kept.
	 */
	public String toServerUrl(String url) {
		String server = getServer();
		if (url.startsWith(server)) {
			return url;
		}
		int rest = url.indexOf("/services2/rest/");
		if (rest >= 0) {
			return server + url.substring(rest + 1);
		}
		int scheme = url.indexOf("://");
		String hostAndPath = scheme >= 0 ? url.substring(scheme + 3) : url;
		int port = hostAndPath.indexOf(':');
		int slash = hostAndPath.indexOf('/');
		if (port >= 0 && (slash < 0 || port < slash)) {
			// the port of the outside host is dropped
			hostAndPath = hostAndPath.substring(0, port) + (slash < 0 ? "" : hostAndPath.substring(slash));
		}
		return server + "outside/" + hostAndPath;
	}
}
