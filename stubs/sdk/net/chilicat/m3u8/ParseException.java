package net.chilicat.m3u8;

/**
 * Stand-in for the m3u8 playlist parser's error (net.chilicat.m3u8): the text is not a playlist,
 * or an entry of it can't be read.
 */
public class ParseException extends Exception {

	public ParseException(String message) {
		super(message);
	}
}
