/*
 * Button that keeps one internal click listener registered and forwards clicks to the listener
 * given through setOnClickListener.
 */
package com.gardatra.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

public class UMButton extends Button{

	public UMButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setupInternalClickListener();
	}
	
	public UMButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupInternalClickListener();
	}
	
	public UMButton(Context context) {
		super(context);
		setupInternalClickListener();
	}

	private void setupInternalClickListener()
	{
		super.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				if(clickListener != null)
					clickListener.onClick(v);
			}
		});
	}
	
	/**
	 * Stores the listener without calling super, so the internal forwarder stays registered; with
	 * null, clicks do nothing.
	 */
	public void setOnClickListener(OnClickListener l)
	{
		clickListener = l;
	}
	
	private OnClickListener clickListener = null;
	
}
