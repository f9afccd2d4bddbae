/*
 * Runs a search screen with a text box, voice input and one ListView that swaps between a
 * hot-words adapter and a history adapter. On creation it binds the views and wires the voice
 * helper to fill the box and search. It then loads cached hot words, refetching them in the
 * background when they are stale, reads the history and shows the hot tab. A search can start from
 * the title button, the keyboard action, a suggestion, a voice result or a tapped row, and each
 * path ends in AppHelper.openSearchResult with a non-empty keyword. The history clear footer is
 * added once and shown or collapsed by its height, keyed on currentTab. onResume reloads the
 * history and applies the static pendingQuery once.
 */
package com.gardatra.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solmevia.common.AppCache;
import com.solmevia.common.IkanUtils;
import com.solmevia.ui.R;
import com.solmevia.utility.PageTracker;
import com.gardatra.base.AppHelper;
import com.gardatra.base.SearchHistory;
import com.gardatra.base.SettingsStore;
import com.gardatra.base.StringListAdapter;
import com.gardatra.base.VoiceSearchHelper;
import com.gardatra.content.SearchHotContent;
import com.gardatra.net.GardatraApi;

import java.util.ArrayList;

/**
 * 搜索页：热词/历史 Tab + ListView
 */
public class SearchActivity extends Activity {
	// 下次 onResume 时填入搜索框的查询词
	public static String pendingQuery = null;

	private RelativeLayout titleLeftButton = null;
	private RelativeLayout titleRightButton = null;

	private AutoCompleteTextView searchInput = null;
	private VoiceSearchHelper voiceInput = null;
	private LinearLayout voiceIcon = null, clearIcon = null;
	private String keyword = "";
	private ListView resultList = null;
	private HotWordsAdapter hotAdapter = null;
	private HistoryAdapter historyAdapter = null;
	private ArrayList<String> hotWords = new ArrayList<String>();
	private ArrayList<String> historyWords = new ArrayList<String>();
	private Button hotTabButton = null;
	private Button historyTabButton = null;
	private TextView historyEmptyHint = null;
	private RelativeLayout historyClearFooter = null;
	private static final int TAB_HOT = 0;
	private static final int TAB_HISTORY = 1;
	/**
	 * Starts at -1 so the first switchTab(TAB_HOT) is not skipped by its equality guard.
	 */
	private int currentTab = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IkanUtils.ensureUserProfile(getApplicationContext());
		setContentView(R.layout.gardatra_search);
		// Must run first, because the voice callback, setupSuggestions, updateClearIcon and
		// switchTab all use views assigned here.
		bindViews();

		voiceInput = new VoiceSearchHelper(this);
		voiceInput.setResultCallback(new VoiceSearchHelper.ResultCallback() {
			@Override
			public void onResult(String text) {
				searchInput.setText(text);
				doSearch();
			}
		});

		// Both lists are filled before switchTab so the first render and updateFooter see the
		// current data.
		loadHotWords();
		loadHistory();
		updateClearIcon();
		switchTab(TAB_HOT);
	}

	/**
	 * Inflates the footer and keeps its root in historyClearFooter, which show/hideClearFooter
	 * resize. Once a footer is added, ListView wraps each adapter in a HeaderViewListAdapter,
	 * which refreshHistoryList relies on.
	 */
	private void addHistoryClearFooter(ListView lv) {
		LayoutInflater inflater = this.getLayoutInflater();
		View footerView = inflater.inflate(R.layout.gardatra_search_history_clear, null);
		historyClearFooter = (RelativeLayout) footerView.findViewById(R.id.gardatra_search_history_clear_root);
		Button clearBtn = (Button) footerView.findViewById(R.id.gardatra_search_history_clear_btn);
		clearBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SearchHistory.clearHistory();
				historyWords.clear();
				// The button is reachable only while the footer shows on the history tab, so with
				// the list now empty this collapses the footer and shows the empty hint.
				updateFooter(currentTab);
				// 清空后重新渲染ListView
				refreshHistoryList();
			}
		});
		lv.addFooterView(footerView);
	}

	public void showClearFooter() {
		// The footer keeps its slot in the list and is only grown to 50dp here or collapsed to
		// zero height in hideClearFooter, never removed.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) historyClearFooter.getLayoutParams();
		params.height = AppHelper.dpToPx(50.0F);
		historyClearFooter.setLayoutParams(params);
		resultList.setFooterDividersEnabled(true);
	}

	public void hideClearFooter() {
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) historyClearFooter.getLayoutParams();
		params.height = 0;
		historyClearFooter.setLayoutParams(params);
		resultList.setFooterDividersEnabled(false);
	}

	private void loadHistory() {
		// Replaces rather than appends; a null from SearchHistory leaves the list empty.
		historyWords.clear();
		ArrayList<String> list = SearchHistory.getHistory();
		if (list != null) {
			historyWords.addAll(list);
		}

	}

	/**
	 * 绑定页面视图
	 */
	private void bindViews() {
		titleLeftButton = (RelativeLayout) (findViewById(R.id.gardatra_search_titlebar_leftbutton));
		titleLeftButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AppHelper.hideSoftInput(SearchActivity.this, searchInput);
				finish();
			}
		});

		voiceIcon = (LinearLayout) findViewById(R.id.gardatra_search_titlebar_voice_icon);
		voiceIcon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				voiceInput.startListening();
			}
		});
		
		clearIcon = (LinearLayout) findViewById(R.id.gardatra_search_titlebar_clear_icon);
		clearIcon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Setting empty text fires the TextWatcher, which swaps the clear icon back to the
				// voice icon.
				searchInput.setText("");
			}
		});

		titleRightButton = (RelativeLayout) findViewById(R.id.gardatra_search_titlebar_rightbutton);
		titleRightButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The keyboard is hidden only when a search actually started; empty input shows a
				// toast and leaves it open.
				if (doSearch()) {
					AppHelper.hideSoftInput(SearchActivity.this, searchInput);
				}
			}
		});

		hotTabButton = (Button) findViewById(R.id.gardatra_search_hot_words_btn);
		hotTabButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				switchTab(TAB_HOT);
			}
		});

		historyTabButton = (Button) findViewById(R.id.gardatra_search_history_btn);
		historyTabButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				switchTab(TAB_HISTORY);
			}
		});

		searchInput = (AutoCompleteTextView) findViewById(R.id.gardatra_search_input_edit);
		searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (doSearch()) {
					AppHelper.hideSoftInput(SearchActivity.this, searchInput);
				}
				// Returns true for every editor action, so the event counts as handled even when
				// doSearch rejects empty input.
				return true;
			}
		});

		searchInput.addTextChangedListener(new TextWatcher() {
			// Holds the latest sequence from onTextChanged for afterTextChanged, which always
			// follows it, so it is set by the time it is read.
			private CharSequence text;
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				text = s;
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// Resets the threshold before each edit, which undoes the Integer.MAX_VALUE set in
				// onResume once the user types.
				searchInput.setThreshold(1);
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if (text.length() > 0) {
					clearIcon.setVisibility(View.VISIBLE);
					voiceIcon.setVisibility(View.INVISIBLE);
				} else {
					clearIcon.setVisibility(View.INVISIBLE);
					voiceIcon.setVisibility(View.VISIBLE);
				}
			}
		});

		historyEmptyHint = (TextView) findViewById(R.id.gardatra_search_history_empty_hint);
		resultList = (ListView) findViewById(R.id.gardatra_search_hot_list);
		// The footer is attached before switchTab sets any adapter.
		addHistoryClearFooter(resultList);
	}

	/**
	 * 切换热词/历史 Tab
	 */
	private void switchTab(int tab) {
		if (currentTab == tab) return;
		currentTab = tab;
		if (tab == TAB_HOT) {
			if (hotAdapter == null) {
				hotAdapter = new HotWordsAdapter();
			}
			// One ListView and footer serve both tabs, so the adapter and the click listener are
			// swapped together.
			resultList.setAdapter(hotAdapter);
			resultList.setOnItemClickListener(hotAdapter);
			updateFooter(tab);
			updateTabStyle(tab);
		} else if (tab == TAB_HISTORY) {
			if (historyAdapter == null) {
				historyAdapter = new HistoryAdapter();
			}
			resultList.setAdapter(historyAdapter);
			resultList.setOnItemClickListener(historyAdapter);
			updateFooter(tab);
			updateTabStyle(tab);
		}
	}

	/**
	 * Hot tab: footer collapsed and hint hidden. History tab: footer if there is at least one
	 * entry, otherwise the hint; for example, after clearing, size 0 shows the hint.
	 */
	private void updateFooter(int tab) {
		if (tab == TAB_HOT) {
			hideClearFooter();
			historyEmptyHint.setVisibility(View.INVISIBLE);
		} else if (tab == TAB_HISTORY) {
			if (historyWords.size() > 0) {
				showClearFooter();
				historyEmptyHint.setVisibility(View.INVISIBLE);
			} else {
				hideClearFooter();
				historyEmptyHint.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 更新 Tab 按钮选中样式
	 */
	private void updateTabStyle(int tab) {
		if (tab == TAB_HOT) {
			// A resource id of 0 removes the background, leaving only the selected tab styled.
			historyTabButton.setBackgroundResource(0);
			hotTabButton.setBackgroundResource(R.drawable.android_button_tag_bg);
		} else if (tab == TAB_HISTORY) {
			hotTabButton.setBackgroundResource(0);
			historyTabButton.setBackgroundResource(R.drawable.android_button_tag_bg);
		}
	}

	/**
	 * Sets the initial icon state, since the TextWatcher fires only on later changes.
	 */
	private void updateClearIcon() {
		String s = this.searchInput.getText().toString();
		if (s == null || s.equals("")) {
			clearIcon.setVisibility(View.INVISIBLE);
			voiceIcon.setVisibility(View.VISIBLE);
		} else {
			clearIcon.setVisibility(View.VISIBLE);
			voiceIcon.setVisibility(View.INVISIBLE);
		}
		
	}
	
	private void refreshHistoryList() {
		// Despite its name this notifies whichever adapter is current, hot or history, so the
		// fetch task also uses it to redraw hot words.
		HeaderViewListAdapter hwrapped = (HeaderViewListAdapter)resultList.getAdapter();
		BaseAdapter adapter = (BaseAdapter)hwrapped.getWrappedAdapter();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Only the exact empty string is rejected; whitespace-only input is searched. The return value
	 * tells callers whether to hide the keyboard.
	 */
	private boolean doSearch() {
		String keyword = searchInput.getText().toString();
		if (!keyword.equals("")) {
			this.keyword = keyword;
			AppHelper.openSearchResult(this, this.keyword);
			return true;
		} else {
			AppHelper.showToast("请输入要搜索的内容", 10);
			return false;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// History is reread on each resume, then the current list is notified and the footer
		// recomputed for the current tab.
		loadHistory();
		refreshHistoryList();
		updateFooter(currentTab);
		// 如果有待填充的查询词，设置到搜索框
		if (SearchActivity.pendingQuery != null) {
			searchInput.setText(SearchActivity.pendingQuery);
			// 禁用下拉联想菜单
			searchInput.setThreshold(Integer.MAX_VALUE);
			// Cleared so the query fills the box only once.
			SearchActivity.pendingQuery = null;
		}
		PageTracker.onPageResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		PageTracker.onPagePause(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 启动时加载热词：先读缓存立即展示，必要时后台更新
	 */
	private void loadHotWords() {
		// 加载已缓存的热词
		SearchHotContent cached = AppCache.loadSearchHotContent(this);
		applyHotWords(cached);

		int latency = AppHelper.minutesUntil(SettingsStore.getLastUpdateSearchWords()); 
		// A fetch starts only when the value is below -100; for example -150 triggers one and -50
		// does not.
		if (latency < -100) {
			new HotWordsFetchTask().execute();
		}

		// Suggestions are built on the same hotWords list the hot tab shows.
		setupSuggestions();
	}
	
	/**
	 * 将 SearchHotContent 应用到 hotWords 列表
	 */
	private void applyHotWords(SearchHotContent content) {
		// Null or empty content keeps the existing words, so a failed or empty result does not
		// blank the cached list. The list is changed in place so the adapters holding it see the
		// update.
		if (content != null) {
			ArrayList<String> data = content.getData();
			if (data != null && data.size() != 0) {
				hotWords.clear();
				hotWords.addAll(data);
			}
		}
	}

	/**
	 * 设置输入联想
	 */
	protected void setupSuggestions(){
		StringListAdapter suggestAdapter = new StringListAdapter(this, R.layout.search_location_item, hotWords);
		searchInput.setThreshold(1);
		searchInput.setDropDownVerticalOffset(10);
		searchInput.setDropDownWidth(AppHelper.calcWidthMinus(this, 0));
		searchInput.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view, int position, long id){
				// The clicked row is cast to TextView, so the suggestion item layout's root must
				// be a TextView.
				TextView textView = (TextView) view;
				if (textView != null){
					String text = textView.getText().toString();
					searchInput.setText(text);
					doSearch();
				}
			}
		});
		searchInput.setAdapter(suggestAdapter);
	}


	/**
	 * 从服务器拉取热词列表
	 */
	private class HotWordsFetchTask extends AsyncTask<Void, Void, Void> {

		private SearchHotContent en;

		protected Void doInBackground(Void... params) {
			// Runs off the main thread; en is read later in onPostExecute on the main thread.
			en = GardatraApi.getHotKeywords();
			return null;
		}

		protected void onPreExecute() {
			super.onPreExecute();
		}

		protected void onPostExecute(Void v) {
			super.onPostExecute(v);
			// Words are applied, redrawn and cached only when handleResponse accepts the response.
			if (AppHelper.handleResponse(en, SearchActivity.this, false)) {
				applyHotWords(en);
				refreshHistoryList();
				AppCache.saveSearchHotContent(en);
			}
		}
	}
	

	/**
	 * 显示热词的 Adapter，ListView 每一项为 "序号. 热词" 格式
	 */
	public class HotWordsAdapter extends BaseAdapter implements AdapterView.OnItemClickListener{
		
		@Override
		public int getCount() {
			// Shows at most 20 rows even if more words are loaded.
			return hotWords.size() < 20 ? hotWords.size() : 20;
		}

		@Override
		public Object getItem(int position) {
			return hotWords.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; clicks resolve by position instead.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HotWordsHolder holder = null;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.gardatra_search_hot_listarry, null);
				holder = new HotWordsHolder();
				holder.rankView = (TextView) convertView.findViewById(R.id.gardatra_search_hot_no);
				holder.nameView = (TextView) convertView.findViewById(R.id.gardatra_search_hot_name);
				convertView.setTag(holder);
			} else {
				holder = (HotWordsHolder) convertView.getTag();
			}
			String item = (String) getItem(position);
			// 编号格式：01.,02.,...
			String rankStr;
			// The first three ranks get the accent color. Position 0 gives "01."; position 9 gives
			// n = 10 and "10." with no leading zero.
			if (position < 3) {
				rankStr = "0" + (position + 1) + ".";
				holder.rankView.setTextColor(0xFFC03B2A);
			} else {
				int n = position + 1;
				rankStr = n < 10 ? "0" + n + "." : (n + ".");
				holder.rankView.setTextColor(Color.GRAY);
			}
			holder.rankView.setText(rankStr);
			holder.nameView.setText(item);
			return convertView;
		}

		public class HotWordsHolder {
			TextView rankView;
			TextView nameView;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			String name = (String) getItem(position);
			// Empty words are ignored, so no search opens for them.
			if (!name.equals("")) {
				keyword = name;
				AppHelper.openSearchResult(SearchActivity.this, keyword);
				// Fills the box after opening the results, which fires the TextWatcher and shows
				// the clear icon.
				searchInput.setText(keyword);
			}
		}
	}

	/**
	 * 显示历史记录的 Adapter，ListView 每一项为单纯文字
	 */
	public class HistoryAdapter extends BaseAdapter implements AdapterView.OnItemClickListener{

		@Override
		public int getCount() {
			return historyWords.size();
		}

		@Override
		public Object getItem(int position) {
			return historyWords.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HistoryHolder holder = null;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.gardatra_search_history_listarry, null);
				holder = new HistoryHolder();
				holder.label = (TextView) convertView.findViewById(R.id.gardatra_search_history_name);
				convertView.setTag(holder);
			} else {
				holder = (HistoryHolder) convertView.getTag();
			}
			// 存什么词就显示什么词
			String word = (String) getItem(position);
			holder.label.setText(word);
			return convertView;
		}

		public class HistoryHolder {
			TextView label;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Positions at or past the count belong to the clear footer row, which has its own
			// button, so the tap is ignored.
			if (position >= getCount()) {
				return;
			}
			String word = (String) getItem(position);
			// Empty entries open nothing; otherwise the search and the box update match the hot
			// tab.
			if (!word.equals("")) {
				keyword = word;
				AppHelper.openSearchResult(SearchActivity.this, keyword);
				searchInput.setText(keyword);
			}
		}
	}
}
