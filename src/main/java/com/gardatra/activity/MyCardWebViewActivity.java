/*
 * Displays a user's card or event page in a WebView, building its address from the signed-in
 * user's id and an optional event id from the Intent. Both the first load and every link the page
 * follows go through loadUrl, which maps the address with AppConfig.toServerUrl before loading it.
 * The loading view and the WebView swap visibility as each page starts and finishes, and the back
 * key steps back through WebView history before closing the screen. A JavaScript object named
 * "show" lets the page open the program tags screen, and the WebView's timers follow the
 * activity's pause and resume.
 */
package com.gardatra.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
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

public class MyCardWebViewActivity extends Activity {
    WebView webView;
	private LinearLayout loadingView = null;
	RelativeLayout backButton = null;
	TextView titleView = null;
	private String eventId=null;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
  
        // Called before buildCardUrl, which reads the current user from AppCache.
        IkanUtils.ensureUserProfile(this.getApplicationContext());

        eventId = getIntent().getStringExtra("INTENT_CARD_EVENT_ID_KEY");
        // A missing extra becomes the empty string so buildCardUrl can call equals safely and
        // picks the list page.
        if(eventId==null){
        	eventId="";
        }
        String url = this.buildCardUrl(eventId);

        setContentView(R.layout.my_card_web_view);
        initViews();
        // initViews must run first so the WebView and its clients are set up before the first
        // load.
        loadUrl(webView,url);
    }
    
    private String buildCardUrl(String eventId){
    	String url;
    	String userId="";
    	UserProfile user = AppCache.getCurrentUser();
		if (user != null) {
			userId = user.getId();
		}
    	// With userId "u1" and eventId "e9" the my_cards path is followed by /u1/e9 and the fixed
    	// version segment; an empty eventId gives the lists path with /u1 only, and with no
    	// signed-in user the user segment is empty.
    	if(!eventId.equals("")){
	    	url="http://videoapp.example/web/event/my_cards/"+userId;
	    	url=url+"/"+eventId+"/version=3.75";
    	}else{
    		url="http://videoapp.example/web/event/lists/"+userId;
    		url=url+"/version=3.75";
    	}
    	return url;
    }
    
	public void initViews() {
		titleView = (TextView) findViewById(R.id.gardatra_second_title_name);
		titleView.setText("我的徽章");
		loadingView = (LinearLayout) findViewById(R.id.wait_loading1);
		webView = (WebView) findViewById(R.id.wv);
		// Hidden until onPageFinished shows it, so the loading view covers the first load.
		webView.setVisibility(View.INVISIBLE);
		TextView hint=(TextView)findViewById(R.id.wait_loading_text);
		hint.setTextColor(Color.WHITE);
		AppHelper.configureWebView(webView);
		// Page scripts reach JsInterface under the name "show", e.g. calling show.chat with a
		// title and a program id.
		webView.addJavascriptInterface(new JsInterface(), "show");
		webView.getSettings().setBuiltInZoomControls(false);
		webView.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true after loading the address here sends every link through
				// toServerUrl instead of the WebView's default loading.
				loadUrl(view, url);
				return true;
			}

			public void onPageFinished(WebView view, String url) {
				loadingView.setVisibility(View.GONE);
				webView.setVisibility(View.VISIBLE);
				super.onPageFinished(view, url);
			}

			public void onPageStarted(WebView view, String url,
					Bitmap favicon) {
				loadingView.setVisibility(View.VISIBLE);
				webView.setVisibility(View.INVISIBLE);
				super.onPageStarted(view, url, favicon);
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}

			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
			}
		});
		backButton = (RelativeLayout) findViewById(R.id.gardatra_second_title_left_btn);
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean cond = true;
		// Back with history goes back one page; back without history closes the screen; any other
		// key gets the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
		} else if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			finish();
		} else {
			cond = super.onKeyDown(keyCode, event);
		}
		return cond;
	}

	public void loadUrl(WebView wv, String url) {
		wv.loadUrl(AppConfig.getInstance().toServerUrl(url));
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		PageTracker.pause(this);
		// pauseTimers applies to all WebViews in the process, so it is paired with resumeTimers in
		// onResume.
		webView.pauseTimers();
	}
	@Override
	protected void onResume() {
		super.onResume();
		PageTracker.resume(this);
		webView.resumeTimers();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		webView.destroy();
	}
	
    private int getScreenScalePercent(){
    	WindowManager manager = (WindowManager)getSystemService(WINDOW_SERVICE);
    	int screenWidth = manager.getDefaultDisplay().getWidth();
    	Double dbWidth=Double.valueOf(new Double(screenWidth).doubleValue()/new Double(679).doubleValue());
    	return Double.valueOf(dbWidth.doubleValue()*100).intValue();
    }

    // Exposed to the page's JavaScript as "show".
    private final class JsInterface {
        /**
         * The annotation is needed for the method to be callable from page JavaScript on API 17
         * and later; it opens the program tags screen for the given id and title.
         */
        @JavascriptInterface
        public void chat(String title,String programId) {
            AppHelper.openProgramTags(MyCardWebViewActivity.this, programId, title);
        }

    }


}
