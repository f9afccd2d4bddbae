package com.iflytek.speech;

/**
 * Stand-in for the speech SDK's error (com.iflytek.speech.SpeechError): why recognition ended
 * without a result. The code is android.speech.SpeechRecognizer's.
 */
public class SpeechError {

	public final int errorCode;
	public final String errorDesc;

	public SpeechError(int errorCode, String errorDesc) {
		this.errorCode = errorCode;
		this.errorDesc = errorDesc;
	}
}
