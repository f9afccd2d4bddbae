package stub.server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * Part of the backend stand-in (see StubServer): what it holds, in memory. Tables are lists of
 * JSON objects by name, seeded at start from stubs/server/data/&lt;name&gt;.json (a JSON array;
 * the system property stub.data names another folder). In those files ${server} stands for this
 * server's address and ${date+N} for the date N days from the run date (yyyy-MM-dd), so an EPG
 * can be written for today and tomorrow. Uploads are kept and served under files/; any other
 * picture path that no handler serves is a small placeholder PNG.
 *
 * Tests read it through StubServer.state(); lock on it while the server may be answering.
 */
public class State {
	public final String base;
	private final Map<String, List<JSONObject>> tables = new HashMap<String, List<JSONObject>>();
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private long lastId = 100000;
	private long lastMicrotime = 0;

	State(String base) throws IOException {
		this.base = base;
		File[] data = new File(System.getProperty("stub.data", "stubs/server/data")).listFiles();
		for (File file : data != null ? data : new File[0]) {
			if (file.getName().endsWith(".json")) {
				String text = expand(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
				tables.put(file.getName().replace(".json", ""),
						new ArrayList<JSONObject>(JSON.parseArray(text, JSONObject.class)));
			}
		}
	}

	private String expand(String text) {
		Matcher m = Pattern.compile("\\$\\{(server|date\\+(\\d+))\\}").matcher(text);
		StringBuffer out = new StringBuffer();
		while (m.find()) {
			m.appendReplacement(out, m.group(2) == null ? base
					: date(System.currentTimeMillis() + Long.parseLong(m.group(2)) * 86400000L, "yyyy-MM-dd"));
		}
		return m.appendTail(out).toString();
	}

	/** A table by name (made empty when no data file seeds it). */
	public synchronized List<JSONObject> table(String name) {
		List<JSONObject> table = tables.get(name);
		if (table == null) {
			table = new ArrayList<JSONObject>();
			tables.put(name, table);
		}
		return table;
	}

	/** The rows of a table whose keys hold the given values (compared as strings). */
	public synchronized List<JSONObject> rows(String name, Object... keysAndValues) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		next: for (JSONObject row : table(name)) {
			for (int i = 0; i < keysAndValues.length; i += 2) {
				if (!String.valueOf(keysAndValues[i + 1]).equals(row.getString((String) keysAndValues[i]))) {
					continue next;
				}
			}
			rows.add(row);
		}
		return rows;
	}

	/** The first such row, or null. */
	public JSONObject row(String name, Object... keysAndValues) {
		List<JSONObject> rows = rows(name, keysAndValues);
		return rows.isEmpty() ? null : rows.get(0);
	}

	/** Adds a row to a table and gives it back. */
	public synchronized JSONObject add(String name, JSONObject row) {
		table(name).add(row);
		return row;
	}

	public JSONObject userByToken(String token) {
		return token.isEmpty() ? null : row("users", "token", token);
	}

	/** A new id, unique on this server. */
	public synchronized String newId() {
		return String.valueOf(++lastId);
	}

	/** Microseconds since the epoch, growing with each call (the app's cursors). */
	public synchronized long microtime() {
		lastMicrotime = Math.max(lastMicrotime + 1, System.currentTimeMillis() * 1000);
		return lastMicrotime;
	}

	public static String date(long millis, String format) {
		return new SimpleDateFormat(format).format(new Date(millis));
	}

	/** Keeps an uploaded file and returns the address it is served at. */
	public synchronized String keep(byte[] content, String extension) {
		String name = "upload" + newId() + extension;
		files.put(name, content);
		return base + "files/" + name;
	}

	/** A kept file's content, or null. */
	public synchronized byte[] kept(String url) {
		return url.startsWith(base + "files/") ? files.get(url.substring(base.length() + 6)) : null;
	}

	/**
	 * A kept file (path files/…), or a placeholder PNG for any other picture path that no handler
	 * serves (a picture the data names, or one at a fixed outside address).
	 */
	Call.Raw media(String path) {
		byte[] content = path.startsWith("/files/") ? files.get(path.substring(7)) : null;
		String lower = path.toLowerCase();
		if (content != null) {
			String type = lower.endsWith(".amr") ? "audio/amr" : lower.endsWith(".png") ? "image/png"
					: lower.endsWith(".jpg") ? "image/jpeg" : "application/octet-stream";
			return new Call.Raw(200, type, content);
		}
		if (lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".gif")) {
			return new Call.Raw(200, "image/png", placeholder(path.hashCode()));
		}
		return new Call.Raw(404, "text/plain", "nothing at " + path);
	}

	/** A 24x24 PNG of one solid colour (taken from the seed). */
	static byte[] placeholder(int seed) {
		try {
			int size = 24;
			ByteArrayOutputStream pixels = new ByteArrayOutputStream();
			DeflaterOutputStream deflater = new DeflaterOutputStream(pixels);
			for (int y = 0; y < size; y++) {
				deflater.write(0);
				for (int x = 0; x < size; x++) {
					deflater.write(new byte[] { (byte) (0x40 | seed), (byte) (0x40 | seed >> 8),
							(byte) (0x40 | seed >> 16) });
				}
			}
			deflater.close();
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			png.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
			chunk(png, "IHDR", new byte[] { 0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0 });
			chunk(png, "IDAT", pixels.toByteArray());
			chunk(png, "IEND", new byte[0]);
			return png.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
		byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(typeBytes);
		crc.update(data);
		png.write(int32(data.length));
		png.write(typeBytes);
		png.write(data);
		png.write(int32((int) crc.getValue()));
	}

	private static byte[] int32(int value) {
		return new byte[] { (byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value };
	}
}
