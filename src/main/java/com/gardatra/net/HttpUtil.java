package com.gardatra.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.NameValuePair;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import android.os.Handler;

import com.solmevia.api.IkanApi;
import com.solmevia.config.AppConfig;
import com.solmevia.file.SaveResultParser;
import com.solmevia.file.XmlBaseHandler;

/**
 * Sends the app's HTTP requests. Every address goes through AppConfig.toServerUrl, so all of them
 * reach the server setting. A reply with a status other than 2xx becomes an HttpStatusException,
 * which is also posted to the handler set with setHandler (the application shows it as a toast).
 */
public class HttpUtil {
	private static final int TIMEOUT = 20000;

	private static Handler handler = null;

	public static void setHandler(Handler h) {
		handler = h;
	}

	public static InputStream fetchStream(String url) throws IOException, HttpStatusException {
		return send(url, null, null, null);
	}

	public static InputStream openStream(String url) throws IOException, HttpStatusException {
		return fetchStream(url);
	}

	/**
	 * One request: a GET when body is null, else a POST of body with the given content type. A
	 * progress handler gets the share of the body sent so far (0-100) as message what.
	 */
	public static InputStream send(String url, String contentType, byte[] body, Handler progress)
			throws IOException, HttpStatusException {
		// spaces are the only unencoded characters that callers leave in their URLs
		String address = AppConfig.getInstance().toServerUrl(url).replace(" ", "%20");
		HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		if (body != null) {
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", contentType);
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			try {
				for (int sent = 0; sent < body.length; ) {
					int n = Math.min(8192, body.length - sent);
					out.write(body, sent, n);
					sent += n;
					if (progress != null) {
						progress.sendEmptyMessage((int) (sent * 100L / body.length));
					}
				}
				out.close();
			} catch (IOException e) {
				try {
					out.close();
				} catch (IOException ignored) {
				}
				conn.disconnect();
				throw e;
			}
		}
		int status = conn.getResponseCode();
		if (status / 100 != 2) {
			conn.disconnect();
			HttpStatusException e = new HttpStatusException("网络请求失败(" + status + ")");
			if (handler != null) {
				handler.obtainMessage(0, e).sendToTarget();
			}
			throw e;
		}
		return conn.getInputStream();
	}

	/**
	 * The reply as UTF-8 text, or null when the request fails.
	 */
	public static String sendText(String url, String contentType, byte[] body, Handler progress) {
		try {
			InputStream in = send(url, contentType, body, progress);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				byte[] buffer = new byte[4096];
				int n;
				while ((n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
				}
			} finally {
				in.close();
			}
			return out.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
		} catch (HttpStatusException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Parses the XML reply of one request with handler (namespace-aware, as XmlBaseHandler reads
	 * localName). The last status is cleared first, so a failed request leaves it empty.
	 */
	public static void parseXml(String url, byte[] form, DefaultHandler handler)
			throws ParserConfigurationException, SAXException, IOException, HttpStatusException {
		IkanApi.setUserToken("");
		InputStream in = send(url, form == null ? null : "application/x-www-form-urlencoded", form, null);
		try {
			parseXml(in, handler);
		} finally {
			in.close();
		}
	}

	public static void parseXml(InputStream in, DefaultHandler handler)
			throws ParserConfigurationException, SAXException, IOException {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		factory.newSAXParser().parse(in, handler);
	}

	/**
	 * Posts the form to url and reads the XML status; true when it is "OK". Without a handler the
	 * reply is read with a SaveResultParser. IkanApi.getLastStatus() then holds the status.
	 */
	public static boolean submitXmlStatus(String url, List<NameValuePair> params, XmlBaseHandler xmlHandler) {
		StringBuilder form = new StringBuilder();
		try {
			for (NameValuePair pair : params) {
				if (form.length() > 0) {
					form.append('&');
				}
				form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
			}
			parseXml(url, form.toString().getBytes("UTF-8"), xmlHandler != null ? xmlHandler : new SaveResultParser());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "OK".equals(IkanApi.getLastStatus());
	}

	/**
	 * Mongo-style "_id" keys become "id" before fastjson reads the text.
	 */
	public static String fixIdField(String json) {
		return json.replaceAll("\"_id\"(\\s*):", "\"id\"$1:");
	}
}
