/*
 * Builds the server's request addresses and bodies and turns text replies into objects. url and
 * query compose each address. get puts the query after "?", post sends it as a form body, and
 * upload assembles a multipart body in memory. All three hand the text from HttpUtil.sendText to
 * parse, which gives null for null text or a parse error. getErrorCodeList and updateChannelsXml
 * instead write the raw reply to disk through save when its version differs from the one passed,
 * then record the new version in SettingsStore. The class holds no state.
 */
package com.gardatra.net;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import android.os.Handler;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.gardatra.base.SettingsStore;
import com.gardatra.content.BaseContent;
import com.gardatra.content.CacheUrlContent;
import com.gardatra.content.ChannelHallBackGroundContent;
import com.gardatra.content.LiveChannelList;
import com.gardatra.content.TopicProgramPictureList;
import com.gardatra.content.TopicProgramVedioList;
import com.solmevia.common.IkanUtils;
import com.solmevia.config.AppConfig;
import com.solmevia.file.ChannelListHandler2;

/**
 * The JSON requests of the server: services2/rest/&lt;resource&gt;/&lt;action&gt; with the
 * parameters of the method, the reply parsed with fastjson into the content class (envelope
 * result/errorcode, success "TRUE"). A request that fails gives null.
 */
public class ApiClient {

	/**
	 * The address of a backend action on the server setting.
	 */
	public static String url(String path) {
		// The server setting is prefixed as it stands, so it must end with "/". With server S,
		// url("users/login") gives S + "services2/rest/users/login".
		return AppConfig.getInstance().getServer() + "services2/rest/" + path;
	}

	/**
	 * name=value pairs joined with "&amp;", each value URL-encoded once.
	 */
	public static String query(Object... params) {
		// params alternate name and value. Element i is a name and i + 1 its value, so an odd
		// count throws ArrayIndexOutOfBoundsException on the last name. Names are appended without
		// encoding.
		StringBuilder query = new StringBuilder();
		try {
			for (int i = 0; i < params.length; i += 2) {
				// The separator goes before every pair but the first, so there is no trailing "&",
				// and an empty params array gives "".
				if (i > 0) {
					query.append('&');
				}
				// A null value is sent as an empty value. Other values go through String.valueOf,
				// so booleans become "true"/"false" and ints their decimal form. Example:
				// query("page", 2, "uid", null) gives "page=2&uid=".
				String value = params[i + 1] == null ? "" : String.valueOf(params[i + 1]);
				// URLEncoder form-encodes the value: a space becomes "+" and "&" becomes "%26". So
				// "a b&c" becomes "a+b%26c", and a value can never split into a second pair.
				query.append(params[i]).append('=').append(URLEncoder.encode(value, "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			// The Java platform must support UTF-8, so this is not expected. Wrapping it keeps the
			// checked exception out of every caller.
			throw new IllegalStateException(e);
		}
		return query.toString();
	}

	static <T> T parse(String text, Class<T> cls) {
		// No text means no call into fastjson.
		if (text == null) {
			return null;
		}
		try {
			// The text first goes through HttpUtil.fixIdField, then fastjson maps its fields onto
			// a new instance of cls.
			return JSON.parseObject(HttpUtil.fixIdField(text), cls);
		} catch (Exception e) {
			// Malformed JSON or mismatched field types are printed and turned into null, so
			// callers see the same null for a missing reply and an unreadable one.
			e.printStackTrace();
			return null;
		}
	}

	static <T> T get(Class<T> cls, String path, Object... params) {
		// With no params the address still ends in "?", because query returns "". The three nulls
		// mean no content type, no body and no progress handler.
		return parse(HttpUtil.sendText(url(path) + "?" + query(params), null, null, null), cls);
	}

	static <T> T post(Class<T> cls, String path, Object... params) {
		try {
			// The parameters travel as a UTF-8 form body instead of in the URL. The last null
			// means no progress handler.
			return parse(HttpUtil.sendText(url(path), "application/x-www-form-urlencoded",
					query(params).getBytes("UTF-8"), null), cls);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * A multipart POST of the parameters and the file (part "file").
	 */
	static <T> T upload(Class<T> cls, String path, String filePath, String mimeType, Handler progress,
			Object... params) {
		// The boundary carries the current time in milliseconds and is repeated in the
		// Content-Type header passed to sendText below.
		String boundary = "----GardatraBoundary" + System.currentTimeMillis();
		try {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			// Each name/value pair becomes one form-data part: delimiter line, Content-Disposition
			// naming the field, blank line, value, CRLF. Example: ("room_id", 9) with boundary B
			// writes "--B", then "Content-Disposition: form-data; name=\"room_id\"", then an empty
			// line, then "9". A null value is sent as "".
			for (int i = 0; i < params.length; i += 2) {
				String value = params[i + 1] == null ? "" : String.valueOf(params[i + 1]);
				body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + params[i]
						+ "\"\r\n\r\n" + value + "\r\n").getBytes("UTF-8"));
			}
			File file = new File(filePath);
			// The file part comes after all fields. It carries the file's own name and the
			// caller's MIME type.
			body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
					+ file.getName() + "\"\r\nContent-Type: " + mimeType + "\r\n\r\n").getBytes("UTF-8"));
			// The whole file is copied into the in-memory body before anything is sent, so memory
			// use grows with the file size.
			InputStream in = new FileInputStream(file);
			try {
				byte[] buffer = new byte[4096];
				int n;
				// read returns -1 at end of stream, which ends the loop. The file is copied in
				// 4096-byte chunks.
				while ((n = in.read(buffer)) > 0) {
					body.write(buffer, 0, n);
				}
			} finally {
				// The stream is closed in finally, even when a read fails.
				in.close();
			}
			// The leading CRLF ends the file data, and the trailing "--" marks the last boundary.
			body.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
			return parse(HttpUtil.sendText(url(path), "multipart/form-data; boundary=" + boundary,
					body.toByteArray(), progress), cls);
		} catch (IOException e) {
			// A missing file (FileNotFoundException) or a read error ends here with null, and no
			// request is made.
			e.printStackTrace();
			return null;
		}
	}

	public static BaseContent addLiveComment(String uid, String token, String text, String channelId) {
		// GardatraApi.addLiveComment forwards to this method. The comment text travels in the form
		// body as "content".
		return post(BaseContent.class, "comments/live", "user_id", uid, "token", token, "channel_id", channelId,
				"content", text);
	}

	public static CacheUrlContent getDownloadUrl(String itemId) {
		return get(CacheUrlContent.class, "items/downloadUrl", "item_id", itemId);
	}

	public static ChannelHallBackGroundContent getChannelBackground() {
		return get(ChannelHallBackGroundContent.class, "channels/background");
	}

	public static LiveChannelList getLiveChannels(String version) {
		return get(LiveChannelList.class, "channels/all", "version", version);
	}

	public static TopicProgramPictureList getTopicProgramPictureList(String topicId, int page) {
		return get(TopicProgramPictureList.class, "programs/pictures", "topic_id", topicId, "page", page);
	}

	public static TopicProgramVedioList getProgramMoreInfo(String programId) {
		return get(TopicProgramVedioList.class, "programs/more", "program_id", programId);
	}

	/**
	 * A newer error list is stored where AppHelper.loadErrorCodeList reads it, and its version
	 * kept.
	 */
	public static void getErrorCodeList(String version) {
		// The raw text is kept rather than parsed into a content class, because the reply is saved
		// to disk verbatim below.
		String text = HttpUtil.sendText(url("misc/errorCodes") + "?" + query("version", version), null, null, null);
		try {
			JSONObject reply = text == null ? null : JSON.parseObject(text);
			// The reply is saved only when result is "TRUE" and its version is present and differs
			// from the one passed. Example: passing "3" with a reply version "4" saves it; a reply
			// version "3" changes nothing.
			if (reply != null && "TRUE".equals(reply.getString("result")) && reply.getString("version") != null
					&& !reply.getString("version").equals(version)) {
				// The file is written before the version is stored. If save throws, the catch
				// below skips setErrorVersion, so no new version is recorded without its file.
				save(IkanUtils.getXmlCachePath(reply.getString("version")), text);
				SettingsStore.setErrorVersion(reply.getString("version"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A newer channel list (XML) is stored in the XML cache and its version kept.
	 */
	public static void updateChannelsXml(String version) {
		// The channel list arrives as XML text and is reparsed from its UTF-8 bytes below.
		String text = HttpUtil.sendText(url("channels/xml") + "?" + query("version", version), null, null, null);
		try {
			if (text != null) {
				ChannelListHandler2 handler = new ChannelListHandler2();
				HttpUtil.parseXml(new ByteArrayInputStream(text.getBytes("UTF-8")), handler);
				String newVersion = handler.getChannelList().getVerision_code();
				// The handler's result must be "OK" and the version code non-empty and different.
				// Example: passing "12" with a parsed "13" stores the text as "channels_13" and
				// records "13".
				if ("OK".equals(handler.getChannelList().getResult()) && !newVersion.equals("")
						&& !newVersion.equals(version)) {
					// As in getErrorCodeList, the file is written before the version is recorded,
					// so a failed write leaves the stored version unchanged.
					save(IkanUtils.getXmlCachePath("channels_" + newVersion), text);
					SettingsStore.setNewChannelVersion(newVersion);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void save(String path, String text) throws IOException {
		File file = new File(path);
		// Missing parent directories are created first. FileOutputStream then truncates any
		// existing file, so an older copy at the same path is overwritten.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(text.getBytes("UTF-8"));
		} finally {
			// The stream is closed in finally, so a failed write does not leave the file open.
			out.close();
		}
	}
}
