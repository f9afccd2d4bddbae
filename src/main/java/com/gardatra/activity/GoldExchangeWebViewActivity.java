/*
 * Shows a gift-exchange web page in a WebView behind a loading overlay, and exposes chat and login
 * actions to the page's script. On each onResume it reads the current user from the app cache and
 * builds the exchange URL from the user id (empty when no one is logged in) and the app version.
 * It reloads only if that URL differs from the last one loaded, so returning from login picks up
 * the new user. The resume load and the links the page follows both go through loadUrl, which maps
 * each URL via the app config. The WebView's timers are paused and resumed along with the
 * activity.
 */
package com.gardatra.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solmevia.common.AppCache;
import com.solmevia.common.IkanUtils;
import com.solmevia.config.AppConfig;
import com.solmevia.database.UserProfile;
import com.solmevia.ui.R;
import com.solmevia.utility.PageTracker;
import com.gardatra.base.AppHelper;

public class GoldExchangeWebViewActivity extends Activity {

	private WebView webView = null;
	private LinearLayout loadingLayout = null;
	private TextView titleText = null;
	private UserProfile userProfile = null;
	/**
	 * The URL most recently loaded from onResume; comparing it with the freshly built one skips
	 * reloading on an ordinary resume.
	 */
	private String lastUrl = null;
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		IkanUtils.ensureUserProfile(getApplicationContext());
		setContentView(R.layout.my_card_web_view);

		initViews();

	}

	public void initViews() {

		titleText = (TextView) findViewById(R.id.gardatra_second_title_name);
		titleText.setText("礼品详情");
		loadingLayout = (LinearLayout) findViewById(R.id.wait_loading1);
		webView = (WebView) findViewById(R.id.wv);
		// Stays invisible until a page finishes, with the loading layout covering the gap.
		webView.setVisibility(View.INVISIBLE);
		TextView loadingText = (TextView)findViewById(R.id.wait_loading_text);
		loadingText.setTextColor(Color.WHITE);
		AppHelper.configureWebView(webView);
		// Registers the bridge as window.show so page script can call chat and login.
		webView.addJavascriptInterface(new ShowJsBridge(), "show");

		webView.getSettings().setBuiltInZoomControls(false);

		WebViewClient webClientFade = new WebViewClient() {

			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true cancels WebView's own navigation; the URL is instead loaded
				// through loadUrl, which maps it via the server config.
				loadUrl(view, url);
				return true;
			}

			public void onPageFinished(WebView view, String url) {
				// Each page start hides the WebView and shows the loader, and each finish reverses
				// it, so the overlay follows every navigation.
				loadingLayout.setVisibility(View.GONE);
				webView.setVisibility(View.VISIBLE);
				super.onPageFinished(view, url);
				return;
			};

			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				loadingLayout.setVisibility(View.VISIBLE);
				webView.setVisibility(View.INVISIBLE);
				super.onPageStarted(view, url, favicon);
				return;
			};
		};

		WebChromeClient webChromeClient = new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
			}

		};

		webView.setWebViewClient(webClientFade);
		webView.setWebChromeClient(webChromeClient);

		RelativeLayout backBtn = (RelativeLayout) findViewById (R.id.gardatra_second_title_left_btn);
		backBtn.setOnClickListener( new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				GoldExchangeWebViewActivity.this.finish();
			}
		});
		webView.getSettings().setUseWideViewPort(true);
	}

	public void loadUrl(WebView view, String url) {

		view.loadUrl(AppConfig.getInstance().toServerUrl(url));

	}

	@Override
	protected void onPause() {
		super.onPause();
		PageTracker.onPause(this);
		// pauseTimers pauses JavaScript timers for every WebView in the process, not just this
		// one, which is why onResume must resume them.
		webView.pauseTimers();
	}

	@Override
	protected void onResume() {
		super.onResume();
		webView.resumeTimers();
		PageTracker.onResume(this);
		userProfile = AppCache.getCurrentUser();
		String url = buildExchangeUrl();
		// The first resume has lastUrl null and loads; after a login the id segment changes and
		// the page reloads; a resume with the same user keeps the current page.
		if(lastUrl == null || !lastUrl.equals(url)){
			lastUrl = url;
			loadUrl(webView, url);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		webView.destroy();
	}
	
	private String buildExchangeUrl(){
		String userid = "";
		// With no user the id stays empty, so the path ends in a slash directly before the query.
		if(userProfile == null){
			PageTracker.onEvent(this, "goldExchangeNoLogin");
		}else{
			PageTracker.onEvent(this, "goldExchangeWithLogin");
			userid = userProfile.getId();
		}
		return "http://shop.example/gift/coin_list/" + userid + "?version=" + AppHelper.getVersionNameMeta();
	}

	/**
	 * 将像素转化成百分比坐标点。
	 * */
	private int getWidthPercent(int value) {
		// Screen width divided by value, times 100, truncated to int; for example a width of 1080
		// and a value of 540 give 200.
		int width = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay().getWidth();

		double result = new Double(width) / new Double(value) * 100;

		return (new Double(result)).intValue();

	}

	private final class ShowJsBridge {
		@JavascriptInterface
		public void chat(String cid, String label, String topic) {

			// The label comes before cid here, which is a different order from the one the script
			// passes them in.
			AppHelper.openP2PWithParent(
					GoldExchangeWebViewActivity.this, label, cid, topic);
		}

		@JavascriptInterface
		public void login(String title) {
			// After login the activity resumes, and onResume rebuilds the URL with the new user id
			// and reloads the page.
			AppHelper.openLogin((Context) GoldExchangeWebViewActivity.this);
			PageTracker.onEvent(GoldExchangeWebViewActivity.this, "goldExchangeLoginClick");
		}
	}
}
