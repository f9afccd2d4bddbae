package io.vov.vitamio.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import io.vov.vitamio.MediaPlayer;

/**
 * Stand-in for Vitamio's video view (io.vov.vitamio.widget.VideoView): a frame around Android's own
 * VideoView, which plays the address with Android's player. It hands the app's Vitamio listeners
 * what the player reports, and reports the buffer as Vitamio does: full (100) once prepared or
 * when buffering ends, empty (0) when the player stalls to buffer. It lays the picture out in
 * Vitamio's modes: at its own size (0), fitted inside the view (1), stretched to the view (2) or
 * filling the view (3).
 */
public class VideoView extends FrameLayout {

	private static final int LAYOUT_ORIGIN = 0;
	private static final int LAYOUT_SCALE = 1;
	private static final int LAYOUT_STRETCH = 2;

	/** Android's view that plays; the controller drives it. */
	final android.widget.VideoView video;
	private final MediaPlayer player;
	private MediaPlayer.OnPreparedListener onPrepared;
	private MediaPlayer.OnCompletionListener onCompletion;
	private MediaPlayer.OnErrorListener onError;
	private MediaPlayer.OnInfoListener onInfo;
	private MediaPlayer.OnBufferingUpdateListener onBufferingUpdate;
	private MediaController controller;
	private int layoutMode = LAYOUT_SCALE;
	private float aspectRatio;
	private int videoWidth;
	private int videoHeight;

	public VideoView(Context context) {
		this(context, null);
	}

	public VideoView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public VideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		video = new Picture(context);
		player = new MediaPlayer(video);
		addView(video, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
				Gravity.CENTER));
		video.setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {
			public void onPrepared(android.media.MediaPlayer mp) {
				if (mp != null) {
					videoWidth = mp.getVideoWidth();
					videoHeight = mp.getVideoHeight();
					video.requestLayout();
				}
				if (onPrepared != null) {
					onPrepared.onPrepared(player);
				}
				bufferingUpdate(100);
			}
		});
		video.setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() {
			public void onCompletion(android.media.MediaPlayer mp) {
				if (controller != null) {
					controller.show();
				}
				if (onCompletion != null) {
					onCompletion.onCompletion(player);
				}
			}
		});
		video.setOnErrorListener(new android.media.MediaPlayer.OnErrorListener() {
			public boolean onError(android.media.MediaPlayer mp, int what, int extra) {
				if (controller != null) {
					controller.hide();
				}
				return onError != null && onError.onError(player, what, extra);
			}
		});
		video.setOnInfoListener(new android.media.MediaPlayer.OnInfoListener() {
			public boolean onInfo(android.media.MediaPlayer mp, int what, int extra) {
				boolean handled = onInfo != null && onInfo.onInfo(player, what, extra);
				if (what == android.media.MediaPlayer.MEDIA_INFO_BUFFERING_START) {
					bufferingUpdate(0);
				} else if (what == android.media.MediaPlayer.MEDIA_INFO_BUFFERING_END) {
					bufferingUpdate(100);
				}
				return handled;
			}
		});
	}

	private void bufferingUpdate(int percent) {
		if (onBufferingUpdate != null) {
			onBufferingUpdate.onBufferingUpdate(player, percent);
		}
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
		onPrepared = l;
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
		onCompletion = l;
	}

	public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
		onError = l;
	}

	public void setOnInfoListener(MediaPlayer.OnInfoListener l) {
		onInfo = l;
	}

	public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener l) {
		onBufferingUpdate = l;
	}

	public void setMediaController(MediaController mc) {
		if (controller != null && controller != mc) {
			controller.detach();
		}
		controller = mc;
		if (mc != null) {
			mc.attach(this);
		}
	}

	public void setVideoURI(Uri uri) {
		video.setVideoURI(uri);
	}

	public void start() {
		video.start();
	}

	public void pause() {
		video.pause();
	}

	public boolean isPlaying() {
		return video.isPlaying();
	}

	public long getCurrentPosition() {
		return video.getCurrentPosition();
	}

	public void stopPlayback() {
		video.stopPlayback();
	}

	public void suspend() {
		video.suspend();
	}

	/** Android's player seeks to this point once it is prepared. */
	public void setSeekWhenPrepared(long msec) {
		video.seekTo((int) msec);
	}

	/** Android's player picks its own decoding quality. */
	public void setVideoQuality(int quality) {
	}

	/** Android's player sizes its own buffer. */
	public void setBufferSize(int bufSize) {
	}

	/** The picture's width over its height, 0 while unknown. */
	public float getVideoAspectRatio() {
		return videoHeight == 0 ? 0 : (float) videoWidth / videoHeight;
	}

	/** Lays the picture out in the given mode; a ratio above 0 replaces the picture's own. */
	public void setVideoLayout(int mode, float ratio) {
		layoutMode = mode;
		aspectRatio = ratio;
		video.requestLayout();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN && controller != null) {
			if (controller.isShowing()) {
				controller.hide();
			} else {
				controller.show();
			}
		}
		return super.onTouchEvent(ev);
	}

	/** Android's view fits the picture inside (mode 1); the other modes are sized here. */
	private class Picture extends android.widget.VideoView {

		Picture(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			float ratio = aspectRatio > 0 ? aspectRatio : getVideoAspectRatio();
			if (ratio <= 0 || (layoutMode == LAYOUT_SCALE && aspectRatio <= 0)) {
				return;
			}
			int width = getDefaultSize(videoWidth, widthMeasureSpec);
			int height = getDefaultSize(videoHeight, heightMeasureSpec);
			if (layoutMode == LAYOUT_ORIGIN) {
				width = Math.min(width, videoWidth);
				height = Math.min(height, videoHeight);
			} else if (layoutMode != LAYOUT_STRETCH) {
				boolean wider = ratio > (float) width / height;
				if (wider == (layoutMode == LAYOUT_SCALE)) {
					height = (int) (width / ratio);
				} else {
					width = (int) (height * ratio);
				}
			}
			setMeasuredDimension(width, height);
		}
	}
}
