package com.iflytek.speech;

/**
 * Stand-in for the speech SDK's recognition result (com.iflytek.speech.RecognizerResult): one
 * phrase that the recognizer heard.
 */
public class RecognizerResult {

	public String text;

	public RecognizerResult(String text) {
		this.text = text;
	}
}
