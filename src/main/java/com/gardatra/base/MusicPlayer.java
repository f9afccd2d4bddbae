/*
 * Wraps one MediaPlayer for music: load resets it and prepares the given URL synchronously,
 * onPrepared starts playback, and completion releases the player. After release the field is null,
 * so play and pause do nothing until load creates a new player.
 */
package com.gardatra.base;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;

public class MusicPlayer implements
		MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnPreparedListener {
	public MediaPlayer player;

	public void play() {
		if (player != null)
			player.start();
	}

	public MusicPlayer() {
		try {
			player = new MediaPlayer();
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			player.setOnBufferingUpdateListener(this);
			player.setOnPreparedListener(this);
			player.setOnCompletionListener(this);
		} catch (Exception e) {
			Log.e("MusicPlayer", "error", e);
		}
	};

	/**
	 * Recreates the player if a completion or release cleared it; errors from the data source or
	 * from preparation are only printed.
	 */
	public void load(String url) {
		try {
			Log.i("MusicPlayer", url);
			if (player == null) {
				player = new MediaPlayer();
				player.setAudioStreamType(AudioManager.STREAM_MUSIC);
				player.setOnBufferingUpdateListener(this);
				player.setOnPreparedListener(this);
				player.setOnCompletionListener(this);
			}
			player.reset();
			player.setDataSource(url);
			player.prepare();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void pause() {
		if (player != null)
			player.pause();
	}

	/**
	 * stop can throw in some player states; catching it lets release and the null reset still run.
	 */
	public void release() {
		if (player != null) {
			try {
				player.stop();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
			player.release();
			player = null;
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mp.start();
		Log.i("MusicPlayer", "onPrepared");
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		release();
		Log.i("MusicPlayer", "onCompletion");
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
	}

}
