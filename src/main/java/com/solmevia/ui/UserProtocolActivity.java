/*
 * Shows the user agreement, a local asset HTML page, in a WebView under a title bar whose left
 * button closes the screen. It checks the session through IkanUtils.logoutIfInvalid before
 * building the layout. Every link the page opens is reloaded in the same view through
 * loadUrlInView.
 */
package com.solmevia.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solmevia.common.IkanUtils;
import com.solmevia.utility.PageTracker;
import com.gardatra.base.AppHelper;

public class UserProtocolActivity extends Activity {
	private static final String TITLE = "用户协议";
    /**
     * The android_asset scheme reads the page from the APK's assets folder, so no network is
     * needed to show it.
     */
    public static final String POLICY_URL = "file:///android_asset/userpolicy.html";
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		IkanUtils.logoutIfInvalid();

		setContentView(R.layout.user_protocol);
		
		((RelativeLayout) this.findViewById(R.id.gardatra_second_title_left_btn)).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}});
		
		TextView title = (TextView) this.findViewById(R.id.gardatra_second_title_name);
		title.setText(TITLE);
		
		WebView webView = (WebView) findViewById(R.id.webview_userprotocol);		
		AppHelper.configureWebView(webView);
		
        // Keep all link navigation inside this view.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                loadUrlInView(view, url);
                // Returning true tells the WebView the URL was handled here, so it is not passed
                // on to another app.
                return true;
            }
            
        });
        
        loadUrlInView(webView, POLICY_URL);
        
	}

    public void loadUrlInView(WebView view, String url) {

        view.loadUrl(url);
    }
    
	@Override
	protected void onPause() {
		super.onPause();	
		PageTracker.onPagePause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		PageTracker.onPageResume(this);
	}
}
