/*
 * Shows a channel's live page inside a WebView. onCreate reads the channel name and id from the
 * launching Intent, builds the views, then starts a background task that fetches the channel info.
 * When that response passes AppHelper.handleResponse, the task loads the live site URL into the
 * WebView. The WebViewClient keeps every later link in the same view and switches a loading
 * overlay on at page start and off at page finish. The left title button closes the screen, and
 * the right one opens the live room for the channel id and then closes this screen.
 */
package com.gardatra.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solmevia.common.AppCache;
import com.solmevia.common.IkanUtils;
import com.solmevia.database.UserProfile;
import com.solmevia.ui.R;
import com.solmevia.utility.PageTracker;
import com.gardatra.base.AppHelper;
import com.gardatra.content.LiveInfoContent;
import com.gardatra.net.GardatraApi;

/**
 * [功能说明]创建直播间Activity
 */
public class CreateRoomActivity extends Activity {

	private WebView webView = null;
	private LinearLayout loadingLayout = null;

	private TextView titleText = null;
	private RelativeLayout leftButton = null;
	private RelativeLayout rightButton = null;
	private TextView rightButtonNameText = null;
	private String channelName = null;
	private String channelId = null;
	private UserProfile userProfile = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IkanUtils.ensureUserProfile(getApplicationContext());
		setContentView(R.layout.gardatra_create_room);
		Intent intent = getIntent();
		// Either extra is null if the caller omits it; a null name shows as an empty title, and
		// channelId is passed as is to the info request and to the join action.
		channelName = intent.getStringExtra("INTENT_CHANNEL_NAME_KEY");
		channelId = intent.getStringExtra("INTENT_CHANNEL_ID_KEY");
		// initViews must run before the task starts, because onPreExecute and onPostExecute use
		// loadingLayout and webView.
		initViews();
		LoadLiveInfoTask loadLiveInfoTask = new LoadLiveInfoTask();
		loadLiveInfoTask.execute();
	}

	/**
	 * 初始化界面各要素
	 */
	public void initViews() {
		titleText = (TextView) findViewById(R.id.gardatra_second_titlebar2_title);
		titleText.setText(channelName);
		loadingLayout = (LinearLayout) findViewById(R.id.wait_loading1);
		((TextView) findViewById(R.id.wait_loading_text)).setTextColor(Color.WHITE);

		webView = (WebView) findViewById(R.id.wv);
		// Hidden until a page finishes loading, so while it loads the user sees only the loading
		// overlay.
		webView.setVisibility(View.INVISIBLE);
		AppHelper.configureWebView(webView);
		webView.getSettings().setBuiltInZoomControls(false);
		// Returning true after loading the URL here keeps every link inside this WebView instead
		// of handing it to another app.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				openUrl(view, url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Each onPageStarted/onPageFinished pair toggles the overlay and the WebView in
				// opposite directions, so exactly one of them is visible at a time.
				loadingLayout.setVisibility(View.GONE);
				webView.setVisibility(View.VISIBLE);
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				loadingLayout.setVisibility(View.VISIBLE);
				webView.setVisibility(View.INVISIBLE);
				super.onPageStarted(view, url, favicon);
			}

		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
			}
		});

		webView.getSettings().setUseWideViewPort(true);

		leftButton = (RelativeLayout) findViewById(R.id.gardatra_second_titlebar2_leftbutton);
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		rightButtonNameText = (TextView) findViewById(R.id.gardatra_second_titlebar2_rightbutton_name);
		rightButtonNameText.setText("加入直播");

		rightButton = (RelativeLayout) findViewById(R.id.gardatra_second_titlebar2_rightbutton);
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The first argument is empty, the same empty value given to getChannelInfo.
				// finish() follows, so going back from the live room skips this page.
				AppHelper.openLiveRoom(CreateRoomActivity.this, "", channelId,
						"INTENT_TYPE_LIVE");
				finish();
			}
		});

	}

	/**
	 * 根据URL打开对应页面
	 * 
	 * @param view
	 *            当前webview
	 * @param url
	 *            所打开的页面URL
	 */
	public void openUrl(WebView view, String url) {
		view.loadUrl(url);
	}

	@Override
	protected void onPause() {
		super.onPause();
		PageTracker.onPagePause(this);
		// pauseTimers applies to every WebView in the process, not only this one, so it must be
		// balanced by resumeTimers in onResume.
		webView.pauseTimers();
	}

	@Override
	protected void onResume() {
		super.onResume();
		userProfile = AppCache.getCurrentUser();
		webView.resumeTimers();
		PageTracker.onPageResume(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		webView.destroy();
	}

	/**
	 * The positive button's handler is empty, so tapping it only dismisses the dialog.
	 */
	private void showNoLiveSourceDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("当前页面没有发现直播源,请返回重试");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		builder.create().show();
	}

	/**
	 * Task to fetch live info
	 */
	private class LoadLiveInfoTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Written on the background thread in doInBackground and read on the main thread in
		 * onPostExecute; AsyncTask runs them in that order.
		 */
		LiveInfoContent liveInfo;

		@Override
		protected void onPreExecute() {
			loadingLayout.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			liveInfo = GardatraApi.getChannelInfo("", channelId);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The URL is loaded only when handleResponse accepts the response; otherwise the
			// overlay shown in onPreExecute stays visible and the WebView stays hidden.
			if (AppHelper.handleResponse(liveInfo, CreateRoomActivity.this, false)) {
				openUrl(webView, liveInfo.getData().getLive_site());
			}
			super.onPostExecute(result);
		}
	}

}
