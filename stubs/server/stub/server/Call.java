package stub.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

/**
 * Part of the backend stand-in (see StubServer): one request to it. Parameters come from the
 * query and from the body alike (a URL-encoded form, or multipart/form-data whose part "file" is
 * the upload); the shared helpers that the domain classes build their replies with are here.
 */
public class Call {

	/** A failure answered inside the envelope: errorcode (JSON) or result (XML) is the code. */
	public static class Fail extends RuntimeException {
		public final String code;

		public Fail(String code) {
			super(code);
			this.code = code;
		}
	}

	/** A reply written as it is: status, content type, body and an optional redirect. */
	public static class Raw {
		public final int status;
		public final String type;
		public final byte[] body;
		public String location = null;

		public Raw(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}

		public Raw(int status, String type, String text) {
			this(status, type, text.getBytes(StandardCharsets.UTF_8));
		}
	}

	public final State s;
	/** The path as routed: backend actions without services2/rest/, anything else from its '/'. */
	public final String path;
	public final String method;
	/** The body as sent (a JSON post, for instance). */
	public final byte[] body;
	private final Map<String, String> params = new HashMap<String, String>();
	private byte[] file = null;
	private String fileName = "";

	Call(State s, HttpExchange ex, String path) throws IOException {
		this.s = s;
		this.path = path;
		this.method = ex.getRequestMethod();
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0; ) {
			bytes.write(buffer, 0, n);
		}
		body = bytes.toByteArray();
		form(ex.getRequestURI().getRawQuery());
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
			form(new String(body, StandardCharsets.UTF_8));
		} else if (type != null && type.startsWith("multipart/form-data")) {
			multipart(type.substring(type.indexOf("boundary=") + 9));
		}
	}

	private void form(String text) throws UnsupportedEncodingException {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
						URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
	}

	private void multipart(String boundary) {
		// ISO-8859-1 keeps one char per byte, so the file's bytes come back unchanged
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : text.split("--" + boundary)) {
			int head = part.indexOf("\r\n\r\n");
			int name = part.indexOf("name=\"");
			if (head < 0 || name < 0 || name > head) {
				continue;
			}
			String key = part.substring(name + 6, part.indexOf('"', name + 6));
			String value = part.substring(head + 4, Math.max(head + 4, part.length() - 2));
			byte[] raw = value.getBytes(StandardCharsets.ISO_8859_1);
			int fileAt = part.indexOf("filename=\"");
			if (fileAt >= 0 && fileAt < head) {
				file = raw;
				fileName = part.substring(fileAt + 10, part.indexOf('"', fileAt + 10));
			} else {
				params.put(key, new String(raw, StandardCharsets.UTF_8));
			}
		}
	}

	/** A parameter, "" when absent. */
	public String p(String name) {
		String value = params.get(name);
		return value == null ? "" : value;
	}

	public int n(String name, int absent) {
		try {
			return Integer.parseInt(p(name));
		} catch (NumberFormatException e) {
			return absent;
		}
	}

	/** A boolean parameter: "true" or "1". */
	public boolean on(String name) {
		return p(name).equals("true") || p(name).equals("1");
	}

	/** The user whose token the call sends; an unknown or absent token fails with 60004. */
	public JSONObject user() {
		JSONObject user = s.userByToken(p("token"));
		if (user == null) {
			throw new Fail("60004");
		}
		return user;
	}

	/** The user that a parameter names by id; an unknown one fails with 10004. */
	public JSONObject user(String param) {
		JSONObject user = s.row("users", "id", p(param));
		if (user == null) {
			throw new Fail("10004");
		}
		return user;
	}

	/** The uploaded file, kept on the server; its address there, or "" when none was sent. */
	public String keepFile() {
		if (file == null) {
			return "";
		}
		int dot = fileName.lastIndexOf('.');
		return s.keep(file, dot >= 0 ? fileName.substring(dot) : "");
	}

	/** A JSON object of the given keys and values. */
	public static JSONObject map(Object... keysAndValues) {
		JSONObject map = new JSONObject(true);
		for (int i = 0; i < keysAndValues.length; i += 2) {
			map.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return map;
	}

	/**
	 * &lt;root&gt;&lt;item&gt;&lt;result&gt;result&lt;/result&gt;fields&lt;/item&gt;&lt;/root&gt;:
	 * a field whose value is a list is written as one element of that name per entry, each
	 * holding the entry's fields.
	 */
	public static String xml(String result, Map<?, ?> fields) {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><root><item><result>");
		xml.append(escape(result)).append("</result>");
		fields(xml, fields);
		return xml.append("</item></root>").toString();
	}

	static void fields(StringBuilder xml, Map<?, ?> fields) {
		if (fields == null) {
			return;
		}
		for (Map.Entry<?, ?> field : fields.entrySet()) {
			if (field.getValue() instanceof List) {
				for (Object entry : (List<?>) field.getValue()) {
					xml.append('<').append(field.getKey()).append('>');
					fields(xml, (Map<?, ?>) entry);
					xml.append("</").append(field.getKey()).append('>');
				}
			} else {
				xml.append('<').append(field.getKey()).append('>')
						.append(escape(field.getValue() == null ? "" : String.valueOf(field.getValue())))
						.append("</").append(field.getKey()).append('>');
			}
		}
	}

	public static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
