/*
 * Shows a live TV channel's web page for the channel id and name passed in the starting intent,
 * and lets a logged-in user post comments on it. onCreate reads the extras and initViews wires the
 * title bar, the WebView clients, a JavaScript bridge named "show", a 100-character comment box
 * and the commit button, then loads the channel page. Each finished page calls onPageReady, which
 * hands the screen name and user data to the page's show_control script and records the view.
 * CommentTask posts a comment in the background and appends it to the page through
 * update_comments. The static lastCommentTime and commentState are shared by all instances of this
 * activity and throttle sending.
 */
package com.gardatra.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solmevia.common.AppCache;
import com.solmevia.common.IkanUtils;
import com.solmevia.config.AppConfig;
import com.solmevia.database.UserProfile;
import com.solmevia.ui.R;
import com.solmevia.utility.PageTracker;
import com.solmevia.utility.UpdateManager;
import com.gardatra.base.AppHelper;
import com.gardatra.base.BitmapFileCache;
import com.gardatra.base.ItemHistory;
import com.gardatra.base.UserDataUploadTask;
import com.gardatra.content.BaseContent;
import com.gardatra.content.ItemContent;
import com.gardatra.net.ApiClient;

public class TvLiveActivity extends Activity {
	private static final String LIVE_SITE = "http://tvlive.example/";
	private static final int STATE_NONE = 0;
	private static final int STATE_ACTIVE = 1;
	private static final int STATE_SENT = 2;
	private static final int RESULT_SUCCESS = 1;
	private static final int RESULT_BUSY = 2;
	private static final int STATE_FAILED = 3;

	/**
	 * Static, so the send throttle carries over to a new instance of this screen; it is stamped
	 * only after a successful comment.
	 */
	private static long lastCommentTime = 0;
	/**
	 * Set to STATE_SENT by a successful CommentTask; the commit button checks it together with
	 * lastCommentTime.
	 */
	private static int commentState = STATE_NONE;

	private UserProfile userProfile = null;
	private BitmapFileCache resourceHolder = new BitmapFileCache();
	private TextView titleView = null;
	private RelativeLayout titleLeftButton = null;
	private WebView webView = null;
	private EditText commentEdit = null;
	private Button commitButton = null;
	private String channelId = "";
	private String channelName = "";
	private RelativeLayout rootLayout = null;
	private LinearLayout loadingLayout = null;
	UpdateManager helper = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IkanUtils.ensureUserProfile(this.getApplicationContext());

		setContentView(R.layout.gardatra_tv_live);

		Intent intent = getIntent();
		channelId = intent.getStringExtra("INTENT_CHANNEL_ID_KEY");
		channelName = intent
				.getStringExtra("INTENT_CHANNEL_NAME_KEY");

		initViews();
	}

	private String buildChannelUrl(String channelId) {
		// For example, channel id "42" gives LIVE_SITE followed by "live/show/channel/42".
		String url = LIVE_SITE + "live/show/channel/" + channelId;
		return url;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Read again on every resume, so a change to AppCache's current user made while this
		// screen was paused is seen by the next commit or page load.
		userProfile = AppCache.getCurrentUser();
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
		resourceHolder.finalize();
		webView.clearCache(false);
	}

	private void initViews() {
		rootLayout = (RelativeLayout) findViewById(R.id.gardatra_tv_live_init_root);
		loadingLayout = (LinearLayout) findViewById(R.id.wait_loading1);

		titleView = (TextView) findViewById(R.id.gardatra_second_title_name);
		titleView.setText("直播");
		titleLeftButton = (RelativeLayout) findViewById(R.id.gardatra_second_title_left_btn);
		titleLeftButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// handleBackPress returns true when it consumed the press; only otherwise does the
				// title button close the screen, matching onKeyDown.
				if (!IkanUtils.handleBackPress(TvLiveActivity.this)) {
					finish();
				}
			}
		});

		webView = (WebView) findViewById(R.id.gardatra_tv_live_webview);
		AppHelper.configureWebView(webView);

		webView.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Only the live site's own pages are loaded here, where the page has the bridge;
				// other links open in the browser.
				if (AppConfig.getInstance().toServerUrl(url).startsWith(
						AppConfig.getInstance().toServerUrl(LIVE_SITE))) {
					loadUrlInWebView(view, url);
				} else {
					// JsBridge holds no state, so a fresh instance works here; openUrl sends a
					// browsable VIEW intent.
					new JsBridge().openUrl(url);
				}

				// Return true, the url was handled by shouldOverrideUrlLoading
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// 页面加载完成
				onPageReady();
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// 页面开始加载
				rootLayout.setVisibility(View.INVISIBLE);
				loadingLayout.setVisibility(View.VISIBLE);
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}
		});
		// Methods marked @JavascriptInterface are called by the page as show.<method>(...) and run
		// on a WebView background thread, not the UI thread.
		webView.addJavascriptInterface(new JsBridge(), "show");

		commentEdit = (EditText) findViewById(R.id.gardatra_tv_live_edit);
		commentEdit.addTextChangedListener(new TextWatcher() {
			// Set in beforeTextChanged; afterTextChanged compares its length with the
			// 100-character limit.
			private CharSequence temp;
			private int editStart;
			private int editEnd;

			public void afterTextChanged(Editable s) {
				editStart = commentEdit.getSelectionStart();
				editEnd = commentEdit.getSelectionEnd();
				if (temp.length() > 100) {
					IkanUtils.showToast("评论不能超过100个字", Toast.LENGTH_SHORT);
					// Deletes from one before the selection start to the selection end, which for
					// a plain insertion at the cursor removes the character just typed.
					s.delete(editStart - 1, editEnd);
					int tempSelection = editStart;
					commentEdit.setText(s);
					commentEdit.setSelection(tempSelection);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				temp = s;
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});

		commitButton = (Button) findViewById(R.id.gardatra_tv_live_commit_btn);
		commitButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				IkanUtils.hideKeyboard(TvLiveActivity.this, commentEdit);
				// With no user, nothing is sent; the login screen opens instead.
				if (userProfile == null) {
					AppHelper.openLogin((Context) TvLiveActivity.this);
				} else {
					if (commentEdit.getText().toString().trim().length() > 0) {
						// Blocks only when both hold: e.g. after a send at time t, a tap at t+4000
						// ms shows the hint, while a tap at t+10000 ms sends.
						if (System.currentTimeMillis() - lastCommentTime < 10000
								&& commentState == STATE_SENT) {
							showMessageDialog(getString(R.string.send_too_fast_hint));
						} else {
							new CommentTask(commentEdit.getText().toString()
									.trim()).execute();
						}
					} else {
						IkanUtils.showToast("回复不能为空", Toast.LENGTH_SHORT);
					}
				}
			}
		});

		// Loaded last, so the page events and bridge calls of the first load find the clients and
		// bridge already set.
		loadUrlInWebView(webView, buildChannelUrl(channelId));
	}

	private void showMessageDialog(String message) {
		AlertDialog.Builder ab = new AlertDialog.Builder(this);
		ab.setMessage(message);
		ab.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		ab.show();

	}

	public void loadUrlInWebView(WebView webView, String url) {
		// Every load in this screen is passed through toServerUrl first.
		webView.loadUrl(AppConfig.getInstance().toServerUrl(url));
	}

	// 转义后放入 javascript 的单引号字符串
	private static String escapeJs(String text) {
		if (text == null) {
			return null;
		}
		// Backslashes are doubled first so the backslashes added for quotes and line breaks are
		// not doubled again; it's becomes it\'s.
		return text.replace("\\", "\\\\").replace("'", "\\'")
				.replace("\n", "\\n").replace("\r", "\\r");
	}

	private void onPageReady() {
		rootLayout.setVisibility(View.VISIBLE);
		loadingLayout.setVisibility(View.INVISIBLE);
		// An empty screen name skips show_control, the upload and the view record.
		if (!IkanUtils.getScreenName().equals("")) {
			showControl(IkanUtils.getScreenName());
		}
	}

	private void showControl(String currentPos) {
		// Builds show_control('pos','flag','userId','nickname','picUrl','flag2'); the first flag
		// is 'true' when no current url is stored, and without a user the three user fields are
		// empty strings.
		String url = "javascript:show_control('" + currentPos + "',";
		if (!IkanUtils.hasCurrentUrl()) {
			url += "'true'";
		} else {
			url += "'false'";
		}
		String userId = "";
		String nickname = "";
		String picUrl = "";
		if (userProfile != null) {
			userId = userProfile.getId();
			nickname = userProfile.getNickname();
			picUrl = userProfile.getPic_url();
		}
		url += "," + "'" + userId + "'";
		url += "," + "'" + escapeJs(nickname) + "'";
		url += "," + "'" + picUrl + "'";
		// The last argument is 'false' when channelId matches the intent item id, otherwise
		// 'true'.
		if (IkanUtils.matchesIntentItemId(channelId)) {
			url += ",'false" + "')";
		} else {
			url += ",'true" + "')";
		}
		webView.loadUrl(url);
		// Stored after the call, so the next showControl sees a current url and passes 'false' as
		// its second argument; disconnectVideo clears it.
		IkanUtils.setCurrentUrl(channelId);
		IkanUtils.setChannelIntent(channelId, channelName);
		if (userProfile != null) {
			UserDataUploadTask.startUploadAlt(this, userProfile.getId(),
					channelId, "on_tv");
		}
		reportItemView();
	}

	private void disconnectVideo(String currentPos) {
		// Clears the stored current url and intent extras; the dialog then clears the screen name,
		// so later page loads no longer call showControl.
		String url = "javascript:disconnect_video('" + currentPos + "')";
		webView.loadUrl(url);
		IkanUtils.setCurrentUrl("");
		IkanUtils.clearIntentExtras();
	}

	private void reportItemView() {
		ItemContent.ItemData item = new ItemContent.ItemData();
		item.setList_enname("videos");
		item.setSub_enname("live");
		item.setId(channelId);
		item.setTitle(channelName);
		// The play is recorded first, then pending history is synced.
		ItemHistory.recordPlay(item);
		ItemHistory.syncPending();
	}

	/**
	 * Reached through the bridge's disconnect, which posts it to the UI thread; only the positive
	 * button acts.
	 */
	void showDisconnectDialog() {
		final AlertDialog.Builder ab = new AlertDialog.Builder(this);
		ab.setTitle("是否断开当前的连接？");
		ab.setPositiveButton("断开",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// 断开连接
						disconnectVideo(IkanUtils.getScreenName());
						IkanUtils.setScreenName("");
					}
				})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}
						});
		ab.create().show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& IkanUtils.handleBackPress(this)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only this result code reruns showControl, refreshing the page's control with the current
		// screen name.
		if (resultCode == 16) {
			showControl(IkanUtils.getScreenName());
		}
	}

	// ===================================================================
	// 发送评论
	// ===================================================================
	private class CommentTask extends AsyncTask<Void, Void, Void> {
		private ProgressDialog progressDialog = null;
		private String content = null;
		private BaseContent response = null;

		public CommentTask(String comment) {
			this.content = comment;
		}

		/**
		 * The dialog cannot be cancelled, so the button cannot start a second task while one is
		 * running.
		 */
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(TvLiveActivity.this);
			progressDialog.setMessage("提交中...");
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		protected Void doInBackground(Void... params) {
			// If the user became null, response stays null and handleResponse judges that case.
			if (userProfile != null) {
				response = ApiClient.addLiveComment(userProfile.getId(),
						userProfile.getToken(), content, channelId);
			}
			return null;
		}

		protected void onPostExecute(Void result) {
			progressDialog.cancel();
			// Only a successful response clears the box, stamps lastCommentTime and sets
			// STATE_SENT, which starts the 10-second throttle.
			if (AppHelper.handleResponse(response, TvLiveActivity.this, true)) {
				AppHelper.showToast("提交评论成功", 10);
				commentEdit.setText("");
				lastCommentTime = System.currentTimeMillis();
				commentState = STATE_SENT;

				// Appends the new comment to the page without reloading it; nickname and content
				// are escaped for the single-quoted script strings.
				String url = "javascript:update_comments('"
						+ userProfile.getId();
				url += "','" + escapeJs(userProfile.getNickname());
				url += "','" + userProfile.getPic_url();
				url += "','" + escapeJs(content) + "')";
				webView.loadUrl(url);
			}
		}
	}

	class ContextHolder {
		private Context context = null;

		public ContextHolder(Context context) {
			this.context = context;
		}
	}

	// ===================================================================
	// 桥接
	// ===================================================================
	private final class JsBridge {
		@JavascriptInterface
		public void shareVideo(String scene_id, String cur_time) {
			AppHelper.openOtherUser(TvLiveActivity.this, scene_id, cur_time,
					"");
		}

		@JavascriptInterface
		public void playOnDevice(String videoUrl, String _callback,
				String scene_id, String isPlayList) {
			// 2.2 is the fallback when the release string does not parse.
			float ver = 2.2f;
			try {
				String release = Build.VERSION.RELEASE;
				// Reads the first three characters of the release: "4.4.2" gives 4.4, "10" gives
				// 10.0 and "2.0.1" gives 2.0, which opens the video directly.
				ver = Float.valueOf(release.substring(0,
						Math.min(3, release.length())));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			reportItemView();
			// 2.1 以下版本直接打开视频
			if (ver < 2.1) {
				AppHelper.openVideoIntent(TvLiveActivity.this, videoUrl);
			} else if (!isPlayList.equals("false")
					|| !_callback.equals("false")) {
				AppHelper.openGetVideoFromWeb(TvLiveActivity.this, videoUrl,
						scene_id, _callback, isPlayList, "", "");
			}
			if (userProfile != null) {
				UserDataUploadTask.startUploadAlt(TvLiveActivity.this,
						userProfile.getId(), channelId,
						"on_phone");
			}
		}

		@JavascriptInterface
		public void openUrl(String url) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			// 网页只能打开可浏览的页面
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
		}

		@JavascriptInterface
		public void sharePage(String currentPage) {
			AppHelper.openScanImage(TvLiveActivity.this, currentPage,
					currentPage);
		}

		@JavascriptInterface
		public void openLink(String link, String title) {
			AppHelper.openProgramDetail(TvLiveActivity.this, link, title);
		}

		@JavascriptInterface
		public void openFeedback(String url, String screenshot) {
			AppHelper.openCapture(TvLiveActivity.this, 15);
		}

		@JavascriptInterface
		public void disconnect() {
			// Bridge calls arrive off the UI thread, and the dialog has to be built and shown on
			// it.
			runOnUiThread(new Runnable() {
				public void run() {
					showDisconnectDialog();
				}
			});
		}

		@JavascriptInterface
		public void requireLogin() {
			AppHelper.openQuickSwitch((Context) TvLiveActivity.this);
		}
	}
}
