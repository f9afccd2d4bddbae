package com.iflytek.speech;

import android.os.Bundle;

/**
 * Stand-in for the speech SDK's listener (com.iflytek.speech.SpeechListener), as the app
 * implements it for the sign-in.
 */
public interface SpeechListener {

	void onEvent(int eventType, Bundle params);

	void onData(byte[] data);

	void onEnd(SpeechError error);
}
