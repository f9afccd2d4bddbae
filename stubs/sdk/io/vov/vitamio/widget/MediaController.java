package io.vov.vitamio.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.MediaController.MediaPlayerControl;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Stand-in for the app's build of Vitamio's controller (io.vov.vitamio.widget.MediaController):
 * a bar over the bottom of the video with previous, play/pause and next buttons, a seek bar,
 * the time and the file name. It shows for a while and hides again; the video view toggles it on
 * a touch. The top bar it is handed shows and hides with it while its state is "show"; the time
 * goes to the time view it is handed, or to its own; the loading view it is handed is hidden when
 * the user plays or pauses.
 */
public class MediaController extends FrameLayout {

	private static final int DEFAULT_TIMEOUT = 3000;

	private final View loadingView;
	private final View topBar;
	private final TextView timeView;
	private final ImageButton lastButton;
	private final ImageButton pauseButton;
	private final ImageButton nextButton;
	private final SeekBar seekBar;
	private final TextView fileNameView;
	private final Handler handler = new Handler();
	private MediaPlayerControl player;
	private boolean showing;
	private boolean controlBarShown = true;
	private OnMediaControllerAttachListener attachListener;

	private final Runnable hideTask = new Runnable() {
		public void run() {
			hide();
		}
	};

	private final Runnable progressTask = new Runnable() {
		public void run() {
			updateProgress();
			if (showing) {
				handler.postDelayed(this, 1000);
			}
		}
	};

	public MediaController(Context context, View loadingView, View topBar, TextView timeView) {
		super(context);
		this.loadingView = loadingView;
		this.topBar = topBar;
		LinearLayout bar = new LinearLayout(context);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		bar.setBackgroundColor(0xAA000000);
		lastButton = new ImageButton(context);
		lastButton.setImageResource(android.R.drawable.ic_media_previous);
		bar.addView(lastButton);
		pauseButton = new ImageButton(context);
		pauseButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (player == null) {
					return;
				}
				if (player.isPlaying()) {
					player.pause();
				} else {
					player.start();
				}
				if (MediaController.this.loadingView != null) {
					MediaController.this.loadingView.setVisibility(View.GONE);
				}
				updateProgress();
				show();
			}
		});
		bar.addView(pauseButton);
		nextButton = new ImageButton(context);
		nextButton.setImageResource(android.R.drawable.ic_media_next);
		bar.addView(nextButton);
		seekBar = new SeekBar(context);
		seekBar.setMax(1000);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
				if (fromUser && player != null) {
					player.seekTo((int) (getVideoDuration() * progress / 1000));
					show();
				}
			}

			public void onStartTrackingTouch(SeekBar bar) {
			}

			public void onStopTrackingTouch(SeekBar bar) {
			}
		});
		bar.addView(seekBar, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		if (timeView == null) {
			timeView = new TextView(context);
			timeView.setTextColor(Color.WHITE);
			bar.addView(timeView);
		}
		this.timeView = timeView;
		fileNameView = new TextView(context);
		fileNameView.setTextColor(Color.WHITE);
		fileNameView.setPadding(8, 0, 8, 0);
		bar.addView(fileNameView);
		addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		setVisibility(View.GONE);
	}

	/** Called by the video view that this controller drives: the bar lies over its bottom. */
	void attach(VideoView view) {
		player = view.video;
		if (getParent() == null) {
			view.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
					Gravity.BOTTOM));
		}
	}

	/** Called when another controller replaces this one. */
	void detach() {
		hide();
		player = null;
		if (getParent() instanceof ViewGroup) {
			((ViewGroup) getParent()).removeView(this);
		}
	}

	boolean isShowing() {
		return showing;
	}

	public void show() {
		show(DEFAULT_TIMEOUT);
	}

	/** Shows the bar for timeout ms; 0 keeps it up. */
	public void show(int timeout) {
		if (!showing) {
			showing = true;
			setVisibility(View.VISIBLE);
			if (controlBarShown && topBar != null) {
				topBar.setVisibility(View.VISIBLE);
			}
			if (attachListener != null) {
				attachListener.onMediaControllerAttach();
			}
			handler.post(progressTask);
		}
		updateProgress();
		handler.removeCallbacks(hideTask);
		if (timeout != 0) {
			handler.postDelayed(hideTask, timeout);
		}
	}

	public void hide() {
		showing = false;
		handler.removeCallbacks(hideTask);
		handler.removeCallbacks(progressTask);
		setVisibility(View.GONE);
		if (controlBarShown && topBar != null) {
			topBar.setVisibility(View.GONE);
		}
	}

	/** The top bar shows and hides with the controller. */
	public void setControlBarStateShow() {
		controlBarShown = true;
	}

	/** The top bar is hidden and stays so. */
	public void setControlBarStateHide() {
		controlBarShown = false;
		if (topBar != null) {
			topBar.setVisibility(View.GONE);
		}
	}

	public void setFileName(String name) {
		fileNameView.setText(name);
	}

	/** The length of the video in ms, 0 while it is unknown. */
	public long getVideoDuration() {
		return player == null ? 0 : Math.max(0, player.getDuration());
	}

	public View getPlayLastBtn() {
		return lastButton;
	}

	public View getPlayNextBtn() {
		return nextButton;
	}

	public void setOnMediaControllerAttachListener(OnMediaControllerAttachListener l) {
		attachListener = l;
	}

	private void updateProgress() {
		boolean playing = player != null && player.isPlaying();
		pauseButton.setImageResource(playing ? android.R.drawable.ic_media_pause
				: android.R.drawable.ic_media_play);
		if (player == null) {
			return;
		}
		long duration = getVideoDuration();
		long position = player.getCurrentPosition();
		seekBar.setProgress(duration > 0 ? (int) (position * 1000 / duration) : 0);
		timeView.setText(formatTime(position) + "/" + formatTime(duration));
	}

	private static String formatTime(long ms) {
		long seconds = ms / 1000;
		long hours = seconds / 3600;
		if (hours > 0) {
			return String.format("%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60);
		}
		return String.format("%02d:%02d", seconds / 60, seconds % 60);
	}

	/** Told each time the controller comes up, once its buttons are there to set up. */
	public interface OnMediaControllerAttachListener {
		void onMediaControllerAttach();
	}
}
