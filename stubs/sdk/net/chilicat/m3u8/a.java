package net.chilicat.m3u8;

import java.net.URI;

/**
 * Stand-in for an entry of an m3u8 playlist (net.chilicat.m3u8, under the name its callers use):
 * one stream of a master playlist.
 */
public class a {

	private final URI uri;

	a(URI uri) {
		this.uri = uri;
	}

	/** The stream's address, as the playlist gives it. */
	public URI c() {
		return uri;
	}
}
