/*
 * Lets the user pick a music track and returns its URL, title and author to the calling screen as
 * RESULT_OK. On open it either runs a search again or loads a recommended list: the static
 * lastKeyword wins, then a topic keyword from the intent, otherwise recommendations. Typed text,
 * the editor action, the search button and voice input all go through startSearch. SearchMusicTask
 * fetches 30 items per page in one of two modes and fills the shared musicList. A load-more footer
 * asks for further pages. searchTask records the running task so page loads never overlap.
 */
package com.gardatra.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solmevia.ui.IKanApplication;
import com.solmevia.ui.R;
import com.solmevia.utility.PageTracker;
import com.gardatra.base.AppHelper;
import com.gardatra.base.MusicPlayer;
import com.gardatra.base.VoiceSearchHelper;
import com.gardatra.content.MusicListContent;
import com.gardatra.content.MusicListContent.MusicItemContent;
import com.gardatra.content.OnlineMusicContent;
import com.gardatra.custom.LoadMoreFooter;
import com.gardatra.net.GardatraApi;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchMusicActivity extends Activity {

	/**
	 * Base for the playable URL that buildPlayList puts on each online result.
	 */
	private static final String BOX_URL_PREFIX = "http://box.zhangmen.baidu.com/x?op=12&count=1";

	/**
	 * Recommended-list mode; MODE_ONLINE is keyword search.
	 */
	private static final int MODE_BOX = 0;
	private static final int MODE_ONLINE = 1;

	ListView resultList;
	LinearLayout loadingView;

	MusicListAdapter musicAdapter;

	MusicPlayer player;

	/**
	 * Non-null only while a task is running; onPostExecute clears it and startSearch cancels it.
	 */
	SearchMusicTask searchTask;

	private RelativeLayout leftButton;
	private RelativeLayout rightButton;

	private AutoCompleteTextView inputEdit;

	private LoadMoreFooter loadMoreController;

	private VoiceSearchHelper voiceInput = null;
	private LinearLayout voiceButton = null;
	private LinearLayout clearButton = null;

	/**
	 * Raised before each load-more task and lowered again when a later page comes back empty.
	 */
	private int pageNumber = 1;

	/**
	 * Written by the SearchMusicTask constructor, not when the task runs; doInBackground and
	 * onPostExecute read it.
	 */
	private int searchMode = MODE_BOX;
	/**
	 * Static, so the keyword outlives this activity and is searched again the next time it opens,
	 * until clearLastKeyword is called.
	 */
	private static String lastKeyword = null;

	private ArrayList<MusicItemContent> musicList = new ArrayList<MusicItemContent>();

	private String topicKeyword = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.gardatra_search_music_activity);

		initViews();

		topicKeyword = getIntent().getStringExtra("INTENT_FROM_TOPIC_KEY");
		if (topicKeyword == null) {
			topicKeyword = "";
		}

		voiceInput = new VoiceSearchHelper(this);
		voiceInput.setResultCallback(new VoiceSearchHelper.ResultCallback() {

			@Override
			public void onResult(String voiceResult) {
				inputEdit.setText(voiceResult);
				startSearch();
			}
		});

		// Leaving without choosing a row reports RESULT_CANCELED.
		setResult(Activity.RESULT_CANCELED);
		if (lastKeyword != null && !lastKeyword.equals("")) {
			inputEdit.setText(lastKeyword);
			startSearch();
		} else if (!topicKeyword.equals("")) {
			inputEdit.setText(topicKeyword);
			startSearch();
		} else {
			searchTask = new SearchMusicTask(MODE_BOX, pageNumber);
			searchTask.execute();
		}
	}

	public void initViews() {
		resultList = (ListView) findViewById(R.id.search_music_list);
		loadingView = (LinearLayout) findViewById(R.id.wait_loading1);
		TextView loadingText = (TextView) findViewById(R.id.wait_loading_text);
		loadingText.setTextColor(Color.WHITE);

		inputEdit = (AutoCompleteTextView) findViewById(R.id.gardatra_search_input_edit);

		rightButton = (RelativeLayout) findViewById(R.id.gardatra_search_titlebar_rightbutton);
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startSearch();
			}
		});
		leftButton = (RelativeLayout) findViewById(R.id.gardatra_search_titlebar_leftbutton);
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppHelper.hideSoftInput(SearchMusicActivity.this, inputEdit);
				SearchMusicActivity.this.finish();
			}
		});

		musicAdapter = new MusicListAdapter();

		loadMoreController = new LoadMoreFooter(this, resultList, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only one page load at a time. The ++ runs only when a task is actually created,
				// so extra taps do not skip pages.
				if (searchTask == null) {
					searchTask = new SearchMusicTask(searchMode, ++pageNumber);
					searchTask.execute();
				}
			}
		});
		loadMoreController.setFooterTextColor(Color.WHITE);
		resultList.setAdapter(musicAdapter);
		resultList.setOnItemClickListener(musicAdapter);

		voiceButton = (LinearLayout) findViewById(R.id.gardatra_search_titlebar_voice_icon);
		voiceButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				voiceInput.startListening();
			}
		});

		clearButton = (LinearLayout) findViewById(R.id.gardatra_search_titlebar_clear_icon);
		clearButton.setVisibility(View.INVISIBLE);
		clearButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				inputEdit.setText("");
			}
		});

		inputEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView view, int actionID, KeyEvent keyEvent) {

				// Returning true consumes the editor action even when the keyword is empty.
				if (startSearch()) {
					AppHelper.hideSoftInput(SearchMusicActivity.this, inputEdit);
				}

				// 返回true表示拦截该button的后续动作。
				return true;
			}
		});
		inputEdit.addTextChangedListener(new TextWatcher() {

			private CharSequence text;

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				text = s;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// Suggestions appear after a single typed character.
				inputEdit.setThreshold(1);
			}

			@Override
			public void afterTextChanged(Editable s) {
				// text is set in onTextChanged, which runs before afterTextChanged. Non-empty
				// input swaps the voice button for the clear button.
				if (text.length() > 0) {
					clearButton.setVisibility(View.VISIBLE);
					voiceButton.setVisibility(View.INVISIBLE);
				} else {
					clearButton.setVisibility(View.INVISIBLE);
					voiceButton.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * Returns false and shows a toast for empty input. Otherwise it cancels any running task,
	 * which stops that task's onPostExecute from running, and starts page 1 in online mode.
	 */
	public boolean startSearch() {
		boolean startLoading = true;
		String keyword = inputEdit.getText().toString();
		if (keyword != null && !keyword.equals("")) {

			if (searchTask != null) {
				searchTask.cancel(true);
				searchTask = null;
			}

			// Must be set before execute, because doInBackground encodes lastKeyword rather than a
			// copy held by the task.
			lastKeyword = keyword;
			pageNumber = 1;
			searchTask = new SearchMusicTask(MODE_ONLINE, pageNumber);
			searchTask.execute();

			AppHelper.hideSoftInput(SearchMusicActivity.this, inputEdit);
		} else {
			AppHelper.showToast("请输入搜索的内容", 10);
			startLoading = false;
		}
		return startLoading;
	}

	public String stripTags(String chars) {
		// The non-greedy pattern removes each tag separately: "<em>Hi</em> there" becomes "Hi
		// there". A greedy match would remove everything from the first "<" to the last ">".
		Pattern p = Pattern.compile("<.+?>");
		Matcher m = p.matcher(chars);
		return m.replaceAll("");
	}

	public ArrayList<MusicItemContent> buildPlayList(ArrayList<MusicItemContent> searchResult) {
		ArrayList<MusicItemContent> playList = new ArrayList<MusicItemContent>();

		for (MusicItemContent item : searchResult) {
			// Items with a null or empty title are dropped, so the returned list can be shorter
			// than the raw result that resultSize counts.
			if (item.getTitle() == null || item.getTitle().equals("")) {
				continue;
			}

			String originAuthor = stripTags(item.getAuthor());
			String originTitle = stripTags(item.getTitle());

			String urlTitle = URLEncoder.encode(originTitle);
			String urlAuthor = URLEncoder.encode(originAuthor);

			MusicItemContent playItem = new MusicItemContent();
			playItem.setTitle(originTitle);
			playItem.setAuthor(originAuthor);
			// Example: title "A B" and author "C" give prefix + "&title=A+B$$C$$$$".
			playItem.setFile_url(BOX_URL_PREFIX + "&title=" + urlTitle + "$$" + urlAuthor + "$$$$");

			playList.add(playItem);
		}

		return playList;
	}

	public void playMusic(String musicUrl) {
		// Release the previous player before making a new one, so only one holds resources.
		if (player != null) {
			player.release();
		}

		player = new MusicPlayer();
		player.load(musicUrl);

	}

	@Override
	protected void onPause() {
		PageTracker.onPagePause(this);

		// Playback stops whenever the screen leaves the foreground.
		if (player != null) {
			player.release();
		}

		super.onPause();
	}

	@Override
	protected void onResume() {
		PageTracker.onPageResume(this);
		super.onResume();
	}

	public static void clearLastKeyword() {
		lastKeyword = null;
	}

	/*
	 * 
	 * 音乐列表适配器
	 */
	public class MusicListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

		@Override
		public int getCount() {
			return (musicList == null ? 0 : musicList.size());
		}

		@Override
		public Object getItem(int position) {
			return (musicList == null ? null : musicList.get(position));
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MusicViewHolder holder;

			if (convertView == null) {
				holder = new MusicViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.gardatra_search_music_listarray, null);

				holder.nameView = (TextView) convertView.findViewById(R.id.music_name);
				holder.authorView = (TextView) convertView.findViewById(R.id.author_name);

				convertView.setTag(holder);
			} else {
				holder = (MusicViewHolder) convertView.getTag();
			}

			Object item = getItem(position);
			MusicItemContent itemContent = (MusicItemContent) item;
			holder.nameView.setText(itemContent.getTitle());
			holder.authorView.setText(itemContent.getAuthor());

			return convertView;
		}

		public class MusicViewHolder {
			TextView nameView;
			TextView authorView;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			PageTracker.onEvent(SearchMusicActivity.this, "playOnlineMusic");

			AppHelper.hideSoftInput(SearchMusicActivity.this, inputEdit);

			Object item = getItem(position);
			MusicItemContent itemContent = (MusicItemContent) item;

			Intent musicItem = new Intent();
			musicItem.putExtra("INTEMT_MUSIC_URL_KEY", itemContent.getFile_url());
			musicItem.putExtra("INTEMT_MUSIC_TITLE_KEY", itemContent.getTitle());
			musicItem.putExtra("INTEMT_MUSIC_AUTHOR_KEY", itemContent.getAuthor());
			setResult(Activity.RESULT_OK, musicItem);

			SearchMusicActivity.this.finish();
		}

	}

	public class SearchMusicTask extends AsyncTask<Void, Void, Void> {
		private MusicListContent boxResult;
		private OnlineMusicContent onlineResult;
		private int pageNumber;

		/**
		 * Writes the activity's searchMode when the task is created. The task's own pageNumber
		 * hides the activity field of the same name.
		 */
		SearchMusicTask(int mode, int pageNumber) {
			searchMode = mode;
			this.pageNumber = pageNumber;
		}

		@Override
		protected Void doInBackground(Void... params) {
			if (searchMode == MODE_BOX) {
				// 30 per page; onPostExecute compares the returned count with this to decide
				// whether more pages exist.
				boxResult = GardatraApi.getRecommendMusics(pageNumber, 30);
			} else {
				onlineResult = GardatraApi.searchOnlineMusic(URLEncoder.encode(lastKeyword), pageNumber, 30);
			}

			return null;
		}

		@Override
		protected void onPostExecute(final Void result) {

			loadingView.setVisibility(View.GONE);
			resultList.setVisibility(View.VISIBLE);

			// 这里没搜索出数据不提示找不到，因为是推荐列表。
			int resultSize = 0;

			if (searchMode == MODE_BOX) {
				if (AppHelper.handleResponse(boxResult, SearchMusicActivity.this, false)) {
					// Page 1 replaces the list; later pages append to it.
					if (pageNumber == 1) {
						musicList.clear();
					}

					// If handleResponse rejects the response, resultSize stays 0 and the
					// empty-page branches below apply.
					resultSize = boxResult.getData().size();
					musicList.addAll(boxResult.getData());
					musicAdapter.notifyDataSetChanged();
				}
			} else if (searchMode == MODE_ONLINE && onlineResult != null && onlineResult.getSong_list() != null) {
				if (pageNumber == 1) {
					musicList.clear();
				}

				resultSize = onlineResult.getSong_list().size();
				ArrayList<MusicItemContent> playList = buildPlayList(onlineResult.getSong_list());
				musicList.addAll(playList);
				musicAdapter.notifyDataSetChanged();
			}

			// A fresh search scrolls back to the top.
			if (pageNumber == 1) {
				resultList.setSelection(0);
			}

			// 1 to 29 items means the last page, so the footer is reset. Exactly 30 means more may
			// follow. 0 on page 1 closes the screen in box mode or shows a "no data" toast online.
			// 0 on a later page lowers the page number, e.g. an empty page 3 sets it to 2, so the
			// next tap asks for page 3 again.
			if (resultSize > 0 && resultSize < 30) {
				loadMoreController.reset();
			} else if (resultSize == 30) {
				loadMoreController.showReady();
			} else if (pageNumber == 1) {
				if (searchMode == MODE_BOX) {
					IKanApplication.scheduleFinish(SearchMusicActivity.this);
				} else {
					loadMoreController.reset();
					AppHelper.showToast("无相关数据,请重新搜索", 0);
				}
			} else {
				SearchMusicActivity.this.pageNumber = pageNumber - 1;
				loadMoreController.showReady();
			}

			// Clearing this lets the footer start the next page.
			searchTask = null;

			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			// Page 1 covers the list with the loading view; later pages show progress only in the
			// footer.
			if (pageNumber == 1) {
				loadingView.setVisibility(View.VISIBLE);
				resultList.setVisibility(View.INVISIBLE);
			} else {
				loadMoreController.showLoading();
			}

			super.onPreExecute();
		}
	}

}
