/*
 * Picks a video address from the intent's data first, falling back to the extra's string, and
 * closes at once when neither is present. Reaching the end and a playback error both end the
 * screen; onPause pauses and onDestroy stops playback, and each skips this when no view was built.
 */
package com.gardatra.cropimage;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

/**
 * Plays a video full screen with the standard controls: the intent's data, or else the address in
 * "INTENT_VEDIO_URL_KEY". It closes when the video ends or can't be played.
 */
public class MovieViewActivity extends Activity {
	private VideoView videoView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Uri uri = getIntent().getData();
		String url = getIntent().getStringExtra("INTENT_VEDIO_URL_KEY");
		// The extra is parsed only when the data is missing, so a data address wins even when the
		// extra is also given.
		if (uri == null && url != null) {
			uri = Uri.parse(url);
		}
		if (uri == null) {
			finish();
			return;
		}
		videoView = new VideoView(this);
		setContentView(videoView);
		videoView.setMediaController(new MediaController(this));
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				finish();
			}
		});
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Toast.makeText(MovieViewActivity.this, "无法播放该视频", Toast.LENGTH_SHORT).show();
				finish();
				// Returning true marks the error as handled, so VideoView does not show its own
				// error dialog.
				return true;
			}
		});
		videoView.setVideoURI(uri);
		videoView.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (videoView != null) {
			videoView.pause();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (videoView != null) {
			videoView.stopPlayback();
		}
	}
}
