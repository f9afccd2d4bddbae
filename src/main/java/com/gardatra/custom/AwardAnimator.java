/*
 * Runs a staged reward animation on views that must already exist in the host Activity's layout,
 * with timed steps driven by Handler messages and `AwardListener` callbacks. `showResult` sets the
 * text and images, then `showPresent` slides in a rocking present icon. If the icon is not tapped,
 * a 10 s frame countdown appears after 20 s and then hides the icon. If it is tapped, `showAward`
 * slides in a bar and a pocket image, swings the image, and schedules an automatic slide-out after
 * 30 s. `setListener` must be called before `showResult`, because the listener is used without a
 * null check. `stopAll` drops pending messages and sets `stopped`, so messages that still arrive
 * are ignored until the next `showResult`.
 */
package com.gardatra.custom;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solmevia.common.AppCache;
import com.solmevia.ui.R;
import com.gardatra.base.AppHelper;
import com.gardatra.base.BitmapFileCache;
import com.gardatra.image.ImageLoader;

/**
 * 专门做彩蛋动画的类
 */
public class AwardAnimator {
	
	/**
	 * Callbacks to the caller: `onPresentClicked` when the icon is tapped, `onCloseClicked` when
	 * the award image is tapped, `onAwardShown` when the countdown ends untapped, `onCountdownEnd`
	 * when the 30 s auto-hide fires, and `onAutoHide` immediately inside `showPresent`.
	 */
	public interface AwardListener{
		public void onPresentClicked();
		public void onCloseClicked();
		public void onAwardShown();
		public void  onCountdownEnd();
		public void onAutoHide();
	}

	// 所有的Animation对象
	private TranslateAnimation presentSlideIn;
	private TranslateAnimation barSlideIn;
	private TranslateAnimation barSlideOut;
	private TranslateAnimation pocketSlideIn;
	private TranslateAnimation pocketSlideOut;
	private AlphaAnimation alphaBlink;

	/**
	 * The same `rotateLoop` instance is started on both `presentButton` and `imageLayout`.
	 */
	private RotateAnimation rotateLoop;
	private RotateAnimation rotateStart;
	private AnimationDrawable frameAnimation; // 10秒倒计时帧动画

	
	
	/**
	 * The codes run from 0 to 5 so that the loop in `stopAll` can clear every one of them by
	 * number.
	 */
	private static final int MSG_SHOW_COUNTDOWN = 0;// 显示倒计时
	private static final int MSG_HIDE_TICKER = 1; // 到计时结束后，自动隐藏倒计时
	private static final int MSG_RESERVED = 2; // 这个没有用
	private static final int MSG_AUTO_HIDE = 3; // 自动隐藏
	private static final int MSG_HIDE_ICON = 4; // 滑出动画结束后发送
	private static final int MSG_SHOW_ANIM = 5; // 播放抽搐的动画

	// 各个UI引用
	private RelativeLayout rootLayout; // 整个彩蛋动画的根布局
	private RelativeLayout barLayout; // 滑入滑出的条形容器
	private ImageView newIcon; // 第一次出现
	private TextView infoText; // 展示信息的文本框，通常是礼物的名称
	private ImageView awardImage; // 显示在屏幕上类似NPC的形象
	private ImageView fadeImage; // 与awardImage显示同一张图片
	private RelativeLayout imageLayout; // 旋转的图片容器
	private ImageView pocketImage; // 礼物盒子图片
	private Button presentButton; // 彩蛋按钮，整个按钮旋转
	private ImageView timeTicker; // 倒计时帧动画
	private TextView imageText; // 图片下方的文本框
 	private RelativeLayout presentRoot; // 包裹彩蛋图标的容器

 // 跟自己业务相关的listener
	private AwardListener listener;
 // Activity，方便通过ID取得View
	private Activity activity;
 // Handler
	private Handler handler;
	private BitmapFileCache fileCache = new BitmapFileCache();
	/**
	 * Checked by the handler before any message is acted on, and set only by `stopAll` and
	 * `showResult`.
	 */
	private boolean stopped = false;

	/**
	 * Looks up every view once and starts with all of them hidden. The views must be present in
	 * the Activity's current content view.
	 */
	public AwardAnimator(Activity activity) {
		this.activity = activity;
		// 初始化所有的View
		rootLayout = (RelativeLayout) activity
				.findViewById(R.id.award_anim_root);
		barLayout = (RelativeLayout) activity
				.findViewById(R.id.award_bar_layout);
		newIcon = (ImageView) activity.findViewById(R.id.award_lebel_new_icon);
		awardImage = (ImageView) activity.findViewById(R.id.award_img);
		fadeImage = (ImageView) activity.findViewById(R.id.award_fade_img);
		pocketImage = (ImageView) activity
				.findViewById(R.id.award_pocket_img);
		infoText = (TextView) activity.findViewById(R.id.award_info_text);
		imageLayout = (RelativeLayout) activity
				.findViewById(R.id.award_img_layout);
		imageText = (TextView)activity.findViewById(R.id.award_img_text);
		presentRoot = (RelativeLayout) activity.findViewById(R.id.award_present_root);
		timeTicker = (ImageView) activity
				.findViewById(R.id.award_present_time_ticker);
		presentButton = (Button) activity
				.findViewById(R.id.award_present_btn);
		hideAll();
		hidePresent();
		initHandler();
		initAnimations();
	}

	/**
	 * 加载图片的共享方法，需要两张，前景和背景，前景是用来淡入淡出的。
	 * @param url
	 */
	public void loadImages(String url){
		// Both views get the same URL with a transparent placeholder. `fadeImage` is the copy that
		// gets shown or hidden, while `awardImage` stays as the background.
		ImageLoader.getInstance().display(url, awardImage,
				AppCache.getTransparentBitmap(),fileCache);
		
		ImageLoader.getInstance().display(url, fadeImage,
				AppCache.getTransparentBitmap(),fileCache);
	}

	public void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// After `stopAll`, messages still queued or sent later from animation callbacks
				// fall through here without effect.
				if (!stopped){
					switch (msg.what) {

					case MSG_SHOW_COUNTDOWN:// 显示倒计时
						showCountdown();
						break;
					// This case is reached only when the countdown ran its 10 s without the icon
					// being tapped, because a tap removes this message.
					case MSG_HIDE_TICKER:
						hideTicker();// 隐藏掉倒计时
						hidePresent(); // 隐藏掉彩蛋图标
						listener.onAwardShown();
						break;
					// This fires 30 s after the icon tap unless a tap on the award image removed
					// it first.
					case MSG_AUTO_HIDE:
						listener.onCountdownEnd();// 自动隐藏，通知上层
						fadeImage.setVisibility(View.VISIBLE);
						playPocketOut();//彩蛋滑出屏幕
						break;
					case MSG_SHOW_ANIM: // 开始故作轻浮抽搐的动画
						playImageRotate();
						break;
					}
					super.handleMessage(msg);
				}
			}
		};
	}

	public void initAnimations() {
		// The icon drops in from above, by the offset `AppHelper.calcHeightMinus` returns for 30.
		// It bounces into place over 1500 ms after a 300 ms delay, so it settles about 1.8 s after
		// the call.
		presentSlideIn = new TranslateAnimation(0, 0,
				-AppHelper.calcHeightMinus(activity, 30), 0);
		
		presentSlideIn.setInterpolator(AnimationUtils.loadInterpolator(
				activity, android.R.anim.bounce_interpolator));
		presentSlideIn.setDuration(1500);
		presentSlideIn.setStartOffset(300);

		// This tilts the view from 0 to -40 degrees about its centre in 300 ms, which is where
		// `rotateLoop` begins, so the hand-off has no jump.
		rotateStart = new RotateAnimation(0, -40,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		// This swings between -40 and 40 degrees forever. With REVERSE mode, one full
		// back-and-forth takes 2 × 600 = 1200 ms.
		rotateLoop = new RotateAnimation(-40, 40,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		rotateLoop.setDuration(600);
		rotateLoop.setRepeatMode(Animation.REVERSE);
		rotateLoop.setRepeatCount(Animation.INFINITE);

		rotateStart.setDuration(300);

		// The bar enters from the right, starting `AppHelper.dpToPx(286)` pixels away.
		barSlideIn = new TranslateAnimation(AppHelper.dpToPx(286), 0, 0, 0);
		barSlideIn.setDuration(1000);
		pocketSlideIn = new TranslateAnimation(0, 0,
				AppHelper.calcHeightMinus(activity, 10), 0);
		pocketSlideIn.setDuration(1000);

		// The bar moves right by one full parent width, so it ends off screen.
		barSlideOut = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
				0, Animation.RELATIVE_TO_PARENT, 1,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
				0);
		barSlideOut.setDuration(1000);
		pocketSlideOut = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_PARENT,
				1);
		pocketSlideOut.setDuration(1000);
		// Full fade out and back takes 4 s (2000 ms each way), repeating forever.
		alphaBlink = new AlphaAnimation(1.0f, 0.0f);
		alphaBlink.setDuration(2000);
		alphaBlink.setRepeatMode(Animation.REVERSE);
		alphaBlink.setRepeatCount(Animation.INFINITE);
	}
	
	/**
	 * 显示彩蛋图像. 载入进度条及抽搐的动画
	 */
	public void showAward() {
		hidePresent();
		
		// The animation is started before the view is made visible and before the end listener is
		// attached. The end callback comes only after the 1000 ms run, by which time the listener
		// is set.
		barLayout.startAnimation(barSlideIn);
		barLayout.setVisibility(View.VISIBLE);
		barSlideIn.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				// Posting with a 0 delay routes the swing through the handler, so it is skipped
				// when `stopAll` has run. `imageLayout` only appears once the bar is in place.
				handler.sendEmptyMessageDelayed(MSG_SHOW_ANIM, 0); // 彩蛋的抖动
				imageLayout.setVisibility(View.VISIBLE);
			}
		});
		pocketImage.startAnimation(pocketSlideIn);
		pocketImage.setVisibility(View.VISIBLE);

		awardImage.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				listener.onCloseClicked();
				// Removing the auto-hide message keeps the 30 s timer from starting a second
				// slide-out after this one.
				handler.removeMessages(MSG_AUTO_HIDE);
				slideOutImage();
			}
		});
	}

	/**
	 * 隐藏所有的彩蛋显示物品
	 */
	public void hideAll() {
		// `presentRoot` is not touched here; `hidePresent` hides it.
		barLayout.setVisibility(View.GONE);
		pocketImage.setVisibility(View.GONE);
		imageLayout.setVisibility(View.GONE);
	}
	
	/**
	 * 播放滑出的动画
	 */
	public void playPocketOut(){
		barSlideOut.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {

				// The image container is hidden and its looping rotation cleared as soon as the
				// bar starts to leave, so nothing keeps swinging off screen.
				imageLayout.setVisibility(View.GONE);
				imageLayout.clearAnimation();
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {

				barLayout.setVisibility(View.GONE);
				handler.sendEmptyMessage(MSG_HIDE_ICON);
			}
		});
		barLayout.startAnimation(barSlideOut);

		pocketSlideOut.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				pocketImage.setVisibility(View.GONE);
			}
		});
		pocketImage.startAnimation(pocketSlideOut);
	}
	
	/**
	 * 显示礼物来临
	 */
	public void showPresent(){
		Log.i("AlarmService", "显示ICON");
		// Hiding the award pieces first leaves the icon as the only visible part.
		hideAll();
		presentRoot.startAnimation(presentSlideIn);
		// The rocking loop starts only after the bounce-in ends, so the two translations and
		// rotations do not overlap.
		presentSlideIn.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				startButtonRotate();
			}
		});

		presentRoot.setVisibility(View.VISIBLE);
		timeTicker.setVisibility(View.GONE);

		presentButton.setOnClickListener(new View.OnClickListener() {
			//响应点击事件
			@Override
			public void onClick(View v) {
				
				listener.onPresentClicked();
				hidePresent();
				// Both countdown messages are cancelled, so the untapped path (`onAwardShown`)
				// cannot run after a tap.
				handler.removeMessages(MSG_SHOW_COUNTDOWN);
				handler.removeMessages(MSG_HIDE_TICKER);
				hideTicker();
				showAward();
				// The award stays on screen at most 30 s before `MSG_AUTO_HIDE` slides it out.
				handler.sendEmptyMessageDelayed(MSG_AUTO_HIDE, 30000);
				presentButton.clearAnimation();
			}
		});
		// The countdown starts 20 s after the icon appears and lasts 10 s, so an untapped icon
		// disappears 20000 + 10000 = 30000 ms after this call.
		handler.sendEmptyMessageDelayed(MSG_SHOW_COUNTDOWN, 20000);
		listener.onAutoHide();
	}
	
	/**
	 * 隐藏整个彩蛋图标
	 */
	public void hidePresent(){
		// Clearing the animation stops the endless `rotateLoop` on the button along with hiding
		// it.
		presentRoot.setVisibility(View.GONE);
		presentButton.clearAnimation();
	}
	/**
	 * 显示10秒倒计时
	 */
	public void showCountdown(){
		Log.i("AlarmService", "显示倒计时");
		timeTicker.setVisibility(View.VISIBLE);
		timeTicker.setBackgroundResource(R.drawable.time_tiker_frame);
		
		// The cast holds only if the drawable `time_tiker_frame` is an animation-list. The
		// background is fetched after it is set, so it is the fresh drawable.
		frameAnimation = (AnimationDrawable) timeTicker
		.getBackground();
		frameAnimation.start();
		// One-shot makes the frames play through once and stop on the last frame instead of
		// looping.
		frameAnimation.setOneShot(true);
		handler.sendEmptyMessageDelayed(MSG_HIDE_TICKER, 10000);
	}
	
	/**
	 * 隐藏倒计时
	 */
	public void hideTicker(){
		timeTicker.setVisibility(View.GONE);
	}
	
	/**
	 * 开始抖一抖彩蛋的动画
	 */
	public void startButtonRotate(){
		presentButton.startAnimation(rotateLoop);
	}
	/**
	 * 播放正式的图片抽搐的动画
	 */
	public void playImageRotate(){
		rotateStart.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
				fadeImage.setVisibility(View.INVISIBLE);
			}

			public void onAnimationRepeat(Animation animation) {
			}

			// The tilt hands over to the endless swing at -40 degrees. `fadeImage` was hidden when
			// the tilt began, so only `awardImage` swings.
			public void onAnimationEnd(Animation animation) {
				imageLayout.clearAnimation();
				imageLayout.startAnimation(rotateLoop);
			}
		});

		imageLayout.startAnimation(rotateStart);
		// The caption blinks in parallel with the swing, independent of it.
		imageText.startAnimation(alphaBlink);
	}
	
	/**
	 * 滑出底部的NPC框。
	 */
	public void slideOutImage(){
		// A new animation is built on each call, which drops the container by one full parent
		// height over 1000 ms.
		Animation slideOutAnim = new TranslateAnimation(
			Animation.RELATIVE_TO_SELF, 0,
			Animation.RELATIVE_TO_SELF, 0,
			Animation.RELATIVE_TO_SELF, 0,
			Animation.RELATIVE_TO_PARENT, 1);
		
		slideOutAnim.setDuration(1000);
		slideOutAnim.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
				fadeImage.setVisibility(View.INVISIBLE);
				}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				
				// The bar and pocket leave only after the image is gone, the same exit path used
				// by the auto-hide.
				playPocketOut();
			}
		});
		imageLayout.startAnimation(slideOutAnim);
	}

	public void setListener(AwardListener listener) {
		this.listener = listener;
	}

	public void showResult(String name, boolean isNew,String url) {
		
		showPresent();
		// `showPresent` posts only delayed messages (the first after 20 s), so clearing the flag
		// here still happens before any of them is handled.
		stopped = false;
		// A first appearance shows the new badge and allows the text 3 lines; a repeat hides the
		// badge and allows 4 lines.
		if (isNew) {
			newIcon.setVisibility(View.VISIBLE);
			infoText.setMaxLines(3);
			infoText.setText(name + "第一次出现!赶紧抓住它~");
		} else {
			newIcon.setVisibility(View.GONE);
			infoText.setMaxLines(4);
			infoText.setText(name + "又出现了!多多益善哟~！");
		}

		ImageLoader.getInstance().display(url, awardImage,
				AppCache.getTransparentBitmap(),fileCache);
		
		ImageLoader.getInstance().display(url, fadeImage,
				AppCache.getTransparentBitmap(),fileCache);
	}

	public void stopAll() {
		hideAll();
		hidePresent();
		stopped = true;
		// Codes 0 to 5 cover every MSG constant. Any message posted later is still ignored because
		// `stopped` is now true.
		for (int i = 0; i < 6;i++){
			handler.removeMessages(i);
		}
	}
}
