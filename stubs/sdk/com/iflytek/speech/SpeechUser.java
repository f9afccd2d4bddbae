package com.iflytek.speech;

import android.content.Context;

/**
 * Stand-in for the speech SDK's sign-in (com.iflytek.speech.SpeechUser). Recognition here goes to
 * Android's own recognition service, which needs no sign-in: the login ends at once, with no
 * error.
 */
public class SpeechUser {

	private static final SpeechUser user = new SpeechUser();

	private SpeechUser() {
	}

	public static SpeechUser getUser() {
		return user;
	}

	public void login(Context context, String userName, String password, String params,
			SpeechListener listener) {
		if (listener != null) {
			listener.onEnd(null);
		}
	}
}
