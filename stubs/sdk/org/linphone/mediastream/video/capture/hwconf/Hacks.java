package org.linphone.mediastream.video.capture.hwconf;

import android.os.Build;

/**
 * Stand-in for linphone's device hacks (org.linphone.mediastream.video.capture.hwconf.Hacks):
 * only the check that DXMediastreamer makes.
 */
public final class Hacks {

	private Hacks() {
	}

	/** The Samsung Galaxy S (GT-I9000 and its variants) needs its own audio mode and mic gain. */
	public static boolean needGalaxySAudioHack() {
		return Build.MODEL != null && Build.MODEL.startsWith("GT-I9000");
	}
}
