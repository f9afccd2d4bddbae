package com.gardatra.custom;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The comment and live-room roots: a root that shrinks means the keyboard opened, one that grows back that it closed. */
@RunWith(RobolectricTestRunner.class)
public class KeyboardLayoutTest {

	private static void layout(KeyboardLayout root, int width, int height) {
		root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, width, height);
	}

	@Test
	public void reportsTheKeyboardOpeningAndClosingUnderEitherListenerName() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		KeyboardLayout root = new KeyboardLayout(activity, null);
		final List<Integer> byOneName = new ArrayList<Integer>();
		final List<Integer> byTheOther = new ArrayList<Integer>();
		root.setKeyboardStateListener(new KeyboardLayout.KeyboardStateListener() {
			public void onKeyboardStateChanged(int state) {
				byOneName.add(state);
			}
		});

		layout(root, 480, 800);
		assertEquals(-2, root.getState());
		layout(root, 480, 780); // a bar, not a keyboard
		layout(root, 480, 420);
		assertEquals(-3, root.getState());
		layout(root, 480, 800);
		assertEquals(-2, root.getState());
		assertEquals(java.util.Arrays.asList(-3, -2), byOneName);

		root.setKeyboardStateListener(new KeyboardLayout.KeyboardStateListener() {
			public void onStateChanged(int state) {
				byTheOther.add(state);
			}
		});
		// turned to landscape: the new full height is the shorter one, and the keyboard is still hidden
		layout(root, 800, 480);
		assertEquals(-2, root.getState());
		layout(root, 800, 250);
		assertEquals(java.util.Arrays.asList(-3), byTheOther);
	}
}
