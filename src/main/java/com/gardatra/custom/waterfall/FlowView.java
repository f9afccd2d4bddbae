/*
 * An image view that remembers the last bitmap set on it, so its owner can pass that bitmap to
 * click callbacks and later release it. It also carries placement data for the grid that holds it:
 * column, position, key and content record. Every constructor ends in initView, so each instance
 * stretches its image to the view bounds.
 */
package com.gardatra.custom.waterfall;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.gardatra.content.NetImageListContent;

/**
 * 流ImageView
 *
 */
public class FlowView extends ImageView {
	
	private Context context;
	private int column;
	private String imageKey;
	private int position;
	/**
	 * Kept equal to the shown image by setImageBitmap, and read directly by WaterFallView to
	 * decide whether a child still needs loading.
	 */
	public Bitmap bitmap;
	private NetImageListContent.NetImageContent content;
	
	public FlowView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initView();
	}
	
	public FlowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}
	
	public FlowView(Context context) {
		super(context);
		this.context = context;
		initView();
	}
	
	/**
	 * 初始化布局
	 */
	private void initView()
	{
		setScaleType(ScaleType.FIT_XY);
	}
	
	public Bitmap getBitmap()
	{
		return bitmap;
	}
	
	@Override
	public void setImageBitmap(Bitmap bitmap)
	{
		// Stored before the super call so getBitmap matches what the view shows, null included.
		this.bitmap = bitmap;
		super.setImageBitmap(bitmap);
	}
	
	public void recycleBitmap()
	{
		// Captured first because setImageBitmap(null) below clears the field, and it stops the
		// view drawing the bitmap before it is recycled.
		Bitmap old = bitmap;
		setImageBitmap(null);
		if(old!=null && !old.isRecycled())
		{
			old.recycle();
			bitmap = null;
		}
	}
	

	public int getColumn() {
		return column;
	}

	public void setColumn(int column) {
		this.column = column;
	}
	
	public String getImageKey() {
		return imageKey;
	}

	public void setImageKey(String imageKey) {
		this.imageKey = imageKey;
	}
	
	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public NetImageListContent.NetImageContent getContent() {
		return content;
	}

	public void setContent(NetImageListContent.NetImageContent content) {
		this.content = content;
	}

	
}
