/*
 * Gallery whose onFling skips the Gallery's own fling handling and returns false, so a fast swipe
 * starts no fling scroll.
 */
package com.solmevia.gallery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

public class FavoriteGallery extends Gallery {

	public FavoriteGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}
}
