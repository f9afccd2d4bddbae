package net.chilicat.m3u8;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the m3u8 playlist parser (net.chilicat.m3u8, under the names its callers use).
 * It parses the text of an HLS playlist. The entries are the streams of a master playlist, one
 * for each #EXT-X-STREAM-INF tag and the address line after it, in the playlist's order. A media
 * playlist (segments only) has none: its own address is the one to play.
 */
public class f {

	private final List<a> entries;

	private f(List<a> entries) {
		this.entries = entries;
	}

	/** Parses playlist text. It must start with #EXTM3U. */
	public static f a(String text) throws ParseException {
		String[] lines = text.split("\r?\n|\r");
		int i = 0;
		while (i < lines.length && lines[i].trim().equals("")) {
			i++;
		}
		if (i == lines.length || !lines[i].trim().startsWith("#EXTM3U")) {
			throw new ParseException("not an m3u8 playlist: no #EXTM3U header");
		}
		List<a> entries = new ArrayList<a>();
		boolean streamPending = false;
		for (i++; i < lines.length; i++) {
			String line = lines[i].trim();
			if (line.equals("")) {
				continue;
			}
			if (line.startsWith("#")) {
				if (line.startsWith("#EXT-X-STREAM-INF")) {
					streamPending = true;
				}
				continue;
			}
			if (streamPending) {
				try {
					entries.add(new a(new URI(line)));
				} catch (URISyntaxException e) {
					throw new ParseException("bad stream address on line " + (i + 1) + ": " + line);
				}
				streamPending = false;
			}
		}
		if (streamPending) {
			throw new ParseException("#EXT-X-STREAM-INF without a stream address");
		}
		return new f(entries);
	}

	/** The streams of the playlist. */
	public List<a> b() {
		return entries;
	}
}
