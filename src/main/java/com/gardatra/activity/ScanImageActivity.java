/*
 * Shows one image full screen and lets the user zoom it, reset the zoom or save it. It first shows
 * whichever cached bitmap exists (the preview, then the original, then a default thumbnail) and
 * then loads the raw original into the same view. The title bar slides out five seconds after
 * opening; any touch-down slides it back in and re-arms the hide through the handler's two
 * messages. Saving works only once the raw image is in the cache.
 */
package com.gardatra.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.solmevia.common.AppCache;
import com.solmevia.ui.R;
import com.solmevia.utility.PageTracker;
import com.gardatra.base.AppHelper;
import com.gardatra.base.BitmapFileCache;
import com.gardatra.custom.ScanImageView;
import com.gardatra.image.ImageLoader;

/**
 * 大图查看器
 */
public class ScanImageActivity extends Activity {
	
	/** 预览视图 */
	private ScanImageView imageView = null;
	/** 缩放视图 */
	private ZoomControls zoomControls = null;
	
	/** 当前需要显示的预览图 */
	private String currentUrl = "";
	/** 当前需要显示的大图的URL */
	private String originalUrl = "";
	
	/** 图片下载器 */
	private BitmapFileCache imageCache = new BitmapFileCache();
	
	/** 标题栏 */
	private RelativeLayout titleBar = null;
	/** 左边栏 */
	private RelativeLayout leftButton = null;
	/** 右边栏 */
	private RelativeLayout rightButton = null;
	/** 保存按钮 */
	private ImageView saveIcon = null;
	/** 标题 */
	private TextView titleText = null;
	
	/** 显示标记 */
	private boolean barVisible = true;
	/** 显示动画 */
	private Animation showAnim = null;
	/** 隐藏动画 */
	private Animation hideAnim = null;
	
	/** 自动隐藏消息 */
	private static final int MSG_AUTO_HIDE = 1;
	/** 显示消息 */
	private static final int MSG_SHOW = 2;
	/** 消息处理器 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// barVisible keeps a hide or show from replaying its animation when the bar is already
			// in that state.
			if (msg.what == MSG_AUTO_HIDE && barVisible) {				// 隐藏
				titleBar.startAnimation(hideAnim);
				barVisible = false;
			} else if (msg.what == MSG_SHOW && !barVisible) {			// 显示
				titleBar.startAnimation(showAnim);
				// Each show schedules a new auto-hide five seconds later.
				handler.sendEmptyMessageDelayed(MSG_AUTO_HIDE, 5000L);
				barVisible = true;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 移除抬头栏，实现全屏显示效果
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.gardatra_scan_image);
		// 切换系统状态栏
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// 获取前页传递的数据
		Intent intent = getIntent();
		// currentUrl keys the preview bitmap in the cache; originalUrl names the full image, whose
		// raw form is loaded and saved.
		currentUrl = intent.getExtras().getString(
				"INTENT_SCAN_IMAGE_CURRENT_URL_KEY");
		originalUrl = intent.getExtras().getString(
				"INTENT_SCAN_IMAGE_ORIGINAL_URL_KEY");
		// 初始化UI
		initViews();
		// 延迟隐藏标题栏
		handler.sendEmptyMessageDelayed(MSG_AUTO_HIDE, 5000L);
	}
	
	/**
	 * 初始化UI
	 */
	private void initViews() {
		// 1. 显示动画
		showAnim = AnimationUtils.loadAnimation(this, R.anim.slide_top_in);
		showAnim.setFillAfter(true);
		showAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// Made visible as the slide-in starts, because the hide animation's end left the
				// bar GONE.
				titleBar.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
		// 2. 隐藏动画
		hideAnim = AnimationUtils.loadAnimation(this, R.anim.slide_top_out);
		hideAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// GONE at the end of the slide-out, so the hidden bar no longer takes touches or
				// layout space.
				titleBar.setVisibility(View.GONE);
			}
		});
		hideAnim.setFillAfter(true);
		
		// 3. 标题栏
		titleBar = ((RelativeLayout) findViewById(R.id.gardatra_scan_image_titlebar));
		// 左边栏：后退
		leftButton = ((RelativeLayout) findViewById(R.id.gardatra_second_titlebar3_leftbutton));
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 标题文本：图片预览
		titleText = (TextView) findViewById(R.id.gardatra_second_titlebar3_title);
		titleText.setText("预览");
		// 4. 右边栏：保存按钮
		rightButton = (RelativeLayout) findViewById(R.id.gardatra_second_titlebar3_rightbutton);
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Looks up the same raw URL key that the loader fills below, so a bitmap exists
				// only after the full image has finished downloading.
				Bitmap bm = imageCache.getBitmap(AppHelper.toRawImageUrl(originalUrl));
				if (bm != null) {
					AppHelper.saveBitmapToGallery(bm);
				} else {
					AppHelper.showToast("图片正在下载中，请稍后重试", 10);
				}
			}
		});
		// 图标
		saveIcon = (ImageView) findViewById(R.id.gardatra_second_titlebar3_rightbutton_image);
		saveIcon.setImageResource(R.drawable.android_common_images_view_save_icon);
		
		// 5. 可以缩放的图片视图
		imageView = ((ScanImageView) findViewById(R.id.gardatra_scan_iamge_view));
		// 5.1 设置预览图片
		if (imageCache.getBitmap(currentUrl) == null) { // 没有预览图，则尝试加载大图
			Bitmap bm = imageCache.getBitmap(originalUrl);
			if(bm == null) { // 都没有，先使用默认图
				imageView.setImageBitmap(AppCache.getScreenThumbBitmap());
			} else {
				imageView.setImageBitmap(bm);
			}
		} else {
			imageView.setImageBitmap(imageCache.getBitmap(currentUrl));
		}
		// 5.2 加载大图
		ImageLoader.getInstance().display(
				AppHelper.toRawImageUrl(originalUrl), imageView, null, imageCache);
		
		// 6. 缩放按钮
		zoomControls = (ZoomControls) findViewById(R.id.gardatra_scan_image_zoom_controls);
		zoomControls.setOnZoomInClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				imageView.zoomIn();
			}
		});
		zoomControls.setOnZoomOutClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				imageView.zoomOut();
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// When zoomed in, Back only restores scale 1 and consumes the key; at scale 1 or below,
		// default handling applies.
		if (keyCode == KeyEvent.KEYCODE_BACK && imageView.getScale() > 1) {// 非正常状态回退只恢复原比例
			imageView.setScale(1f);
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		PageTracker.trackResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		PageTracker.trackPause(this);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops pending hide and show messages so no animation runs on a destroyed activity.
		handler.removeCallbacksAndMessages(null);
		imageCache.finalize();
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only the down event shows the bar, once per gesture; the event is still dispatched so
		// zooming and panning work.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) { handler.sendEmptyMessage(MSG_SHOW); }
		return super.dispatchTouchEvent(ev);
	}
}
