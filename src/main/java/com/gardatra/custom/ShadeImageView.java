/*
 * Image view that cross-fades from its old picture to a new bitmap over three seconds.
 * setImageBitmap hands the old drawable to a private ImageView. A Handler runnable then reposts
 * itself, raising this view's alpha while lowering the helper's. onDraw paints the old image
 * underneath until the fade ends and the helper's drawable is cleared.
 */
package com.gardatra.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ShadeImageView extends ImageView
{
	private final Handler handler = new Handler();
	private Context context;
	private ImageView previousImage;

	public ShadeImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initView(context);
	}

	public ShadeImageView(Context context)
	{
		super(context);
		initView(context);
	}
	
	private void initView(Context context)
	{
		this.context = context;
		previousImage = new ImageView(this.context);
	}
	
	public void setImageBitmap(Bitmap bm)
	{
		Drawable previousDrawable = getDrawable();
		super.setImageBitmap(bm);
		setAlpha(0);
		
		previousImage.setImageDrawable(previousDrawable);
		previousImage.setAlpha(255);
		
		long startTime = System.currentTimeMillis();
		final float baseDuration = 3000;
		final int fadeInterval = 255;
		// Cancels any earlier fade so that only one runnable changes the alpha values.
		handler.removeCallbacksAndMessages(null);
		handler.post(new Runnable()
		{
			public void run()
			{
				float passedTime = System.currentTimeMillis()-startTime;
				float duration = Math.min(baseDuration, passedTime);
				
				// Example: 1500 ms in, alpha = 1500 / 3000 * 255 = 127 for the new image and 255 -
				// 127 = 128 for the old one.
				int alpha = (int)(duration/baseDuration * fadeInterval);
				previousImage.setAlpha(fadeInterval-alpha);
				setAlpha(alpha);
				if(duration < baseDuration)
					handler.post(this);
				else
				{
					previousImage.setImageDrawable(null);
				}
			}
		});
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);
		// Gives the helper the same bounds as this view.
		previousImage.layout(left, top, right, bottom);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		if(previousImage.getDrawable() != null)
			previousImage.draw(canvas);
		super.onDraw(canvas);
	}
	
	
	
}
