/*
 * Shows a two-tab ranking of programs in one ListView with a single shared adapter and a single
 * shared "load more" footer. The left tab is fetched by RankLoadTask from the primary rank API,
 * and its first page is cached as JSON. The right tab is fetched by RankRefreshTask from the
 * secondary API only when that tab is first selected. Each tab keeps its own accumulated list, a
 * footer state in tabStates and an initial-load flag in tabLoading. selectTab and each task's
 * onPostExecute redraw the footer from that saved state, and a task touches the adapter only while
 * its own tab is current. onDestroy cancels any running task.
 */
package com.gardatra.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.solmevia.common.AppCache;
import com.solmevia.common.IkanUtils;
import com.solmevia.database.UserProfile;
import com.solmevia.ui.R;
import com.solmevia.utility.PageTracker;
import com.gardatra.base.AppHelper;
import com.gardatra.base.BitmapFileCache;
import com.gardatra.content.HotProgramContentList;
import com.gardatra.content.ProgramContent;
import com.gardatra.custom.LoadingView;
import com.gardatra.image.ImageLoader;
import com.gardatra.net.GardatraApi;

import java.util.ArrayList;

public class ProgramRankActivity extends Activity {

	private final static int LEFT_TAB_STATE_HIDDEN_LOAD = 0;
	private final static int RIGHT_TAB_STATE_HIDDEN_LOAD = 1;
	
	private final static int LEFT_TAB_STATE_ENDED = 0;
	private final static int RIGHT_TAB_STATE_ENDED = 1;
	
	private final static int LEFT_TAB_STATE_LOADING = 0;
	private final static int RIGHT_TAB_STATE_LOADING = 1;
	
	/**
	 * Index into tabStates and tabLoading, and also tell RankAdapter whether to draw rank numbers.
	 */
	public final static int TAB_LEFT = 0;
	public final static int TAB_RIGHT = 1;
	
	/**
	 * Footer states kept per tab in tabStates; updateFooterForTab maps them to showLoadMoreHint,
	 * showLoadMoreEnd and showLoadingMore respectively.
	 */
	public final static int STATE_MORE = 0;
	public final static int STATE_END = 1;
	public final static int STATE_LOADING = 2;
	
	RelativeLayout leftTabButton;
	RelativeLayout rightTabButton;
	
	TextView rightTabText;
	TextView leftTabText;
	
	private RelativeLayout titleBackButton = null;
	private TextView titleText = null;
	
	private ListView rankListView = null;
	private TextView emptyHintText = null;
	private RankAdapter rankAdapter = null;
	private UserProfile userProfile = null;
	
	private LinearLayout loadingContainer = null;
	
	/**
	 * Accumulated rows per tab, null until that tab's first successful load; the tab click
	 * handlers use null to decide between starting a task and rebinding the adapter.
	 */
	HotProgramContentList leftRankList = null;
	HotProgramContentList rightRankList = null;
	
	private RelativeLayout rootContainer = null;
	private String rankType = "";
	private String rankName = "";
	
	/**
	 * Starts as zeros, which equals STATE_MORE, so before any load result selectTab draws the
	 * "load more" footer for either tab.
	 */
	private int[] tabStates = new int[2]; 
	private LoadingView loadingView = null;
	/**
	 * Handed to every ImageLoader.display call from the adapter and finalized in onDestroy.
	 */
	private BitmapFileCache imageRequestTracker = new BitmapFileCache();
	
	/**
	 * Non-null while a task for that tab runs; each task clears its own field at the end of
	 * onPostExecute, which lets a later tab click start a new one.
	 */
	private RankLoadTask leftLoadTask = null;
	private RankRefreshTask rightLoadTask = null;
	
	private int currentTab = TAB_LEFT;
	/**
	 * Per tab, 0 while an initial (mode 0) load without cached data is running and 1 otherwise;
	 * selectTab reads it to decide whether the full-screen wait container is shown.
	 */
	private int[] tabLoading = new int[]{1,1};
	
	 private RelativeLayout loadMoreRoot = null;
	 private TextView loadMoreText = null;
	 private ProgressBar loadMoreProgress = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		IkanUtils.ensureUserProfile(getApplicationContext());
		
		setContentView(R.layout.gardatra_program_rank);
		
		Intent callIntent = getIntent();
        rankType = callIntent.getStringExtra("INTENT_PROGRAM_RANK_TYPE_KEY");
        rankName = callIntent.getStringExtra("INTENT_PROGRAM_RANK_NAME_KEY");

        initViews();

        // The left tab's first request uses page 1 in initial mode, which may show cached rows
        // before the network answer arrives.
        leftLoadTask = new RankLoadTask(rankType, 1, 0);
        leftLoadTask.execute();
	}
	
	/**
	 * Records the tab, redraws the shared footer from that tab's saved state and swaps the
	 * highlight; it does not rebind adapter data, which the click handlers do afterwards.
	 */
	public void selectTab(int idx){
		currentTab = idx;
		if(idx == TAB_LEFT){
			updateFooterForTab(TAB_LEFT);
			
        	leftTabText.setTextColor(Color.WHITE);
        	leftTabButton.setBackgroundResource(R.drawable.android_common_red_select_bg);
        	rightTabText.setTextColor(Color.DKGRAY);
        	rightTabButton.setBackgroundResource(R.drawable.transparent);
		} else {
			updateFooterForTab(TAB_RIGHT);
			
			rightTabText.setTextColor(Color.WHITE);
			leftTabText.setTextColor(Color.DKGRAY);
			rightTabButton.setBackgroundResource(R.drawable.android_common_red_select_bg);
	     	leftTabButton.setBackgroundResource(R.drawable.transparent);
		}
		
		// Keeps the wait container up when returning to a tab whose initial load is still in
		// flight, and hides it otherwise.
		if(tabLoading[idx] == 0){
    		loadingContainer.setVisibility(View.VISIBLE);
    	} else {
    		loadingContainer.setVisibility(View.INVISIBLE);
    	}
	}
	
	private void initViews() {
		loadingContainer = (LinearLayout) findViewById(R.id.wait_loading1);
		rootContainer = (RelativeLayout) findViewById(R.id.gardatra_program_rank_init_root);
		
		titleText = (TextView) findViewById(R.id.gardatra_second_title_name);
        titleText.setText(rankName);
        titleBackButton = (RelativeLayout) findViewById(R.id.gardatra_second_title_left_btn);
        titleBackButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				finish();
			}
        });
        
        leftTabButton = (RelativeLayout) findViewById(R.id.gardatra_rank_type_left_btn);
        leftTabButton.setOnClickListener(new View.OnClickListener() {

        	@Override
        	public void onClick(View v) {
        		
        		// Taps on the already selected tab do nothing. The wait container is hidden before
        		// selectTab, which shows it again if the left initial load is still running.
        		if(currentTab != TAB_LEFT)
				{
        			loadingContainer.setVisibility(View.INVISIBLE);
        			rootContainer.setVisibility(View.VISIBLE);
					selectTab(TAB_LEFT);
					
					// With no left data, a task is started only if none is running; with data, the
					// stored rows are rebound and the list scrolls to the top.
					if(leftRankList==null) {
						if(leftLoadTask == null) {
							leftLoadTask = new RankLoadTask(rankType, 1, 0);
							leftLoadTask.execute();
						}
					} else {
						rankAdapter.setData(leftRankList.getData(), TAB_LEFT);
						rankListView.setSelection(0);
					}
				}
        	}
        });
        
        rightTabButton = (RelativeLayout) findViewById(R.id.gardatra_rank_type_right_btn);
        rightTabButton.setOnClickListener(new View.OnClickListener() {

        	@Override
        	public void onClick(View v) {
        		
        		if(currentTab != TAB_RIGHT)
				{
        			loadingContainer.setVisibility(View.INVISIBLE);
        			rootContainer.setVisibility(View.VISIBLE);
					selectTab(TAB_RIGHT);
					
					// The right tab's first page is fetched lazily here, with page argument 0 in
					// initial mode, whereas the left tab starts at page 1.
					if(rightRankList==null)
					{
						
						if(rightLoadTask == null) {
							rightLoadTask = new RankRefreshTask(rankType, 0, 0);
			        		rightLoadTask.execute();
						}
					} else {
						rankAdapter.setData(rightRankList.getData(), TAB_RIGHT);
						rankListView.setSelection(0);
					}
				}
        	}
        });
        
        rightTabText = (TextView) findViewById(R.id.gardatra_rank_type_right_text);
        leftTabText = (TextView)findViewById(R.id.gardatra_rank_type_left_text);
        
        loadingView = (LoadingView) findViewById(R.id.gardatra_program_rank_loading);
        loadingView.setVisibility(View.GONE);
        emptyHintText = (TextView) findViewById(R.id.gardatra_program_rank_empty_hint);
        emptyHintText.setVisibility(View.INVISIBLE);
        rankListView = (ListView)findViewById(R.id.gardatra_program_rank_list);
        // The adapter's constructor calls updateEmptyView, which uses emptyHintText and
        // rankListView, so both must be assigned above; with null data it shows the hint and hides
        // the list.
        rankAdapter = new RankAdapter(null);
        // The footer is added before setAdapter because on older platform versions addFooterView
        // throws once an adapter is set.
        initFooter();
        rankListView.setAdapter(rankAdapter);
        rankListView.setOnItemClickListener(rankAdapter);
        // tabLoading starts at {1,1}, so this first selectTab leaves the wait container hidden;
        // the first task's onPreExecute decides what shows next.
        selectTab(TAB_LEFT);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		userProfile = AppCache.getCurrentUser();
		PageTracker.onPageResume(this);
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		PageTracker.onPagePause(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		imageRequestTracker.finalize();
		// Cancelling makes AsyncTask skip onPostExecute, so a late result never updates views of
		// the destroyed activity.
		if(leftLoadTask != null) {
			leftLoadTask.cancel(true);
			leftLoadTask = null;
		}
		if(rightLoadTask != null) {
			rightLoadTask.cancel(true);
			rightLoadTask = null;
		}
	}
	
	/**
	 * The footer is inflated once; the three show methods then switch its height, text, spinner
	 * and click listener rather than adding or removing it.
	 */
	private void initFooter() {
        View footer = getLayoutInflater().inflate(R.layout.gardatra_list_loadmore, null);
        loadMoreProgress = (ProgressBar)(footer.findViewById(R.id.gardatra_list_load_progressbar));
        loadMoreText = (TextView)(footer.findViewById(R.id.gardatra_list_load_text));
        loadMoreRoot = (RelativeLayout)(footer.findViewById(R.id.gardatra_list_loadmore_root));
        
        rankListView.addFooterView(footer);
    }
	/**
	 * The tap handler cancels any running task for the current tab, then asks for the next page
	 * assuming 20 rows per page, in append mode (1).
	 */
	public void showLoadMoreHint(){
        loadMoreText.setText("点击加载更多");
        loadMoreText.setVisibility(View.VISIBLE);
        loadMoreRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	if(currentTab == TAB_LEFT)
            	{
					if(leftLoadTask != null)
					{
						leftLoadTask.cancel(true);
						leftLoadTask = null;
					}
            		// Integer division gives the page after the last full one: 40 rows gives
            		// 40/20+1 = 3, and 20 rows gives 2.
            		int nextPage = leftRankList.getData().size()/20 + 1;
            		leftLoadTask = new RankLoadTask(rankType, nextPage, 1);
            		leftLoadTask.execute();
            	}
            	else
            	{
					if(rightLoadTask != null)
					{
						rightLoadTask.cancel(true);
						rightLoadTask = null;
					}
					
            		int nextPage = rightRankList.getData().size()/20 + 1;
            		rightLoadTask = new RankRefreshTask(rankType, nextPage, 1);
            		rightLoadTask.execute();
            	}
            }
        });
        
        // Restores the 50dp height because showLoadMoreEnd collapses the footer to 0.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)(loadMoreRoot.getLayoutParams());
        params.height = AppHelper.dpToPx(50.0F);
        loadMoreRoot.setLayoutParams(params);
		loadMoreProgress.setVisibility(View.INVISIBLE);
		rankListView.setFooterDividersEnabled(true);
    }
    
	/**
	 * Removing the listener while the spinner shows means repeated taps cannot start overlapping
	 * page requests.
	 */
	public void showLoadingMore(){
        loadMoreText.setVisibility(View.INVISIBLE);
        loadMoreRoot.setOnClickListener(null);
        loadMoreProgress.setVisibility(View.VISIBLE);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)(loadMoreRoot.getLayoutParams());
        params.height = AppHelper.dpToPx(50.0F);
        loadMoreRoot.setLayoutParams(params);
        rankListView.setFooterDividersEnabled(true);
    }
    
	/**
	 * The footer stays attached but collapses to zero height, and the no-op listener replaces the
	 * load handler so a tap does nothing.
	 */
	public void showLoadMoreEnd(){
        loadMoreProgress.setVisibility(View.INVISIBLE);
        loadMoreText.setText("");
        loadMoreText.setVisibility(View.VISIBLE);
        loadMoreRoot.setOnClickListener(new AppHelper.NoOpClickListener());
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)(loadMoreRoot.getLayoutParams());
        params.height = 0;
        loadMoreRoot.setLayoutParams(params);
        rankListView.setFooterDividersEnabled(false);
    }
    public void setTabState(int tabID, int state)
    {
    	tabStates[tabID] = state;
    }
	
	/**
	 * A state other than the three constants leaves the footer as it is.
	 */
	public void updateFooterForTab(int tabID)
    {
    	int curState = tabStates[tabID];

    	if(curState == STATE_MORE)
    	{
    		showLoadMoreHint();
    	}
    	else if(curState == STATE_END)
    	{
    		showLoadMoreEnd();
    	}
    	else if(curState == STATE_LOADING)
    	{
    		showLoadingMore();
    	}
    }
	 /**
	  * Loads the left tab: mode 0 replaces the list with page results, mode 1 appends a further
	  * page to leftRankList.
	  */
	 private class RankLoadTask extends AsyncTask<Void, Void, Void> {
	    	
	    	private String rankType = "";
	    	private int page = 0;
	    	private HotProgramContentList firstPageResult = null;
	    	private HotProgramContentList cachedResult = null;
	    	private int mode = 0;//0-init load, 1-load more
	    	
	    	public RankLoadTask(String type, int page, int pageMode)
	    	{
	    		rankType = type;
	    		this.page = page;
	    		mode = pageMode;
	    	}
	    	
	    	@Override
	    	protected void onPreExecute() {
				super.onPreExecute();
				if(mode == 0)
				{
					// The cache is read on the UI thread before the fetch. On a hit, rows show at
					// once with the small loading view, and the footer is held at the end state
					// until the network result decides.
					cachedResult = (HotProgramContentList)AppHelper.readJsonCache(cacheKey(rankType), HotProgramContentList.class);
					if(cachedResult != null)
					{
						
						loadingContainer.setVisibility(View.INVISIBLE);
						loadingView.setVisibility(View.VISIBLE);
						rootContainer.setVisibility(View.VISIBLE);
						rankAdapter.setData(cachedResult.getData(), TAB_LEFT);
						rankListView.setSelection(0);
						tabStates[TAB_LEFT] = STATE_END;
						showLoadMoreEnd();
					}
					else
					{
						loadingContainer.setVisibility(View.VISIBLE);
						// Only an uncached initial load marks the tab as loading, so a cache hit
						// never shows the full-screen wait container.
						tabLoading[0] = 0;
						rootContainer.setVisibility(View.INVISIBLE);
					}
				}
				else if(mode == 1)
				{
					showLoadingMore();
					tabStates[TAB_LEFT] = STATE_LOADING;
				}
			}

			@Override
			protected Void doInBackground(Void... arg0) {
				// A rank type of "1" is sent to the primary API as an empty string, while other
				// values pass unchanged.
				String strType = rankType;
				if(strType.equals("1")){
					strType = "";
				}
				firstPageResult = GardatraApi.getPrimaryRankList(strType,page);
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				
				// Undoes the mode 0 pre-state: it hides the small indicator after a cache hit, or
				// reveals the content after a full-screen wait.
				if(mode == 0)
				{
					if(cachedResult != null)
					{
						loadingView.setVisibility(View.GONE);
					}
					else
					{
						rootContainer.setVisibility(View.VISIBLE);
					}
				}
					
				
				// When handleResponse rejects the result, the tab is marked ended and, if visible,
				// the list is emptied; the cached rows shown earlier are replaced by the empty
				// hint.
				if(AppHelper.handleResponse(firstPageResult, ProgramRankActivity.this, true)) {

					if (mode == 0) {
						leftRankList = firstPageResult;
					} else if (mode == 1) {
						// Mode 1 appends into the same list object held in leftRankList, so the
						// adapter sees the new rows once it is rebound below.
						for (int i = 0; i < firstPageResult.getData().size(); i++) {
							leftRankList.getData().add(
									firstPageResult.getData().get(i));
						}
					}
					
					if(currentTab == TAB_LEFT)
					{
						rankAdapter.setData(leftRankList.getData(), TAB_LEFT);
						if (mode == 0)
							rankListView.setSelection(0);
					}

					// Uses the total list size. 40 items means more may follow, 35 means the end,
					// and so does an empty page.
					if (leftRankList != null && leftRankList.getData() != null
							&& !firstPageResult.getData().isEmpty()
							&& leftRankList.getData().size() % 20 == 0) {
						tabStates[TAB_LEFT] = STATE_MORE;
					} else {
						tabStates[TAB_LEFT] = STATE_END;
					}

				} else {
					tabStates[TAB_LEFT] = STATE_END;
					if(currentTab == TAB_LEFT)
					{
						rankAdapter.setData(null, TAB_LEFT);
					}
				}
				
				// Only successful initial loads are written, so the cache holds just the first page
				// for each rank type.
				if(mode == 0 && firstPageResult != null && leftRankList == firstPageResult)
					AppHelper.writeDataFile(cacheKey(rankType), JSON.toJSONString(firstPageResult));
				
				// Footer and overlays change only if the left tab is still shown; otherwise
				// selectTab redraws them from tabStates when the user returns.
				if(currentTab == TAB_LEFT)
                {
					updateFooterForTab(TAB_LEFT);
					loadingContainer.setVisibility(View.INVISIBLE);
					rootContainer.setVisibility(View.VISIBLE);
                }
				leftLoadTask = null;
				// Reset even for cached or append loads, where it was already 1.
				tabLoading[0] = 1;
				
			}
			
			private String cacheKey(String suffix) {
				return "ProgramRank"+suffix;
			}
	    }
	 
	 /**
	  * Loads the right tab from the secondary API with no cache; the Boolean return is unused and
	  * the response is kept in the result field.
	  */
	 private class RankRefreshTask extends AsyncTask<Void, Void, Boolean> {
	    	
	    	private HotProgramContentList result = null;
	    	private String rankType = "";
	    	private int page = 0;
	    	private int mode = 0;
	    	
	    	public RankRefreshTask(String type, int page, int pageMode)
	    	{
	    		rankType = type;
	    		this.page = page;
	    		mode = pageMode;
	    	}

			@Override
			protected Boolean doInBackground(Void... arg0) {
				result = GardatraApi.getSecondaryRankList(rankType,page);
				return null;
			}
			
			@Override
			protected void onPreExecute() {
				// Mode 0 hides the content behind the full-screen wait container and flags the tab
				// as loading; mode 1 only switches the footer to its spinner.
				if(mode == 0)
				{
					loadingContainer.setVisibility(View.VISIBLE);
					tabLoading[1] = 0;
					rootContainer.setVisibility(View.INVISIBLE);
				}
				else if(mode == 1)
				{
					showLoadingMore();
					tabStates[TAB_RIGHT] = STATE_LOADING;
				}
				
				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				
				// The field is named explicitly because the parameter, also called result, is the
				// unused Boolean.
				if(AppHelper.handleResponse(RankRefreshTask.this.result, ProgramRankActivity.this, true)) {
					
					if(mode == 0)
						rightRankList = RankRefreshTask.this.result;
					else
					{
						// Append mode adds the new page to the existing right list in place.
						rightRankList.getData().addAll(RankRefreshTask.this.result.getData());
					}
					
					
					if(currentTab == TAB_RIGHT)
					{
						rankAdapter.setData(rightRankList.getData(), TAB_RIGHT);
						if(mode == 0)
						{
							rankListView.setSelection(0);
						}
					}
					
					// Unlike the left task, this decides from this page's size alone: a page of 20
					// or 40 rows means more may follow, while 15 or 0 rows ends the tab.
					if(RankRefreshTask.this.result != null &&
							RankRefreshTask.this.result.getData() != null &&
							RankRefreshTask.this.result.getData().size() > 0 &&
							RankRefreshTask.this.result.getData().size()%20 == 0)
					{
						tabStates[TAB_RIGHT] = STATE_MORE;
					}
					else
					{
						tabStates[TAB_RIGHT] = STATE_END;
					}
				} else {
					tabStates[TAB_RIGHT] = STATE_END;
					
					if(currentTab == TAB_RIGHT)
					{
						rankAdapter.setData(null, TAB_RIGHT);
					}
				}
				// As in the left task, footer and overlays are redrawn only when the right tab is
				// still current.
				if(currentTab == TAB_RIGHT)
                {
					updateFooterForTab(TAB_RIGHT);
					loadingContainer.setVisibility(View.INVISIBLE);
					rootContainer.setVisibility(View.VISIBLE);
                }
				
				tabLoading[1] =1;
				rightLoadTask = null;
			}
	 
	 }
	 
	 /**
	  * Serves both tabs; setData swaps both the rows and the tab flag, which decides whether rank
	  * numbers are drawn.
	  */
	 public class RankAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

		    /**
		     * Shadows the activity's currentTab and follows the tab passed to setData, not the tab
		     * the user last selected.
		     */
		    private int currentTab = TAB_LEFT;
		    private ArrayList<ProgramContent> items = null;
		    
		    public RankAdapter(ArrayList<ProgramContent> data) {
		        items = data;
		        updateEmptyView();
		    }

		    public void setData(ArrayList<ProgramContent> data, int tab) {
		    	items = data;
		    	currentTab = tab;
		    	notifyDataSetChanged();
		    	updateEmptyView();
		    }

		    /**
		     * Shows either the hint or the list, never both; null and empty data are treated
		     * alike.
		     */
		    private void updateEmptyView() {
		        if((items == null) || (items.size() == 0)) {
		            emptyHintText.setVisibility(View.VISIBLE);
		            rankListView.setVisibility(View.INVISIBLE);
		        } else {
		            emptyHintText.setVisibility(View.INVISIBLE);
		            rankListView.setVisibility(View.VISIBLE);
		        }
		    }

		    @Override
		    public int getCount() {
		        return (items == null) ? 0 : items.size();
		    }

		    @Override
		    public Object getItem(int position) {
		        // Positions at or past the data size return null; with no header views, the footer
		        // row's position equals the data size, so onItemClick ignores footer taps.
		        return ((items == null) || (position >= items.size())) ? null :
		                items.get(position);
		    }

		    @Override
		    public long getItemId(int position) {
		        return position;
		    }

		    @Override
		    public View getView(int position, View convertView, ViewGroup parent) {
		        ViewHolder holder = null;
		        // Rows are recycled: a new row inflates the layout and stores its looked-up views
		        // in a ViewHolder tag, and a reused row reads them back.
		        if(convertView == null) {
		            convertView = getLayoutInflater().inflate(R.layout.gardatra_rank_program_listarry, null);
		            holder = new ViewHolder();
		            holder.coverImage = (ImageView)(convertView.findViewById(R.id.gardatra_rank_program_image));
		            holder.nameText = (TextView)(convertView.findViewById(R.id.gardatra_rank_program_name));
					holder.numberText = (TextView)(convertView.findViewById(R.id.gardatra_rank_program_no));
		            holder.coverRoot = (RelativeLayout)(convertView.findViewById(R.id.gardatra_rank_program_image_root));
		            holder.numberRoot = (RelativeLayout)(convertView.findViewById(R.id.gardatra_rank_no_layout));
		            convertView.setTag(holder);
		        } else {
		            holder = (ViewHolder)(convertView.getTag());
		        }
		        
		        ProgramContent data = (ProgramContent) getItem(position);
		        holder.nameText.setText(data.getProgram_name());
		        
		        String imageUrl = data.getProgram_pic_list();
		        // An empty picture string hides the whole cover area; otherwise the loader shows
		        // the cached program icon until the image arrives.
		        if(imageUrl.equals(""))
		        {
		        	holder.coverRoot.setVisibility(View.GONE);
		        } else {
		        	holder.coverRoot.setVisibility(View.VISIBLE);
		        
		            ImageLoader.getInstance().display(imageUrl,
		                holder.coverImage, AppCache.getProgramIconBitmap()
		                , imageRequestTracker);
		        }
		        
		        // Rank numbers appear only for the left tab; right-tab rows hide the number area.
		        if(currentTab == TAB_LEFT)
				{
					holder.numberRoot.setVisibility(View.VISIBLE);
					String numberString = "";
					// The top three get red "01." to "03."; the others are gray and zero-padded
					// below 10, so position 4 gives "05." and position 11 gives "12.".
					if(position < 3)
					{
						numberString = "0"+(position+1)+".";
						holder.numberText.setTextColor(0xFFC03B2A);
					}
					else
					{
						int no = position + 1;
						
						if(no < 10)
						{
							numberString = "0"+no+".";
						}
						else
						{
							numberString = no+".";
						}
						holder.numberText.setTextColor(Color.GRAY);
					}
					holder.numberText.setText(numberString);
				}
				else
				{
					holder.numberRoot.setVisibility(View.GONE);
				}
		        
		        return convertView;
		    }

		    @Override
		    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		    	// A null item, such as the footer row, opens nothing; otherwise the program's id
		    	// and name are passed to the detail screen.
		    	ProgramContent pc = (ProgramContent) getItem(position);
		        if(pc != null) {
		        	AppHelper.openProgramDetail(ProgramRankActivity.this, pc.getId(), pc.getProgram_name());
		        	
		        }
		    }

		    /**
		     * Caches one row's looked-up views so recycled rows avoid repeated findViewById calls.
		     */
		    class ViewHolder {
		        private TextView nameText;
		        private ImageView coverImage;
		        private RelativeLayout coverRoot;
		        private TextView numberText;
		        private RelativeLayout numberRoot;
		    }
		    
		}
}
