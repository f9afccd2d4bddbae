/*
 * Shows one temporary text bubble per anchor view inside a RelativeLayout container. showBubble
 * replaces any bubble already on that anchor, inflates a new one and adds it out of place. A
 * one-shot layout listener then moves the bubble above the anchor once its size is known. Each
 * bubble is tracked in a map keyed by its anchor, and a delayed handler message carrying the
 * anchor removes it after five seconds. removeBubble and clearAll drop both the view and that
 * pending message.
 */
package com.gardatra.base;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solmevia.ui.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ChatBubble {

	private Activity activity = null;
	private RelativeLayout container = null;
	/**
	 * The container's screen position, read once at construction; anchor positions are made
	 * relative to it, so they become margins inside the container.
	 */
	private int[] screenLocation = new int[2]; 
	private final int displayDuration = 5000;
	/**
	 * One holder per anchor; showing a bubble again on the same anchor first removes the earlier
	 * one, so an anchor never has two.
	 */
	private HashMap<View, BubbleHolder> bubbles = new HashMap<View, BubbleHolder>();
	
	public ChatBubble(Activity activity, RelativeLayout container) {
		this.activity = activity;
		this.container = container;
		this.container.getLocationOnScreen(screenLocation);
	}
	
	private final int topOffset = 0;
	public void showBubble(View anchor, String content){
		if(bubbles.get(anchor) != null){
			removeBubble(anchor);
		}
		int width = container.getWidth();
		int anchorWidth = anchor.getWidth();
		int[] anchorPosition = new int[2]; 
		anchor.getLocationOnScreen(anchorPosition);
		final int anchorX = anchorPosition[0] - screenLocation[0];
		final int anchorY = anchorPosition[1] - screenLocation[1];
		// Anchors at or left of the container's middle get the left background variant and are
		// aligned from their left side; the rest are aligned from the right.
		final boolean isLeft = anchorX <= width / 2 ? true : false;
		View bubbleView = activity.getLayoutInflater().inflate(R.layout.gardatra_liveroom_bubble, null);
		final BubbleHolder holder = new BubbleHolder();
		holder.root = bubbleView;
		holder.text = (TextView) bubbleView.findViewById(R.id.bubble_text);
		if(isLeft){
			holder.root.setBackgroundResource(R.drawable.android_room_chat_bubble_left_bg);
		}else{
			holder.root.setBackgroundResource(R.drawable.android_room_chat_bubble_right_bg);
		}
		// Text wider than 150dp at size 14 gets a 150dp maximum width, so the text view cannot
		// grow past that width.
		if(AppHelper.measureTextWidth(content, 14) > AppHelper.dpToPx(150.0F)){
			holder.text.setMaxWidth(AppHelper.dpToPx(150.0F));
		}
		holder.root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {	
			@Override
			public void onGlobalLayout() {
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.root.getLayoutParams();
				// Half the background's minimum width is the point on the bubble lined up with the
				// anchor's centre. Example: anchorX 100, anchorWidth 40 and half width 30 give
				// leftMargin 90 on the left side, so x 120 sits over the anchor's centre; on the
				// right side that point lies 30 in from the bubble's right edge.
				int width = holder.root.getBackground().getMinimumWidth() / 2;
				if(isLeft){
					lp.leftMargin = anchorX - (width - anchorWidth / 2);
				}else{
					lp.leftMargin = anchorX + width - holder.root.getWidth() + anchorWidth / 2;
				}
				
				// The bubble's bottom ends half the anchor's height above the anchor's top.
				lp.topMargin = anchorY - holder.root.getHeight() - anchor.getHeight() / 2;
				holder.root.setLayoutParams(lp);
				// Removed after the first run, so the layout pass that setLayoutParams triggers
				// does not call it again.
				holder.root.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});
					
		holder.text.setText(content);
		bubbles.put(anchor, holder);
		RelativeLayout.LayoutParams lp = 
				new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = anchorX;
		// Parked 200dp above the container's top until the layout listener repositions it with the
		// measured size.
		lp.topMargin = - AppHelper.dpToPx(200.0F);
		container.addView(bubbleView, lp);
		Message msg = new Message();
		msg.what = 0;
		msg.obj = anchor;
		handler.sendMessageDelayed(msg, displayDuration);
	}
	
	public void removeBubble(View anchor){
		BubbleHolder holder = bubbles.get(anchor);
		if(holder != null){
			container.removeView(holder.root);
			bubbles.remove(anchor);
		}
		// Clears the timed removal for this anchor even when no bubble was found for it.
		handler.removeMessages(0, anchor);
	}
	
	public void clearAll(){
		Iterator<Map.Entry<View, BubbleHolder>> iterator = bubbles.entrySet().iterator();
		while(iterator.hasNext()){
			Map.Entry<View, BubbleHolder> entry = iterator.next();
			// the map is cleared below, so only the view and its pending message are removed here
			container.removeView(entry.getValue().root);
			handler.removeMessages(0, entry.getKey());
		}
		bubbles.clear();
	}
	
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				removeBubble((View) msg.obj);
				break;
			}

		}
	};
	
	public static class BubbleHolder{
		private View root = null;
		private TextView text = null;
	}
}
