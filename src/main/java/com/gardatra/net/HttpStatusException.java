package com.gardatra.net;

/**
 * A reply whose HTTP status is not 2xx. It is checked and not an IOException, so callers catch it
 * on its own; its message is what the user is shown.
 */
public class HttpStatusException extends Exception {
	private static final long serialVersionUID = 1L;

	public HttpStatusException(String message) {
		super(message);
	}
}
