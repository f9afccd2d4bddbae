/*
 * Drives native mediastreamer2 audio streams through a lazily created singleton and manages the
 * Android speakerphone and audio mode around them. The constructor records the speakerphone flag
 * and mode. restoreAudioState puts them back, stops native audio and clears updateThread; it runs
 * before each start and on release. Each start launches one background thread running updateAudio,
 * and a non-null updateThread is what isRunning and routeAudio treat as active.
 */
package org.linphone.mediastream;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

import com.solmevia.ui.IKanApplication;

import org.linphone.mediastream.video.capture.hwconf.Hacks;

/**
 * Handle all audio related task (speaker mode, headset mode, sound interface)
 * @see AudioManager
 */
public class DXMediastreamer {
	static {
		// The codec libraries are optional, so a failed load is only logged, while a missing
		// mediastreamer2 makes class initialization fail.
		loadOptionalLibrary("avutil");
		loadOptionalLibrary("swscale");
		loadOptionalLibrary("avcore");
		loadOptionalLibrary("avcodec");
		loadOptionalLibrary("srtp");
		System.loadLibrary("mediastreamer2");
	}
	private DXMediastreamer() {
		init(false);
		audioManager = (AudioManager) IKanApplication.appContext.getSystemService(Context.AUDIO_SERVICE);
		speakerphoneWasOn = audioManager.isSpeakerphoneOn();
		savedMode = audioManager.getMode();
	}
	// 单例模式。
	static DXMediastreamer instance = null;
	/**
	 * Not synchronized; the first caller creates the instance, and release sets it back to null so
	 * the next call builds a fresh one.
	 */
	public static DXMediastreamer getInstance() {
		if (instance == null) {
			instance = new DXMediastreamer();
		}
		return instance;
	}
	public native void init(boolean enableIPv6);
	public native void uninit();
	public static void release() {
		if (instance != null) {
			instance.restoreAudioState();
			instance.uninit();
			instance = null;
		}
	}
	

	private static void loadOptionalLibrary(String s) {
		try {
			System.loadLibrary(s);
		} catch (Throwable e) {
			Log.w("Unable to load optional library lib", s);
		}
	}
	
	Thread updateThread = null;
	private native void updateAudio();
	private native void stopAudio();
	Object lock = new Object();
	
	
	private void startUpdateThread() {
		if (updateThread == null) {
			// The thread holds lock for as long as updateAudio runs; restoreAudioState only drops
			// the reference, so a later start creates a new thread.
			updateThread = new Thread() {
				public void run() {
					synchronized (lock) {
						updateAudio();
					}
				}
			};
			updateThread.start();
		}
	}
	public boolean isRunning() {
		if (updateThread != null)
			return true;
		else
			return false;
	}
	private native void startSpeak(String dst, int port);
	public void startSpeaking(String dstIp, int dstPort) {
		restoreAudioState();
		startSpeak(dstIp, dstPort);
		startUpdateThread();
		speaking = true;
	}

	private native void startListen(String localIp, int localPort,String codec);
	public void startListening(String localIp, int localPort,String codec) {
		restoreAudioState();
		startListen(localIp, localPort, codec);
		startUpdateThread();
		// Listening switches to the speaker unless a wired headset is plugged in, whereas speaking
		// leaves the routing as restored.
		if (!audioManager.isWiredHeadsetOn())
			setSpeakerOn(true);
		speaking = false;
	}
	
	/**
	 * With a headset the speaker is turned off; otherwise it is turned on only while a stream runs
	 * in listening mode.
	 */
	public void routeAudio(boolean headSet) {
		if (headSet) {
			setSpeakerOn(false);
		} else if (updateThread != null) {
			if (!speaking) {
				setSpeakerOn(true);
			}
		}
	}
	
	AudioManager audioManager = null;
	private boolean speakerphoneWasOn = false;
	private int savedMode = AudioManager.MODE_NORMAL;
	public void restoreAudioState() {
		audioManager.setMode(savedMode);
		audioManager.setSpeakerphoneOn(speakerphoneWasOn);
		stopAudio();
		updateThread = null;
		
	}
	private boolean muted = false;
	private boolean speaking = false;
	private native void setMicrophoneGain(float gain);
	private void applyMicGainHack()
	{
    	// On devices the hack check flags, mic gain is set to -9 before every speaker change.
    	if (Hacks.needGalaxySAudioHack()) {
    		setMicrophoneGain(-9);
    	}
	}
	private native void setMicrophoneMute(boolean isMuted);
	public synchronized void setMute(boolean muted) {
		this.muted = muted;
		setMicrophoneMute(muted);
	}
	public synchronized boolean isMute() {
		return this.muted;
	}
	

    private void setCommunicationMode() {
		audioManager.setMode(AudioManager.MODE_IN_CALL);
	}
	
	public void setSpeakerOn(boolean on) {
		applyMicGainHack();
		applySpeakerphone(on);
	}
	public void applySpeakerphone(boolean on) {
		// On flagged devices the mode switches to MODE_IN_CALL before the speakerphone is toggled.
		if (Hacks.needGalaxySAudioHack()) {
			setCommunicationMode();
		} 
		audioManager.setSpeakerphoneOn(on);
	}
	
	
}
