/*
 * Shows program search results for a keyword that comes from the launching intent or is typed,
 * spoken or picked from hot-word suggestions in the title bar. Every search goes through
 * startSearch, which cancels any running SearchTask, starts a new one and records the keyword in
 * the search history. The task fetches one page from GardatraApi in the background, then on the UI
 * thread fills the shared programs list that ResultAdapter draws. Paging uses a list footer that
 * switches between a zero-height hidden state, a clickable load-more prompt and a progress bar,
 * and a load-more request works out its page number from how many programs are already held. The
 * typed text is handed back to SearchActivity.pendingQuery whenever the screen pauses.
 */
package com.gardatra.activity;

import android.app.Activity;
import android.content.Context;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solmevia.common.AppCache;
import com.solmevia.common.IkanUtils;
import com.solmevia.database.UserProfile;
import com.solmevia.ui.R;
import com.solmevia.utility.PageTracker;
import com.gardatra.base.AppHelper;
import com.gardatra.base.BitmapFileCache;
import com.gardatra.base.SearchHistory;
import com.gardatra.base.StringListAdapter;
import com.gardatra.base.VoiceSearchHelper;
import com.gardatra.content.ProgramContent;
import com.gardatra.content.SearchHotContent;
import com.gardatra.content.SearchProgramResultContent;
import com.gardatra.image.ImageLoader;
import com.gardatra.net.GardatraApi;

import java.util.ArrayList;

public class SearchResultActivity extends Activity {
	/**
	 * Passed to ImageLoader for every row image and finalized in onDestroy.
	 */
	private BitmapFileCache imageLoadHelper = new BitmapFileCache();
	private RelativeLayout backButton = null;
	private RelativeLayout searchButton = null;
	private AutoCompleteTextView searchInput = null;
	private LinearLayout voiceIcon = null;
	private LinearLayout clearIcon = null;
	private LinearLayout initLayout = null;
	private LinearLayout loadingLayout = null;
	private ListView resultList = null;
	private TextView resultHint = null;
	/**
	 * Shared by ResultAdapter and SearchTask: a successful new search clears it, load-more appends
	 * to it, and its size sets the next page number.
	 */
	private ArrayList<ProgramContent> programs = new ArrayList<ProgramContent>();
	private ResultAdapter resultAdapter = null;
	/**
	 * Re-read in onResume and read on the background thread for user id and city code; null sends
	 * empty strings.
	 */
	private UserProfile userProfile = null;
	//语音搜索
	private VoiceSearchHelper voiceInput = null;
	//搜索文本
	private String searchText = "";
	//当前列表结果对应的搜索词
	private String shownKeyword = "";
	//搜索建议关键词相关
	private ArrayList<String> suggestions = new ArrayList<String>();
	
	/**
	 * 搜索
	 */
	private SearchTask searchTask = null;
	/**
	 * Passed as SearchTask's page argument; despite that name, these two values pick the request
	 * mode, not a page number.
	 */
	private final int newSearchMode = 0;
	private final int loadMoreMode = 1;
	
	//加载更多
	private RelativeLayout loadMoreLayout = null;
	private TextView loadMoreText = null;
	private ProgressBar loadMoreProgress = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IkanUtils.ensureUserProfile(getApplicationContext());
		setContentView(R.layout.gardatra_search_result);
		// Must run before anything touches searchInput or the layouts, since those fields stay
		// null until bound here.
		bindViews();
		//设置搜索文本
		searchText = getIntent().getStringExtra("INTENT_SEARCH_TEXT_ID_KEY");
		searchInput.setText(searchText);
		//语音输入
		voiceInput = new VoiceSearchHelper(this);
		// The recognized text is written into the input first because startSearch reads its
		// keyword from the input, not from a parameter.
		voiceInput.setResultCallback(new VoiceSearchHelper.ResultCallback() {
			@Override
			public void onResult(String resultString) {
				searchInput.setText(resultString);
				startSearch();
			}
		});
		// Searches at once only when the intent carried a non-empty keyword; otherwise the screen
		// waits for input.
		if (searchText != null && !searchText.equals("")) {
			startSearch();
		}
		loadSuggestions();
		// Sets the icons from the current text directly, so the first state doesn't depend on the
		// text watcher having fired.
		updateIconVisibility();
	}
	
	private void loadSuggestions() {
		SearchHotContent searchHotContent = AppCache.loadSearchHotContent(this);
		applyHotSearch(searchHotContent);
		setupSuggestions();
	}

	private void applyHotSearch(SearchHotContent content) {
		ArrayList<String> hotWords = content.getData();
		// An empty or missing hot-word list keeps the previous suggestions (initially none)
		// instead of clearing them.
		if (hotWords != null && hotWords.size() != 0) {
			suggestions.clear();
			suggestions.addAll(hotWords);
		}
	}
	
	//设置自动补全
	protected void setupSuggestions(){
		// The adapter is built over the suggestions list itself, so loadSuggestions fills that
		// list before calling this.
		StringListAdapter adapter = new StringListAdapter(SearchResultActivity.this,R.layout.search_location_item, suggestions);
		// A threshold of 1 opens the drop-down after the first typed character.
		searchInput.setThreshold(1);
		searchInput.setDropDownVerticalOffset(10);
		searchInput.setDropDownWidth(AppHelper.calcWidthMinus((Context)this, 0));
		// AutoCompleteTextView puts the chosen word into the input before this listener runs, so
		// startSearch searches for the picked suggestion.
		searchInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				TextView textView = (TextView)view;
				if (textView != null) {
					if(startSearch()){
						// The keyboard is hidden only when a search really started; on empty input
						// it stays open.
						AppHelper.hideSoftInput(SearchResultActivity.this, searchInput);
					}
				}
			}
		});
		searchInput.setAdapter(adapter);
	}

	private void bindViews() {
		backButton = (RelativeLayout) findViewById(R.id.gardatra_search_titlebar_leftbutton);
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AppHelper.hideSoftInput(SearchResultActivity.this, searchInput);
				finish();
			}
		});
		voiceIcon = (LinearLayout)findViewById(R.id.gardatra_search_titlebar_voice_icon);
		voiceIcon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				voiceInput.startListening();
			}
		});
		clearIcon = (LinearLayout)findViewById(R.id.gardatra_search_titlebar_clear_icon);
		clearIcon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Clearing the text fires the text watcher, which swaps the clear icon back to the
				// voice icon.
				searchInput.setText("");
			}
		});
		searchButton = (RelativeLayout)findViewById(R.id.gardatra_search_titlebar_rightbutton);
		searchButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if(startSearch()){
					AppHelper.hideSoftInput(SearchResultActivity.this, searchInput);
				}
			}
		});
		searchInput = (AutoCompleteTextView) findViewById(R.id.gardatra_search_input_edit);
		searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			// Any editor action starts a search; returning true consumes the action even when the
			// input was empty.
			public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
				if(startSearch()){
					AppHelper.hideSoftInput(SearchResultActivity.this, searchInput);
				}
				return true;
			}
		});
		searchInput.addTextChangedListener(new TextWatcher() {
			// Captured in onTextChanged so afterTextChanged can decide which icon to show: clear
			// icon for non-empty text, voice icon otherwise, never both.
			private CharSequence currentText;
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				currentText = s;
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			public void afterTextChanged(Editable s) {
				if(currentText.length() > 0){
					clearIcon.setVisibility(LinearLayout.VISIBLE);
					voiceIcon.setVisibility(LinearLayout.INVISIBLE);
				}else {
					clearIcon.setVisibility(LinearLayout.INVISIBLE);
					voiceIcon.setVisibility(LinearLayout.VISIBLE);
				}
			}
		});
		initLayout = (LinearLayout) this.findViewById(R.id.gardatra_search_result_init);
		loadingLayout = (LinearLayout) this.findViewById(R.id.wait_loading1);
		// The full-screen loading overlay stays hidden until a new search begins.
		loadingLayout.setVisibility(View.INVISIBLE);
		TextView loadingText = (TextView) this.findViewById(R.id.wait_loading_text);
		loadingText.setTextColor(Color.WHITE);
		resultList = (ListView) this.findViewById(R.id.gardatra_search_result_list);
		LayoutInflater inflater = this.getLayoutInflater();
		// The footer is added before setAdapter, which older ListView versions require for footers
		// to show.
		addLoadMoreFooter(inflater);
		resultAdapter = new ResultAdapter();
		resultList.setAdapter(resultAdapter);
		// The adapter also acts as the row click listener, so clicks map through getItem on the
		// same programs list.
		resultList.setOnItemClickListener(resultAdapter);
		resultHint = (TextView) this.findViewById(R.id.gardatra_search_result_hint);
	}

	private void updateIconVisibility() {
		String currentContent = searchInput.getText().toString();
		// getText().toString() does not return null, so the empty-string check is what picks the
		// icon.
		if (currentContent == null || currentContent.equals("")) {
			clearIcon.setVisibility(LinearLayout.INVISIBLE);
			voiceIcon.setVisibility(LinearLayout.VISIBLE);
		}else{
			clearIcon.setVisibility(LinearLayout.VISIBLE);
			voiceIcon.setVisibility(LinearLayout.INVISIBLE);
		}
	}
	
	/**
	 * 刷新结果列表
	 */
	private void refreshResults(){
		// Must follow every change to programs so the list redraws from the shared list.
		resultAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 开始搜索
	 * 		1、关键词非空判断
	 * 		2、搜索请求
	 * 		3、关键词历史记录
	 * @return 是否已开始搜索
	 */
	private boolean startSearch(){
		boolean result = true;
		// Reads the live input rather than the searchText field, so voice, suggestion, button and
		// keyboard paths all search what is shown.
		String searchText = searchInput.getText().toString();
		// Only the empty string is rejected; text of spaces still starts a search.
		if (!searchText.equals("")) {
			this.searchText =searchText;
			if (this.searchTask != null) {
				// Cancelling the previous task keeps its onPostExecute from running, so a slower
				// older response can't overwrite the new results.
				this.searchTask.cancel(true);
				this.searchTask = null;
			}
			this.searchTask = new SearchTask(this.searchText, newSearchMode);
			this.searchTask.execute();
			//加入搜索历史
			SearchHistory.addKeyword(this.searchText);
		} else {
			// Empty input shows a toast asking for search text and returns false so callers keep
			// the keyboard up.
			AppHelper.showToast("请输入要搜索的内容", 10);
			result = false;
		}
		return result;
	}
	@Override
	public void onResume() {
		super.onResume();
		// Refreshed on every resume so the next request sends the current user's id and city code.
		userProfile = AppCache.getCurrentUser();
		//页面access统计
		PageTracker.onPageResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		//页面access统计
		PageTracker.onPagePause(this);
		// Written on every pause, so SearchActivity can pick up whatever text is in the box when
		// the user leaves.
		SearchActivity.pendingQuery = searchInput.getText().toString();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		this.imageLoadHelper.finalize();
	}
	
	public class ResultAdapter extends BaseAdapter implements AdapterView.OnItemClickListener{

		public int getCount() {
			// Counts only programs; the footer is added by ListView on top of this adapter.
			return programs.size();
		}
		public Object getItem(int item) {
			return programs.get(item);
		}
		public long getItemId(int id) {
			// Every id is 0; onItemClick works from the position instead.
			return 0;
		}
		public View getView(int position, View convertView, ViewGroup parent) {
			ResultHolder holder = null;
			// Holder pattern: child views are looked up once per inflated row and kept in its tag
			// for reuse.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.gardatra_search_result_program_listarray, null);
				holder = new ResultHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.program_image);
				holder.name = (TextView) convertView.findViewById(R.id.program_name);
				holder.rateNum = (TextView) convertView.findViewById(R.id.program_rate_num);
				holder.rate = (TextView) convertView.findViewById(R.id.program_rate);
				holder.rateStar = (ImageView) convertView.findViewById(R.id.program_rate_star);
				holder.length = (TextView) convertView.findViewById(R.id.program_length);
				holder.describe1 = (TextView) convertView.findViewById(R.id.program_describe_1);
				holder.describe2 = (TextView) convertView.findViewById(R.id.program_describe_2);
				holder.describe3 = (TextView) convertView.findViewById(R.id.program_describe_3);
				holder.describe4 = (TextView) convertView.findViewById(R.id.program_describe_4);
				
				convertView.setTag(holder);
			} else {
				holder = (ResultHolder) convertView.getTag();
			}
			// The length field is hidden on every row.
			holder.length.setVisibility(View.GONE);
			ProgramContent program = (ProgramContent) this.getItem(position);
			
			ImageLoader.getInstance().display(program.getYouku_still(), holder.image,
					AppCache.getHaibaoBitmap(), imageLoadHelper);
			holder.name.setText(program.getProgram_name());
			
			/*********** 评分样式判断  *********/
			//特定节目类型优先豆瓣，随后优酷
			//其他节目按照优酷评分、豆瓣评分顺序判断
			if (program.getProgram_type().equals("4fb368f5e419be0818000016") || program.getProgram_type().equals("506013b4e419bede68000002")) {
				if (!(program.getDouban_score() == null) && !program.getDouban_score().equals("") && !program.getDouban_score().equals("0") ) {
					holder.rate.setText("豆瓣评分");
					holder.rateNum.setText(program.getDouban_score());
					holder.rateStar.setVisibility(View.VISIBLE);
					holder.rate.setVisibility(View.VISIBLE);
					holder.rateNum.setVisibility(View.VISIBLE);
				} else if (!(program.getYouku_score() == null) && !program.getYouku_score().equals("") && !program.getYouku_score().equals("0") ) {
					holder.rate.setText("优酷评分");
					holder.rateNum.setText(program.getYouku_score());
					holder.rateStar.setVisibility(View.VISIBLE);
					holder.rate.setVisibility(View.VISIBLE);
					holder.rateNum.setVisibility(View.VISIBLE);

				} else  {
					holder.rate.setVisibility(View.GONE);
					holder.rateNum.setVisibility(View.GONE);
					holder.rateStar.setVisibility(View.GONE);
				}
			} else {
				if (!(program.getYouku_score() == null) && !program.getYouku_score().equals("") && !program.getYouku_score().equals("0") ) {
					holder.rate.setText("优酷评分");
					holder.rateNum.setText(program.getYouku_score());
					holder.rateStar.setVisibility(View.VISIBLE);
					holder.rate.setVisibility(View.VISIBLE);
					holder.rateNum.setVisibility(View.VISIBLE);

				}  else if (!(program.getDouban_score() == null) && !program.getDouban_score().equals("") && !program.getDouban_score().equals("0") ) {
					holder.rate.setText("豆瓣评分");
					holder.rateNum.setText(program.getDouban_score());
					holder.rateStar.setVisibility(View.VISIBLE);
					holder.rate.setVisibility(View.VISIBLE);
					holder.rateNum.setVisibility(View.VISIBLE);
				} else {
					holder.rate.setVisibility(View.GONE);
					holder.rateNum.setVisibility(View.GONE);
					holder.rateStar.setVisibility(View.GONE);
				}
			} 	
			
			/*********** 描述样式判断  *********/
			//按节目类型依次显示：
			//类型、地区、主持人、最新一期
			//导演、编剧、主演、类型
			//类型、地区
			//类型、主持人
			//其他节目显示空白
			holder.describe1.setVisibility(View.VISIBLE);
			holder.describe2.setVisibility(View.VISIBLE);
			holder.describe3.setVisibility(View.VISIBLE);
			holder.describe4.setVisibility(View.VISIBLE);
			// Tags, area and host get labels; the latest-issue text is shown as it is.
			if (program.getProgram_type().equals("4f751caae58a3aee64000001")) {
				if(program.getProgram_tags() != null && !program.getProgram_tags().equals("")){
					holder.describe1.setText("类型:" + program.getProgram_tags());
				}else {
					holder.describe1.setVisibility(View.GONE);
				}
				if(program.getArea() != null && !program.getArea().equals("")){
					holder.describe2.setText("地区:" + program.getArea());
				}else {
					holder.describe2.setVisibility(View.GONE);
				}
				if(program.getHost() != null && !program.getHost().equals("")){
					holder.describe3.setText("主持人:" + program.getHost());
				}else {
					holder.describe3.setVisibility(View.GONE);
				}
				if (program.getLastest_issue() != null && !program.getLastest_issue().equals("")) {
					holder.describe4.setText(program.getLastest_issue());
				}else {
					holder.describe4.setVisibility(View.GONE);
				}
			}else if (program.getProgram_type().equals("4fb368f5e419be0818000016") || program.getProgram_type().equals("506013b4e419bede68000002") || program.getProgram_type().equals("4fb36911e419beed200001e0") || program.getProgram_type().equals("506263afe419be6e73000007")) {
				if(program.getDirector() != null && !program.getDirector().equals("")){
					holder.describe1.setText("导演:" + program.getDirector());
				}else {
					holder.describe1.setVisibility(View.GONE);
				}
				if(program.getWriter() != null && !program.getWriter().equals("")){
					holder.describe2.setText("编剧:" + program.getWriter());
				}else {
					holder.describe2.setVisibility(View.GONE);
				}
				if(program.getActor() != null && !program.getActor().equals("")){
					holder.describe3.setText("主演:" + program.getActor());
				}else {
					holder.describe3.setVisibility(View.GONE);
				}
				if(program.getProgram_tags() != null && !program.getProgram_tags().equals("")){
					holder.describe4.setText("类型:" + program.getProgram_tags());
				}else {
					holder.describe4.setVisibility(View.GONE);
				}
			}else if (program.getProgram_type().equals("50626399e419be7d73000006")) {
				if(program.getProgram_tags() != null && !program.getProgram_tags().equals("")){
					holder.describe1.setText("类型:" + program.getProgram_tags());
				}else {
					holder.describe1.setVisibility(View.GONE);
				}
				if(program.getArea() != null && !program.getArea().equals("")){
					holder.describe2.setText("地区:" + program.getArea());
				}else {
					holder.describe2.setVisibility(View.GONE);
				}
				holder.describe3.setVisibility(View.GONE);
				holder.describe4.setVisibility(View.GONE);
			}else if (program.getProgram_type().equals("506263a6e419be597300006f")) {
				if(program.getProgram_tags() != null && !program.getProgram_tags().equals("")){
					holder.describe1.setText("类型:" + program.getProgram_tags());
				}else {
					holder.describe1.setVisibility(View.GONE);
				}
				if(program.getHost() != null && !program.getHost().equals("")){
					holder.describe2.setText("主持人:" + program.getHost());
				}else {
					holder.describe2.setVisibility(View.GONE);
				}
				holder.describe3.setVisibility(View.GONE);
				holder.describe4.setVisibility(View.GONE);
			} else {
				// Any type not matched above shows no description lines.
				holder.describe1.setVisibility(View.GONE);
				holder.describe2.setVisibility(View.GONE);
				holder.describe3.setVisibility(View.GONE);
				holder.describe4.setVisibility(View.GONE);
			}
			return convertView;
		}
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			ProgramContent program = (ProgramContent) getItem(position);
			// An empty list id opens the program detail by program id; otherwise the list id opens
			// the micro-video screen.
			if (program.getList_id().equals("")) {
				AppHelper.openProgramDetail(SearchResultActivity.this, program.getId(), program.getProgram_name());
			}else {
				AppHelper.openMicroVideoThird(SearchResultActivity.this, program.getList_id(), program.getProgram_name());
			}
		}
		/**
		 * Caches one row's child views so getView skips repeated findViewById calls.
		 */
		public class ResultHolder {
			ImageView image;
			TextView name;
			TextView rateNum;
			TextView rate;
			ImageView rateStar;
			TextView length;
			TextView describe1;
			TextView describe2;
			TextView describe3;
			TextView describe4;
		}
	}
	
	//搜索任务
	private class SearchTask extends AsyncTask<Void, Void, Void>{

		//搜索节目结果
		private SearchProgramResultContent result = null;
		//搜索词
		private String keyword="";
		/**
		 * 搜索模式：0 新搜索，1 加载更多
		 */
		private int page =0;
		/**
		 * The page argument is one of newSearchMode or loadMoreMode, compared against both in each
		 * callback.
		 */
		public SearchTask(String keyword,int page) {
			this.keyword = keyword;
			this.page = page;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A new search covers the screen with the loading overlay and logs a "Search" page
			// event; load-more only turns the footer into a progress bar.
			if (page == newSearchMode) {
				loadingLayout.setVisibility(View.VISIBLE);
				initLayout.setVisibility(View.INVISIBLE);
				//page access
				PageTracker.onPageEvent(SearchResultActivity.this, "Search");
			} else if(loadMoreMode == page){
				showLoadingFooter();
			}
		}
		@Override
		protected Void doInBackground(Void... args) {
			// With no user profile the request goes out with empty user id and city code.
			String userId = "";
			String cityCode = "";
			if(userProfile != null){
				userId = userProfile.getId();
				cityCode = userProfile.getCity_code();
			}
			// This local shadows the mode field. A new search always asks for page 1; load-more
			// assumes 20 items per page, so 40 held programs give 40/20+1 = 3, and 45 held also
			// gives 3.
			int page = 1;
			if(loadMoreMode == this.page){
				page = programs.size() / 20  + 1;
			}
			// Runs off the UI thread; the result is only read in onPostExecute.
			result = GardatraApi.searchPrograms(keyword,page,userId,cityCode);
			return null;
		}
		@Override
		protected void onPostExecute(Void data) {
			super.onPostExecute(data);
			// Cleared so the next start or load-more doesn't cancel a task that has already
			// finished.
			searchTask = null;
			if (page == newSearchMode) {
				// The overlay is removed whether or not the request succeeded.
				loadingLayout.setVisibility(View.INVISIBLE);
				initLayout.setVisibility(View.VISIBLE);
			}
			// Programs change only when AppHelper.handleResponse accepts the result.
			if (AppHelper.handleResponse(result, SearchResultActivity.this, true)) {
				if(page == newSearchMode){
					// A new search replaces the list and records which keyword it now shows;
					// load-more keeps the list and appends.
					programs.clear();
					shownKeyword = keyword;
				}
				ArrayList<ProgramContent> items = null;
				// Stays empty when the response has no data, which leads to the no-results hint.
				String count = "";
				if(result.getData() != null){
					items = result.getData().getItems();
					count = result.getData().getCount();
					if(items != null){
						programs.addAll(items);
					}
				}
				refreshResults();
				if (page == newSearchMode) {
					// The count comes as a string: "37" shows 共找到37个节目, while "" or "0" shows
					// 没有找到相关节目. Only new searches update the hint.
					if (!count.equals("") && !count.equals("0")) {
						resultHint.setText("共找到"+ count +"个节目");
					}else {
						resultHint.setText("没有找到相关节目");
					}
				} 
				//判断是需进行下一页
				if(items != null && items.size() >= 20){
					showLoadMoreButton();
				}else{
					hideLoadMoreFooter();
				}
			}else{
				//请求失败
				if (page == newSearchMode && !programs.isEmpty()) {
					searchText = shownKeyword;
				}
				// The load-more prompt also works as a retry button after any failure.
				showLoadMoreButton();
			}
		}
		
	}
	private void addLoadMoreFooter(LayoutInflater inflater) {
		// Built once; it starts hidden and is later switched by the three footer methods.
		View loadMoreView = inflater.inflate(R.layout.gardatra_list_loadmore,null);
		loadMoreProgress = (ProgressBar) loadMoreView.findViewById(R.id.gardatra_list_load_progressbar);
		loadMoreText = (TextView) loadMoreView.findViewById(R.id.gardatra_list_load_text);
		loadMoreText.setTextColor(Color.WHITE);
		loadMoreLayout = (RelativeLayout) loadMoreView.findViewById(R.id.gardatra_list_loadmore_root);
		resultList.addFooterView(loadMoreView);
		hideLoadMoreFooter();
	}

	/**
	 * 显示加载更多按钮
	 */
	public void showLoadMoreButton() {
		loadMoreText.setText("点击加载更多");
		loadMoreText.setVisibility(View.VISIBLE);
		loadMoreLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Cancels any running task first so only one request at a time can change
				// programs.
				if (searchTask != null) {
					searchTask.cancel(true);
					searchTask = null;
				}
				// Uses searchText, the last started keyword or the one restored after a failed new
				// search.
				searchTask = new SearchTask(searchText, loadMoreMode);
				searchTask.execute();

			}
		});
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) loadMoreLayout.getLayoutParams();
		// Restores the 50dp height that hideLoadMoreFooter collapsed to zero.
		layoutParams.height = AppHelper.dpToPx(50.0F);
		loadMoreLayout.setLayoutParams(layoutParams);
		loadMoreProgress.setVisibility(View.INVISIBLE);
		resultList.setFooterDividersEnabled(true);
	}

	/**
	 * 显示加载更多进度条
	 */
	public void showLoadingFooter() {
		loadMoreText.setVisibility(View.INVISIBLE);
		// The click listener is removed while loading so repeated taps can't stack requests.
		loadMoreLayout.setOnClickListener(null);
		loadMoreProgress.setVisibility(View.VISIBLE);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) loadMoreLayout.getLayoutParams();
		layoutParams.height = AppHelper.dpToPx(50.0F);
		loadMoreLayout.setLayoutParams(layoutParams);
		resultList.setFooterDividersEnabled(true);
	}

	/**
	 * 隐藏加载更多面板
	 */
	public void hideLoadMoreFooter() {
		loadMoreProgress.setVisibility(View.INVISIBLE);
		loadMoreText.setText("");
		loadMoreText.setVisibility(View.VISIBLE);
		// The footer stays attached to the list; a no-op listener replaces the load-more action.
		loadMoreLayout.setOnClickListener(new AppHelper.NoOpClickListener());
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) loadMoreLayout.getLayoutParams();
		// Zero height collapses the footer while it stays in the list, and disabling footer
		// dividers drops the line under the last row.
		layoutParams.height = 0;
		loadMoreLayout.setLayoutParams(layoutParams);
		resultList.setFooterDividersEnabled(false);
	}
}
