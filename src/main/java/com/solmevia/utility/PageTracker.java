package com.solmevia.utility;

import android.content.Context;

import java.lang.ref.WeakReference;

/**
 * The screens' page tracking: a page's session runs from its onResume to its onPause, and events
 * are counted by name. Everything goes to the statistics service (StatsAgent). The screens call
 * the same things under several names, so each name below hands on to one of onResume, onPause,
 * onEvent, onEventBegin and onEventEnd.
 */
public class PageTracker {
	/** The page whose session is open, for trackPage, which the same screen calls on resume and on pause. */
	private static WeakReference<Context> currentPage = new WeakReference<Context>(null);

	public static void onResume(Context context) {
		currentPage = new WeakReference<Context>(context);
		StatsAgent.onResume(context);
	}

	public static void onPause(Context context) {
		if (currentPage.get() == context) {
			currentPage.clear();
		}
		StatsAgent.onPause(context);
	}

	public static void onPageResume(Context context) {
		onResume(context);
	}

	public static void trackResume(Context context) {
		onResume(context);
	}

	public static void resume(Context context) {
		onResume(context);
	}

	public static void resumePage(Context context) {
		onResume(context);
	}

	public static void onPageStart(Context context) {
		onResume(context);
	}

	public static void onPagePause(Context context) {
		onPause(context);
	}

	public static void trackPause(Context context) {
		onPause(context);
	}

	public static void pause(Context context) {
		onPause(context);
	}

	public static void onPageEnd(Context context) {
		onPause(context);
	}

	/** Opens the page's session, or closes it when it is the one open. */
	public static void trackPage(Context context) {
		if (currentPage.get() == context) {
			onPause(context);
		} else {
			onResume(context);
		}
	}

	/** Counts a visit of the named page; its session is opened by the resume call that follows. */
	public static void startPage(Context context, String page) {
		onEvent(context, page);
	}

	public static void onEvent(Context context, String eventId) {
		StatsAgent.onEvent(context, eventId);
	}

	public static void logEvent(Context context, String eventId) {
		onEvent(context, eventId);
	}

	public static void trackEvent(Context context, String eventId) {
		onEvent(context, eventId);
	}

	public static void onPageEvent(Context context, String eventId) {
		onEvent(context, eventId);
	}

	public static void onEventBegin(Context context, String eventId) {
		StatsAgent.onEventBegin(context, eventId);
	}

	public static void onEventEnd(Context context, String eventId) {
		StatsAgent.onEventEnd(context, eventId);
	}
}
