package com.solmevia.utility;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the outside statistics SDK that the app reports page sessions and events to (a
 * hosted analytics service, not to be had here). It keeps nothing and sends nothing: each call is
 * written to the log so that a run shows what would have been reported.
 */
public class StatsAgent {
	private static final String TAG = "StatsAgent";

	public static void onResume(Context context) {
		Log.d(TAG, "resume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		Log.d(TAG, "pause " + context.getClass().getSimpleName());
	}

	public static void onEvent(Context context, String eventId) {
		Log.d(TAG, "event " + eventId);
	}

	public static void onEventBegin(Context context, String eventId) {
		Log.d(TAG, "event begin " + eventId);
	}

	public static void onEventEnd(Context context, String eventId) {
		Log.d(TAG, "event end " + eventId);
	}
}
