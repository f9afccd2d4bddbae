package com.iflytek.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechError;

import java.util.ArrayList;

/**
 * Stand-in for the speech SDK's recognition dialog (com.iflytek.ui.RecognizerDialog). The dialog
 * shows while Android's own recognition service listens (android.speech.SpeechRecognizer). The
 * phrases it hears go to the listener as one last batch, then the end; a failure is shown in the
 * dialog and ends the session with its error.
 */
public class RecognizerDialog extends Dialog {

	private final TextView statusText;
	private RecognizerDialogListener listener;
	private int endSilenceMillis;
	private SpeechRecognizer recognizer;

	/** params: the SDK's "key=value" start-up parameters (the app id); Android's service needs none. */
	public RecognizerDialog(Context context, String params) {
		super(context);
		setTitle("语音搜索");
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setPadding(24, 24, 24, 24);
		statusText = new TextView(context);
		content.addView(statusText);
		Button doneButton = new Button(context);
		doneButton.setText("说完了");
		doneButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (recognizer != null) {
					recognizer.stopListening();
				}
			}
		});
		content.addView(doneButton);
		setContentView(content);
	}

	/**
	 * engine: the SDK's recognition domain ("sms": free dictation); params: "key=value" pairs
	 * joined by commas, of which vad_eos, the silence in ms that ends the speech, has a
	 * counterpart in Android's service; grammar: none here.
	 */
	public void setEngine(String engine, String params, String grammar) {
		endSilenceMillis = 0;
		if (params == null) {
			return;
		}
		for (String pair : params.split(",")) {
			String[] keyValue = pair.split("=", 2);
			if (keyValue.length == 2 && keyValue[0].trim().equals("vad_eos")) {
				try {
					endSilenceMillis = Integer.parseInt(keyValue[1].trim());
				} catch (NumberFormatException e) {
					endSilenceMillis = 0;
				}
			}
		}
	}

	public void setListener(RecognizerDialogListener listener) {
		this.listener = listener;
	}

	@Override
	public void show() {
		super.show();
		statusText.setText("正在连接…");
		if (recognizer != null) {
			recognizer.destroy();
		}
		recognizer = SpeechRecognizer.createSpeechRecognizer(getContext());
		recognizer.setRecognitionListener(new Listener());
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "zh-CN");
		if (endSilenceMillis > 0) {
			intent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS,
					(long) endSilenceMillis);
		}
		recognizer.startListening(intent);
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (recognizer != null) {
			recognizer.destroy();
			recognizer = null;
		}
	}

	private class Listener implements RecognitionListener {

		public void onReadyForSpeech(Bundle params) {
			statusText.setText("请说话");
		}

		public void onBeginningOfSpeech() {
		}

		public void onRmsChanged(float rmsdB) {
		}

		public void onBufferReceived(byte[] buffer) {
		}

		public void onEndOfSpeech() {
			statusText.setText("正在识别…");
		}

		public void onError(int error) {
			statusText.setText("识别失败（错误码 " + error + "）");
			if (listener != null) {
				listener.onEnd(new SpeechError(error, statusText.getText().toString()));
			}
		}

		public void onResults(Bundle results) {
			ArrayList<RecognizerResult> heard = new ArrayList<RecognizerResult>();
			ArrayList<String> phrases = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
			if (phrases != null) {
				for (String phrase : phrases) {
					heard.add(new RecognizerResult(phrase));
				}
			}
			dismiss();
			if (listener != null) {
				listener.onResults(heard, true);
				listener.onEnd(null);
			}
		}

		public void onPartialResults(Bundle partialResults) {
		}

		public void onEvent(int eventType, Bundle params) {
		}
	}
}
