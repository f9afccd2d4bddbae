/*
 * Lets the user search for images by keyword, by voice input or, with no keyword, from a
 * recommended feed, and shows the results in a waterfall grid. It returns a picked image to the
 * caller through a cache file. SearchLoadTask fetches one page per run in one of four modes. Only
 * one such task is tracked in searchTask, and it is cleared when results arrive so that scrolling
 * can request the next page. currentPage advances only when a page brings items, so an empty or
 * failed page is asked for again. Tapping an item runs ImageSaveTask, which writes the image to
 * temp_upload.jpg under the image cache path, sets RESULT_OK and schedules the activity to finish.
 */
package com.gardatra.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.solmevia.common.IkanUtils;
import com.solmevia.ui.IKanApplication;
import com.solmevia.ui.R;
import com.solmevia.utility.PageTracker;
import com.gardatra.base.AppHelper;
import com.gardatra.base.BitmapFileCache;
import com.gardatra.base.VoiceSearchHelper;
import com.gardatra.base.VoiceSearchHelper.ResultCallback;
import com.gardatra.content.NetImageListContent;
import com.gardatra.content.NetImageListContent.NetImageContent;
import com.gardatra.custom.waterfall.WaterFallView;
import com.gardatra.custom.waterfall.WaterFallView.OnWaterFallListener;
import com.gardatra.net.GardatraApi;

import java.io.File;

public class NetImageSearchActivity extends Activity {
	/**
	 * Assigns the load-mode codes: initial is 2, new search is 0, next page is 1 and recommend is
	 * 3. SearchLoadTask compares its mode against these values.
	 */
	public NetImageSearchActivity() {
		modeInitial = 0x02;
		modeNewSearch = 0;
		modeNextPage = 1;
		modeRecommend = 3;
		searchTask = null;
	}

	/**
	 * Downloads the full-size image of a tapped item under a non-cancelable progress dialog. It
	 * leaves that image, or the bitmap already shown, at the shared temp_upload.jpg cache path for
	 * the caller.
	 */
	private class ImageSaveTask extends AsyncTask<Void, Void, Void> {
		private Bitmap bitmap = null;
		private Bitmap hoverBitmap = null;
		private NetImageContent imageContent = null;
		private ProgressDialog progressDialog = null;

		public ImageSaveTask(NetImageContent content, Bitmap bmp) {
			imageContent = content;
			bitmap = bmp;
		}

		@Override
		protected Void doInBackground(Void... params) {
			return this.saveImageInBackground(params);
		}

		@Override
		protected void onPostExecute(Void result) {
			this.showSaveResult(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(NetImageSearchActivity.this);
			progressDialog.setMessage("请稍后...");
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		/**
		 * Runs off the UI thread. It downloads the item's hover URL into the cache file and
		 * decodes it only if the download reported success, so hoverBitmap stays null when either
		 * step fails.
		 */
		protected Void saveImageInBackground(Void... params) {
			final String fileName = AppHelper.toImageCachePath("temp_upload.jpg");
			File file = new File(fileName);
			boolean ret = AppHelper.downloadFile(imageContent.getHoverURL(), file);

			if (true == ret) {
				hoverBitmap = AppHelper.decodeBitmapFile(file);
			}

			return null;
		}

		/**
		 * Closes the dialog and makes sure the cache file holds an image before reporting back.
		 * When the full image is missing, the thumbnail is written over the same path that the
		 * download used.
		 */
		protected void showSaveResult(Void result) {
			super.onPostExecute(result);
			if (null != progressDialog) {
				progressDialog.cancel();
			}
			// Fall back to the shown bitmap when the full image could not be loaded
			if (null == hoverBitmap) {
				AppHelper.saveBitmapToFile(AppHelper.toImageCachePath("temp_upload.jpg"), bitmap);
			}
			// RESULT_OK replaces the RESULT_CANCELED set in onCreate, so the caller knows to read
			// temp_upload.jpg. Finishing is handed to IKanApplication.scheduleFinish rather than
			// done here.
			setResult(Activity.RESULT_OK);
			IKanApplication.scheduleFinish(NetImageSearchActivity.this);

		}
	}

	/**
	 * Loads one page of results. Modes 0 (new search) and 2 (initial) hide the grid and show the
	 * loading layout while running, then replace the grid's items. Modes 1 (next page) and 3
	 * (recommend) append to the grid.
	 */
	private class SearchLoadTask extends AsyncTask<Void, Void, Void> {
		private NetImageListContent searchResults = null;
		private int searchMode = 0;
		private int requestPage = 0;
		private String requestKeyword;

		public SearchLoadTask(final String keyword, final int page, final int mode) {
			searchMode = mode;
			requestPage = page;
			requestKeyword = keyword;
		}

		@Override
		protected Void doInBackground(Void... params) {
			return this.fetchResults(params);
		}

		@Override
		protected void onPostExecute(Void result) {
			this.showResults(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (searchMode == modeNewSearch || searchMode == modeInitial) {
				waterFallView.setVisibility(View.INVISIBLE);
				loadingLayout.setVisibility(View.VISIBLE);
			}
		}

		protected Void fetchResults(Void... params) {
			// Initial and recommend modes ignore the keyword and page the recommended feed, while
			// new-search and next-page modes send the keyword to the search API. Example: the
			// first screen with no keyword requests recommend page 0.
			if (searchMode == modeInitial || searchMode == modeRecommend) {
				searchResults = GardatraApi.fetchRecommendPicsPage(requestPage);
			} else {
				searchResults = GardatraApi.searchBaiduImages(requestKeyword, requestPage);
			}
			return null;
		}

		protected void showResults(Void result) {

			super.onPostExecute(result);

			// Old items are cleared even if the new page is empty, so a search with no hits leaves
			// an empty grid rather than stale results.
			if (searchMode == modeNewSearch || searchMode == modeInitial) {
				waterFallView.clearItems();
				waterFallView.setVisibility(View.VISIBLE);
				loadingLayout.setVisibility(View.INVISIBLE);
			}
			// Clearing the tracked task re-enables onLoadMore, which starts a page only while
			// searchTask is null.
			searchTask = null;
			if (searchResults != null && searchResults.getData() != null && searchResults.getData().size() != 0) {
				waterFallView.addItems(searchResults.getData());
				// New-search and initial pages are page 0 and currentPage is already 0 for them,
				// so only appended pages move it. Example: with currentPage 2, page 3 returns
				// items and currentPage becomes 3. If page 3 is empty, currentPage stays 2 and the
				// next scroll asks for page 3 again.
				if (searchMode == modeNextPage || searchMode == modeRecommend) {
					currentPage = requestPage;
				}
			}

		}
	}

	// Load modes of SearchLoadTask
	private final int modeInitial;
	private final int modeNewSearch;
	private final int modeNextPage;
	private final int modeRecommend;
	/**
	 * Static, so the last searched keyword outlives this activity and is searched again the next
	 * time the screen is created. It also decides whether scrolling pages the search or the
	 * recommended feed.
	 */
	private static String lastKeyword = null;

	/**
	 * Drops the remembered keyword, so the next opening starts from the intent keyword or the
	 * recommended feed.
	 */
	public static void clearLastKeyword() {
		lastKeyword = null;
	}

	private BitmapFileCache resourceHolder = new BitmapFileCache();
	private LinearLayout loadingLayout = null;

	private RelativeLayout leftButton;

	private RelativeLayout rightButton;

	private AutoCompleteTextView searchInput;

	private WaterFallView waterFallView;
	/**
	 * The only load task that is tracked. While it is non-null a page is in flight, and further
	 * onLoadMore calls are ignored.
	 */
	private SearchLoadTask searchTask;

	private VoiceSearchHelper voiceSearcher = null;
	private LinearLayout voiceIcon = null;

	private LinearLayout clearIcon = null;
	private String initialKeyword = null;

	/**
	 * The last page that returned items for the current keyword or feed; the next scroll asks for
	 * currentPage + 1.
	 */
	private int currentPage = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		IkanUtils.ensureUserProfile(getApplicationContext());
		setContentView(R.layout.gardatra_net_image_search);

		// Keyword passed in by the caller; it is used only when no remembered keyword exists.
		initialKeyword = getIntent().getStringExtra("INTENT_SEARCH_TEXT_ID_KEY");

		initViews();
		voiceSearcher = new VoiceSearchHelper(this);
		voiceSearcher.setResultCallback(new ResultCallback() {

			@Override
			public void onResult(String keyword) {
				searchInput.setText(keyword);
				startSearch();
			}
		});

		// Default result, so leaving without picking an image reports cancellation to the caller.
		setResult(RESULT_CANCELED);

		// Order of preference: the remembered keyword, then the intent keyword, then the first
		// page of the recommended feed in initial mode.
		if (lastKeyword != null && !lastKeyword.equals("")) {
			searchInput.setText(lastKeyword);
			startSearch();
		} else if (initialKeyword != null && !initialKeyword.equals("")) {
			searchInput.setText(initialKeyword);
			startSearch();
		} else {
			searchTask = new SearchLoadTask("", 0, modeInitial);
			searchTask.execute();
		}

	}

	/**
	 * Starts a fresh search from the text box. An empty box shows a toast and returns false
	 * without touching the running task. Otherwise any running task is cancelled, and because a
	 * cancelled AsyncTask does not run onPostExecute, its results never reach the grid. The
	 * keyword is then remembered and page 0 is requested in new-search mode.
	 */
	private boolean startSearch() {
		boolean result = true;
		String keyword = searchInput.getText().toString();
		if (null == keyword || keyword.equals("")) {
			AppHelper.showToast("请输入搜索的内容", 10);
			result = false;
		} else {
			if (searchTask != null) {
				searchTask.cancel(true);
				searchTask = null;
			}
			lastKeyword = keyword;
			currentPage = 0;
			searchTask = new SearchLoadTask(lastKeyword, currentPage, modeNewSearch);
			searchTask.execute();
			AppHelper.hideSoftInput(NetImageSearchActivity.this, searchInput);
		}
		return result;
	}

	public void initViews() {
		loadingLayout = (LinearLayout) findViewById(R.id.wait_loading1);
		loadingLayout.setVisibility(View.INVISIBLE);

		TextView waitText = (TextView) findViewById(R.id.wait_loading_text);
		waitText.setTextColor(Color.WHITE);

		searchInput = (AutoCompleteTextView) findViewById(R.id.gardatra_search_input_edit);

		rightButton = (RelativeLayout) findViewById(R.id.gardatra_search_titlebar_rightbutton);
		rightButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startSearch();
			}
		});

		leftButton = (RelativeLayout) findViewById(R.id.gardatra_search_titlebar_leftbutton);
		leftButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		waterFallView = (WaterFallView) findViewById(R.id.gardatra_water_fall);
		waterFallView.setListener(new OnWaterFallListener() {

			@Override
			public void onLoadMore() {

				// With no keyword, scrolling pages the recommended feed; with one, it pages the
				// search results. The null check keeps at most one tracked load running.
				if (lastKeyword == null || lastKeyword.equals("")) {
					if (searchTask == null) {
						searchTask = new SearchLoadTask("", currentPage + 1, modeRecommend);
						searchTask.execute();
					}
				} else {
					if (searchTask == null) {
						searchTask = new SearchLoadTask(lastKeyword, currentPage + 1, modeNextPage);
						searchTask.execute();
					}
				}
			}

			@Override
			public void onItemClick(View view, NetImageContent imageContent, Bitmap bitmap) {
				// Items whose bitmap has not loaded are ignored, so the fallback in ImageSaveTask
				// always has a bitmap to write.
				if (null != bitmap) {
					ImageSaveTask imageSaveTask = new ImageSaveTask(imageContent, bitmap);
					imageSaveTask.execute();
				}
			}

			@Override
			public boolean onItemLongClick(View view, NetImageContent imageContent, Bitmap bitmap) {
				AppHelper.showToast(imageContent.getObjURL()+"==long click", 0x0a);
				// Returning false leaves the long press unconsumed.
				return false;
			}
		});

		voiceIcon = (LinearLayout) findViewById(R.id.gardatra_search_titlebar_voice_icon);
		voiceIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				voiceSearcher.startListening();
			}
		});

		clearIcon = (LinearLayout) findViewById(R.id.gardatra_search_titlebar_clear_icon);
		clearIcon.setVisibility(View.INVISIBLE);
		clearIcon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				searchInput.setText("");
			}
		});

		searchInput.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (startSearch()) {
					AppHelper.hideSoftInput(NetImageSearchActivity.this, searchInput);
				}

				// The editor action is consumed whether or not the search started.
				return true;
			}
		});

		searchInput.addTextChangedListener(new TextWatcher() {

			private CharSequence lastText;

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				lastText = s;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// A threshold of 1 makes the autocomplete offer suggestions after a single typed
				// character.
				searchInput.setThreshold(1);
			}

			@Override
			public void afterTextChanged(Editable s) {

				// The clear and voice icons swap, based on the text captured in onTextChanged:
				// non-empty text shows the clear icon and hides the voice icon, and empty text
				// does the reverse.
				if (lastText.length() > 0) {
					clearIcon.setVisibility(View.VISIBLE);
					voiceIcon.setVisibility(View.INVISIBLE);
				} else {
					clearIcon.setVisibility(View.INVISIBLE);
					voiceIcon.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	@Override
	protected void onPause() {
		PageTracker.trackPause(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		resourceHolder.finalize();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		PageTracker.trackResume(this);
		super.onResume();
	}

}
