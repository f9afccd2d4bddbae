/*
 * Loads a page named by intent extras in a WebView that reports an iPad user agent, then either
 * searches the page for a playable video URL or just shows it briefly before finishing with a
 * result. When a page starts loading, the WebView client queues messages on the Handler: a
 * once-per-second poll, and a 30-second timeout. The poll runs script that pushes the src of the
 * first video and source elements into the JavaScript bridge. The bridge accepts the first
 * http-like value, resolves redirects, stops polling and posts the found message, which returns
 * the URL to the caller. The paused flag, set from the lifecycle, makes the Handler re-queue
 * messages a second later instead of acting on them.
 */
package com.gardatra.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solmevia.ui.R;
import com.solmevia.utility.PageTracker;
import com.gardatra.base.AppHelper;

public class GetVideoFromWebActivity extends Activity {

	private static final String USER_AGENT_IPHONE = "Mozilla/5.0 (iPhone; U; CPU like Mac OS X; en) AppleWebKit/420+ (KHTML, like Gecko) Version/3.0 Mobile/1A543 Safari/419.30";
	
	private static final String USER_AGENT_IPAD = "Mozilla/5.0 (iPad; CPU OS 5_1 like Mac OS X; en-us) AppleWebKit/534.46 (KHTML, like Gecko) "
			+ "Version/5.1 Mobile/9B176 Safari/7534.48.3";
	
	private static final int MSG_POLL_VIDEO = 0x0;
	private static final int MSG_TIMEOUT = 0x1;
	private static final int MSG_VIDEO_FOUND = 0x2;
	
	private WebView webView;
	private RelativeLayout webLayout;
	private TextView urlText;
	private ProgressBar progressBar;
	private LinearLayout coverLayout;
	
	private Handler handler;
	/**
	 * Set once by the bridge; read by both the bridge and the Handler, it stops further polling
	 * and makes later values be ignored.
	 */
	private boolean videoFound = false;
	/**
	 * Starts as the intent's source URL, which the show-only path returns unchanged; on the poll
	 * path the bridge replaces it with the resolved video URL.
	 */
	private String sourceUrl;

	private String webUrl;
	private String getWebFlag;
	private String showWebFlag;
	private String topicItemId;
	private String cardEventId;
	private boolean paused = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.get_video_from_web_activity);
		
		Intent intent = this.getIntent();
		sourceUrl = intent.getStringExtra("INTENT_SOURCE_URL_KEY");
		webUrl = intent.getStringExtra("INTENT_WEB_URL_KEY");
		getWebFlag = intent.getStringExtra("INTENT_GET_WEB_KEY");
		showWebFlag = intent.getStringExtra("INTENT_SHOW_WEB_KEY");
		topicItemId = intent.getStringExtra("INTENT_TOPIC_ITEM_ID_KEY");
		cardEventId = intent.getStringExtra("INTENT_CARD_EVENT_ID_KEY");
		
		initViews();
		
		handler = new Handler() {
			
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				
				// While paused, a message is not dropped but re-sent one second later, so poll,
				// timeout and result all wait until onResume clears the flag.
				if (paused) {
					handler.sendEmptyMessageDelayed(msg.what, 1000);
					return;
				}
				
				if ((msg.what == MSG_POLL_VIDEO) && (!videoFound) && (!paused)) {
					
					// If the page has no video element, the script throws before reaching the
					// bridge; an element without a src sends an empty string, which the bridge
					// rejects.
					webView.loadUrl("javascript:window.Methods.getHTML(document.getElementsByTagName('video')[0].src);");
					webView.loadUrl("javascript:window.Methods.getHTML(document.getElementsByTagName('source')[0].src);");
					// Re-arms itself each second until a URL is accepted, at which point the
					// bridge removes the pending polls.
					handler.sendEmptyMessageDelayed(MSG_POLL_VIDEO, 1000);
				} else if (msg.what == MSG_TIMEOUT && !paused) {
					
					// Timeout path finishes with result code 23 and no data.
					setResult(23, null);
					GetVideoFromWebActivity.this.finish();
				} else if (msg.what == MSG_VIDEO_FOUND && !paused) {
					Intent intent = new Intent();
					// Returns sourceUrl under this key with result code 22, whether it was found
					// by polling or passed in.
					intent.putExtra("INTENT_VEDIO_URL_KEY", sourceUrl);
					setResult(22, intent);
					GetVideoFromWebActivity.this.finish();
				}
			}
			
		};
		
	}
	
	public void initViews(){
		
		webView = (WebView) this.findViewById(R.id.gardatra_tv_fade_web);
		
		coverLayout = (LinearLayout) findViewById(R.id.cover_layout);
		coverLayout.setOnClickListener(new AppHelper.NoOpClickListener());
		
		urlText = (TextView) findViewById(R.id.url_text);
		progressBar = (ProgressBar) findViewById(R.id.url_progress_bar);
		
		webLayout = (RelativeLayout) this.findViewById(R.id.gardatra_tv_fade_web_layout);
		// Only the exact string "true" shows the web layout and the URL text; any other value
		// hides it.
		if(showWebFlag.equals("true")){
			webLayout.setVisibility(View.VISIBLE);
			urlText.setText(webUrl);
		}else{
			webLayout.setVisibility(View.GONE);
		}
		
		WebSettings webSettings = webView.getSettings();
		webSettings.setUserAgentString(USER_AGENT_IPAD);
		webSettings.setJavaScriptEnabled(true);

		WebViewClient webClientFade = new WebViewClient() {

			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				
			};

			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				
				// Either poll the page for a video source (with a timeout) or just show it briefly
				if(getWebFlag.equals("true")){
					// Each page start, including redirects, queues its own poll and timeout;
					// removeMessages in the bridge clears every pending poll at once.
					handler.sendEmptyMessageDelayed(MSG_POLL_VIDEO, 1000);
					handler.sendEmptyMessageDelayed(MSG_TIMEOUT, 30 * 1000);
				}else if(showWebFlag.equals("true") && getWebFlag.equals("false")){
					handler.sendEmptyMessageDelayed(MSG_VIDEO_FOUND, 4000);
				}
			};
		};
		webView.getSettings().setSaveFormData(true);
		webView.setWebViewClient(webClientFade);
		webView.requestFocus();
		
		// Exposes the bridge as window.Methods, the name the poll script calls.
		webView.addJavascriptInterface(new VideoUrlBridge(), "Methods");
		
		webView.setWebChromeClient(new WebChromeClient() {
			
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				
				System.out.println("newProgress= " + newProgress);
				if(showWebFlag.equals("true")){
					progressBar.setProgress(newProgress);
				}
			}
		});
		
		webView.loadUrl(webUrl);
		
	}
	
	@Override
	protected void onDestroy() {
		
		// Clears every queued poll, timeout and result message so none runs against the destroyed
		// WebView.
		handler.removeCallbacksAndMessages(null);
		webView.destroy();
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		PageTracker.onPause(this);
		paused = true;
		super.onPause();
	}

	@Override
	protected void onResume() {
		PageTracker.onResume(this);
		paused = false;
		super.onResume();
	}

	class VideoUrlBridge {

		@JavascriptInterface
		public void getHTML(String html) {

			// Only the first value that is non-null, non-empty, not "undefined" and begins with
			// "http" in any case is accepted; for example a value starting "HTTP" passes, while a
			// "blob:" or relative value is dropped.
			if (!videoFound) {
				
				String m3u8 = html;
				System.out.println("m3u8= " + m3u8);
				if(m3u8 == null || m3u8.equals("") || m3u8.toLowerCase().equals("undefined") || !m3u8.toLowerCase().startsWith("http")){
					return;
				}
				
				videoFound = true;
				sourceUrl = m3u8;
				// Redirect resolution runs on the calling script thread before the found message
				// is posted, so the Handler returns the resolved URL.
				sourceUrl = AppHelper.resolveRedirect(sourceUrl);
				
				// The timeout stays queued, but the found message is handled first, and onDestroy
				// later clears the rest.
				handler.removeMessages(MSG_POLL_VIDEO);
				handler.sendEmptyMessage(MSG_VIDEO_FOUND);
			}
		}
	}

}
