package com.solmevia.utility;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The A to Z bar of the friend and city lists: the letter under the finger, then -1 after it lifts. */
@RunWith(RobolectricTestRunner.class)
public class QuickAlphabeticBarTest {

	private static void touch(QuickAlphabeticBar bar, int action, float y) {
		long now = SystemClock.uptimeMillis();
		bar.onTouchEvent(MotionEvent.obtain(now, now, action, 10, y, 0));
	}

	@Test
	public void sendsTheIndexOfEachLetterTouchedAndMinusOneOnRelease() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		QuickAlphabeticBar bar = new QuickAlphabeticBar(activity, null);
		bar.measure(View.MeasureSpec.makeMeasureSpec(30, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(520, View.MeasureSpec.EXACTLY));
		bar.layout(0, 0, 30, 520);
		final List<Integer> sent = new ArrayList<Integer>();
		bar.setHintHandler(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				sent.add(msg.what);
			}
		});

		touch(bar, MotionEvent.ACTION_DOWN, 5); // A: each letter is 20 high
		touch(bar, MotionEvent.ACTION_MOVE, 15); // still A: nothing new
		touch(bar, MotionEvent.ACTION_MOVE, 45); // C
		touch(bar, MotionEvent.ACTION_MOVE, 700); // below the bar: Z
		touch(bar, MotionEvent.ACTION_UP, 700);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList(0, 2, 25), sent);

		// the -1 comes half a second after the finger lifts
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(Arrays.asList(0, 2, 25, -1), sent);
	}
}
