/*
 * Hosts a WebView that loads the URL from the INTENT_WEB_URL_ID_KEY extra under the title from
 * INTENT_WEB_TITLE_NAME_KEY. Link taps go back through loadUrl so navigation stays in this view,
 * and each finished page hides the loading view and refreshes the back and forward buttons. Back
 * walks the page history before closing the activity, and the lifecycle methods pause, resume and
 * destroy the WebView along with page tracking.
 */
package com.gardatra.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solmevia.common.IkanUtils;
import com.solmevia.ui.R;
import com.solmevia.utility.PageTracker;
import com.gardatra.base.AppHelper;

public class WebViewActivity extends Activity {

	/** The web view. */
	WebView webView;
	/** The auto load. */
	boolean autoLoad = true;
	/** The stop button. */
	Button stopButton = null;
	/** The loading view. */
	private LinearLayout loadingView = null;
	/** The forward button. */
	Button forwardButton = null;
	/** The back button. */
	Button backButton = null;
	/** The refresh button. */
	Button refreshButton = null;
	/** The title back layout. */
	RelativeLayout titleBackLayout = null;
	TextView titleText = null;
	String title="";
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		IkanUtils.ensureUserProfile(getApplicationContext());
		
		Intent intent = getIntent();
		String url = intent.getStringExtra("INTENT_WEB_URL_ID_KEY");
		title = intent.getStringExtra("INTENT_WEB_TITLE_NAME_KEY");

		setContentView(R.layout.web_view);

		initViews();

		// initViews must run first, since it finds webView and installs its clients before the
		// first load.
		loadUrl(webView, url);
	}

	/**
	 * Inits the views.
	 */
	public void initViews() {
		titleText = (TextView) findViewById(R.id.gardatra_second_title_name);
		titleText.setText(title);
		
		loadingView = (LinearLayout) findViewById(R.id.wait_loading);
		webView = (WebView) findViewById(R.id.wv);

		AppHelper.configureWebView(webView);

		// Page scripts reach a JsBridge object under the name "show".
		webView.addJavascriptInterface(new JsBridge(), "show");

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true tells the WebView the app handled the link; loadUrl then loads it
				// in this same view, so no external browser opens.
				loadUrl(view, url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				loadingView.setVisibility(View.GONE);
				super.onPageFinished(view, url);
				// The buttons update only after a page finishes, so their state includes the page
				// just loaded.
				updateNavButtons();
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				loadingView.setVisibility(View.VISIBLE);
				super.onPageStarted(view, url, favicon);
			}
		});

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				super.onProgressChanged(view, progress);
			}
		});

		backButton = (Button) findViewById(R.id.webview_back);
		// Both navigation buttons start disabled until the first page finishes.
		backButton.setEnabled(false);
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (webView.canGoBack()) {
					webView.goBack();
				}
			}
		});

		forwardButton = (Button) findViewById(R.id.webview_forward);
		forwardButton.setEnabled(false);
		forwardButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (webView.canGoForward()) {
					webView.goForward();
				}
			}
		});

		refreshButton = (Button) findViewById(R.id.webview_refresh);
		refreshButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				webView.reload();
			}
		});
		
		titleBackLayout = (RelativeLayout) findViewById(R.id.gardatra_second_title_left_btn);
		titleBackLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

	}

	/**
	 * Called when a hardware key is pressed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps back in page history when possible and otherwise closes the activity; both
		// cases report the key as handled.
		boolean handled = true;
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
		} else if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			finish();
		} else {
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;
	}

	/**
	 * Update the state of back and forward button.
	 */
	public void updateNavButtons() {
		if (webView.canGoBack())
			backButton.setEnabled(true);
		else
			backButton.setEnabled(false);

		if (webView.canGoForward())
			forwardButton.setEnabled(true);
		else
			forwardButton.setEnabled(false);
	}

	/**
	 * Load url.
	 */
	public void loadUrl(WebView view, String url) {
		view.loadUrl(url);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();
		 PageTracker.onPause(this); 
		// pauseTimers pauses timers for every WebView in the process, not only this one;
		// resumeTimers in onResume undoes it.
		webView.pauseTimers();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		 PageTracker.onResume(this); 
		webView.resumeTimers();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The WebView is destroyed after the activity's own teardown and must not be used
		// afterwards.
		webView.destroy();
	}

	/**
	 * Object exposed to page scripts as "show".
	 */
	private final class JsBridge {
		
		public void callFromPage(String categoryId, String categoryName,
				String techName) {
		}
	}

}
