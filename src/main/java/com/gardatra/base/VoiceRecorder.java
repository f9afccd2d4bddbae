/*
 * Records microphone audio to a temporary PCM file while a dialog inside the bound view shows
 * elapsed seconds and input level, then uploads the clip on a background thread that converts it
 * to AMR and posts it to the API call chosen by the send mode. It also plays remote clips:
 * DownloadPlayTask resolves a cached audio file, a MediaPlayer plays it on the alarm stream, and a
 * polling thread reports progress percentages. Background threads reach the UI only through the
 * Handler fields, which forward events to an optional VoiceCallback. Recording and playback
 * exclude each other: startRecording stops playback, and playRemote does nothing while a
 * RecordTask exists.
 */
package com.gardatra.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solmevia.audio.AmrConverter;
import com.solmevia.common.AppCache;
import com.solmevia.common.IkanUtils;
import com.solmevia.database.UserProfile;
import com.solmevia.ui.R;
import com.gardatra.content.CommentResult;
import com.gardatra.net.GardatraApi;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class VoiceRecorder {
	// 发送模式定义
	public static final int MODE_COMMENT = 0;
	/**
	 * Only COMMENT, REPLY, DISCUSS, SHARE and LIKE select an API call in SendThread; any other
	 * mode leaves the result null, so the send is reported as failed.
	 */
	public static final int MODE_REPLY = 1;
	public static final int MODE_DISCUSS = 2;
	public static final int MODE_FEEDBACK = 3;
	public static final int MODE_SHARE = 4;
	public static final int MODE_REPORT = 5;
	public static final int MODE_LIKE = 6;

	/**
	 * Codes that SendThread posts to resultHandler: STATUS_FAIL goes out before conversion and
	 * becomes onSendStart, STATUS_WAIT becomes onSendFailed, and STATUS_OK becomes onSendSuccess.
	 */
	public static final int STATUS_OK = 1;
	public static final int STATUS_WAIT = 2;
	public static final int STATUS_FAIL = 3;

	/**
	 * These codes are all above 60 so they cannot clash with the 0..60 elapsed-second messages
	 * that RecordTask posts to messageHandler.
	 */
	private static final int MSG_VIBRATE_END = 300;
	private static final int MSG_START_RECORD = 100;
	private static final int MSG_HIDE_DIALOG = 200;

	// 播放进度
	private static final int MSG_PLAY_PROGRESS = 400;

	private ImageView volumeImage = null;

	private TextView statusText = null;

	private ProgressBar prepareProgressBar = null;

	RelativeLayout dialogLayout = null;

	private MediaPlayer promptPlayer = null;

	/**
	 * Non-null only while a remote clip is loaded; stopPlayback uses that to decide whether to
	 * fire onPlayStopped.
	 */
	private MediaPlayer commentPlayer = null;

	private UserProfile userProfile = null;

	private Activity activity = null;

	// 录音按钮View
	private View rootView = null;

	private VoiceCallback callback = null;

	/**
	 * showVolume picks an index from 0 to 5 in this array.
	 */
	private static final int[] MIC_ICONS = { R.drawable.mic_icon_0,
			R.drawable.mic_icon_1, R.drawable.mic_icon_2, R.drawable.mic_icon_3,
			R.drawable.mic_icon_4, R.drawable.mic_icon_5, R.drawable.mic_icon_6 };

	/**
	 * Serves as the recording-in-progress flag: set by startRecording and cleared in
	 * onRecordFinished, and playRemote and startRecording both check it.
	 */
	private RecordTask recordTask = null;

	private DownloadPlayTask downloadTask = null;

	/**
	 * targetId, contentId and sendMode are read by SendThread when it sends, not when recording
	 * started.
	 */
	private String targetId = "";

	private String contentId = "";

	private int sendMode = MODE_COMMENT;

	/**
	 * Tag passed to play, download and record callbacks; stopPlayback clears it after the player
	 * is released.
	 */
	private Object callbackTag = null;

	// 主要用于录音过程中的UI更新
	private Handler messageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// Posted once the AudioRecord has started, so the vibration marks the moment capture
			// begins and showIdle resets the display to 0".
			if (msg.what == MSG_VIBRATE_END) {
				Vibrator vibrator = (Vibrator) activity.getApplication()
						.getSystemService(Application.VIBRATOR_SERVICE);
				vibrator.vibrate(100);

				showIdle();

			} else if (msg.what >= 0 && msg.what <= 60) {
				// Codes 0..60 are elapsed seconds; for example 57 shows 57" and then the countdown
				// text with 3 remaining.
				showSeconds(msg.what);

				if (msg.what < 55 || msg.what >= 60) {

					if (msg.what == 60) {
						// At 60 seconds recording is forced to end and uploaded, the same path
						// stopRecording takes for a normal stop.
						messageHandler.sendEmptyMessage(MSG_HIDE_DIALOG);

						if (recordTask != null) {
							File recordedFile = recordTask.getRecordedFile();
							recordTask.requestStop();
							uploadFile(recordedFile);
						}
					}

				} else {
					if (msg.what == 55) {
						// The warning sound plays only on entering second 55, not on each
						// countdown second.
						playAsset("over_time.mp3");
					}

					showCountdown(msg.what);
				}

			} else if (msg.what == MSG_START_RECORD) {
				// Sent by stopRecording when capture had not yet begun; the too-short message
				// stays for one second before the dialog hides.
				showTooShort();
				messageHandler.sendEmptyMessageDelayed(MSG_HIDE_DIALOG, 1000);

			} else if (msg.what == MSG_HIDE_DIALOG) {
				hideDialog();

			} else if (msg.what == MSG_PLAY_PROGRESS) {
				if (callback != null) {
					// arg1 is the 0..100 percentage computed by PlaybackProgressThread.
					callback.onPlayProgress(callbackTag, msg.arg1);
				}
			}
		}
	};

	/**
	 * -1 from RecordTask.onPreExecute until the AudioRecord starts, 0 once capture begins, then
	 * incremented each second; it is also the duration sent with every upload.
	 */
	int elapsedSeconds = -1;

	private Handler volumeHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// arg1 is already scaled by RecordTask to roughly 0..100.
			int volumn = msg.arg1;
			showVolume(volumn);
		}
	};

	// 录音和上传完成后的Handler
	private Handler resultHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// obj is the SendThread that posted the message, carrying its tag and server result.
			SendThread thread = (SendThread) msg.obj;

			if (msg.what == STATUS_OK && thread != null) {
				if (callback != null) {
					callback.onSendSuccess(thread.tag, thread.result);
				}

			} else if (msg.what == STATUS_WAIT && thread != null) {
				if (callback != null) {
					callback.onSendFailed(thread.tag);
				}

			} else if (msg.what == STATUS_FAIL && thread != null) {
				if (callback != null) {
					callback.onSendStart(thread.tag);
				}
			}
		}
	};

	/**
	 * 播放完成后的消息处理
	 */
	private Handler finishHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Posted when a prompt sound finishes or fails to load, so the comment player is
			// released only after the prompt.
			stopPlayback();
		}

	};

	private PlaybackProgressThread progressThread = null;

	/**
	 * Construct on a thread with a Looper, normally the UI thread, because the Handler fields bind
	 * to the creating thread's Looper.
	 */
	public VoiceRecorder(Activity activity, int mode) {
		super();
		this.activity = activity;
		this.sendMode = mode;
	}

	/**
	 * 绑定按钮UI
	 * 
	 * @param savedInstanceState
	 * @param recordBtnView
	 */
	public void bindView(Bundle savedInstanceState, View recordBtnView) {
		// The show methods dereference these views without null checks, so a non-null view must be
		// bound before recording starts.
		if (recordBtnView != null) {
			rootView = recordBtnView;

			{
				dialogLayout = (RelativeLayout) rootView
						.findViewById(R.id.record_dialog);

				statusText = (TextView) rootView
						.findViewById(R.id.record_dialog_msg);

				volumeImage = (ImageView) rootView
						.findViewById(R.id.record_dialog_volume_progressbar);

				prepareProgressBar = (ProgressBar) rootView
						.findViewById(R.id.record_dialog_prepare_bar);
			}
		}
	}

	/**
	 * 主动上传语音文件到服务器
	 * 
	 * @param tag
	 * @param path
	 */
	public void uploadPath(Object tag, String path) {
		// Uses the current elapsedSeconds as duration and the caller's tag, skipping
		// prepareUpload.
		SendThread thread = new SendThread(path, elapsedSeconds, tag);
		thread.start();
	}

	/**
	 * 上传语音文件到服务器
	 * 
	 * @param file
	 */
	private void uploadFile(File file) {
		// file is null when the temp file could not be created; the callback's returned tag
		// identifies this upload in the later send callbacks.
		if (file != null) {
			Object tag = null;

			if (callback != null) {
				tag = callback.prepareUpload(file.getAbsolutePath(),
						elapsedSeconds);
			}

			SendThread thread = new SendThread(file.getAbsolutePath(),
					elapsedSeconds, tag);
			thread.start();
		}
	}

	/**
	 * 加载用户资料
	 */
	public void loadUserProfile() {
		// SendThread sends nothing while userProfile is null and reports failure without an
		// onSendStart.
		userProfile = AppCache.getCurrentUser();
	}

	/**
	 * 停止所有播放
	 */
	public void stopAll() {
		cancelPendingPlay();
	}

	/**
	 * 播放评论到手机上
	 * 
	 * @param playUrl
	 * @param tag
	 */
	public void playRemote(String playUrl, Object tag) {
		// Ignored while recording; any earlier download is cancelled and its player stopped before
		// the new tag is stored.
		if (playUrl != null && recordTask == null) {

			cancelPendingPlay();

			callbackTag = tag;

			downloadTask = new DownloadPlayTask(playUrl);
			downloadTask.execute();
		}
	}

	/**
	 * 取消正在进行的播放计划
	 */
	public void cancelPendingPlay() {
		if (downloadTask != null) {
			// A cancelled AsyncTask does not run onPostExecute, so the old download cannot start
			// playback afterwards.
			downloadTask.cancelTask(true);
			downloadTask = null;
		}

		stopPlayback();
	}

	/**
	 * 开始录音到文件
	 * 
	 * @param tId
	 * @param cId
	 */
	public void startRecording(String tId, String cId) {
		// A second call while recording is ignored; the ids stored here are used by the upload
		// that follows.
		if (recordTask == null) {

			stopPlayback();

			targetId = tId;
			contentId = cId;
			recordTask = new RecordTask();
			recordTask.execute();
		}
	}

	/**
	 * 停止录音
	 */
	public void stopRecording() {
		if (recordTask != null) {
			File recordedFile = recordTask.getRecordedFile();
			recordTask.requestStop();

			// A negative count means capture never started, so nothing is uploaded and the
			// too-short message is shown instead.
			if (elapsedSeconds < 0) {
				messageHandler.sendEmptyMessage(MSG_START_RECORD);
			} else {
				messageHandler.sendEmptyMessage(MSG_HIDE_DIALOG);
				uploadFile(recordedFile);
			}
		}
	}

	/**
	 * Averages absolute byte values over the whole array, with integer division, and converts the
	 * mean relative to 256 into decibels.
	 */
	private float computeDecibel(byte[] buffer) {
		int sum = 0;
		int index = 0;
		int max = 0;
		for (index = 0; index < buffer.length; index++) {
			int data = Math.abs((int) buffer[index]);
			if (data > max) {
				max = data;
			}
			sum += data;
		}

		// For example, a mean of 8 gives 20*log10(8/256) = 20*log10(1/32), about -30.1, which the
		// caller truncates to -30.
		double volume = 20 * Math.log10(sum / buffer.length / 256.0);

		return (float) volume;
	}

	private void showIdle() {
		dialogLayout
				.setBackgroundResource(R.drawable.comment_voice__default_bg);
		showVolume(0);
		prepareProgressBar.setVisibility(View.GONE);
		statusText.setTextColor(Color.WHITE);
		statusText.setText("0\"");
		volumeImage.setVisibility(View.VISIBLE);
	}

	private void showPreparing() {
		dialogLayout.setVisibility(View.VISIBLE);
		dialogLayout
				.setBackgroundResource(R.drawable.comment_voice__default_bg);
		showVolume(0);
		prepareProgressBar.setVisibility(View.VISIBLE);
		statusText.setTextColor(Color.WHITE);
		volumeImage.setVisibility(View.INVISIBLE);
		statusText.setText("准备中");
	}

	private void showTooShort() {
		statusText.setText("时间太短");
		dialogLayout
				.setBackgroundResource(R.drawable.comment_voice_dialog_time_notenough_bg);
		statusText.setTextColor(Color.RED);
		prepareProgressBar.setVisibility(View.GONE);
		showVolume(0);
		volumeImage.setVisibility(View.INVISIBLE);
	}

	/**
	 * At 57 seconds this shows 3.
	 */
	private void showCountdown(int seconds) {
		statusText.setText("录音倒数:" + (60 - seconds));
		statusText.setTextColor(Color.RED);
	}

	private void showSeconds(int seconds) {
		dialogLayout
				.setBackgroundResource(R.drawable.comment_voice__default_bg);
		prepareProgressBar.setVisibility(View.GONE);
		statusText.setTextColor(Color.WHITE);
		statusText.setText(seconds + "\"");
	}

	/**
	 * For example 84 gives 84/20 = 4, 130 gives 6 and is capped at 5, and negative values use icon
	 * 0.
	 */
	private void showVolume(int v) {
		int index = v / 20;
		int j = index;
		if (index > 5) {
			j = 5;
		}
		if (j < 0) {
			j = 0;
		}
		volumeImage.setImageResource(MIC_ICONS[j]);
	}

	private void hideDialog() {
		dialogLayout.setVisibility(View.INVISIBLE);
	}

	/**
	 * 播放本地提示音
	 * 
	 * @param assetFile
	 */
	private void playAsset(String assetFile) {
		// Only one prompt plays at a time; the previous player is released first.
		if (promptPlayer != null) {
			promptPlayer.release();
		}
		promptPlayer = new MediaPlayer();

		AssetManager am = activity.getAssets();
		// The music volume is saved before the boost so it can be restored when the prompt ends or
		// fails.
		final int volume = getVoiceVolume();

		try {

			boostVoiceVolume();

			AssetFileDescriptor afd = am.openFd(assetFile); // 此处为assets文件夹下的文件名

			try {
				promptPlayer.setDataSource(afd.getFileDescriptor(),
						afd.getStartOffset(), afd.getLength());
			} finally {
				afd.close();
			}

			promptPlayer.prepare();
			promptPlayer.start();

			// On completion the saved volume is restored, the player released, and finishHandler
			// runs stopPlayback for the comment player.
			promptPlayer
					.setOnCompletionListener(new OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							setVoiceVolume(volume);
							mp.stop();
							mp.release();
							finishHandler.sendEmptyMessage(0);
						}
					});

		} catch (IOException e) {
			// A missing asset restores the volume and still triggers stopPlayback, so the
			// playback-stopped callback is not lost.
			promptPlayer.release();
			promptPlayer = null;
			setVoiceVolume(volume);
			finishHandler.sendEmptyMessage(0);
			e.printStackTrace();
		}
	}

	private int getVoiceVolume() {
		AudioManager audio_manager = (AudioManager) activity
				.getSystemService(Context.AUDIO_SERVICE);
		// 得到当前设置的音量
		int current = audio_manager
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		return current;
	}

	private void setVoiceVolume(int volume) {
		AudioManager audio_manager = (AudioManager) activity
				.getSystemService(Context.AUDIO_SERVICE);
		audio_manager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
	}

	private void boostVoiceVolume() {
		AudioManager audio_manager = (AudioManager) activity
				.getSystemService(Context.AUDIO_SERVICE);
		int max = audio_manager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int current = audio_manager
				.getStreamVolume(AudioManager.STREAM_MUSIC);

		// Raises the music stream to 70% of its maximum only when below it; with max 15 and
		// current 8, the volume is set to (int) 10.5 = 10.
		if (current < max * 0.7f) {
			audio_manager.setStreamVolume(AudioManager.STREAM_MUSIC,
					(int) (max * 0.7f), 0);
		}
	}

	/**
	 * Same 70% rule for the alarm stream that the comment player uses; this volume is not restored
	 * afterwards.
	 */
	private void boostPlayVolume() {
		AudioManager audio_manager = (AudioManager) activity
				.getSystemService(Context.AUDIO_SERVICE);
		int max = audio_manager.getStreamMaxVolume(AudioManager.STREAM_ALARM);
		int current = audio_manager.getStreamVolume(AudioManager.STREAM_ALARM);

		if (current < max * 0.7f) {
			audio_manager.setStreamVolume(AudioManager.STREAM_ALARM,
					(int) (max * 0.7f), 0);
		}
	}

	public void setPlayVolume(int newVolume) {
		AudioManager audio_manager = (AudioManager) activity
				.getSystemService(Context.AUDIO_SERVICE);
		int max = audio_manager.getStreamMaxVolume(AudioManager.STREAM_ALARM);

		// Requests above the stream maximum are clamped to it.
		audio_manager.setStreamVolume(AudioManager.STREAM_ALARM,
				newVolume >= max ? max : newVolume, 0);
	}

	public int getPlayVolume() {
		return ((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE))
				.getStreamVolume(AudioManager.STREAM_ALARM);
	}

	public void stopPlayback() {

		// The progress thread exits on its next check of running.
		if (progressThread != null) {
			progressThread.running = false;
			progressThread = null;
		}

		if (commentPlayer != null) {
			if (commentPlayer.isPlaying()) {
				commentPlayer.stop();
			}
			commentPlayer.release();
			commentPlayer = null;

			Object tag = callbackTag;
			callbackTag = null;

			if (callback != null) {
				callback.onPlayStopped(tag);
			}
		}
	}

	/**
	 * Releases both players without stopping the progress thread or firing onPlayStopped; the
	 * thread stops once it sees a null player or gets an exception.
	 */
	public void releasePlayers() {
		if (promptPlayer != null) {
			promptPlayer.release();
			promptPlayer = null;
		}

		if (commentPlayer != null) {
			commentPlayer.release();
			commentPlayer = null;
		}
	}

	/**
	 * Used when setting up the comment player throws; the failure is reported as a download
	 * failure.
	 */
	private void discardFailedPlayer() {
		if (commentPlayer != null) {
			commentPlayer.release();
			commentPlayer = null;
		}

		if (callback != null) {
			callback.onDownloadFailed(callbackTag);
		}
	}

	public VoiceCallback getCallback() {
		return callback;
	}

	public void setCallback(VoiceCallback callback) {
		this.callback = callback;
	}

	/**
	 * 设置播放监听
	 */
	private void setPlayerListeners() {
		// Completion does not stop playback directly: it plays the finish prompt, whose completion
		// posts to finishHandler, so onPlayStopped fires after the prompt.
		commentPlayer
				.setOnCompletionListener(new OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {

						try {

							playAsset("play_finish.mp3");

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

		commentPlayer.setOnErrorListener(new OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				try {
					// Errors release the player at once and report onPlayStopped.
					stopPlayback();
				} catch (Exception e) {
					e.printStackTrace();
				}

				return false;
			}
		});

	}

	/**
	 * 获取目标ID
	 * 
	 * @return
	 */
	public String getTargetId() {
		return targetId;
	}

	/**
	 * 更新目标ID
	 * 
	 * @param targetId
	 */
	public void setTargetId(String targetId) {
		this.targetId = targetId;
	}

	/**
	 * 获取内容ID
	 * 
	 * @return
	 */
	public String getContentId() {
		return contentId;
	}

	/**
	 * 更新内容ID
	 * 
	 * @param contentId
	 */
	public void setContentId(String contentId) {
		this.contentId = contentId;
	}

	/**
	 * 获取播放回调标记
	 * 
	 * @return
	 */
	public Object getCallbackTag() {
		// The tag is exposed only while a comment player exists.
		return (commentPlayer == null ? null : callbackTag);
	}

	class PlaybackProgressThread extends Thread {

		public boolean running = true;

		@Override
		public void run() {

			// Polls every 100 ms; for example 4500 ms of 9000 ms sends 50. A zero duration throws
			// ArithmeticException, which ends the loop like any other exception.
			while (running) {
				try {
					if (commentPlayer != null) {
						Message msg = new Message();

						int currentPosition = commentPlayer
								.getCurrentPosition();
						int maxPosition = commentPlayer.getDuration();

						msg.what = MSG_PLAY_PROGRESS;
						msg.arg1 = currentPosition * 100 / maxPosition;

						messageHandler.sendMessage(msg);

						Thread.sleep(100);

					} else {
						break;
					}
				} catch (final Exception ex) {
					ex.printStackTrace();
					break;
				}
			}
		}
	}

	/**
	 * 播放远程音频任务线程
	 */
	private class DownloadPlayTask extends AsyncTask<Void, Integer, Boolean> {

		/**
		 * The URL given to playRemote, used as the key for the cached audio lookup.
		 */
		private String fileKey = "";

		private File cachedFile = null;

		public DownloadPlayTask(String fileKey) {
			super();
			this.fileKey = fileKey;
		}

		@Override
		protected void onPreExecute() {

			if (callback != null) {
				callback.onDownloadStart(callbackTag);
			}

			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			// Success means only that a local file was returned; no download result is checked
			// beyond that.
			cachedFile = IkanUtils.getCachedAudioFile(fileKey);

			if (cachedFile != null) {
				return true;
			}

			return false;
		}

		public boolean cancelTask(boolean mayInterruptIfRunning) {
			return super.cancel(mayInterruptIfRunning);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			// Runs on the UI thread, so the player and the callbacks are set up there.
			if (result) {
				try {
					if (commentPlayer != null && commentPlayer.isPlaying()) {
						commentPlayer.stop();
					}

					commentPlayer = new MediaPlayer();
					// The alarm stream matches the stream that boostPlayVolume, setPlayVolume and
					// getPlayVolume act on.
					commentPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
					boostPlayVolume();
					setPlayerListeners();
					commentPlayer.setDataSource(cachedFile.getAbsolutePath());
					commentPlayer.prepare();
					commentPlayer.start();

					// Started after start() so the first poll sees a prepared player.
					progressThread = new PlaybackProgressThread();
					progressThread.start();

					if (callback != null) {
						callback.onPlayStarted(callbackTag);
					}

				} catch (IllegalArgumentException e) {
					e.printStackTrace();
					discardFailedPlayer();
				} catch (IllegalStateException e) {
					e.printStackTrace();
					discardFailedPlayer();
				} catch (IOException e) {
					e.printStackTrace();
					discardFailedPlayer();
				}

			} else {

				if (callback != null) {
					callback.onDownloadFailed(callbackTag);
				}

				// A failed lookup both notifies the callback and shows a toast.
				IkanUtils.showToast("下载失败，请稍后重试！", 10);
			}

		}

	}

	/**
	 * 上传并且发送录音消息到服务器
	 */
	private class SendTask extends AsyncTask<String, Integer, Boolean> {

		/**
		 * Same convert-and-send flow as SendThread, covering only the comment, reply and discuss
		 * modes and reporting straight to the callback in onPostExecute.
		 */
		public CommentResult result = null;
		public String path;
		public int duration;
		private Object tag = null;

		public SendTask(String path, int duration, Object tag) {
			super();
			this.path = path;
			this.duration = duration;
			this.tag = tag;
		}

		@Override
		protected Boolean doInBackground(String... params) {

			if (userProfile != null) {
				Log.d("grassxiao",
						"begin pcm2amr == " + System.currentTimeMillis());
				String newPath = path.replace(".pcm", ".amr");
				AmrConverter.pcmToAmr(path, newPath);

				Log.d("grassxiao", "end pcm2amr and start send2Server == "
						+ System.currentTimeMillis());

				if (sendMode == MODE_COMMENT) {
					result = GardatraApi.addChatWithTime(userProfile.getId(),
							userProfile.getToken(), targetId, newPath, duration, contentId);

				} else if (sendMode == MODE_REPLY) {
					result = GardatraApi.addPrivateWithTime(userProfile.getId(),
							userProfile.getToken(), targetId, newPath, duration, contentId);

				} else if (sendMode == MODE_DISCUSS) {
					result = GardatraApi.addDialogWithTime(userProfile.getId(),
							userProfile.getToken(), targetId, newPath, duration, contentId);
				}

				Log.d("grassxiao",
						"end send2Server ==" + System.currentTimeMillis());

				if (result != null
						&& result.getResult().equals("TRUE")) {
					File f = new File(path);
					if (f.exists()) {
						f.delete();
					}
					return true;
				}
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {

			// On failure the response, possibly null, is handed to AppHelper before onSendFailed.
			if (!result) {
				AppHelper.handleResponse(this.result, activity, true);

				if (callback != null) {
					callback.onSendFailed(tag);
				}

			} else if (callback != null) {
				callback.onSendSuccess(tag, this.result);
			}

			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

	}

	/**
	 * 上传并发送录音的后台线程
	 */
	class SendThread extends Thread {

		/**
		 * Public so resultHandler can read tag and result from the posted thread.
		 */
		public CommentResult result = null;
		public String path;
		public int duration;
		public Object tag = null;

		public SendThread(String path, int duration, Object tag) {
			super();
			this.path = path;
			this.duration = duration;
			this.tag = tag;
			setPriority(Thread.NORM_PRIORITY);
		}

		@Override
		public void run() {
			Message msg = new Message();

			// Nothing is sent without a loaded profile, and the failure message at the end is
			// posted without a start notice.
			if (userProfile != null) {
				long st = System.currentTimeMillis();

				// Posted first so the UI learns the send has begun before the slow conversion and
				// network call.
				Message msgMessage3 = new Message();
				msgMessage3.what = STATUS_FAIL;
				msgMessage3.obj = this;
				resultHandler.sendMessage(msgMessage3);

				// The temp file name contains ".pcm", so "tmpNNNrecord.pcm.gardatra" becomes
				// "tmpNNNrecord.amr.gardatra". Only the PCM file is deleted, and only after the
				// server returns "TRUE".
				String newPath = path.replace(".pcm", ".amr");
				AmrConverter.pcmToAmr(path, newPath);

				st = System.currentTimeMillis();

				// Each branch passes the same id, token, target, AMR path and duration; the LIKE
				// call omits contentId.
				if (sendMode == MODE_COMMENT) {

					result = GardatraApi.addChatWithTime(userProfile.getId(),
							userProfile.getToken(), targetId, newPath, duration, contentId);

				} else if (sendMode == MODE_REPLY) {

					result = GardatraApi.addPrivateWithTime(userProfile.getId(),
							userProfile.getToken(), targetId, newPath, duration, contentId);

				} else if (sendMode == MODE_DISCUSS) {

					result = GardatraApi.addDialogWithTime(userProfile.getId(),
							userProfile.getToken(), targetId, newPath, duration, contentId);

				} else if (sendMode == MODE_SHARE) {
					result = GardatraApi.addReview4ProgramVoice(
							userProfile.getId(), userProfile.getToken(),
							targetId, newPath, duration, contentId);

				} else if (sendMode == MODE_LIKE) {
					result = GardatraApi.postLiveRoomVoice(
							userProfile.getId(), userProfile.getToken(),
							targetId, newPath, duration);
				}

				final long endTime = System.currentTimeMillis();

				// Only a result of exactly "TRUE" counts as success; on any other result the PCM
				// file is kept.
				if (result != null
						&& result.getResult().equals("TRUE")) {
					File f = new File(path);
					if (f.exists()) {
						f.delete();
					}

					msg.what = STATUS_OK;
					msg.obj = this;
					resultHandler.sendMessage(msg);
					return;
				}
			}

			// Reached when there is no profile, the mode has no API call, or the server did not
			// confirm.
			msg.what = STATUS_WAIT;
			msg.obj = this;
			resultHandler.sendMessage(msg);
		}

	}

	/**
	 * Captures 16-bit PCM at 8000 samples per second into tempFile until requestStop clears the
	 * flag, posting second ticks and volume levels to the handlers.
	 */
	private class RecordTask extends AsyncTask<Void, Integer, Boolean> {

		/**
		 * Set on the UI thread by onPreExecute and requestStop and read by the capture loop on the
		 * background thread.
		 */
		private boolean recording = false;

		final static int SAMPLE_RATE = 8000;

		AudioRecord audioRecord = null;

		long lastVolumeTime = 0;

		// the audio folder on external storage that the splash makes
		private File outputDir = new File(AppConstants.audioDirPath);

		private File tempFile = null;

		public File getRecordedFile() {
			return tempFile;
		}

		public void requestStop() {
			recording = false;
		}

		@Override
		protected void onPreExecute() {
			recording = true;

			elapsedSeconds = -1;

			// If this fails, tempFile stays null; opening the stream then throws, and the task
			// ends with false.
			try {
				tempFile = File.createTempFile("tmp", "record.pcm.gardatra",
						outputDir);
			} catch (IOException e1) {
				e1.printStackTrace();
			}

			showPreparing();

			if (callback != null) {
				callback.onRecordStart(callbackTag);
			}

			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			// 计算所需的缓冲区大小
			int minLen = AudioRecord.getMinBufferSize(SAMPLE_RATE,
					AudioFormat.CHANNEL_IN_DEFAULT,
					AudioFormat.ENCODING_PCM_16BIT);

			Log.d("grassxiao", "min:" + minLen);

			// At least 2560 bytes, and four times that is given to AudioRecord so reads of 320
			// bytes have room to queue.
			int bufferSize = Math.max(2560, minLen);

			try {
				// 可能会抛出异常，如果录音设备被占用或者没有可用的麦
				audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
						SAMPLE_RATE,
						AudioFormat.CHANNEL_IN_DEFAULT,
						AudioFormat.ENCODING_PCM_16BIT, bufferSize * 4);

				audioRecord.startRecording();

				// Set only after startRecording succeeds, so stopRecording can tell whether any
				// capture happened.
				elapsedSeconds = 0;

				long elapsedTime = 0;
				long initTime = System.currentTimeMillis();

				if (recording && messageHandler != null) {
					messageHandler.sendEmptyMessage(MSG_VIBRATE_END);
				}

				FileOutputStream output = null;
				try {
					byte[] buffer = new byte[2560];

					output = new FileOutputStream(tempFile);

					while (recording) {
						// 320 bytes are 160 16-bit samples per read, so the flag is checked often.
						int readSize = 320;
						int hasRead = audioRecord.read(buffer, 0, readSize);

						// Negative return values are error codes; they are skipped and the loop
						// reads again.
						if (hasRead >= 0) {
							final long currentTimeMillis = System
									.currentTimeMillis();

							// Volume updates are limited to one every 250 ms.
							if (currentTimeMillis - lastVolumeTime > 250
									&& recording) {

								final int vol = (int) computeDecibel(buffer);
								Message msg = new Message();
								msg.what = 0;
								// Maps decibels onto the 0..100 range used by showVolume. For
								// example, -30 dB gives 12*7 = 84, which is icon 4, and -42
								// dB gives 0, which is icon 0. Results outside the range are
								// clamped there.
								msg.arg1 = (vol + 42) * 7;
								volumeHandler.sendMessage(msg);

								lastVolumeTime = System.currentTimeMillis();
							}

							elapsedTime = currentTimeMillis - initTime;
							// A tick fires once more than a second has passed and the base time
							// moves to now, so each tick covers slightly over one second.
							if (elapsedTime > 1000 && recording) {
								elapsedSeconds++;
								if (messageHandler != null) {

									messageHandler
											.sendEmptyMessage(elapsedSeconds);
								}
								initTime = currentTimeMillis;
							}

							try {
								output.write(buffer, 0, hasRead);
							} catch (IOException ex) {
								ex.printStackTrace();
								// Rethrowing ends the loop; the outer catch returns false.
								throw ex;
							}

						}

					}

					// The stream is closed before the recorder stops; the finally block closes it
					// again, which is harmless for a file stream.
					output.close();

					audioRecord.stop();
					audioRecord.release();
					audioRecord = null;

				} catch (final Exception ex) {
					ex.printStackTrace();
					return false;
				} finally {
					if (output != null) {
						try {
							output.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
				// 检测出被占用或者无权访问，则不能使用录音功能。
				return false;
			} finally {
				// Releases the recorder on every exit path, including when creating or starting it
				// throws.
				if (audioRecord != null) {
					audioRecord.release();
					audioRecord = null;
				}
			}

			return true;
		}

		protected void onRecordFinished(Boolean succeed) {

			// Cleared first so recording and remote playback are allowed again even on failure.
			recordTask = null;

			// A failed recording deletes its partial file and hides the dialog; onRecordFinished
			// is called in both cases.
			if (!succeed) {
				AppHelper.showToast("录音失败，请稍后重试！", 10);
				if (tempFile != null) {
					tempFile.delete();
				}
				messageHandler.sendEmptyMessage(MSG_HIDE_DIALOG);
			}

			if (callback != null) {
				callback.onRecordFinished(callbackTag);
			}

		}

		@Override
		protected void onPostExecute(Boolean result) {
			onRecordFinished(result);

			super.onPostExecute(result);
		}

	}
}
