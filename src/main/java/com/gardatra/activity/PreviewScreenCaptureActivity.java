/*
 * Shows a full-screen, swipeable gallery of screen-capture images passed in by the launching
 * intent, and returns the chosen image to the caller. onCreate reads the URL list, the id list and
 * the start index, then initViews wires up the title bar, the zoom controls and the gallery.
 * ImageAdapter builds one zoomable ScanImageView per URL. A Handler drives the title bar: five
 * seconds after launch it slides away, and a touch while it is hidden slides it back and restarts
 * the five-second timer. The zoom buttons, double-tap and the back key all act on whichever image
 * the gallery currently has selected.
 */
package com.gardatra.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.solmevia.common.AppCache;
import com.solmevia.ui.R;
import com.solmevia.utility.PageTracker;
import com.gardatra.base.AppHelper;
import com.gardatra.base.BitmapFileCache;
import com.gardatra.custom.PreviewGallery;
import com.gardatra.custom.ScanImageView;
import com.gardatra.image.ImageLoader;

import java.util.ArrayList;

public class PreviewScreenCaptureActivity extends Activity {

	private ZoomControls zoomControls = null;
	private String currentUrl = "";
	private String originalUrl = "";
	private String captureId = "";
	/**
	 * Gives ImageAdapter.getView a cached original bitmap to show as the placeholder for each
	 * ImageLoader request, and is released in onDestroy.
	 */
	private BitmapFileCache imageLoadConfig = new BitmapFileCache();

	// Properties
	private RelativeLayout titleBar = null;
	private RelativeLayout leftButton = null;
	private RelativeLayout rightButton = null;
	private TextView rightButtonText = null;
	private TextView titleText = null;
	/**
	 * True while the title bar is showing; handleMessage checks it so that each slide animation
	 * starts only from the opposite state.
	 */
	private boolean barsVisible = true;
	/**
	 * handleMessage answers this message by sliding the title bar out, and answers MSG_HIDE_BARS
	 * by sliding it back in.
	 */
	private final static int MSG_SHOW_BARS = 1;
	private final static int MSG_HIDE_BARS = 2;
	private Animation slideInAnimation = null;
	private Animation slideOutAnimation = null;
	/**
	 * Parallel to urlList: the OK button reads the same index from both lists to return one
	 * capture's id and URL together.
	 */
	private ArrayList<String> idList = null;
	private ArrayList<String> urlList = null;
	/**
	 * Starting gallery position from the intent; Bundle.getInt gives 0 when the key is absent.
	 */
	private int currentIndex = 0;
	private PreviewGallery gallery = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, and throws if
		// they come later.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.gardatra_preview_image);
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Get intent params
		Intent intent = getIntent();
		this.captureId = intent.getExtras().getString(
				"INTENT_SCREEN_CAPTURE_ID_KEY");
		this.currentUrl = intent.getExtras().getString(
				"INTENT_SCAN_IMAGE_CURRENT_URL_KEY");
		this.originalUrl = intent.getExtras().getString(
				"INTENT_SCAN_IMAGE_ORIGINAL_URL_KEY");
		this.urlList = intent.getExtras().getStringArrayList(
				"INTENT_PREVIEW_IMAGE_URL_LIST_KEY");
		this.currentIndex = intent.getExtras().getInt(
				"INTENT_PREVIEW_IMAGE_CURRENT_IDX_KEY");
		this.idList = intent.getExtras().getStringArrayList(
				"INTENT_PREVIEW_IMAGE_ID_LIST_KEY");

		// Initialize views
		this.initViews();

		// Schedules the first automatic slide-out of the title bar, five seconds after launch.
		handler.sendEmptyMessageDelayed(MSG_SHOW_BARS, 5000);
	}

	private void initViews() {
		// Construct the translate animation
		this.slideInAnimation = AnimationUtils.loadAnimation(this,
				R.anim.slide_top_in);
		// Fill-after keeps the bar at its end position when the slide-in finishes, instead of
		// letting it snap back.
		this.slideInAnimation.setFillAfter(true);
		this.slideInAnimation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// A slide-out leaves the bar GONE, so it has to be made visible when the slide-in
				// starts or the slide-in would not be drawn.
				titleBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});

		// Construct the translate animation
		this.slideOutAnimation = AnimationUtils.loadAnimation(this,
				R.anim.slide_top_out);
		this.slideOutAnimation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Setting GONE takes the bar out of layout and input once it has slid away;
				// fill-after alone only moves where it is drawn.
				titleBar.setVisibility(View.GONE);
			}
		});
		this.slideOutAnimation.setFillAfter(true);

		// Title bar related
		this.titleBar = (RelativeLayout) findViewById(R.id.gardatra_preview_image_titlebar);
		this.leftButton = (RelativeLayout) findViewById(R.id.gardatra_second_titlebar2_leftbutton);
		this.leftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PreviewScreenCaptureActivity.this.finish();
			}
		});
		this.titleText = (TextView) findViewById(R.id.gardatra_second_titlebar2_title);
		this.titleText
				.setText("预览");

		this.rightButton = (RelativeLayout) findViewById(R.id.gardatra_second_titlebar2_rightbutton);
		this.rightButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The selected position picks the id and URL from the two parallel lists, and
				// result code 13 with these two keys is exactly what
				// ProgramCommentActivity.onActivityResult accepts.
				int idx = gallery.getSelectedItemPosition();
				Intent intent = new Intent();
				intent.putExtra("INTENT_SCREEN_CAPTURE_ID_KEY",
						idList.get(idx));
				intent.putExtra("INTENT_SCREEN_CAPTURE_URL_KEY",
						urlList.get(idx));
				PreviewScreenCaptureActivity.this.setResult(13, intent);
				PreviewScreenCaptureActivity.this.finish();
			}
		});
		this.rightButtonText = (TextView) findViewById(R.id.gardatra_second_titlebar2_rightbutton_name);
		this.rightButtonText
				.setText("确定");

		this.zoomControls = (ZoomControls) findViewById(R.id.gardatra_preview_image_zoom_controls);
		this.zoomControls
				.setOnZoomInClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ScanImageView imageView = getCurrentImageView();
						if (imageView != null)
							imageView.zoomIn();
					}
				});
		this.zoomControls
				.setOnZoomOutClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ScanImageView imageView = getCurrentImageView();
						if (imageView != null)
							imageView.zoomOut();
					}
				});

		this.gallery = (PreviewGallery) this
				.findViewById(R.id.gardatra_preview_image_gallery);

		// Set the gallery adapter
		this.gallery.setAdapter(new ImageAdapter());
		// setSelection runs after setAdapter so the index refers to loaded items, and the gallery
		// opens on the image the caller chose.
		this.gallery.setSelection(this.currentIndex);

		this.gallery
				.setSpacing(AppHelper.dpToPx(100.0f));

		// The gallery catches double taps and forwards them to the selected image's own gesture
		// listener so that image can zoom. Returning true consumes the event even when no image is
		// selected.
		this.gallery.setOnDoubleTapCallback(new PreviewGallery.OnDoubleTapCallback() {

			@Override
			public boolean onDoubleTap(MotionEvent evt) {
				ScanImageView imageView = getCurrentImageView();

				if (imageView != null && imageView.getGestureListener() != null)
					imageView.getGestureListener().onDoubleTap(evt);

				return true;
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		ScanImageView scanImageView = getCurrentImageView();

		// Back while the image is zoomed past 1.0 resets it to base scale and consumes the key; a
		// second back, now at scale 1.0, falls through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && scanImageView != null
				&& scanImageView.getScale() > 1.0f) {
			scanImageView.zoomTo(1.0f);

			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}

		return ret;
	}

	// Get the ScanImageView at current index in gallery
	private ScanImageView getCurrentImageView() {
		// The selected child's tag is the ViewHolder that ImageAdapter.getView attached. The
		// result is null when there is no gallery or no selected view yet.
		ScanImageView ret = null;

		if (this.gallery != null) {
			View view = this.gallery.getSelectedView();

			if (view != null) {
				ret = ((ImageAdapter.ViewHolder) view.getTag()).imageView;
			}
		}

		return ret;
	}

	@Override
	protected void onResume() {
		super.onResume();

		PageTracker.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();

		PageTracker.onPause(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		this.imageLoadConfig.finalize();
	}

	/**
	 * Runs the title bar show/hide cycle on the main thread; only this activity posts messages to
	 * it.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Slides out only while the bar is showing, so a delayed message that arrives after
			// the bar is already hidden does nothing.
			if (msg.what == MSG_SHOW_BARS && barsVisible) {
				titleBar.startAnimation(slideOutAnimation);
				barsVisible = false;
			} else if (msg.what == MSG_HIDE_BARS) {
				// Slides in only while the bar is hidden, then schedules the next automatic
				// slide-out five seconds later. A touch while the bar is visible therefore does
				// not restart the timer.
				if (!barsVisible) {
					titleBar.startAnimation(slideInAnimation);
					handler.sendEmptyMessageDelayed(MSG_SHOW_BARS, 5000);
					barsVisible = true;
				}
			}
		}
	};

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Catching the press here, before any child sees it, means a press anywhere, including on
		// the gallery or the zoom controls, reveals the bar. The event still goes on to the views.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			handler.sendEmptyMessage(MSG_HIDE_BARS);
		}

		return super.dispatchTouchEvent(ev);
	}

	/**
	 * The image adapter
	 */
	public class ImageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// One gallery item per URL; urlList is non-null only if the launching intent supplied
			// the list.
			return urlList.size();
		}

		@Override
		public Object getItem(int position) {
			return urlList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parentView) {
			ViewHolder viewHolder;

			// Reuse the old view
			if (convertView == null) {
				// Only newly inflated views get a ViewHolder tag and a size; recycled views keep
				// both, which is what lets getCurrentImageView read the tag from any item.
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.gardatra_preview_image_table_item, null);

				viewHolder.imageView = (ScanImageView) convertView
						.findViewById(R.id.gardatra_preview_iamge_view);

				// Change the layout params
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) viewHolder.imageView
						.getLayoutParams();
				// Sizes the image view from AppHelper.calcHeightMinus and calcWidthMinus with 0,
				// replacing whatever size the item layout declared.
				lp.height = AppHelper.calcHeightMinus(PreviewScreenCaptureActivity.this,0);
				lp.width = AppHelper.calcWidthMinus(PreviewScreenCaptureActivity.this,0);
				viewHolder.imageView.setLayoutParams(lp);

				viewHolder.imageView.setAutoScale(false);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			try {
				String imgUrl = (String) getItem(position);
				String bigImgUrl = AppHelper.toLargeImageUrl(imgUrl);
				// The shared screen thumbnail is set first, so a recycled view stops showing the
				// previous item's image before the new load begins.
				viewHolder.imageView.setImageBitmap(AppCache.getScreenThumbBitmap());

				// Loads the large-image url, showing the cached original meanwhile.
				ImageLoader.getInstance().display(bigImgUrl,
						viewHolder.imageView,
						imageLoadConfig.getBitmap(imgUrl), imageLoadConfig);
			} catch (Exception e) {
				// Load errors are only logged; the view is still returned, so the gallery keeps
				// its item.
				e.printStackTrace();
			}

			return convertView;
		}

		/**
		 * Attached to each inflated view with setTag, so a reused view needs no findViewById.
		 */
		class ViewHolder {
			ScanImageView imageView;
		}
	}
}
