/*
 * Shows one topic item in a WebView with a comment box and vote and share buttons, and links the
 * page's JavaScript to native actions. onCreate reads the item id, URL and name from the intent,
 * builds the views and starts loading the page. onResume then fetches the item's data once through
 * LoadItemTask. The content appears only after both the page load and the item load have set their
 * flags in showContentIfReady. Comment and vote tasks call the server off the UI thread and, on
 * success, push the result into the page through javascript: URLs, as the voice playback callbacks
 * also do.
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
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solmevia.common.AppCache;
import com.solmevia.config.AppConfig;
import com.solmevia.common.IkanUtils;
import com.solmevia.database.UserProfile;
import com.solmevia.ui.IKanApplication;
import com.solmevia.ui.R;
import com.solmevia.utility.PageTracker;
import com.solmevia.utility.UpdateManager;
import com.gardatra.base.AppHelper;
import com.gardatra.base.BitmapFileCache;
import com.gardatra.base.ItemHistory;
import com.gardatra.base.VoiceCallback;
import com.gardatra.base.VoiceRecorder;
import com.gardatra.base.UserDataUploadTask;
import com.gardatra.content.BaseContent;
import com.gardatra.content.CommentResult;
import com.gardatra.content.ItemContent;
import com.gardatra.net.GardatraApi;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements VoiceCallback so that the recorder's download and playback events can be forwarded to
 * functions in the loaded page.
 */
public class TopicProgramCommentReplyActivity extends Activity implements
		VoiceCallback {

	/**
	 * lastCommentState starts at STATE_IDLE and becomes STATE_SENT after a successful submit; the
	 * commit button's throttle compares against STATE_SENT.
	 */
	private static final int STATE_IDLE = 0;
	private static final int STATE_SENDING = 1;
	private static final int STATE_SENT = 2;

	private static final int TYPE_VIDEO = 1;
	private static final int TYPE_AUDIO = 2;
	private static final int TYPE_IMAGE = 3;

	/**
	 * Static, so the time of the last successful comment, in epoch milliseconds, is shared by
	 * every instance of this activity in the process.
	 */
	private static long lastCommentTime = 0;
	private static int lastCommentState = STATE_IDLE;

	private UserProfile user = null;
	private BitmapFileCache pageCache = new BitmapFileCache();

	private TextView titleView = null;
	private RelativeLayout leftButton = null;
	private RelativeLayout shareButton = null;
	private RelativeLayout voteButton = null;
	private ImageView voteIcon = null;

	private WebView webView = null;
	private EditText commentEdit = null;
	private Button commitButton = null;

	private String itemId = "";
	private String itemUrl = "";
	private String itemName = "";

	private RelativeLayout contentRoot = null;
	private LinearLayout loadingView = null;

	private boolean focusOnOpen = false;

	/**
	 * Plays remote audio when the page asks for it; its events return through the VoiceCallback
	 * methods below. It is stopped in onPause and released in onDestroy.
	 */
	private VoiceRecorder webController = null;

	/**
	 * Result of AppHelper.isReviewUrl on the final item URL, passed to every GardatraApi call made
	 * here.
	 */
	private boolean isUrlValid = false;

	/**
	 * Drives a package download and reports its progress through messageHandler.
	 */
	UpdateManager voiceController = null;
	/**
	 * Created during construction on the main thread, so it is bound to the main looper. Codes 1,
	 * 2 and 3 show, update (arg1, arg2) and finish the download progress; other codes are ignored.
	 */
	Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				voiceController.showDownloadProgress();
				break;
			case 2:
				voiceController.updateDownloadProgress(msg.arg1, msg.arg2);
				break;
			case 3:
				voiceController.finishDownload();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IkanUtils.ensureUserProfile(getApplicationContext());

		// begin to parse the intent
		Intent intent = getIntent();
		itemId = intent.getStringExtra("INTENT_TOPIC_ITEM_ID_KEY");
		itemUrl = intent.getStringExtra("INTENT_TOPIC_ITEM_URL_KEY");

		// when item url not provided,
		// build one
		if (itemUrl == null || itemUrl.equals("")) {
			// When the URL extra is missing or empty, the URL is built from the item id.
			itemUrl = buildItemUrl(itemId);
		}
		// Computed after the fallback, so a built URL is classified too.
		isUrlValid = AppHelper.isReviewUrl(itemUrl);
		itemName = intent.getStringExtra("INTENT_TOPIC_ITEM_NAME_KEY");
		focusOnOpen = intent.getBooleanExtra(
				"INTENT_TOPIC_ITEM_FOUCS_KEY", false);

		// begin to init the layout
		setContentView(R.layout.gardatra_topic_program_comment_reply);
		// Must follow setContentView and the reading of itemName, because it sizes the title from
		// that name and starts loading the page.
		initViews();

		// Created after initViews, so the webView its callbacks use already exists.
		webController = new VoiceRecorder(this, 5);
		webController.setCallback(this);
		webController.bindView(savedInstanceState, null);
		boolean download_recorder = false;

		voiceController = new UpdateManager(this, messageHandler,
				download_recorder);
	}

	private String buildItemUrl(String id) {
		String url = "http://media.example/lists/item/" + id;
		return url;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs on every resume, so a login finished in another screen (openLogin) takes effect on
		// return; vote, commit and the tasks all read user.
		webController.loadUserProfile();
		user = AppCache.getCurrentUser();

		// onResume runs on every return to the screen, but the flag lets the item data load only
		// once per instance.
		if (firstLoad) {
			firstLoad = false;
			LoadItemTask task = new LoadItemTask();
			task.execute();
		}
		PageTracker.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();

		webController.stopAll();

		PageTracker.onPause(this);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		webController.releasePlayers();
		pageCache.finalize();

		// With false, only the WebView's in-memory cache is cleared; its disk files are kept.
		webView.clearCache(false);
	}

	/**
	 * initialize all the views
	 */
	private void initViews() {
		// when the data has not been loaded
		// the contentRoot and loadingRoot will control
		contentRoot = (RelativeLayout) findViewById(R.id.gardatra_topic_program_comment_init_root);
		loadingView = (LinearLayout) findViewById(R.id.wait_loading1);

		// init the title
		titleView = (TextView) findViewById(R.id.gardatra_second_titlebar_two_image_title);

		if (itemName != null) {
			// Weighted length picks the title size: 12 or more gives 14dip, and 11 gives 16dip. A
			// null name leaves the layout's default size.
			int len = AppHelper.countWeightedChars(itemName);
			// smaller font size when the text has 12 or more letters
			if (len >= 12) {
				titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			} else {
				titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			}
		}

		titleView.setText(itemName);

		// init the return button
		leftButton = (RelativeLayout) findViewById(R.id.gardatra_second_titlebar_two_image_leftbtn);
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// handleBackPress returns true when it has used the press; only otherwise is the
				// keyboard hidden and the activity finished, the same rule as onKeyDown.
				if (!IkanUtils.handleBackPress(TopicProgramCommentReplyActivity.this)) {
					// close the input method first
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(commentEdit.getWindowToken(),
							0);

					// finish the activity
					finish();
				}
			}
		});

		shareButton = (RelativeLayout) findViewById(R.id.gardatra_second_titlebar_two_image_right_btn2);
		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// itemData stays null until LoadItemTask succeeds, so a tap before that does
				// nothing.
				if (itemData != null) {
					AppHelper.openShare(TopicProgramCommentReplyActivity.this,
							itemData.getWeibo(), itemData.getPic_url(), "",
							itemId, itemData.getTail());
				}
			}
		});

		voteButton = (RelativeLayout) findViewById(R.id.gardatra_second_titlebar_two_image_right_btn1);
		voteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Voting needs a logged-in user; without one, the login screen opens.
				if (user == null) {
					AppHelper.openLogin(TopicProgramCommentReplyActivity.this);
				} else {
					VoteTask task = new VoteTask();
					task.execute();
				}
			}
		});

		voteIcon = (ImageView) findViewById(R.id.gardatra_second_titlebar_two_image_1);
		// Starts with the not-voted icon. LoadItemTask or VoteTask swaps it when the user has
		// voted.
		voteIcon.setImageResource(R.drawable.android_event_comments_icon_zan);

		webView = (WebView) findViewById(R.id.gardatra_topic_program_comment_reply_webview);
		AppHelper.configureWebView(webView);
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Only the item page's own site is loaded here, where the page has the bridge;
				// other links open in the browser.
				Uri page = Uri.parse(itemUrl);
				if (AppConfig.getInstance().toServerUrl(url).startsWith(AppConfig.getInstance()
						.toServerUrl(page.getScheme() + "://" + page.getHost() + "/"))) {
					loadUrl(view, url);
				} else {
					new JsBridge().openBrowser(url);
				}
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Pairs with itemLoaded; whichever of the two loads finishes second reveals the
				// content.
				pageLoaded = true;
				showContentIfReady();
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}
		});

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}
		});
		// Exposed to the page as the object show, e.g. show.playVideo(...). Only
		// @JavascriptInterface methods are callable from script on newer platforms.
		webView.addJavascriptInterface(new JsBridge(), "show");

		commentEdit = (EditText) findViewById(R.id.gardatra_topic_program_comment_reply_edit);
		commentEdit.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;// 监听前的文本
			private int editStart;// 光标开始位置
			private int editEnd;// 光标结束位置

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// Keeps the text seen before the change; afterTextChanged tests its length against
				// 100.
				temp = s;
			}

			@Override
			public void afterTextChanged(Editable s) {
				// 记录光标位置
				editStart = commentEdit.getSelectionStart();
				editEnd = commentEdit.getSelectionEnd();

				// 字数判断
				if (temp.length() > 100) {
					IkanUtils.showToast("评论不能超过100个字", 0);
					s.delete(editStart - 1, editEnd);
					int tempSelection = editStart;
					commentEdit.setText(s);
					commentEdit.setSelection(tempSelection);
				}
			}
		});

		commitButton = (Button) findViewById(R.id.gardatra_topic_program_comment_reply_commit_btn);
		commitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				IkanUtils.hideKeyboard(TopicProgramCommentReplyActivity.this,
						commentEdit);

				if (user == null) {
					// open the login page
					AppHelper.openLogin(TopicProgramCommentReplyActivity.this);
				} else {
					// Whitespace-only input trims to empty and is treated as an empty reply.
					String comment = commentEdit.getText().toString().trim();
					if (comment.length() > 0) {
						// refuse a new comment within 10 seconds after a sent one
						long interval = System.currentTimeMillis()
								- lastCommentTime;
						// Both conditions must hold. If the last successful send was at time t, a
						// tap at t+9s shows the hint and a tap at t+10s submits.
						if (interval < 10000L
								&& lastCommentState == STATE_SENT) {
							showMessage(getString(R.string.send_too_fast_hint));
						} else {
							CommentSubmitTask task = new CommentSubmitTask(
									commentEdit.getText().toString().trim());
							task.execute();
						}
					} else {
						// comment is empty, show warning
						IkanUtils
								.showToast("回复不能为空", 0);
					}
				}
			}
		});

		// now we could load url
		loadUrl(webView, itemUrl);
	}

	private void showMessage(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message);
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.show();
	}

	public void loadUrl(WebView view, String url) {
		// Every load is mapped through toServerUrl, the same mapping the navigation check uses.
		view.loadUrl(AppConfig.getInstance().toServerUrl(url));
	}

	/**
	 * firstLoad gates LoadItemTask. itemLoaded and itemData are set together on a successful item
	 * load, and pageLoaded is set by onPageFinished.
	 */
	private boolean firstLoad = true;
	private boolean itemLoaded = false;
	private boolean pageLoaded = false;
	private ItemContent.ItemData itemData = null;

	private void showContentIfReady() {

		// Both loads must be done; until then the loading view stays visible.
		if (itemLoaded && pageLoaded) {
			contentRoot.setVisibility(View.VISIBLE);
			loadingView.setVisibility(View.INVISIBLE);

			if (focusOnOpen) {
				// Cleared so that the focus and the forced keyboard happen only the first time
				// content appears.
				focusOnOpen = false;
				commentEdit.requestFocus();
				// show the input method after 200 ms
				Timer delayTimer = new Timer();
				delayTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						InputMethodManager inputManager = (InputMethodManager) TopicProgramCommentReplyActivity.this
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						inputManager.showSoftInput(commentEdit,
								InputMethodManager.SHOW_FORCED);
					}
				}, 200);
			}

			// itemData is non-null here because itemLoaded is only set together with it. The
			// control bar is re-shown for items in the videos list while a screen name is stored.
			if(itemData.getList_enname().equals("videos") && !IkanUtils.getScreenName().equals("")){
				showControlBar(IkanUtils.getScreenName());
			}
		}

	}

	// escapes text for use inside a single-quoted javascript string
	private static String escapeJs(String text) {
		return text.replace("\\", "\\\\").replace("'", "\\'")
				.replace("\n", "\\n").replace("\r", "\\r");
	}

	private final class JsBridge {
		@JavascriptInterface
		public void shareContent(String id, String uname) {
			AppHelper
					.openOtherUser(TopicProgramCommentReplyActivity.this, id, uname, "");
		}

		@JavascriptInterface
		public void playVideo(String url, String duration, String screen_flag,
				String item_id) {
			// Parses up to the first three characters of the release string: "4.4.2" gives 4.4 and
			// "10" gives 10.0. If the text isn't a number, it stays 2.2.
			float sys_version = 2.2f;
			try {
				String release = Build.VERSION.RELEASE;
				sys_version = Float.valueOf(release.substring(0,
						Math.min(3, release.length())));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}

			// Play history is recorded before any player opens and synced afterward, whichever
			// branch runs.
			ItemHistory.recordPlay(itemData);

			// For example, release "2.0.1" parses to 2.0 and hands the URL to openVideoIntent.
			if (sys_version < 2.1) {
				AppHelper.openVideoIntent(TopicProgramCommentReplyActivity.this, url);
			} else {
				// Opens the web video screen unless both item_id and screen_flag are the literal
				// "false"; in that case nothing opens, but history and upload still run.
				if (!item_id.equals("false") || !screen_flag.equals("false")) {
					AppHelper.openGetVideoFromWeb(TopicProgramCommentReplyActivity.this, url,
							duration, screen_flag, item_id, itemId, "");
				}
			}
			ItemHistory.syncPending();
			if(user != null){
				UserDataUploadTask.upload(TopicProgramCommentReplyActivity.this, user.getId(), itemId, "on_phone");
			}

		}

		@JavascriptInterface
		public void openImageViewer(String url) {
			AppHelper.openScanImage(TopicProgramCommentReplyActivity.this, url, url);
		}

		@JavascriptInterface
		public void openBrowser(String url) {
			Intent intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse(url));
			// 网页只能打开可浏览的页面
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
		}

		@JavascriptInterface
		public void loadVideo(String url) {
			// Playback events then return through onPlayStarted and onPlayStopped, which call
			// start_voice and end_voice in the page.
			webController.playRemote(url, null);
		}

		@JavascriptInterface
		public void pauseVideo() {
			webController.cancelPendingPlay();
		}

		@JavascriptInterface
		public void openImageGallery(String url, String in_gallery) {
			AppHelper.openProgramDetail(TopicProgramCommentReplyActivity.this, url,
					in_gallery);
		}
		@JavascriptInterface
		public void openLoginPage(String url, String in_gallery) {
			AppHelper.openCapture(TopicProgramCommentReplyActivity.this, 15);
		}

		@JavascriptInterface
		public void closeVideo() {
			// Bridge calls arrive on a WebView background thread, so the dialog is posted to the
			// UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showDisconnectDialog();
				}
			});
		}
	}

	/**
	 * Posts one comment. The dialog can't be cancelled, so the screen is blocked until the request
	 * returns.
	 */
	private class CommentSubmitTask extends AsyncTask<Void, Void, Void> {
		private ProgressDialog progressDialog = null;
		private String commentText = null;
		private BaseContent commentResult = null;

		public CommentSubmitTask(String commentText) {
			this.commentText = commentText;
		}

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(TopicProgramCommentReplyActivity.this);
			progressDialog.setMessage("提交中...");
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// If the user logged out meanwhile, commentResult stays null and handleResponse judges
			// that.
			if (user != null) {
				commentResult = GardatraApi.commentItemOrReview(user.getId(),
						user.getToken(), commentText, itemId, isUrlValid);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			progressDialog.cancel();

			if (AppHelper.handleResponse(commentResult,
					TopicProgramCommentReplyActivity.this, true)) {
				AppHelper.showToast("提交评论成功", 10);
				commentEdit.setText("");
				// Time and state are recorded only on success, so a failed send does not start the
				// 10-second throttle.
				lastCommentTime = System.currentTimeMillis();
				lastCommentState = STATE_SENT;

				// now let's use java script to update the comments
				StringBuilder builder = new StringBuilder();
				// Builds update_comments('id','nickname','pic','text'), with the comment text
				// passed through escapeJs. For example, it's becomes
				// javascript:update_comments('7','nick','pic','it\'s').
				builder.append("javascript:update_comments('");
				builder.append(user.getId()).append("','");
				builder.append(user.getNickname()).append("','");
				builder.append(user.getPic_url()).append("','");
				builder.append(escapeJs(commentText)).append("')");
				String toAcquire = builder.toString();

				// do the loading
				webView.loadUrl(toAcquire);
			}

		}
	}

	/**
	 * Sends a vote for the item; it follows the same dialog, background call and success check as
	 * CommentSubmitTask.
	 */
	private class VoteTask extends AsyncTask<Void, Void, Void> {
		private ProgressDialog progressDialog = null;
		private BaseContent voteResult = null;

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(TopicProgramCommentReplyActivity.this);
			progressDialog.setMessage("提交中...");
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			if (user != null) {
				voteResult = GardatraApi.voteItemOrReview(user.getId(),
						user.getToken(), itemId, isUrlValid);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			progressDialog.cancel();

			if (AppHelper.handleResponse(voteResult,
					TopicProgramCommentReplyActivity.this, true)) {
				// now let's use java script to update the voters
				StringBuilder builder = new StringBuilder();
				// Adds the user's nickname to the page's voter list through
				// update_voters('nickname').
				builder.append("javascript:update_voters('");
				builder.append(user.getNickname()).append("')");
				String toAcquire = builder.toString();

				// push the voter to view
				IkanUtils
						.showToast("顶" + itemName + "成功!", 10);
				webView.loadUrl(toAcquire);
				voteIcon.setImageResource(R.drawable.android_event_comments_icon_has_zan);
				// After a successful vote, the icon changes and the listener is replaced, so
				// further taps only show a toast.
				voteButton.setOnClickListener(alreadyVotedListener);
			}
		}
	}

	/**
	 * Shared by VoteTask and LoadItemTask once the user is known to have voted.
	 */
	private View.OnClickListener alreadyVotedListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			AppHelper.showToast("您已经赞过了", 10);
		}
	};

	/**
	 * Fetches the item's base data; its success sets itemLoaded, the second flag
	 * showContentIfReady waits for.
	 */
	private class LoadItemTask extends AsyncTask<Void, Void, Void> {
		private ItemContent loadedItem = null;

		@Override
		protected void onPreExecute() {
			contentRoot.setVisibility(View.INVISIBLE);
			loadingView.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(Void... arg0) {

			// A guest loads with an empty user id.
			String userId = "";
			if (user != null) {
				userId = user.getId();
			}
			loadedItem = GardatraApi.getItemBaseInfo(itemId, userId,
					isUrlValid);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// On failure the activity is scheduled to finish; itemLoaded stays false, so the
			// content is never revealed.
			if (AppHelper.handleResponse(loadedItem,
					TopicProgramCommentReplyActivity.this, true)) {
				itemLoaded = true;
				itemData = loadedItem.getData();

				// is_voter equal to "1" means the user has already voted, so voting is turned off
				// from the start.
				if (itemData.getIs_voter().equals("1")) {
					voteIcon.setImageResource(R.drawable.android_event_comments_icon_has_zan);
					voteButton.setOnClickListener(alreadyVotedListener);
				}
				showContentIfReady();
			} else {
				IKanApplication.scheduleFinish(TopicProgramCommentReplyActivity.this);
			}
		}
	}

	/**
	 * The recording and sending callbacks are empty; this screen only plays audio the page
	 * requests.
	 */
	@Override
	public void onRecordStart(Object info) {
	}

	@Override
	public Object prepareUpload(String audioName, int audioLength) {
		return null;
	}

	@Override
	public void onRecordFinished(Object info) {
	}

	@Override
	public void onSendSuccess(Object info, CommentResult result) {
		// nothing to do

	}

	@Override
	public void onSendStart(Object info) {

	}

	@Override
	public void onSendFailed(Object info) {

	}

	@Override
	public void onDownloadStart(Object info) {
		// Each voice event calls a page function. A failed download calls end_voice, the same as a
		// finished play, so the page resets its player either way.
		webView.loadUrl("javascript:download_voice()");
	}

	@Override
	public void onPlayStarted(Object info) {
		webView.loadUrl("javascript:start_voice()");
	}

	@Override
	public void onPlayProgress(Object info, int position) {
	}

	@Override
	public void onPlayStopped(Object info) {
		webView.loadUrl("javascript:end_voice()");
	}

	@Override
	public void onDownloadFailed(Object info) {
		webView.loadUrl("javascript:end_voice()");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is used here only when handleBackPress takes it; otherwise the default
		// handling runs.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& IkanUtils.handleBackPress(this)) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// When a started activity returns result code 16, the control bar is sent again with the
		// stored screen name.
		if (resultCode == 16) {
			// re-start the control bar
			String screen_name = IkanUtils.getScreenName();
			showControlBar(screen_name);
		}
	}

	/**
	 * On confirm, it tells the page to disconnect and clears the stored screen name, so
	 * showContentIfReady will not show the bar again.
	 */
	void showDisconnectDialog() {
		AlertDialog.Builder altBx = new AlertDialog.Builder(this);
		altBx.setTitle("是否断开当前的连接？");
		altBx.setPositiveButton("断开",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						disconnectVideo(IkanUtils.getScreenName());
						IkanUtils.setScreenName("");
					}
				}).setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		altBx.create().show();
	}

	private void showControlBar(String screen_name) {
		StringBuilder builder = new StringBuilder();
		// Builds show_control('screen','flag','id','name','pic','flag'). The first flag is the
		// inverse of isWatchVideoCommentEnabled, and the last is 'false' when matchesIntentItemId
		// holds. With no user, for example, it gives show_control('tv1','true','','','','true').
		builder.append("javascript:show_control('").append(screen_name)
				.append("',");

		if (IkanUtils.isWatchVideoCommentEnabled()) {
			builder.append("'false'");
		} else {
			builder.append("'true'");
		}

		String user_id = "";
		String uname = "";
		String user_pic = "";
		if (user != null) {
			user_id = user.getId();
			uname = user.getNickname();
			user_pic = user.getPic_url();
		}
		builder.append(",'").append(user_id);
		builder.append("','").append(uname);
		builder.append("','").append(user_pic);

		if (IkanUtils.matchesIntentItemId(itemId)) {
			builder.append("','false");
		} else {
			builder.append("','true");
		}

		builder.append("')");

		String toAcquire = builder.toString();

		webView.loadUrl(toAcquire);

		// Stores this item as the current URL and intent, which disconnectVideo clears. Then, for
		// a logged-in user, it uploads an on_tv record and logs the play in history.
		IkanUtils.setCurrentUrl(itemId);
		IkanUtils.setTopicItemIntent(itemId, itemUrl, itemName);

		if (user != null) {
			UserDataUploadTask.upload(this, user.getId(), itemId, "on_tv");
		}
		ItemHistory.recordPlay(itemData);
		ItemHistory.syncPending();

	}

	private void disconnectVideo(String screen_name) {
		// Passes the screen name to the page's disconnect_video function and clears the stored
		// current URL and intent extras.
		String toAcquire = "javascript:disconnect_video('" + screen_name + "')";
		webView.loadUrl(toAcquire);
		IkanUtils.setCurrentUrl("");
		IkanUtils.clearIntentExtras();
	}

	/**
	 * Asks the user to download the decoder package.
	 */
	public void showDownloadCodecDialog() {

		// On confirm, the player package URL goes to the UpdateManager and the download starts;
		// its progress comes back through messageHandler.
		String message = "请先下载解码包";

		new AlertDialog.Builder(this)
				.setTitle("慢慢看提示")
				.setCancelable(true)
				.setMessage(message)
				.setPositiveButton("确定",
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								String url = AppHelper.getPlayerApkUrl();
								voiceController.setDownloadUrl(url);
								voiceController.startDownload();
								IkanUtils.forceDismissDialog(dialog);

							}
						})
				.setNegativeButton("取消",
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}).show();
	}
}
