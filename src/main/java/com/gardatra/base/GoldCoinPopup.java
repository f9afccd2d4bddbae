/*
 * Shows a "+N" coin badge in the bottom-right corner of the given RelativeLayout, drops it in from
 * above with a bounce, and removes it when tapped or after ten seconds. The constructor creates
 * the Handler before calling showCoinView, because showCoinView posts the delayed dismiss message
 * to it. The timeout path calls onDismiss and the tap path calls onCoinClick. A tap cancels the
 * pending timeout only when a listener is set; without one, the message still runs later.
 */
package com.gardatra.base;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solmevia.ui.R;

/**
 * 类描述： 金币提示弹出框，点击或超时后消失
 */
public class GoldCoinPopup {
	/**
	 * 几秒后popup消失
	 */
	private final static int MSG_DISMISS 		= 0;
	
	/**
	 * 归属的layout
	 */
	private RelativeLayout rootLayout 			= null;
	
	/**
	 * 悬浮窗口
	 */
	private View coinView 						= null;
	
	/**
	 * 金币数量
	 */
	private TextView coinNumText 				= null;
	
	/**
	 * 消息处理器
	 */
	private Handler dismissHandler;
	
	/**
	 * 归属activity上下文
	 */
	private Activity activity 			= null;
	
	private GoldCoinListener listener = null;
	
	private int coinCount;
	
	private View anchorView = null;
	
	public GoldCoinPopup(Activity activity, RelativeLayout rootLayout, View anchorView, int coinCount) {
		super();
		this.activity = activity;
		this.rootLayout = rootLayout;
		this.coinCount = coinCount;
		this.anchorView = anchorView;
		createDismissHandler();
		showCoinView();
	}
	
	public void createDismissHandler() {
		
		// Handler() with no Looper argument binds to the calling thread's Looper, so the popup
		// must be built on the UI thread for the dismiss to touch views there.
		dismissHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				
				switch(msg.what) {
					case MSG_DISMISS:
						coinView.setVisibility(View.GONE);
						rootLayout.removeView(coinView);
						if(listener != null) {
							listener.onDismiss();
						}
						break;
				}
				super.handleMessage(msg);
			}
		};
		
	}
	
	public void showCoinView() {
		coinView = activity.getLayoutInflater().inflate(R.layout.gold_coin_view, null);
		coinNumText = (TextView)coinView.findViewById(R.id.gold_coin_num);
		coinNumText.setText("+" + coinCount);
		rootLayout.addView(coinView);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, 
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// Margins are given in dp and converted, placing the badge 20 dp from the right and 120 dp
		// from the bottom.
		params.rightMargin = AppHelper.dpToPx(20);
		params.bottomMargin = AppHelper.dpToPx(120);
		coinView.setLayoutParams(params);
		
		// Starts above its final place by half of AppHelper.calcHeightMinus(activity, 0) and falls
		// to it over 2000 ms; setFillAfter keeps the end position after the animation.
		TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, -AppHelper.calcHeightMinus((Context) activity, 0)/2, 0);
		translateAnimation.setDuration(2000);
		translateAnimation.setInterpolator(AnimationUtils.loadInterpolator(activity, android.R.anim.bounce_interpolator));
		translateAnimation.setFillAfter(true);
		coinView.startAnimation(translateAnimation);
		coinView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				coinView.setVisibility(View.GONE);
				rootLayout.removeView(coinView);
				if(listener != null) {
					// Cancelling here stops the timeout from also calling onDismiss after a tap.
					dismissHandler.removeMessages(MSG_DISMISS);
					listener.onCoinClick();
				}
			}
		});
		// 10000 ms, so the badge dismisses itself ten seconds after it is shown unless a tap comes
		// first.
		dismissHandler.sendEmptyMessageDelayed(MSG_DISMISS, 10000);
	}
	
	public interface GoldCoinListener {
		
		public void onCoinClick();
		
		public void onDismiss();
	}
	
	public void setListener(GoldCoinListener listener) {
		this.listener = listener;
	}
	
	public GoldCoinListener getListener() {
		return listener;
	}
	
}
