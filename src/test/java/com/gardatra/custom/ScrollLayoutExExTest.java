/*
 * Builds a strip of three children 300, 500 and 400 pixels wide inside a 480-pixel view and checks
 * where setCurrentPage scrolls it. A page's scroll offset is the sum of the widths before it, but
 * the scroll never passes the total width minus the view width. The page listener must end up
 * having seen pages 1 and 2 only.
 */
package com.gardatra.custom;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The avatar strip of the channel and invite screens: pages of their own widths, the last one flush right. */
@RunWith(RobolectricTestRunner.class)
public class ScrollLayoutExExTest {

	@Test
	public void pagesScrollToTheirLeftEdgeAndTheLastStopsFlushRight() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ScrollLayoutExEx strip = new ScrollLayoutExEx(activity, null);
		for (int width : new int[] {300, 500, 400}) {
			strip.addView(new View(activity), new ViewGroup.LayoutParams(width, 100));
		}
		List<Integer> selected = new ArrayList<Integer>();
		// onReachedEnd is left empty because the test records page selections only.
		strip.setOnPageChangeListener(new ScrollLayoutExEx.PageChangeListener() {
			public void onPageSelected(int currentPage) {
				selected.add(currentPage);
			}

			public void onReachedEnd() {
			}
		});
		// Page offsets come from the children's laid-out widths, so the strip is measured and laid
		// out at 480x100 before any page is chosen.
		strip.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
		strip.layout(0, 0, 480, 100);

		strip.setCurrentPage(1);
		// Page 1 starts where the first child ends, at 300.
		assertEquals(300, strip.getScrollX());
		strip.setCurrentPage(7);
		// The children total 300 + 500 + 400 = 1200, so the farthest scroll that keeps the view
		// filled is 1200 - 480 = 720. Page 7 does not exist and stops there. The last page's own
		// left edge, 800, would go past that limit.
		assertEquals(720, strip.getScrollX());
		strip.setCurrentPage(2);
		// Page 7 added nothing to the list.
		assertEquals(List.of(1, 2), selected);
	}
}
