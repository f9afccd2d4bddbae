/*
 * Shows the coin-rules web page in a WebView. The address is built from the current user's id and
 * the app's version name, and every load, including links clicked inside the page, goes through
 * AppConfig's toServerUrl. A loading panel covers the WebView from the start of each page until it
 * finishes. The hardware back key steps back through page history before it closes the screen.
 */
package com.gardatra.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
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

/**
 * 
 * 我的金币说明页面
 * 
 */
public class MyGoldWebViewActivity extends Activity {

  private WebView webView = null;

  private LinearLayout loadingView = null;
  private TextView titleView = null;

  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    IkanUtils.ensureUserProfile(getApplicationContext());

    // The URL is built first, but loadUrl must wait until initViews has assigned webView.
    String webUrl = buildCoinRuleUrl();

    setContentView(R.layout.my_card_web_view);
    initViews();
    loadUrl(webView, webUrl);
    PageTracker.onEvent(this, "goldIntroduceClick");
  }

  private String buildCoinRuleUrl() {
    // When no user is cached the id is empty, so the path ends in "coin_rule/" followed directly
    // by "?version=".
    String webUrl = "http://video-portal.example/service/gift/coin_rule/";
    UserProfile up = AppCache.getCurrentUser();
    String id = "";
    if (up != null) {
      id = up.getId();
    }
    // For example, user id 42 gives ".../coin_rule/42?version=" followed by the version name.
    webUrl += id + "?version=" + AppHelper.getVersionNameMeta();
    return webUrl;
  }

  @SuppressWarnings("deprecation")
public void initViews() {

    titleView = (TextView) findViewById(R.id.gardatra_second_title_name);
    titleView.setText("金币说明");

    loadingView = (LinearLayout) findViewById(R.id.wait_loading1);
    webView = (WebView) findViewById(R.id.wv);
    // Kept hidden until onPageFinished shows it.
    webView.setVisibility(View.INVISIBLE);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
      // Registered under the name "show" only on API 17 and later, and ShowBridge declares no
      // members, so pages get nothing to call.
      webView.addJavascriptInterface(new ShowBridge(), "show");
    }

    TextView loading = (TextView) findViewById(R.id.wait_loading_text);
    loading.setTextColor(Color.WHITE);

    AppHelper.configureWebView(webView);
    // Applied after configureWebView, so it overrides whatever zoom setting that method sets.
    webView.getSettings().setBuiltInZoomControls(false);
    webView.setWebViewClient(new WebViewClient() {
      // Every link is loaded again through loadUrl so it passes through toServerUrl, and returning
      // true tells the WebView not to load the original URL itself.
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        loadUrl(view, url);
        return true;
      }

      public void onPageFinished(WebView view, String url) {
        loadingView.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        super.onPageFinished(view, url);
      }

      // Each new page, including a back navigation, hides the WebView behind the loading panel
      // again.
      public void onPageStarted(WebView view, String url, Bitmap favicon) {
        loadingView.setVisibility(View.VISIBLE);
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

    RelativeLayout backbtn = (RelativeLayout) findViewById(R.id.gardatra_second_title_left_btn);
    backbtn.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // Closes the screen right away, unlike the hardware back key, which first goes back
        // through WebView history.
        MyGoldWebViewActivity.this.finish();
      }
    });
  }

  /**
   * Back goes to the previous page while there is one and otherwise finishes the activity; other
   * keys go to the default handling.
   */
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    boolean result = true;
    if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
      webView.goBack();
    } else if (keyCode == KeyEvent.KEYCODE_BACK) {
      finish();
    } else {
      result = super.onKeyDown(keyCode, event);
    }
    return result;
  }

  public void loadUrl(WebView view, String str) {
    // The only place pages are loaded, used both for the first URL and for intercepted links.
    view.loadUrl(AppConfig.getInstance().toServerUrl(str));
  }

  protected void onPause() {
    super.onPause();
    PageTracker.onPause(this);
    // pauseTimers applies to all WebViews in the process, and resumeTimers in onResume undoes it.
    webView.pauseTimers();
  }

  protected void onResume() {
    super.onResume();
    PageTracker.onResume(this);
    webView.resumeTimers();
  }

  protected void onDestroy() {
    super.onDestroy();
    webView.destroy();
  }

  /**
   * An empty class used only as the JavaScript interface object.
   */
  private final class ShowBridge {
  }

}
