/*
 * A search screen that takes a keyword, typed or picked from voice recognition results, and shows
 * the matching programs and channels on a two-page ViewPager. onCreate builds the views and the
 * recognizer, and may open voice input at once when the launching intent asks for it. Voice
 * results go into a pick-list dialog. Choosing an entry fills the input and calls startSearch,
 * which is also reached from the search button and the keyboard action. startSearch runs a
 * SearchTask, whose onPostExecute refills the shared program and channel lists, updates the tab
 * counts and hands the lists to the two fragments that the pager adapter created.
 */
package com.gardatra.activity;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechError;
import com.iflytek.speech.SpeechListener;
import com.iflytek.speech.SpeechUser;
import com.iflytek.ui.RecognizerDialog;
import com.iflytek.ui.RecognizerDialogListener;
import com.solmevia.common.AppCache;
import com.solmevia.common.IkanUtils;
import com.solmevia.database.UserProfile;
import com.solmevia.ui.R;
import com.solmevia.utility.PageTracker;
import com.gardatra.activity.fragment.SwitchFragmentPagerAdapter;
import com.gardatra.activity.fragment.SearchChannelFragment;
import com.gardatra.activity.fragment.SearchProgramFragment;
import com.gardatra.base.AppHelper;
import com.gardatra.base.BitmapFileCache;
import com.gardatra.content.ChannelContent;
import com.gardatra.content.ProgramContent;
import com.gardatra.content.SearchResultContent;
import com.gardatra.content.VideoContent;
import com.gardatra.net.GardatraApi;

import java.util.ArrayList;

public class SearchActivity1 extends FragmentActivity {

	private static final String APP_ID = "YOUR_IFLYTEK_APP_ID";
	private static final String GRAMMAR_ID_KEY = "grammar_id";

	@SuppressWarnings("unused")
	private static final int TAB_PROGRAM = 0;
	@SuppressWarnings("unused")
	private static final int TAB_CHANNEL = 1;
	@SuppressWarnings("unused")
	private static final int TAB_VIDEO = 2;

	private LayoutInflater layoutInflater = null;
	private UserProfile userProfile = null;
	private BitmapFileCache sessionHolder = new BitmapFileCache();

	private RelativeLayout titleLeftButton = null;
	private RelativeLayout titleRightButton = null;
	private EditText searchInput = null;
	private RelativeLayout programTypeButton = null;
	private TextView programCountText = null;
	private RelativeLayout channelTypeButton = null;
	private TextView channelCountText = null;
	private RelativeLayout initRootLayout = null;
	private LinearLayout loadingLayout = null;

	private ViewPager viewPager = null;
	private SearchPagerAdapter pagerAdapter = null;

	private RecognizerDialog recognizerDialog = null;
	private RecognizerDialogListener recognizerListener = null;
	/**
	 * Collects filtered results across every onResults call of one recognition session. It is
	 * cleared in startVoiceInput, and the same list instance is handed to the result dialog's
	 * adapter.
	 */
	private ArrayList<RecognizerResult> recognizedResults = new ArrayList<RecognizerResult>();
	private LinearLayout voiceIconButton = null;
	/**
	 * Passed to SpeechUser login. Every callback is empty, so the login outcome is not acted on.
	 */
	private SpeechListener speechListener = new SpeechListener() {

		@Override
		public void onEvent(int eventType, Bundle params) {
		}

		@Override
		public void onEnd(SpeechError error) {
		}

		@Override
		public void onData(byte[] data) {
		}
	};

	/**
	 * Last non-empty text submitted through startSearch. Each SearchTask keeps its own copy for
	 * the request and for the fragments.
	 */
	private String keyword = "";
	/**
	 * Set only by SearchPagerAdapter.getItem2. Each call replaces the field with the newest
	 * fragment instance.
	 */
	private SearchProgramFragment programFragment = null;
	private SearchChannelFragment channelFragment = null;
	/**
	 * These list instances are reused across searches and handed by reference to the fragments.
	 * Each successful search clears and refills them in place.
	 */
	private ArrayList<ProgramContent> programList = new ArrayList<ProgramContent>();
	private ArrayList<ChannelContent> channelList = new ArrayList<ChannelContent>();
	@SuppressWarnings("unused")
	private ArrayList<VideoContent> videoList = new ArrayList<VideoContent>();
	/**
	 * At most one search runs at a time. startSearch cancels any running task, and onPostExecute
	 * nulls the field once a task finishes.
	 */
	private SearchTask searchTask = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IkanUtils.ensureUserProfile(getApplicationContext());
		setContentView(R.layout.gardatra_search1);
		initViews();
		initSpeech();
		// This must run after initSpeech, because startVoiceInput shows recognizerDialog, which
		// initSpeech creates.
		boolean voiceSearch = getIntent()
				.getBooleanExtra("INTENT_VOICE_SEARCH", false);
		if (voiceSearch)
			startVoiceInput();
	}

	private void initViews() {
		layoutInflater = getLayoutInflater();
		titleLeftButton = (RelativeLayout) findViewById(R.id.gardatra_search_titlebar_leftbutton);
		titleLeftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppHelper.hideSoftInput(SearchActivity1.this, searchInput);
				finish();
			}
		});

		voiceIconButton = (LinearLayout) findViewById(R.id.gardatra_search_titlebar_voice_icon);
		voiceIconButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startVoiceInput();
			}
		});

		titleRightButton = (RelativeLayout) findViewById(R.id.gardatra_search_titlebar_rightbutton);
		titleRightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The keyboard is hidden only when a search actually started, so empty input
				// leaves it up with the toast.
				if (startSearch())
					AppHelper.hideSoftInput(SearchActivity1.this, searchInput);
			}
		});

		searchInput = (EditText) findViewById(R.id.gardatra_search_input_edit);
		searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (startSearch())
					AppHelper.hideSoftInput(SearchActivity1.this, searchInput);
				// Returns true for every action id, so the editor action is always consumed even
				// when the search was rejected.
				return true;
			}
		});
		searchInput.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				temp = s;
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		programTypeButton = (RelativeLayout) findViewById(R.id.gardatra_search_program_type_btn);
		programCountText = (TextView) findViewById(R.id.gardatra_search_program_type_num);
		programTypeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectPage(0);
			}
		});

		channelTypeButton = (RelativeLayout) findViewById(R.id.gardatra_search_channel_type_btn);
		channelCountText = (TextView) findViewById(R.id.gardatra_search_channel_type_num);
		channelTypeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectPage(1);
			}
		});

		// Starts with the program tab highlighted to match the pager's first page, since
		// onPageSelected has not fired yet.
		updateTabStyle(0);
		initRootLayout = (RelativeLayout) findViewById(R.id.gardatra_search_init_root);

		loadingLayout = (LinearLayout) findViewById(R.id.wait_loading1);
		loadingLayout.setVisibility(View.INVISIBLE);

		viewPager = (ViewPager) findViewById(R.id.gardatra_search_page);
		// The adapter is also the page-change listener, so swiping pages restyles the tab buttons
		// the same way a tab click does.
		pagerAdapter = new SearchPagerAdapter(getSupportFragmentManager(),
				System.currentTimeMillis());
		viewPager.setOnPageChangeListener(pagerAdapter);
		// With only two pages, this keeps both pages instantiated, so getItem2 runs for both
		// positions and sets both fragment fields.
		viewPager.setOffscreenPageLimit(2);
		viewPager.setAdapter(pagerAdapter);
	}

	public void initSpeech() {
		recognizerDialog = new RecognizerDialog(this, "appid=" + APP_ID);
		SpeechUser.getUser().login(this, null, null,
				"appid=" + APP_ID, speechListener);

		recognizerListener = new RecognizerDialogListener() {
			@Override
			public void onEnd(SpeechError error) {
			}

			@Override
			public void onResults(ArrayList<RecognizerResult> results,
					boolean isLast) {
				// Drops results that are blank or only an ideographic full stop, and strips that
				// character from the rest. For example, "abc。" is kept as "abc" and "。" alone is
				// skipped.
				for (int i = 0; i < results.size(); i++) {
					RecognizerResult result = results.get(i);
					if (result.text.trim().equals("")
							|| result.text.trim().equals("。")) {
						continue;
					} else {
						result.text = result.text.replace("。", "");
						recognizedResults.add(result);
					}
				}

				// A decision is made only on the final batch, because earlier batches are still
				// accumulating. If nothing survived filtering, the user gets a toast instead of a
				// dialog.
				if (isLast) {
					if (recognizedResults != null
							&& recognizedResults.size() > 0) {
						showVoiceResults(recognizedResults);
					} else {
						AppHelper.showToast("暂时无法听懂你的意思", 10);
					}
				}
			}
		};

		recognizerDialog.setListener(recognizerListener);
		recognizerDialog.setEngine("sms", "vad_bos=3000,vad_eos=1800", null);
	}

	public void startVoiceInput() {
		// Clearing first stops results from an earlier session from appearing in this session's
		// dialog.
		recognizedResults.clear();
		recognizerDialog.show();
	}

	public void showVoiceResults(ArrayList<RecognizerResult> results) {
		View dialogView = layoutInflater.inflate(
				R.layout.voice_recognize_result_dialog, null);
		ListView resultList = (ListView) dialogView
				.findViewById(R.id.dialog_list);
		VoiceResultAdapter adapter = new VoiceResultAdapter();
		adapter.setResults(results);
		resultList.setAdapter(adapter);
		resultList.setOnItemClickListener(adapter);
		Dialog dialog = new Dialog(this, R.style.dialog);
		int native_width = AppHelper.calcWidthMinus(this, 0);
		// The dialog is 80% of the width that calcWidthMinus returns. For example, 1080 becomes
		// (int)864.0 = 864, and the height wraps its content.
		int popup_width = (int) (native_width * 0.8F);
		dialog.setContentView(dialogView, new LinearLayout.LayoutParams(popup_width,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		dialog.setCancelable(true);
		dialog.show();
		// The adapter needs the dialog so that onItemClick can dismiss it. The dialog is set right
		// after show, before any item can be tapped.
		adapter.setDialog(dialog);
	}

	/**
	 * Returns false and shows a toast when the input is empty. Text made only of spaces counts as
	 * non-empty. Otherwise it cancels any running search and starts a new one. A task cancelled
	 * this way does not get onPostExecute, so its results never overwrite the newer search.
	 */
	private boolean startSearch() {
		boolean result = true;
		String text = searchInput.getText().toString();
		if (!text.equals("")) {
			keyword = text;
			if (searchTask != null) {
				searchTask.cancel(true);
				searchTask = null;
			}
			searchTask = new SearchTask(keyword);
			searchTask.execute();
		} else {
			AppHelper.showToast("请输入要搜索的内容", 10);
			result = false;
		}
		return result;
	}

	private void selectPage(int position) {
		viewPager.setCurrentItem(position);
	}

	/**
	 * The selected tab gets white text and the red background, and the other tab gets dark text
	 * and no background. Positions other than 0 and 1 leave both tabs unchanged.
	 */
	private void updateTabStyle(int position) {
		if (position == 0) {
			channelCountText.setTextColor(0xFF362F2D);
			channelTypeButton.setBackgroundResource(0);

			programCountText.setTextColor(0xFFFFFFFF);
			programTypeButton
					.setBackgroundResource(R.drawable.android_common_red_select_bg);
		} else if (position == 1) {
			channelCountText.setTextColor(0xFFFFFFFF);
			channelTypeButton
					.setBackgroundResource(R.drawable.android_common_red_select_bg);

			programCountText.setTextColor(0xFF362F2D);
			programTypeButton.setBackgroundResource(0);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloaded on every resume. SearchTask reads this field for the user id and city code.
		userProfile = AppCache.getCurrentUser();
		PageTracker.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		PageTracker.onPause(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		sessionHolder.finalize();
	}

	/**
	 * Backs the voice-result list in the dialog. Tapping an entry closes the dialog, copies the
	 * text into the search box and runs startSearch.
	 */
	public class VoiceResultAdapter extends BaseAdapter implements
			AdapterView.OnItemClickListener {

		private Dialog dialog;
		private ArrayList<RecognizerResult> results;

		private void setResults(ArrayList<RecognizerResult> res) {
			this.results = res;
		}

		private void setDialog(Dialog dialog) {
			this.dialog = dialog;
		}

		@Override
		public int getCount() {
			return results == null ? 0 : results.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the recognized text rather than the RecognizerResult, which is what getView
			// and onItemClick cast to String.
			return results == null || results.size() == 0 ? null
					: results.get(position).text;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row keeps its TextView in the view tag, so the layout is inflated and
			// looked up only once per row view.
			View view = convertView;
			TextView itemText = null;
			if (view == null) {
				view = layoutInflater
						.inflate(
								R.layout.voice_recognize_result_dialog_listarray,
								null);
				itemText = (TextView) view.findViewById(R.id.result_text);
				view.setTag(itemText);
			} else {
				itemText = (TextView) view.getTag();
			}
			itemText.setText((String) getItem(position));
			return view;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			dialog.dismiss();
			String searchKey = (String) getItem(position);
			if (searchKey != null) {
				searchInput.setText(searchKey);
				startSearch();
			}
			// The voice-search event is logged on every tap, even when the tapped item has no
			// text.
			PageTracker.onEvent(SearchActivity1.this, "VoiceSearch");
		}
	}

	public class SearchPagerAdapter extends SwitchFragmentPagerAdapter implements
			ViewPager.OnPageChangeListener {
		public SearchPagerAdapter(FragmentManager fm, long baseId) {
			super(fm, baseId);
		}

		@Override
		public int getCount() {
			// Only program and channel pages exist, matching the two tab buttons.
			return 2;
		}

		@Override
		public Fragment getItem2(int position) {
			Fragment fragment = null;
			// Creates a fresh fragment on each call and points the matching field at it, so
			// onPostExecute always feeds the latest instance.
			if (position == TAB_PROGRAM) {
				programFragment = new SearchProgramFragment();
				fragment = programFragment;
				programFragment.setActivity(SearchActivity1.this);
			} else if (position == TAB_CHANNEL) {
				channelFragment = new SearchChannelFragment();
				fragment = channelFragment;
				channelFragment.setActivity(SearchActivity1.this);
			}
			return fragment;
		}

		@Override
		public void onPageSelected(int arg0) {
			updateTabStyle(arg0);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	}

	private class SearchTask extends AsyncTask<Void, Void, Void> {

		private SearchResultContent searchResult = null;
		private String keyword = "";

		public SearchTask(String keyword) {
			super();
			this.keyword = keyword;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The loading view replaces the initial root while the request runs. onPostExecute
			// swaps them back.
			loadingLayout.setVisibility(View.VISIBLE);
			initRootLayout.setVisibility(View.INVISIBLE);
			
			PageTracker.onEvent(SearchActivity1.this, "Search");
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Without a user profile the request still runs, with empty user and city ids.
			String uid = "";
			String zid = "";
			if (userProfile != null) {
				uid = userProfile.getId();
				zid = userProfile.getCity_code();
			}
			// Runs off the UI thread and asks for result page 1. The result is read in
			// onPostExecute.
			searchResult = GardatraApi.searchNew(keyword, 1, uid, zid);
			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {
			super.onPostExecute(unused);
			// The reference is cleared first, so a later startSearch does not cancel a task that
			// has already finished.
			searchTask = null;
			loadingLayout.setVisibility(View.INVISIBLE);
			initRootLayout.setVisibility(View.VISIBLE);

			// Lists and counts change only when handleResponse accepts the result. A response with
			// no data then clears both lists and shows zero counts.
			if (AppHelper.handleResponse(searchResult, SearchActivity1.this, true)) {
				channelList.clear();
				programList.clear();
				videoList.clear();
				String programsCount = "0";
				String channelsCount = "0";
				if (searchResult.getData() != null) {
					SearchResultContent.SearchChannelResult channelResult = null;
					SearchResultContent.SearchProgramResult programResult = null;
					channelResult = searchResult.getData().getChannels();
					programResult = searchResult.getData().getPrograms();
					searchResult.getData().getVideos();

					if (channelResult != null) {
						ArrayList<ChannelContent> channels = channelResult
								.getItems();
						if (channels != null) {
							channelList.addAll(channels);
						}
						// The label uses the server-reported count rather than the size of the
						// list just added, so the two can differ.
						channelsCount = "" + channelResult.getCount();
					}

					if (programResult != null) {
						ArrayList<ProgramContent> programs = programResult
								.getItems();
						if (programs != null) {
							programList.addAll(programs);
						}
						programsCount = "" + programResult.getCount();
					}
				}
				// Builds each tab label from its count. For example, a program count of 12 gives
				// the program label followed by "(12)".
				programCountText.setText("节目" + "(" + programsCount + ")");
				channelCountText.setText("频道" + "(" + channelsCount + ")");

				// These fragment references are set only when the pager adapter creates the pages
				// in getItem2.
				programFragment.setSearchResults(keyword, programList);
				channelFragment.setSearchResults(keyword, channelList);
			}
		}
	}
}
