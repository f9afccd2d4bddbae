package io.vov.vitamio;

import android.widget.MediaController.MediaPlayerControl;

/**
 * Stand-in for Vitamio's player (io.vov.vitamio.MediaPlayer): the listener interfaces and the
 * info code that the app uses. The player that the listeners are handed is the video view that
 * plays, through Android's own player (see widget.VideoView).
 */
public class MediaPlayer {

	/** Info code with the download rate in KB/s as extra. Android's player has no such report. */
	public static final int MEDIA_INFO_DOWNLOAD_RATE_CHANGED = 901;

	private final MediaPlayerControl control;

	public MediaPlayer(MediaPlayerControl control) {
		this.control = control;
	}

	public long getCurrentPosition() {
		return control.getCurrentPosition();
	}

	public interface OnPreparedListener {
		void onPrepared(MediaPlayer mp);
	}

	public interface OnCompletionListener {
		void onCompletion(MediaPlayer mp);
	}

	public interface OnErrorListener {
		boolean onError(MediaPlayer mp, int what, int extra);
	}

	public interface OnInfoListener {
		boolean onInfo(MediaPlayer mp, int what, int extra);
	}

	public interface OnBufferingUpdateListener {
		void onBufferingUpdate(MediaPlayer mp, int percent);
	}
}
