package io.vov.vitamio;

import android.content.Context;

/**
 * Stand-in for Vitamio's set-up (io.vov.vitamio.Vitamio). Vitamio unpacks its native decoders
 * before the first play; here Android's own player decodes, so there is nothing to unpack and the
 * player is always ready.
 */
public class Vitamio {

	private Vitamio() {
	}

	public static boolean isInitialized(Context context) {
		return true;
	}

	/** Reached by the callers through reflection, with the raw resource of the decoders. */
	private static boolean extractLibs(Context context, int rawId) {
		return true;
	}
}
