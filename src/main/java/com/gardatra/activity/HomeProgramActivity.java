/*
 * Drives a two-tab home screen: the left tab is a sectioned list with a search bar header, a row
 * of recommend banners and a playing section whose sub-tabs switch between the lists in
 * playingList, and the right tab is a list of one- or two-banner rows built from selectionList.
 * HomeDataTask fills the left tab (mode 0 shows the cached JSON first and then fetches),
 * SectionTask loads further pages of one sub-section, and SelectionTask fills or extends the right
 * tab. Each running task is kept in a field that is cleared in onPostExecute and checked before
 * most new starts. All three share sectionLoadStates and sectionPages, where slot 5 is the right
 * tab and lower slots are sub-sections, and refreshFooter turns those states into the look of the
 * one load-more footer both lists use. onResume compares the current user and city with the last
 * seen ones to choose between a full reload, a reload of the local sub-section and a quiet refresh
 * once two minutes have passed.
 */
package com.gardatra.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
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
import com.solmevia.ui.ExitHelper;
import com.solmevia.ui.R;
import com.solmevia.utility.PageTracker;
import com.gardatra.base.AppHelper;
import com.gardatra.base.BitmapFileCache;
import com.gardatra.content.HomepageFeedList;
import com.gardatra.content.HotChannelListContent;
import com.gardatra.content.HotChannelListContent.DataWraper.ProgramListContentWrapper;
import com.gardatra.content.HotChannelListContent.HotDataWraper;
import com.gardatra.content.ProgramContent;
import com.gardatra.content.ProgramContentList;
import com.gardatra.content.RecommendProgramTypeContent;
import com.gardatra.content.SelectionListContent;
import com.gardatra.custom.LoadingView;
import com.gardatra.custom.UITableView;
import com.gardatra.image.ImageLoader;
import com.gardatra.net.GardatraApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Fields are declared between the methods, and the tasks and adapters, all inner classes, read and
 * write them directly on the main thread; the background steps of HomeDataTask and SectionTask
 * also read userProfile.
 */
public class HomeProgramActivity extends Activity {

	/**
	 * Same strings that cacheKeyFor returns for tab 0 and tab 1; the cache reads and writes in the
	 * tasks go through cacheKeyFor.
	 */
	private final String homeCacheKey = "homeprogram";
	private final String selectionCacheKey = "homeselection";

	/**
	 * Row types tested by the left list's item click handler. HomeAdapter.getItemViewType returns
	 * a section's type for its rows, and rebuildSections gives the playing section
	 * VIEW_TYPE_PROGRAM (4).
	 */
	public static final int VIEW_TYPE_TITLE = 0;
	public static final int VIEW_TYPE_CHANNEL = 1;
	public static final int VIEW_TYPE_FRIEND = 2;
	public static final int VIEW_TYPE_HOT = 3;
	public static final int VIEW_TYPE_PROGRAM = 4;

	/**
	 * Of these, HomeAdapter uses VIEW_TYPE_SELECTION (7) as the row type of the recommend banners
	 * and VIEW_TYPE_FOOTER (8) as that section's header type; the playing section's header type 5
	 * is written as a literal in the adapter and the click handlers.
	 */
	private static final int VIEW_TYPE_SECTION = 0;
	private static final int VIEW_TYPE_PLAYING = 1;
	private static final int VIEW_TYPE_SEARCH = 2;
	private static final int VIEW_TYPE_LOCAL = 3;
	private static final int VIEW_TYPE_RECOMMEND = 4;
	private static final int VIEW_TYPE_LOAD_MORE = 5;
	private static final int VIEW_TYPE_SPECIAL = 6;
	private static final int VIEW_TYPE_SELECTION = 7;
	private static final int VIEW_TYPE_FOOTER = 8;
	private static final int VIEW_TYPE_EMPTY = 9;

	/**
	 * Values of tabLoadStates: IDLE means the tab has nothing to show yet, so the wait view covers
	 * it, and LOADING is set once cached or fetched data is on screen. STATE_IDLE is also passed
	 * to setSectionState, where 0 means the load-more button.
	 */
	private static final int STATE_IDLE = 0;
	private static final int STATE_LOADING = 1;

	public static final int LEFT_TAB = 0;
	public static final int RIGHT_TAB = 1;

	/**
	 * Set in onCreate after initViews; it sizes the banner images in specialBannerView and lets
	 * sectionIndexAt turn a tap's x offset into a sub-section index.
	 */
	int screenWidth;

	public final int stateIdle = 0, stateLoading = 1, stateDone = 2, stateError = 3;

	public HomeProgramActivity() {

	}

	/**
	 * inflater must be set before initViews inflates the footer and search bar, and views must
	 * exist before selectTab styles the tabs. No data is fetched here; the first load starts in
	 * onResume.
	 */
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.homepage_program_activity);

		inflater = LayoutInflater.from(this);

		initViews();
		// tabLoadStates is still IDLE at this point, so the wait view is shown over the left tab.
		selectTab(LEFT_TAB);
		
		screenWidth = AppHelper.calcWidthMinus(this, 0);

	}

	/**
	 * Left-tab list. The search bar header takes list position 0, so click positions are shifted
	 * by one before the adapter is asked.
	 */
	private UITableView hotChannelTable = null;
	/**
	 * Shown over whichever tab still has tabLoadStates IDLE; hidden once that tab has content.
	 */
	LinearLayout waitLoadingView = null;
	/**
	 * Passed as the options to every ImageLoader.display call in both adapters.
	 */
	private BitmapFileCache imageOptions = new BitmapFileCache();
	/**
	 * Shown two per row as banners in the first section of the left list; with an odd count, the
	 * last entry gets no row.
	 */
	private ArrayList<RecommendProgramTypeContent> recommendTypes = null;	
	/**
	 * Sub-sections of the playing section, matched by index with sectionLoadStates, sectionPages
	 * and the five tab slots of playingSectionView. The entries named "本地" and "收藏" are found by
	 * name through findLocalIndex and findFavoriteIndex.
	 */
	private ArrayList<ProgramListContentWrapper> playingList = null;
	/**
	 * Right-tab data. It is replaced by a first or refreshed load and extended by load-more pages.
	 */
	private SelectionListContent selectionList = null;

	// fetch data
	HomeDataTask homeDataTask = null;

	/**
	 * Loads the left tab. loadMode 0 shows cached data first and then fetches, 1 fetches behind a
	 * cancellable progress dialog, and 3 fetches with only loadingView showing; any other value
	 * just fetches. Each sub-section is requested with 20 entries, which matches the full-page
	 * test in onPostExecute.
	 */
	class HomeDataTask extends AsyncTask<Void, Void, Boolean> {

		private int loadMode = 0;
		private ProgressDialog progressDialog = null;
		private HotChannelListContent homeResult = null;
		private HotChannelListContent cachedResult = null;
		private int pageNumber = 1;

		public HomeDataTask(int mode, int page) {
			this.loadMode = mode;
			this.pageNumber = page;
		}

		@Override
		protected void onPreExecute() {
			// Mode 0 hides both lists first when the left tab is selected, so only cached data or
			// the wait view can appear.
			if (this.loadMode == 0) {
				if (selectedTab == LEFT_TAB) {
					selectionListView.setVisibility(View.GONE);
					hotChannelTable.setVisibility(View.GONE);
				}

				// load cache data
				this.cachedResult = (HotChannelListContent) AppHelper.readJsonCache(cacheKeyFor(0),
						HotChannelListContent.class);
				// If the cached copy passes handleResponse, its lists go on screen at once and the
				// network result replaces them later. Otherwise the cache file is deleted, so the
				// same copy is not read again, and the tab stays IDLE under the wait view.
				if (AppHelper.handleResponse(cachedResult,
						HomeProgramActivity.this, false)) {
					// use cache
					loadingView.setVisibility(View.VISIBLE);

					recommendTypes = cachedResult.getData()
							.getRecommend_programTypes();
					playingList = cachedResult.getData().getPlaying_list();
					
					// The cache key is the same for every user, so the personal sub-sections from
					// the cached copy are emptied when nobody is logged in, and the local one is
					// emptied when the user has no city code.
					if(userProfile == null || userProfile.getId().equals("")){
						clearLocalSection();
						clearFavoriteSection();
					}else{
						if(userProfile.getCity_code().equals("")){
							clearLocalSection();
						}
					}

					// rebuild adapter
					adapter.rebuildSections();

					// The footer is hidden while cached data is shown. showingSections tells the
					// sub-tab click handlers to keep it hidden until fresh data arrives.
					if (selectedTab == LEFT_TAB) {
						hideLoadMore();
					}
					showingSections = true;

					if (selectedTab == LEFT_TAB) {
						waitLoadingView.setVisibility(View.INVISIBLE);
						hotChannelTable.setVisibility(View.VISIBLE);
					}
					// Marks the left tab as having content, so switching back to it hides the wait
					// view.
					tabLoadStates[LEFT_TAB] = STATE_LOADING;
				} else {
					loadingView.setVisibility(View.GONE);

					// not use cache
					AppHelper.deleteDataFile(cacheKeyFor(0));
					if (selectedTab == LEFT_TAB) {
						waitLoadingView.setVisibility(View.VISIBLE);
					}
					// Stays IDLE until onPostExecute, so a tab switch in the meantime shows the
					// wait view instead of an empty list.
					tabLoadStates[LEFT_TAB] = STATE_IDLE;
					if (selectedTab == LEFT_TAB) {
						hotChannelTable.setVisibility(View.INVISIBLE);
					}
					showingSections = false;
				}

			} else if (this.loadMode == 1) {
				// show progress dialog
				this.progressDialog = new ProgressDialog(HomeProgramActivity.this);
				this.progressDialog.setMessage("刷新中...");
				this.progressDialog.setIndeterminate(true);
				this.progressDialog.setCancelable(true);
				// Cancelling the dialog cancels the task with interruption. AsyncTask then calls
				// onCancelled instead of onPostExecute, so nothing from this run reaches the
				// screen.
				this.progressDialog.setOnCancelListener(new OnCancelListener() {

					@Override
					public void onCancel(DialogInterface arg0) {
						HomeDataTask.this.cancel(true);
					}

				});
				this.progressDialog.show();
			} else if (loadMode == 3) {
				// Mode 3 is the quiet refresh started from onResume: the current list stays
				// visible and only loadingView shows progress.
				loadingView.setVisibility(View.VISIBLE);
			}
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			
			try {
				if (this.loadMode == 0) {
					// Only InterruptedException is caught. If cancel(true) interrupts this sleep,
					// the fetch below is skipped and homeResult stays null.
					Thread.sleep(300);
				}
				
				// A logged-out user fetches with an empty id and an empty city code.
				String uid = "";
				String cityCode = "";
				
				if(userProfile != null){
					uid = userProfile.getId();
					cityCode = userProfile.getCity_code();
					
				}

				// Requests page pageNumber with 20 entries per sub-section. The result is only
				// read in onPostExecute, on the main thread.
				this.homeResult = GardatraApi.getLiveChannelsPage(20, pageNumber, uid, cityCode);
				
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// The Boolean result is not used; onPostExecute judges success from homeResult.
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			if (this.progressDialog != null) {
				this.progressDialog.cancel();
			}

			// The overlay is hidden in every mode. For mode 0 the wait view is also cleared and
			// the tab is counted as loaded whether or not the fetch worked.
			loadingView.setVisibility(View.GONE);
			if (this.loadMode == 0) {
				waitLoadingView.setVisibility(View.INVISIBLE);
				tabLoadStates[LEFT_TAB] = STATE_LOADING;
			}

			if (AppHelper.handleResponse(this.homeResult,
					HomeProgramActivity.this, false)) {
				playingList = this.homeResult.getData().getPlaying_list();
				recommendTypes = this.homeResult.getData()
						.getRecommend_programTypes();

				// A sub-section index from before the refresh may now be out of range. With
				// playingSection 4 and only 3 sub-sections returned, it falls back to 0.
				if (playingSection >= playingList.size()) {
					playingSection = 0;
				}

				// rebuild adapter
				adapter.rebuildSections();
				adapter.notifyDataSetChanged();

				// Scrolls back to the top after the sections are rebuilt.
				hotChannelTable.setSelection(0);

				// Resets every sub-section to page 1 and picks its footer state. A full page of 20
				// items gets the load-more button (0); 12 items mark the last page (1, footer
				// hidden); an empty "收藏" sub-section gets state 4 for the no-favorites text. Both
				// arrays have six slots and slot 5 belongs to the right tab, so this loop expects
				// at most five sub-sections.
				for (int i = 0; i < playingList.size(); i++) {
					sectionPages[i] = 1;
					if (playingList.get(i).getList().size() < 20) {
						setSectionState(i, 1);
					}else{
						setSectionState(i, 0);
					}
					if(playingList.get(i).getName().equals("收藏") && playingList.get(i).getList().size() == 0){
						setSectionState(i, 4);
					}
				}

				// write cache
				AppHelper.writeDataFile(cacheKeyFor(0), JSON.toJSONString(this.homeResult));

				// The accepted response has just been cached for the next mode 0 start. The
				// success time is kept for onResume's two-minute refresh check.
				lastRefreshTime = System.currentTimeMillis();
				// Fresh data is now on screen, so sub-tab clicks show each sub-section's own
				// footer state.
				showingSections = false;
			} else {
				// On failure only the shown sub-section is touched: state 0 gives it the load-more
				// button footer.
				setSectionState(playingSection, STATE_IDLE);
			}
			if (selectedTab == 0) {
				refreshFooter(playingSection);
			}
			// Cleared so that onResume may start another load.
			homeDataTask = null;
			
			// The lists are shown or hidden only if the left tab is still selected when the task
			// ends.
			if (selectedTab == 0) {
				selectionListView.setVisibility(View.GONE);
				hotChannelTable.setVisibility(View.VISIBLE);
			}
		}

	}

	/**
	 * Index into playingList of the sub-section whose programs the playing section lists.
	 * onPostExecute and playingSectionView both reset it to 0 when it falls out of range.
	 */
	private int playingSection = 0;
	private int selectedTab = 0;
	/**
	 * Footer state per sub-section, with slot 5 for the right tab, in the codes refreshFooter
	 * maps. Every slot starts at 0, which is the load-more button.
	 */
	private int[] sectionLoadStates = new int[6];
	/**
	 * Indexed by LEFT_TAB and RIGHT_TAB, and holds STATE_IDLE or STATE_LOADING.
	 */
	private int[] tabLoadStates = new int[2];

	/**
	 * Last loaded page per section, with the same indexes as sectionLoadStates. Load more
	 * pre-increments it before the request.
	 */
	private int[] sectionPages = new int[] { 1, 1, 1, 1, 1, 1 };

	private RelativeLayout loadMoreLayout = null;
	private TextView loadMoreText;
	private ProgressBar loadMoreProgress;
	/**
	 * One footer view shared by both lists. The show and hide methods below change its parts in
	 * place.
	 */
	private View loadMoreView = null;
	/**
	 * True while cached data is shown and the network response has not arrived yet. Sub-tab
	 * switches then hide the footer instead of following sectionLoadStates.
	 */
	private boolean showingSections = false;

	/**
	 * Set in onCreate before initViews, and used by both adapters to inflate rows.
	 */
	LayoutInflater inflater;
	RelativeLayout leftTabButton;
	RelativeLayout rightTabButton;
	LinearLayout leftTabBg;
	LinearLayout rightTabBg;
	TextView leftTabText;
	TextView rightTabText;
	View searchBar;
	EditText searchInput;

	RelativeLayout leftButton;
	ImageView leftButtonIcon;
	

	/**
	 * Each resume re-reads the current user and compares it with userId and cityCode from the last
	 * resume. The first resume starts a mode 0 load. A logout empties the personal sub-sections. A
	 * new user id starts a mode 0 reload when no load is running. A changed city reloads only the
	 * local sub-section from page 1. Otherwise a mode 3 refresh runs when the last success is more
	 * than two minutes old.
	 */
	@Override
	protected void onResume() {

		userProfile = AppCache.getCurrentUser();

		if (firstResume) {
			// load data
			homeDataTask = new HomeDataTask(0, 1);
			homeDataTask.execute();
			firstResume = false;

			// Stays empty when logged out, so a later login is seen as a new user id.
			if (userProfile != null) {
				cityCode = userProfile.getCity_code();
				userId = userProfile.getId();
			}

		} else if (userProfile == null) {

			// Runs only if someone was logged in at the last resume and data exists; the clear
			// methods need a non-null playingList.
			if(playingList != null && !this.userId.equals("")){
				clearFavoriteSection();
				clearLocalSection();
				
				adapter.notifyDataSetChanged();
			}
			
			this.userId = "";
			this.cityCode = "";

			// 2 * 60 * 1000 is two minutes in milliseconds, so a last success 130 000 ms ago
			// passes and one 90 000 ms ago does not. lastRefreshTime starts at 0, so until a load
			// succeeds any resume passes.
			if (System.currentTimeMillis() - lastRefreshTime > 2 * 60 * 1000
					&& homeDataTask == null) {
				homeDataTask = new HomeDataTask(3, 1);
				homeDataTask.execute();

			}
		} else if (!userProfile.getId().equals(this.userId)) {
			// login

			this.cityCode = userProfile.getCity_code();
			// The new id is stored before loading, so the next resume with the same user does not
			// reload again.
			this.userId = userProfile.getId();

			if (homeDataTask == null) {
				homeDataTask = new HomeDataTask(0, 1);
				homeDataTask.execute();
			}

		} else if (userProfile.getId().equals(this.userId)) {
			// Same user with a changed city: the old local items are removed at once, and page 1
			// of the local sub-section is then fetched.
			if (!userProfile.getCity_code().equals(this.cityCode)) {

				if (playingList != null) {
					clearLocalSection();
					adapter.notifyDataSetChanged();
				}

				// change city
				if (sectionTask == null && playingList != null) {
					// reload section
					int local_index = findLocalIndex();
					// Reloads only when the local tab exists.
					if(local_index >= 0){
						// Page 1 makes replaceSectionPrograms clear the local list before adding
						// the new items, instead of appending them.
						sectionPages[local_index] = 1;
						if (sectionTask != null) {
							sectionTask.cancel(true);
							sectionTask = null;
						}
						sectionTask = new SectionTask(sectionPages[local_index], local_index,
								playingList.get(local_index).getType());
						sectionTask.execute();
					}

				}

				// Stored whether or not a reload could start here, so the next resume with this
				// city takes the stale-refresh branch instead.
				this.cityCode = userProfile.getCity_code();
				this.userId = userProfile.getId();

			} else if (System.currentTimeMillis() - lastRefreshTime > 2 * 60 * 1000
					&& homeDataTask == null) {
				homeDataTask = new HomeDataTask(3, 1);
				homeDataTask.execute();

			}

		}
		
		// The left header button is rebound on every resume. With an empty screen name it opens
		// the play record. Otherwise it opens the topic or the live room named in
		// IkanUtils.intentExtras, checking the topic key first, and falls back to the quick switch
		// screen.
		if (IkanUtils.getScreenName().equals("")) {
			leftButtonIcon.setImageResource(R.drawable.live_not_play_icon);
			leftButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					AppHelper.openPlayRecord(HomeProgramActivity.this);
				}
			});
		} else {
			leftButtonIcon.setImageResource(R.drawable.live_play_icon);
			leftButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (IkanUtils.intentExtras.containsKey("INTENT_TOPIC_ITEM_ID_KEY")) {
						AppHelper.openTopicReply(HomeProgramActivity.this,
								IkanUtils.intentExtras.get("INTENT_TOPIC_ITEM_ID_KEY"),
								true,
								IkanUtils.intentExtras.get("INTENT_TOPIC_ITEM_NAME_KEY"));
					} else if (IkanUtils.intentExtras.containsKey("INTENT_CHANNEL_ID_KEY")) {
						AppHelper.openLiveRoomDetail(HomeProgramActivity.this,
								IkanUtils.intentExtras.get("INTENT_CHANNEL_ID_KEY"),
								IkanUtils.intentExtras.get("INTENT_CHANNEL_NAME_KEY"));
					} else {
						AppHelper.openQuickSwitch(HomeProgramActivity.this);
					}
				}
			});
		}

		// Paired with trackPause in onPause.
		PageTracker.trackResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		PageTracker.trackPause(this);
		super.onPause();
	}

	/**
	 * Looks up and wires all views. It needs inflater to be set, and must run before selectTab or
	 * any task touches loadingView, the lists or the footer.
	 */
	public void initViews() {

		leftTabText = (TextView) findViewById(R.id.gardatra_homepage_left_text);
		leftTabText.setText("电视节目");
		rightTabText = (TextView) findViewById(R.id.gardatra_homepage_right_text);
		rightTabText.setText("精彩集锦");

		leftTabBg = (LinearLayout) findViewById(R.id.gardatra_homepage_left_btn_bg);
		rightTabBg = (LinearLayout) findViewById(R.id.gardatra_homepage_right_btn_bg);

		loadingView = (LoadingView) findViewById(R.id.gardatra_homepage_loadingview);
		loadingView.setVisibility(View.GONE);

		hotChannelTable = (UITableView) findViewById(R.id.gardatra_hotchannel_list);

		selectionListView = (ListView) findViewById(R.id.gardatra_homepage_selection_list);

		// Inflated once and added as the footer of both lists, so the methods that reshape it
		// affect whichever list is visible. Tab switches call refreshFooter with playingSection or
		// 5 to restyle it for the new tab.
		loadMoreView = inflater.inflate(R.layout.gardatra_list_loadmore, null);

		loadMoreProgress = (ProgressBar) loadMoreView.findViewById(R.id.gardatra_list_load_progressbar);
		loadMoreText = (TextView) loadMoreView.findViewById(R.id.gardatra_list_load_text);
		loadMoreLayout = (RelativeLayout) loadMoreView.findViewById(R.id.gardatra_list_loadmore_root);

		hotChannelTable.addFooterView(loadMoreView);
		
		// On both lists, header and footer views are added before setAdapter, which ListView
		// requires on older platform versions.
		selectionListView.addFooterView(loadMoreView);

		selectionAdapter = new SelectionAdapter();
		selectionListView.setAdapter(selectionAdapter);

		hotChannelTable.setItemClass(HomeAdapter.SectionData.class);
		// Called for taps on a section header, and only the playing section's tab row (header type
		// 5) is handled. parent_position counts the search bar header, so one is taken off before
		// the adapter is asked.
		hotChannelTable
				.setSectionClickListener(new UITableView.SectionClickListener() {

					@Override
					public void onSectionClick(int parent_position, int headerTop, int sectionIndex) {

						// 5 is the header row of the playing section
						if (adapter.getItemViewType(parent_position - 1) == 5) {

							// headerTop is passed to sectionIndexAt, which reads it as a
							// horizontal offset. A tap left of the first tab gives -2 and is
							// ignored by the check below.
							int click_section = sectionIndexAt(headerTop);

							Log.i("AlarmService", "click_section="
									+ click_section + " PLAYING_SECTION_STATE="
									+ playingSection);

							if (playingSection != click_section
									&& click_section >= 0) {

								// local and favorite sections need a logged-in user
								if (click_section == findLocalIndex()
										|| click_section == findFavoriteIndex()) {

									// Either personal sub-section needs a logged-in user, and the
									// local one also needs a city code. Otherwise a toast is shown
									// and the login or location screen opens, with no switch.
									if (userProfile == null || userProfile.getId().equals("")) {
										AppHelper.showToast("请先登录", 10);
										AppHelper.openLogin(HomeProgramActivity.this);
										return;
									} else {
										if (click_section == findLocalIndex()
												&& userProfile.getCity_code().equals("")) {
											AppHelper.showToast("请先设置位置", 10);
											AppHelper.openSetLocation(HomeProgramActivity.this);
											return;
										}
									}
								}

								// Switches the sub-section, redraws so the rows come from the new
								// list, and scrolls back to the tab row.
								playingSection = click_section;
								Log.i("AlarmService", "section_fake_state="
										+ playingSection);

								adapter.notifyDataSetChanged();

								// scroll list view
								Log.i("AlarmService", "sectionIndex="
										+ parent_position);
								hotChannelTable.setSelection(parent_position);
								hotChannelTable.removeCachedBitmap(parent_position);

								// While cached data is shown the footer stays hidden; after that
								// it reflects the new sub-section's state.
								if (showingSections) {
									hideLoadMore();
								} else {
									refreshFooter(playingSection);
								}
							}
						}
					}
				});

		waitLoadingView = (LinearLayout) findViewById(R.id.wait_loading1);
		
		hotChannelTable
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long arg3) {

						// Position 0 is the search bar header, which opens search through its own
						// listener.
						if (position == 0) {
							return;
						}

						// skip the search bar header
						int realPosition = position - 1;

						int viewType = adapter.getItemViewType(realPosition);

						// Channel and hot rows hold HotDataWraper items, and program rows hold
						// ProgramContent. The recommend banner rows react only through the click
						// listeners set on their images.
						if (viewType == VIEW_TYPE_CHANNEL
								|| viewType == VIEW_TYPE_HOT) {
							HotChannelListContent.HotDataWraper item = (HotChannelListContent.HotDataWraper) adapter
									.getItem(realPosition);
							if (item != null) {
								String channelName = item.getChannel_name();
								String channelId = item.getChatroom_id();

								AppHelper.openChannelDetail(HomeProgramActivity.this, channelId,
										channelName);
							}
						} else if (viewType == VIEW_TYPE_FRIEND) {
							// Friend rows need a login, and open the add-friend screen only when
							// the item has chats.
							if (userProfile == null) {
								AppHelper.openLogin(HomeProgramActivity.this);
							} else {
								HotChannelListContent.HotDataWraper item = (HotChannelListContent.HotDataWraper) adapter
										.getItem(realPosition);
								if (item != null && item.getChats() != null
										&& !item.getChats().isEmpty()) {
									Intent intent = new Intent(
											HomeProgramActivity.this,
											AddFriendActivity.class);
									startActivity(intent);
								}
							}
						} else if (viewType == VIEW_TYPE_PROGRAM) {
							ProgramContent item = (ProgramContent) adapter.getItem(realPosition);
							AppHelper.openProgramDetail(HomeProgramActivity.this,
									item.getProgram_id(), item.getProgram_name());
						}

					}

				});

		leftTabButton = (RelativeLayout) findViewById(R.id.gardatra_homepage_left_btn);
		leftTabButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Switching to the left tab restores its footer state, and shows the wait view
				// instead of the list if no data has arrived yet.
				if (selectedTab != LEFT_TAB) {
					// show hot channel
					selectTab(LEFT_TAB);

					selectionListView.setVisibility(View.GONE);
					
					refreshFooter(playingSection);

					if (tabLoadStates[LEFT_TAB] == STATE_IDLE) {
						waitLoadingView.setVisibility(View.VISIBLE);
						hotChannelTable.setVisibility(View.GONE);
					} else {
						waitLoadingView.setVisibility(View.INVISIBLE);
						hotChannelTable.setVisibility(View.VISIBLE);
					}
				}
			}

		});

		rightTabButton = (RelativeLayout) findViewById(R.id.gardatra_homepage_right_btn);
		rightTabButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (selectedTab != RIGHT_TAB) {
					// show selection
					selectTab(RIGHT_TAB);

					// Slot 5 holds the right tab's footer state.
					refreshFooter(5);

					hotChannelTable.setVisibility(View.GONE);

					// The right tab's data is loaded on its first selection; later selections
					// reuse selectionList, which is only set after a successful response.
					if (selectionList == null && selectionLoadTask == null) {
						selectionLoadTask = new SelectionTask(0, 1);
						selectionLoadTask.execute();
					}

					if (tabLoadStates[RIGHT_TAB] == STATE_IDLE) {
						waitLoadingView.setVisibility(View.VISIBLE);
						selectionListView.setVisibility(View.GONE);
					} else {
						waitLoadingView.setVisibility(View.INVISIBLE);
						selectionListView.setVisibility(View.VISIBLE);
					}

				}
			}
		});

		searchBar = inflater.inflate(R.layout.homepage_program_search_bar,
				null);

		searchInput = (EditText) searchBar.findViewById(R.id.gardatra_choose_channel_head_search_input_edit);
		// The search bar becomes position 0 of the left list, ahead of every adapter row.
		hotChannelTable.addHeaderView(searchBar);

		adapter = new HomeAdapter();
		hotChannelTable.setAdapter(adapter);

		// The search field is used as a button that opens the search screen.
		searchInput.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AppHelper.openSearch(HomeProgramActivity.this);
			}
		});

		leftButton = (RelativeLayout) findViewById(R.id.left_btn);
		leftButton.setVisibility(View.VISIBLE);
		leftButtonIcon = (ImageView) findViewById(R.id.left_btn_img);		

	}

	/**
	 * Updates the selected index, the tab colors and the wait view. It does not show or hide
	 * either list; the tab click handlers and the tasks do that.
	 */
	public void selectTab(int index) {

		selectedTab = index;

		if (index == RIGHT_TAB) {
			leftTabBg.setVisibility(View.INVISIBLE);
			leftTabText.setTextColor(0xffcfcfcf);
			rightTabBg.setVisibility(View.VISIBLE);
			rightTabText.setTextColor(0xffffffff);
		} else {
			rightTabBg.setVisibility(View.INVISIBLE);
			rightTabText.setTextColor(0xffcfcfcf);
			leftTabBg.setVisibility(View.VISIBLE);
			leftTabText.setTextColor(0xffffffff);
		}

		if (tabLoadStates[index] == STATE_IDLE) {
			// not loaded yet
			waitLoadingView.setVisibility(View.VISIBLE);
		} else {
			waitLoadingView.setVisibility(View.INVISIBLE);
		}

	}

	public ListView selectionListView;
	private SelectionAdapter selectionAdapter;
	/**
	 * Time of the last successful left-tab load, in milliseconds; 0 until a load succeeds.
	 */
	private Long lastRefreshTime = 0L;
	private Long lastLoadTime = 0L;

	int pendingSectionIndex;
	int lastSectionIndex;
	/**
	 * True until the first onResume starts the initial load.
	 */
	private boolean firstResume = true;

	public HomepageFeedList feedBackup;
	public HomepageFeedList cachedFeedList;
	private SelectionTask selectionLoadTask = null;

	/**
	 * Refreshed from AppCache on every resume. The background steps of HomeDataTask and
	 * SectionTask also read it.
	 */
	private UserProfile userProfile;
	/**
	 * User id and city seen at the last resume, compared in onResume to detect a login, a logout
	 * or a city change; both are empty while logged out.
	 */
	private String cityCode = "";
	private String userId = "";

	/**
	 * Loads the right tab. Mode 0 is the first load with cache, 1 a refresh behind a cancellable
	 * dialog, and 2 a load-more page that is appended. The page is sent as given, and the
	 * less-than-ten test in onPostExecute treats ten items as a full page.
	 */
	public class SelectionTask extends AsyncTask<Void, Void, Boolean> {

		private int mode = 0;
		private ProgressDialog progressDialog = null;
		private SelectionListContent selectionResult;
		private SelectionListContent cachedSelection;

		// mode = 0 auto
		// mode = 1 refresh manually
		// mode = 2 load more
		private int page;

		public SelectionTask(int aMode, int aPage) {
			this.mode = aMode;
			this.page = aPage;
		}

		@Override
		protected void onPreExecute() {

			if (this.mode == 0) {
				selectionListView.setVisibility(View.GONE);
				hotChannelTable.setVisibility(View.GONE);

				// load cache data
				cachedSelection = (SelectionListContent) AppHelper.readJsonCache(cacheKeyFor(1),
						SelectionListContent.class);

				// As on the left tab, a cached copy that passes handleResponse is shown at once.
				// Otherwise the cache file is deleted and the wait view stays until the fetch
				// ends.
				if (AppHelper.handleResponse(cachedSelection,
						HomeProgramActivity.this, false)) {
					selectionList = cachedSelection;

					// use cache
					loadingView.setVisibility(View.VISIBLE);

					// false rebuilds the row layout from scratch for the cached item count.
					selectionAdapter.appendRows(cachedSelection.getData()
							.size(), false);
					selectionAdapter.notifyDataSetChanged();

					hideLoadMore();

					showingSections = true;

					waitLoadingView.setVisibility(View.INVISIBLE);
					selectionListView.setVisibility(View.VISIBLE);
					tabLoadStates[RIGHT_TAB] = STATE_LOADING;

				} else {
					loadingView.setVisibility(View.GONE);

					// not use cache
					AppHelper.deleteDataFile(cacheKeyFor(1));

					waitLoadingView.setVisibility(View.VISIBLE);
					tabLoadStates[RIGHT_TAB] = STATE_IDLE;
					selectionListView.setVisibility(View.INVISIBLE);
					showingSections = false;
				}

			} else if (this.mode == 1) {
				// show progress dialog
				this.progressDialog = new ProgressDialog(
						HomeProgramActivity.this);
				this.progressDialog.setMessage("刷新中...");
				this.progressDialog.setIndeterminate(true);
				this.progressDialog.setCancelable(true);
				this.progressDialog.setOnCancelListener(new OnCancelListener() {

					@Override
					public void onCancel(DialogInterface arg0) {
						SelectionTask.this.cancel(true);
					}

				});
				this.progressDialog.show();
			} else if (this.mode == 2) {
				// show loading indicator
				setSectionState(5, 2);
				// State 2 was just set, so the footer becomes an unclickable spinner and the same
				// page cannot be requested twice from it.
				refreshFooter(5);
			}
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... voids) {
			// The return value is unused; onPostExecute judges the result by selectionResult.
			this.selectionResult = GardatraApi.getRecommendPrograms(this.page);
			return null;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (this.progressDialog != null) {
				this.progressDialog.cancel();
			}

			loadingView.setVisibility(View.GONE);
			if (this.mode == 0) {
				waitLoadingView.setVisibility(View.INVISIBLE);
				tabLoadStates[RIGHT_TAB] = STATE_LOADING;
			}

			if (AppHelper.handleResponse(this.selectionResult,
					HomeProgramActivity.this, false)) {

				// A load-more page is added to the existing items, so that the appended rows and
				// the item indexes from sumRowsBefore stay in step.
				if (this.mode != 2) {
					selectionList = this.selectionResult;
				} else {
					selectionList.getData().addAll(this.selectionResult.getData());
				}

				// Page 1 rebuilds the rows; later pages add rows for just the new items. A first
				// page of 13 items adds pattern 10 and then pattern 3: nine rows covering 13
				// items.
				if (this.page == 1) {
					selectionAdapter.appendRows(this.selectionResult.getData().size(), false);
				} else {
					selectionAdapter.appendRows(this.selectionResult.getData().size(), true);
				}
				selectionAdapter.notifyDataSetChanged();

				// Load-more pages are not cached; the cache holds the latest mode 0 or mode 1
				// response.
				if (this.mode != 2) {
					// write cache
					AppHelper.writeDataFile(cacheKeyFor(1), JSON.toJSONString(this.selectionResult));
				}

				showingSections = false;

				// Fewer than ten items mark the last page and hide the footer; ten or more offer
				// load more.
				if (this.selectionResult.getData().size() < 10) {
					setSectionState(5, 1);
				} else {
					setSectionState(5, 0);
				}

			} else {
				setSectionState(5, STATE_IDLE);
				if (this.mode == 2) {
					// The footer click pre-increments sectionPages[5], so a failed page 3 sets it
					// back to 2 and the next click asks for page 3 again.
					sectionPages[5] = this.page - 1;
				}
			}

			if (selectedTab == 1) {
				refreshFooter(5);
			}
			// Cleared so that the first-selection check and the load-more click can start a new
			// task.
			selectionLoadTask = null;

			if (selectedTab == 1) {
				selectionListView.setVisibility(View.VISIBLE);
				hotChannelTable.setVisibility(View.GONE);
			}

			super.onPostExecute(result);
		}

	}

	SectionTask sectionTask = null;

	/**
	 * Fetches one page of one playing sub-section by its type string and merges it into
	 * playingList. The page and the index are fixed at construction, and sectionPages already
	 * holds the page being requested.
	 */
	class SectionTask extends AsyncTask<Void, Void, Boolean> {

		int page = 2;
		int sectionIndex;
		ProgramContentList programResult = null;
		String sectionType;

		SectionTask(int aPage, int aIndex, String aType) {
			this.page = aPage;
			this.sectionType = aType;
			this.sectionIndex = aIndex;
		}

		@Override
		protected Boolean doInBackground(Void... voids) {
			// A logged-in user sends id and city code. A logged-out user sends empty ones, and for
			// the "favor" type no request is made and programResult stays null.
			if (userProfile != null) {
				this.programResult = GardatraApi.getPlayingNow(userProfile.getId(),
						this.page, this.sectionType,
						userProfile.getCity_code());
			} else {
				if (this.sectionType.equals("favor")) {
					this.programResult = null;
				} else {
					this.programResult = GardatraApi.getPlayingNow("", this.page,
							this.sectionType, "");
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (AppHelper.handleResponse(this.programResult, HomeProgramActivity.this, true)) {

				int size = this.programResult.getData().size();

				if (playingList == null && size > 0) {
					playingList = new ArrayList<ProgramListContentWrapper>();
				}

				// New items are merged into the sub-section's list; replaceSectionPrograms clears
				// the local list first on page 1.
				replaceSectionPrograms(this.sectionIndex,
						this.programResult.getData());

				// After items are added, the selection moves one row down from the current
				// selected item, if one is selected.
				int index = hotChannelTable.getSelectedItemPosition();

				if (size > 0 && index >= 0) {
					hotChannelTable.setSelection(index + 1);
				}

				// Same full-page rule as HomeDataTask: fewer than 20 items means there are no more
				// pages.
				if (size < 20) {
					setSectionState(this.sectionIndex, 1);
				} else {
					setSectionState(sectionIndex, 0);
				}

				// The sections are rebuilt so that counts and positions pick up the longer list.
				adapter.rebuildSections();
				adapter.notifyDataSetChanged();

			} else {
				setSectionState(this.sectionIndex, STATE_IDLE);
				// The caller pre-incremented the page, so it is stepped back and the next click
				// requests the same page again.
				sectionPages[this.sectionIndex] = this.page - 1;
			}
			// The footer follows the sub-section on screen, which can differ from the one this
			// task loaded if the user switched in the meantime.
			refreshFooter(playingSection);
			sectionTask = null;
			
			// show content list view
			if (selectedTab == 0) {
				selectionListView.setVisibility(View.GONE);
				hotChannelTable.setVisibility(View.VISIBLE);
			}

			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			// State 2 shows the spinner and makes the footer unclickable before the request
			// starts.
			setSectionState(this.sectionIndex, 2);
			refreshFooter(playingSection);

			super.onPreExecute();
		}

	}

	/**
	 * Appends newlist to the sub-section's items. The exception is the sub-section named "本地": it
	 * is emptied first when its page counter is 1, as it is after a city change.
	 */
	public void replaceSectionPrograms(int sectionIndex,
			ArrayList<ProgramContent> newlist) {
		
		if(playingList.get(sectionIndex).getName().equals("本地") && sectionPages[sectionIndex] == 1){
			playingList.get(sectionIndex).getList().clear();
		}
		
		playingList.get(sectionIndex).getList().addAll(newlist);
	}

	/**
	 * Tab 0 maps to the left tab's cache file, and any other value to the right tab's.
	 */
	private String cacheKeyFor(int tab) {
		return tab == 0 ? "homeprogram" : "homeselection";
	}

	/**
	 * No range check is made: sectionIndex must be 0 to 5, the size of sectionLoadStates.
	 */
	public void setSectionState(int sectionIndex, int state) {
		sectionLoadStates[sectionIndex] = state;
	}

	/**
	 * Turns the footer into a clickable load-more button bound to sectionIndex and to the tab
	 * selected now. A click pre-increments that slot's page, so page 1 becomes a request for page
	 * 2, and starts a task only if none of that kind is running. The failure paths step the page
	 * back.
	 */
	public void showLoadMoreButton(final int sectionIndex) {
		loadMoreProgress.setVisibility(View.INVISIBLE);
		loadMoreText.setText("点击加载更多");
		loadMoreLayout.setClickable(true);
		if (selectedTab == LEFT_TAB) {
			loadMoreLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (sectionTask == null) {
						sectionTask = new SectionTask(++sectionPages[sectionIndex], sectionIndex,
								playingList.get(sectionIndex).getType());
						sectionTask.execute();
					}
				}
			});
		} else {
			loadMoreLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (selectionLoadTask == null) {
						selectionLoadTask = new SelectionTask(2, ++sectionPages[5]);
						selectionLoadTask.execute();
					}
				}
			});
		}
		loadMoreText.setVisibility(View.VISIBLE);
		// The footer is grown back to 50 dp, since hideLoadMore collapses it to height 0.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) loadMoreLayout.getLayoutParams();
		layoutParams.height = AppHelper.dpToPx(50);
		loadMoreLayout.setLayoutParams(layoutParams);
	}

	/**
	 * End-of-list text in a non-clickable footer; the 50 dp height is written into the footer's
	 * existing layout params object.
	 */
	public void showNoMoreSections() {
		loadMoreProgress.setVisibility(View.INVISIBLE);
		loadMoreText.setText("没有更多节目了");
		loadMoreText.setVisibility(View.VISIBLE);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) loadMoreLayout.getLayoutParams();
		layoutParams.height = AppHelper.dpToPx(50);
		loadMoreLayout.setClickable(false);
	}
	
	/**
	 * Shown for state 4, which HomeDataTask sets when the "收藏" sub-section comes back empty.
	 */
	public void showNoFavorites() {
		loadMoreProgress.setVisibility(View.INVISIBLE);
		loadMoreText.setText("您还没有收藏的频道");
		loadMoreText.setVisibility(View.VISIBLE);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) loadMoreLayout.getLayoutParams();
		layoutParams.height = AppHelper.dpToPx(50);
		loadMoreLayout.setClickable(false);
	}

	/**
	 * Setting the height to 0 makes the shared footer take no room; the other footer methods set
	 * it back to 50 dp.
	 */
	public void hideLoadMore() {
		loadMoreProgress.setVisibility(View.GONE);
		loadMoreText.setVisibility(View.GONE);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) loadMoreLayout.getLayoutParams();
		layoutParams.height = 0;
		loadMoreLayout.setClickable(false);
	}

	public void refreshFooter(int sectionIndex) {
		// 0: load more, 1 and 3: nothing more to load, 2: loading, 4: no favorites
		int state = sectionLoadStates[sectionIndex];
		// Any state not listed leaves the footer as it was.
		if (state == 0) {
			showLoadMoreButton(sectionIndex);
		} else if (state == 1) {
			hideLoadMore();
		} else if (state == 2) {
			showLoadingFooter();
		} else if (state == 3) {
			hideLoadMore();
		} else if (state == 4) {
			showNoFavorites();
		}
	}

	/**
	 * State 2: the spinner shows, the text is hidden and clicks are off.
	 */
	public void showLoadingFooter() {
		loadMoreProgress.setVisibility(View.VISIBLE);
		loadMoreText.setVisibility(View.INVISIBLE);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) loadMoreLayout.getLayoutParams();
		layoutParams.height = AppHelper.dpToPx(50);
		loadMoreLayout.setClickable(false);
	}

	/**
	 * Empties the items of the first sub-section named "本地" but keeps the entry, so its tab stays.
	 * playingList must be non-null.
	 */
	public void clearLocalSection() {
		for(int i=0;i<playingList.size();i++){
			if(playingList.get(i).getName().equals("本地")){
				playingList.get(i).getList().clear();
				break;
			}
		}
	}
	
	/**
	 * Same as clearLocalSection for the first sub-section named "收藏".
	 */
	public void clearFavoriteSection() {
		for(int i=0;i<playingList.size();i++){
			if(playingList.get(i).getName().equals("收藏")){
				playingList.get(i).getList().clear();
				break;
			}
		}
	}
	
	/**
	 * Returns -1 when no sub-section has that name. onResume tests for -1, and the header tap
	 * compares the result only with a non-negative index.
	 */
	public int findLocalIndex(){
		for(int i=0;i<playingList.size();i++){
			if(playingList.get(i).getName().equals("本地")){
				return i;
			}
		}
		return -1;
	}
	
	public int findFavoriteIndex(){
		for(int i=0;i<playingList.size();i++){
			if(playingList.get(i).getName().equals("收藏")){
				return i;
			}
		}
		return -1;
	}

	public HomeAdapter adapter;
	LoadingView loadingView;

	/**
	 * Sends the current screen name to GardatraApi.changeQrFace off the main thread; it is started
	 * from onActivityResult.
	 */
	public class SyncTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... voids) {
			String screenName = IkanUtils.getScreenName();
			GardatraApi.changeQrFace(screenName);
			return null;
		}

	}

	/**
	 * Lays out the right tab's items in rows of one or two banners. rowTypes holds the item count
	 * of each row (1 or 2), getItemViewType turns that into view type 0 or 1, and sumRowsBefore
	 * turns a row position into the index of its first item. The rows must therefore add up to
	 * selectionList's item count.
	 */
	public class SelectionAdapter extends BaseAdapter {

		/**
		 * Row layouts keyed by item count 1 to 10, built once in the constructor.
		 */
		private HashMap<Integer, ArrayList<Integer>> layoutPatterns = new HashMap<Integer, ArrayList<Integer>>();
		private ArrayList<Integer> rowTypes = new ArrayList<Integer>();

		private static final int VIEW_TYPE_ONE_COLUMN = 0;
		private static final int VIEW_TYPE_TWO_COLUMN = 1;
		private static final int VIEW_TYPE_UNUSED = 2;

		public SelectionAdapter() {

			buildPatterns();
		}

		/**
		 * Stores a fixed row layout for each item count from 1 to 10, and each list adds up to its
		 * key: 7 gives 1, 2, 2, 1, 1.
		 */
		private void buildPatterns() {

			for (int i = 1; i <= 10; i++) {
				ArrayList<Integer> rowPattern = new ArrayList<Integer>();

				if (i == 1) {
					rowPattern.add(1);
				} else if (i == 2) {
					rowPattern.add(1);
					rowPattern.add(1);
				} else if (i == 3) {
					rowPattern.add(1);
					rowPattern.add(2);
				} else if (i == 4) {
					rowPattern.add(1);
					rowPattern.add(2);
					rowPattern.add(1);
				} else if (i == 5) {
					rowPattern.add(1);
					rowPattern.add(2);
					rowPattern.add(1);
					rowPattern.add(1);
				} else if (i == 6) {
					rowPattern.add(1);
					rowPattern.add(2);
					rowPattern.add(1);
					rowPattern.add(2);
				} else if (i == 7) {
					rowPattern.add(1);
					rowPattern.add(2);
					rowPattern.add(2);
					rowPattern.add(1);
					rowPattern.add(1);
				} else if (i == 8) {
					rowPattern.add(1);
					rowPattern.add(2);
					rowPattern.add(1);
					rowPattern.add(1);
					rowPattern.add(2);
					rowPattern.add(1);
				} else if (i == 9) {
					rowPattern.add(1);
					rowPattern.add(2);
					rowPattern.add(2);
					rowPattern.add(1);
					rowPattern.add(2);
					rowPattern.add(1);
				} else if (i == 10) {
					rowPattern.add(1);
					rowPattern.add(2);
					rowPattern.add(2);
					rowPattern.add(1);
					rowPattern.add(2);
					rowPattern.add(1);
					rowPattern.add(1);
				}

				layoutPatterns.put(i, rowPattern);
			}

		}

		/**
		 * The columns argument is used as an item count. It is split into blocks of ten plus a
		 * remainder, so 23 items add pattern 10 twice and then pattern 3. With append false the
		 * existing rows are dropped first, and a count of 0 adds nothing.
		 */
		public void appendRows(int columns, Boolean append) {
			if (!append) {
				rowTypes.clear();
			}

			while (columns >= 10) {
				rowTypes.addAll(layoutPatterns.get(10));

				columns -= 10;
			}

			if (columns > 0) {
				rowTypes.addAll(layoutPatterns.get(columns));
			}
		}

		@Override
		public int getCount() {
			return rowTypes.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * A row is built only while selectionList has items.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View retView = null;
			if (selectionList != null && selectionList.getData() != null
					&& selectionList.getData().size() != 0) {
				int rowType = getItemViewType(position);

				if (rowType == VIEW_TYPE_ONE_COLUMN) {
					retView = oneColumnView(position, convertView, parent);
				} else if (rowType == VIEW_TYPE_TWO_COLUMN) {
					retView = twoColumnView(position, convertView, parent);
				}
			}

			return retView;
		}

		protected View oneColumnView(int position, View convertView,
				ViewGroup parent) {

			SelectionViewHolder holder;

			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.homepage_program_selection_one_listarray,
						null);

				holder = new SelectionViewHolder();
				holder.oneLayout = (LinearLayout) convertView
						.findViewById(R.id.selection_one_layout);
				holder.oneImage = (ImageView) convertView
						.findViewById(R.id.selection_one_img);

				convertView.setTag(holder);
			} else {

				holder = (SelectionViewHolder) convertView.getTag();

			}

			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.oneLayout
					.getLayoutParams();
			layoutParams.width = AppHelper.calcWidthMinus(
					HomeProgramActivity.this, 0);
			// The height is 0.4875 of the width: a width of 720 px gives 351 px.
			layoutParams.height = (int) (layoutParams.width * 0.4875f);

			// Number of items before this row: with rows 1, 2, 2 and so on, row 2 starts at item 1
			// + 2 = 3.
			int index = sumRowsBefore(position);

			final SelectionListContent.SelectionWrapper p = selectionList
					.getData().get(index);

			holder.oneLayout.setLayoutParams(layoutParams);
			holder.oneLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					AppHelper.openProgramDetail(HomeProgramActivity.this, p.getId(),
							p.getProgram_name());

				}

			});

			ImageLoader.getInstance().display(p.getLarge_pic_banner(),
					holder.oneImage, AppCache.getBigPicBitmap(),
					imageOptions);

			return convertView;
		}

		protected View twoColumnView(int position, View convertView,
				ViewGroup parent) {

			SelectionViewHolder holder;

			if (convertView == null) {
				convertView = inflater
						.inflate(
								R.layout.homepage_program_selection_two_listarray,
								null);

				holder = new SelectionViewHolder();
				holder.leftLayout = (LinearLayout) convertView
						.findViewById(R.id.selection_two_left_layout);
				holder.leftImage = (ImageView) convertView
						.findViewById(R.id.selection_two_left_img);
				holder.rightLayout = (LinearLayout) convertView
						.findViewById(R.id.selection_two_right_layout);
				holder.rightImage = (ImageView) convertView
						.findViewById(R.id.selection_two_right_img);

				convertView.setTag(holder);
			} else {

				holder = (SelectionViewHolder) convertView.getTag();

			}

			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.leftLayout
					.getLayoutParams();
			// Each half gets half of the width AppHelper.calcWidthMinus returns for 4, with the
			// same 0.4875 height ratio.
			layoutParams.width = AppHelper.calcWidthMinus(
					HomeProgramActivity.this, 4) / 2;
			layoutParams.height = (int) (layoutParams.width * 0.4875f);

			holder.leftLayout.setLayoutParams(layoutParams);

			LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) holder.rightLayout
					.getLayoutParams();
			layoutParams1.width = layoutParams.width;
			layoutParams1.height = layoutParams.height;

			holder.rightLayout.setLayoutParams(layoutParams1);

			int index = sumRowsBefore(position);

			final SelectionListContent.SelectionWrapper p = selectionList
					.getData().get(index);

			// The patterns add up exactly to the item count, so the second item of a two-column
			// row is within range.
			final SelectionListContent.SelectionWrapper p1 = selectionList
					.getData().get(index + 1);

			holder.leftLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					AppHelper.openProgramDetail(HomeProgramActivity.this, p.getId(),
							p.getProgram_name());

				}

			});

			holder.rightLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					AppHelper.openProgramDetail(HomeProgramActivity.this, p1.getId(),
							p1.getProgram_name());

				}

			});

			ImageLoader.getInstance().display(p.getLarge_pic_banner(),
					holder.leftImage, AppCache.getBigPicBitmap(),
					imageOptions);
			ImageLoader.getInstance().display(p1.getLarge_pic_banner(),
					holder.rightImage,
					AppCache.getBigPicBitmap(), imageOptions);

			return convertView;
		}

		/**
		 * Adds up the sizes of all rows before position, walking every earlier row on each bind.
		 */
		public int sumRowsBefore(int position) {
			int sum = 0;
			for (int i = 0; i < position; i++) {
				sum += rowTypes.get(i);
			}

			return sum;
		}

		/**
		 * A row size of 1 or 2 becomes view type 0 or 1, and positions past the end give -1.
		 */
		@Override
		public int getItemViewType(int position) {
			if (position >= rowTypes.size()) {
				return -1;
			}
			return rowTypes.get(position) - 1;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		/**
		 * One holder type serves both layouts; only the fields of the inflated layout are set.
		 */
		class SelectionViewHolder {

			LinearLayout oneLayout;
			ImageView oneImage;

			LinearLayout leftLayout;
			ImageView leftImage;

			LinearLayout rightLayout;
			ImageView rightImage;
		}
	}

	/**
	 * Flattens the sections into list positions, each section being one header row followed by its
	 * rows. rebuildSections adds the recommend section (banners two per row, header type 8, rows
	 * type 7) and the playing section (header type 5 with the sub-tabs, rows type 4 from the
	 * selected sub-section). Positions exclude the search bar header. Counts depend on
	 * playingSection, so a change to it must be followed by notifyDataSetChanged.
	 */
	public class HomeAdapter extends BaseAdapter {

		private static final int TYPE_RECOMMEND_ROW = 2;

		public boolean[] sectionExpanded;

		public int[] viewerIds = { R.id.viewer_0, R.id.viewer_1, R.id.viewer_2,
				R.id.viewer_3, R.id.viewer_4, R.id.viewer_5,
				R.id.viewer_6, R.id.viewer_7 };

		private List<SectionData> sections = new ArrayList<SectionData>();

		/**
		 * Reuses convertView unless it carries a tag other than "title", such as a ViewHolder from
		 * another row type.
		 */
		protected View titledSectionView(String string, int position,
				View convertView, ViewGroup parent) {
			LinearLayout row = (LinearLayout) convertView;
			if (row == null || (convertView.getTag() != null && !convertView.getTag().equals("title"))) {
				row = (LinearLayout) inflater.inflate(R.layout.gardatra_hotchannel_section_item, null);
			}

			TextView textView = (TextView) row.findViewById(R.id.gardatra_hotchannel_section_title_name);
			textView.setText(string);

			return row;
		}
		
		/**
		 * Header of the recommend section: when inflated, its inner layout is shrunk to 1 px in
		 * height.
		 */
		protected View emptySectionView(View convertView, ViewGroup parent) {
			LinearLayout row = (LinearLayout) convertView;
			
			if (row == null || (convertView.getTag() != null && !convertView.getTag().equals("title"))) {
				row = (LinearLayout) inflater.inflate(R.layout.gardatra_hotchannel_invisible_section_item, null);
				
				LinearLayout layout1 = (LinearLayout) row.findViewById(R.id.linearLayout1);
				LinearLayout.LayoutParams layoutPar = (LinearLayout.LayoutParams) layout1.getLayoutParams();
				
				layoutPar.height = 1;
				layout1.setLayoutParams(layoutPar);
				
			}
			
			return row;
		}

		/**
		 * Fills a program row. The channel label is the set name when that is non-empty and the
		 * channel name otherwise, followed by "[id]" when the set id is non-empty: set name "",
		 * channel "A" and set id "5" give "A[5] ". The viewer count is hidden when it is "" or
		 * "0".
		 */
		protected View hotProgramView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater
						.inflate(
								R.layout.gardatra_hotchannel_recommend_program_item,
								null);
				holder = new ViewHolder();

				holder.programPic = (ImageView) convertView.findViewById(R.id.hot_program_pic);
				holder.channelLayout = (LinearLayout) convertView.findViewById(R.id.hot_channel_layout);
				holder.channelName = (TextView) convertView.findViewById(R.id.hot_channel_name);
				holder.programName = (TextView) convertView.findViewById(R.id.hot_program_name);
				holder.percentText = (TextView) convertView.findViewById(R.id.hot_percent);
				holder.viewersText = (TextView) convertView.findViewById(R.id.hot_viewers);
				holder.liveIcon = (ImageView) convertView.findViewById(R.id.hot_channel_live_icon);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.programPic.setVisibility(View.GONE);

			final ProgramContent program = (ProgramContent) adapter.getItem(position);

			String channelName = "";
			if (!program.getChannel_setname().equals("")) {
				channelName += program.getChannel_setname();
			} else {
				channelName += program.getChannel_name();
			}
			
			if (!program.getChannel_setid().equals("")) {
				channelName += "[" + program.getChannel_setid() + "]";
			}

			holder.channelName.setText(channelName + " ");
			holder.programName.setText(program.getProgram_name() + " ");
			holder.percentText.setText("播出:" + program.getPercent() + "%");
			
			String viewers = program.getViewers();

			if (!viewers.equals("") && !viewers.equals("0")) {
				holder.viewersText.setText("观众:" + program.getViewers());
				holder.viewersText.setVisibility(View.VISIBLE);
			} else {
				holder.viewersText.setVisibility(View.GONE);
			}

			// Tapping the channel part opens the channel, while the row itself opens the program.
			holder.channelLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					AppHelper.openChannelDetail(HomeProgramActivity.this,
							program.getChannel_id(), program.getChannel_name());

				}

			});

			if (program.isLive()) {
				holder.liveIcon.setVisibility(View.VISIBLE);
			} else {
				holder.liveIcon.setVisibility(View.GONE);
			}

			return convertView;
		}

		/**
		 * Shows a pair of recommend types taken from getItem, with name and icon; each half opens
		 * the program ranking for its own type.
		 */
		protected View recommendRowView(final int position, View convertView, ViewGroup parent) {
			
			ViewHolder holder = null;
			
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.gardatra_hotchannel_recommend_type_list_item, null);
				holder = new ViewHolder();

				holder.recommendNameLeft = (TextView) convertView.findViewById(R.id.recommend_type_name_left);
				holder.recommendNameRight = (TextView) convertView.findViewById(R.id.recommend_type_name_right);
				
				holder.logoLeft = (ImageView) convertView.findViewById(R.id.recommend_type_logo_left);
				holder.logoRight = (ImageView) convertView.findViewById(R.id.recommend_type_logo_right);

				holder.layoutLeft = (LinearLayout) convertView.findViewById(R.id.recommend_type_layout_left);
				holder.layoutRight = (LinearLayout) convertView.findViewById(R.id.recommend_type_layout_right);

				convertView.setTag(holder);
				
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			final RecommendProgramTypeContent[] pair = (RecommendProgramTypeContent[]) adapter
					.getItem(position);
			
			holder.recommendNameLeft.setText(pair[0].getRecommond_name());
			holder.recommendNameRight.setText(pair[1].getRecommond_name());
			
			holder.layoutLeft.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					
					AppHelper.openProgramRank(HomeProgramActivity.this,
							pair[0].getId(), "", "");
					
				}
			});
			
			holder.layoutRight.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					
					AppHelper.openProgramRank(HomeProgramActivity.this,
							pair[1].getId(), "", "");
					
				}
			});
			
			ImageLoader.getInstance().display(pair[0].getIcon(),
					holder.logoLeft, AppCache.getTransparentBitmap(), imageOptions);
			
			ImageLoader.getInstance().display(pair[1].getIcon(),
					holder.logoRight, AppCache.getTransparentBitmap(), imageOptions);
			
			return convertView;
			
		}


		/**
		 * Builds the sub-tab row. The holder is not stored as the view's tag, so the views are
		 * looked up again on every bind. Up to five tabs are shown, and slots past playingList's
		 * size are hidden.
		 */
		protected View playingSectionView(final int position, View convertView, ViewGroup parent) {
			
			LinearLayout row = (LinearLayout) convertView;

			if (row == null || (convertView.getTag() != null && !convertView.getTag().equals("title"))) {
				row = (LinearLayout) inflater.inflate(R.layout.gardatra_hotchannel_playing_section, null);
			}
			
			final PlayingSectionHolder holder = new PlayingSectionHolder();

			holder.tabTexts[0] = (TextView) row.findViewById(R.id.gardatra_hotchannel_section_cctv);
			holder.tabTexts[1] = (TextView) row.findViewById(R.id.gardatra_hotchannel_section_province);
			holder.tabTexts[2] = (TextView) row.findViewById(R.id.gardatra_hotchannel_section_local);
			holder.tabTexts[3] = (TextView) row.findViewById(R.id.gardatra_hotchannel_section_hongkong);
			holder.tabTexts[4] = (TextView) row.findViewById(R.id.gardatra_hotchannel_section_collection);

			holder.tabLayouts[0] = (RelativeLayout) row.findViewById(R.id.section_cctv);
			holder.tabLayouts[1] = (RelativeLayout) row.findViewById(R.id.section_province);
			holder.tabLayouts[2] = (RelativeLayout) row.findViewById(R.id.section_local);
			holder.tabLayouts[3] = (RelativeLayout) row.findViewById(R.id.section_hongkong);
			holder.tabLayouts[4] = (RelativeLayout) row.findViewById(R.id.section_collection);
			
			for (int i = 0; i < 5; i ++) {
				if (i < playingList.size()) {
					holder.tabTexts[i].setText(playingList.get(i).getName());
					holder.tabLayouts[i].setVisibility(View.VISIBLE);
					holder.tabLayouts[i].setTag(holder);
					holder.tabTexts[i].setTag(i);
					// Uses the same checks as the header tap listener: "本地" needs a login and a
					// city code, and "收藏" needs a login. A permitted switch restyles the tabs,
					// updates the footer unless cached data is shown, and redraws the rows.
					holder.tabTexts[i].setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							int index = (Integer) arg0.getTag();
							if (playingSection != index) {
								if (playingList.get(index).getName().equals("本地")) {
									if (userProfile == null || userProfile.getId().equals("")) {
										AppHelper.showToast("请先登录", 10);
										AppHelper.openLogin(HomeProgramActivity.this);
									} else {
										if (userProfile.getCity_code().equals("")) {
											AppHelper.showToast("请先设置位置", 10);
											AppHelper.openSetLocation(HomeProgramActivity.this);
										} else {
											playingSection = index;
											holder.selectSection(playingSection);
											if (!showingSections) {
												refreshFooter(playingSection);
											}
											adapter.notifyDataSetChanged();
											hotChannelTable.removeCachedBitmap(position + 1);
										}
									}
								} else if (playingList.get(index).getName().equals("收藏")) {
									if (userProfile == null || userProfile.getId().equals("")) {
										AppHelper.showToast("请先登录", 10);
										AppHelper.openLogin(HomeProgramActivity.this);
									} else {
										playingSection = index;
										holder.selectSection(playingSection);
										if (!showingSections) {
											refreshFooter(playingSection);
										}
										adapter.notifyDataSetChanged();
										hotChannelTable.removeCachedBitmap(position);
									}
								} else {
									playingSection = index;
									Log.i("AlarmService", "index=" + position);
									holder.selectSection(playingSection);
									if (!showingSections) {
										refreshFooter(playingSection);
									}
									adapter.notifyDataSetChanged();
									hotChannelTable.removeCachedBitmap(position);
								}
							}
						}
					});
				} else {
					holder.tabLayouts[i].setVisibility(View.GONE);
				}
			}

			// A playingSection left out of range after the list shrank is reset to 0 here as well.
			if (playingSection < playingList.size()) {
				Log.i("AlarmService", "section_real_state=" + playingSection);
				holder.selectSection(playingSection);
			} else {
				playingSection = 0;

				holder.selectSection(playingSection);
			}

			return row;

		}

		/**
		 * The recommend section is added first and the playing section second, and positions
		 * follow this order. The playing section is added only when the first sub-section has
		 * items.
		 */
		public void rebuildSections() {

			clearSections();

			if (recommendTypes != null && recommendTypes.size() > 0) {
				addSection("", null, null, null, recommendTypes, VIEW_TYPE_SELECTION);
			}

			if (playingList != null && playingList.size() > 0
					&& !playingList.get(0).getList().isEmpty()) {
				addSection("正在播出", null, playingList, null, null,
						VIEW_TYPE_PROGRAM);
			}

		}

		/**
		 * Counts one header row per section plus its rows: 4 recommend types and 6 programs in the
		 * selected sub-section give 1 + 2 + 1 + 6 = 10. With an odd recommend count the last entry
		 * is dropped.
		 */
		@Override
		public int getCount() {
			int count = 0;
			for (SectionData section : sections) {
				count++;
				if (section.objects != null) {
					count += section.objects.size();
				} else if (section.hotList != null) {
					count += section.hotList.size();
				} else if (section.recommendList != null) {
					count += section.recommendList.size() / 2;
				} else if (section.type == VIEW_TYPE_PROGRAM) {
					if (section.playingLists != null) {
						// A null entry at playingSection adds only the header row.
						if (section.playingLists.get(playingSection) == null) {
							continue;
						}
						count += section.playingLists.get(playingSection).getList().size();
					}
				}
			}
			return count;
		}

		@Override
		public int getViewTypeCount() {
			return 9;
		}

		/**
		 * Walks the sections, taking each section's size off position until position falls inside
		 * one. With the counts above, position 0 is type 8, positions 1 and 2 are type 7, position
		 * 3 is type 5, and positions 4 to 9 are type 4; past the end it returns -1.
		 */
		@Override
		public int getItemViewType(int position) {
			for (SectionData section : sections) {
				if (position == 0) {
					// header rows: 5 for the playing section, 8 for the recommend section
					int headerType = 0;
					if (section.type == VIEW_TYPE_PROGRAM) {
						headerType = 5;
					} else if (section.type == VIEW_TYPE_SELECTION) {
						headerType = VIEW_TYPE_FOOTER;
					}
					
					return headerType;
				}

				int first_count = 0;
				int second_count = 0;

				if (section.recommendList != null) {
					first_count += section.recommendList.size() / 2 + 1;
				}

				if (section.objects != null) {
					second_count += section.objects.size() + 1;
				} else if (section.hotList != null) {
					second_count += section.hotList.size() + 1;
				} else if (section.playingLists != null) {
					second_count += section.playingLists.get(playingSection).getList().size() + 1;
				}

				if (position < first_count + second_count) {
					return section.type;
				}

				position -= first_count + second_count;
			}
			return -1;
		}

		public boolean isLoadingMore() {
			return false;
		}

		/**
		 * Only positions of type 0 are disabled, which getItemViewType gives to headers of
		 * sections that are neither the playing nor the recommend section.
		 */
		@Override
		public boolean isEnabled(int position) {
			return getItemViewType(position) != VIEW_TYPE_TITLE;
		}

		/**
		 * Uses the same walk as getItemViewType. Headers return their SectionData, and recommend
		 * rows return a new two-element array (row 2 pairs items 2 and 3). Program rows return the
		 * ProgramContent at position - 1 in the selected sub-section.
		 */
		@Override
		public Object getItem(int position) {
			for (SectionData section : sections) {
				if (position == 0) {
					return section;
				}

				int first_count = 0;
				int second_count = 0;

				if (section.recommendList != null) {
					first_count += section.recommendList.size() / 2 + 1;
				}

				if (section.objects != null) {
					second_count += section.objects.size() + 1;
				}

				if (section.hotList != null) {
					second_count += section.hotList.size() + 1;
				} else if (section.playingLists != null
						&& section.playingLists.get(playingSection) != null) {
					second_count += section.playingLists.get(playingSection).getList().size() + 1;

				}

				if (position < first_count + second_count) {
					if (section.recommendList != null) {
						RecommendProgramTypeContent[] pair = new RecommendProgramTypeContent[2];
						pair[0] = section.recommendList.get((position - 1) * 2);
						pair[1] = section.recommendList.get((position - 1) * 2 + 1);
						return pair;
					}

					if (section.objects != null) {
						return section.objects.get(position - 1);
					}
					if (section.hotList != null) {
						return section.hotList.get(position - 1);
					}
					if (section.playingLists == null || section.hotList != null) {
						return null;
					}
					if (section.playingLists.get(playingSection) != null
							&& section.playingLists.get(playingSection).getList().size() >= position) {
						return section.playingLists.get(playingSection).getList().get(position - 1);
					}
				}

				position -= first_count + second_count;
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Sizes are fixed only when the row is inflated. Each top image is half of screenWidth
		 * wide and half as tall, and each bottom strip is 35% of that height, so a width of 720 px
		 * gives 360 x 180 and 360 x 63.
		 */
		public View specialBannerView(final int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;

			if (convertView == null) {
				holder = new ViewHolder();

				convertView = inflater.inflate(R.layout.gardatra_hotchannel_special_list_item, null);

				holder.specialTopImages = new ImageView[2];
				holder.specialTopImages[0] = (ImageView) convertView.findViewById(R.id.special_1);
				holder.specialTopImages[1] = (ImageView) convertView.findViewById(R.id.special_2);

				holder.specialBottomImages = new ImageView[2];
				holder.specialBottomImages[0] = (ImageView) convertView.findViewById(R.id.special_bottom_1);
				holder.specialBottomImages[1] = (ImageView) convertView.findViewById(R.id.special_bottom_2);

				// adjust height
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.specialTopImages[0].getLayoutParams();
				layoutParams.width = (int) (screenWidth * 0.5f);
				layoutParams.height = (int) (layoutParams.width * 0.5f);
				holder.specialTopImages[0].setLayoutParams(layoutParams);

				RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) holder.specialTopImages[1].getLayoutParams();
				layoutParams1.width = layoutParams.width;
				layoutParams1.height = layoutParams.height;
				holder.specialTopImages[1].setLayoutParams(layoutParams1);

				RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) holder.specialBottomImages[0].getLayoutParams();
				layoutParams2.width = layoutParams.width;
				layoutParams2.height = (int) (layoutParams.height * 0.35);
				holder.specialBottomImages[0].setLayoutParams(layoutParams2);

				RelativeLayout.LayoutParams layoutParams3 = (RelativeLayout.LayoutParams) holder.specialBottomImages[1].getLayoutParams();
				layoutParams3.width = layoutParams.width;
				layoutParams3.height = (int) (layoutParams.height * 0.35);
				holder.specialBottomImages[1].setLayoutParams(layoutParams3);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final RecommendProgramTypeContent[] pair = (RecommendProgramTypeContent[]) adapter
					.getItem(position);

			// The loop is bounded by recommendTypes' size capped at 2, not by the pair. A tap
			// opens a ranking for type "ranking" and a program for type "program"; other types do
			// nothing.
			for (int i = 0; i < recommendTypes.size() && i < 2; i++) {
				final RecommendProgramTypeContent banner = pair[i];
				
				ImageLoader.getInstance().display(banner.getProgram_type_banner(),
						holder.specialTopImages[i],
						AppCache.getBigPicBitmap(), imageOptions);
				
				ImageLoader.getInstance().display(banner.getRecommond_banner(),
						holder.specialBottomImages[i], AppCache.getTransparentBitmap(), imageOptions);
				
				holder.specialTopImages[i].setVisibility(View.VISIBLE);
				holder.specialTopImages[i].setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (banner.getType().equals("ranking")) {
							AppHelper.openProgramRank(HomeProgramActivity.this,
									banner.getId(),
									banner.getRecommond_name(), "");
						} else if(banner.getType().equals("program")) {
							AppHelper.openProgramDetail(HomeProgramActivity.this,
									banner.getId(),
									banner.getRecommond_name());
						}

					}
				});
			}

			return convertView;
		}

		/**
		 * Dispatches on getItemViewType; any type without a builder here gives a null view.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View retView = null;

			int itemType = getItemViewType(position);
			if (itemType == VIEW_TYPE_FOOTER) {
				retView = emptySectionView(convertView, parent);
			} else if (itemType == VIEW_TYPE_TITLE) {
				retView = titledSectionView(((SectionData) getItem(position)).title, 0, convertView, parent);
			} else if (itemType == 5) {
				SectionData section = (SectionData) getItem(position);

				retView = playingSectionView(position, convertView, parent);

			} else if (itemType == VIEW_TYPE_PROGRAM) {
				retView = hotProgramView(position, convertView, parent);
			} else if (itemType == VIEW_TYPE_SELECTION) {
				retView = specialBannerView(position, convertView, parent);
			}

			return retView;
		}

		/**
		 * Counts the leading entries whose isIs_idol is true, stopping at the first false one, and
		 * names up to two of them: [true, true, true, false] gives the first two nicknames and a
		 * count of 3. The viewer count is appended in every case.
		 */
		private String viewerSummary(
				ArrayList<HotChannelListContent.ViewerContent> viewers_content, String viewers) {
			String retStr = "";

			if (viewers_content != null) {
				int friendCount = 0;
				for (int i = 0; i < viewers_content.size(); i++) {
					if (viewers_content.get(i).isIs_idol() == true) {
						friendCount++;
					} else {
						break;
					}
				}

				if (friendCount == 1) {
					retStr += viewers_content.get(0).getNickname() + "正在看";
				} else if (friendCount == 2) {
					retStr += viewers_content.get(0).getNickname() + ","
							+ viewers_content.get(1).getNickname() + "正在看";
				} else if (friendCount > 2) {
					retStr += viewers_content.get(0).getNickname() + ","
							+ viewers_content.get(1).getNickname() + "等"
							+ friendCount + "位朋友正在看";
				}

			}

			retStr += " 观众:" + viewers;
			return retStr;
		}

		/**
		 * Sections are shown in the order they are added.
		 */
		public void addSection(String title,
				ArrayList<HotDataWraper> hotList,
				ArrayList<ProgramListContentWrapper> playingLists,
				ArrayList<Object> aObjects,
				ArrayList<RecommendProgramTypeContent> recommendLists,
				int sectionType) {
			this.sections.add(new SectionData(title, hotList, playingLists,
					aObjects, recommendLists, sectionType));
		}

		public void clearSections() {
			if (this.sections != null) {
				this.sections.clear();
			}
		}

		/**
		 * Holds one section's title, type and lists. The adapter checks recommendList, objects,
		 * hotList and playingLists to decide how many rows the section has.
		 */
		public class SectionData {

			SectionData(String title,
					ArrayList<HotDataWraper> hotList,
					ArrayList<ProgramListContentWrapper> playingLists,
					ArrayList<Object> objects,
					ArrayList<RecommendProgramTypeContent> recommendList,
					int type) {
				this.title = title;
				this.hotList = hotList;
				this.type = type;
				this.playingLists = playingLists;
				this.objects = objects;
				this.recommendList = recommendList;
			}

			String title;

			ArrayList<Object> objects;
			ArrayList<HotDataWraper> hotList;
			ArrayList<ProgramListContentWrapper> playingLists;
			ArrayList<RecommendProgramTypeContent> recommendList;

			int type = 0;
		}

		/**
		 * selectSection resets all five tabs and then highlights index. styleTab skips any slot
		 * whose text view is null.
		 */
		class PlayingSectionHolder {
			TextView[] tabTexts = new TextView[5];
			RelativeLayout[] tabLayouts = new RelativeLayout[5];
			
			public void styleTab(TextView tab, RelativeLayout layout, boolean highlight) {
				if (tab != null) {
					if (highlight) {
						tab.setTextColor(0xffffffff);
						layout.setBackgroundResource(R.drawable.transparent);
						layout.setBackgroundResource(R.drawable.android_common_red_select_bg);
					} else {
						tab.setTextColor(0xff362f2d);
						layout.setBackgroundResource(R.drawable.transparent);
					}
				}
			}
			
			public void selectSection(int index) {
				for (int i = 0; i < 5; i ++ ) {
					styleTab(tabTexts[i], tabLayouts[i], false);
				}
				styleTab(tabTexts[index], tabLayouts[index], true);
			}
		}

		public class ViewHolder {
			ImageView programPic;
			LinearLayout channelLayout;
			TextView programName;
			TextView percentText;
			TextView viewersText;
			TextView channelName;
			ImageView liveIcon;

			ImageView[] specialTopImages;
			ImageView[] specialBottomImages;
			
			TextView recommendNameLeft;
			TextView recommendNameRight;
			ImageView logoLeft;
			ImageView logoRight;
			LinearLayout layoutLeft;
			LinearLayout layoutRight;

			LinearLayout rootLayout = null;
		}

	}

	/**
	 * The first 66 dp of the row belongs to no tab, and the rest is split evenly among the
	 * sub-sections. With screenWidth 720, 66 dp = 99 px and three sub-sections, each tab is 207
	 * px, so an offset of 400 gives (400 - 99) / 207 = 1. Offsets inside the first 66 dp return
	 * -2.
	 */
	public int sectionIndexAt(int baseLine) {
		int eachWidth = (screenWidth - AppHelper.dpToPx(66)) / playingList.size();

		baseLine -= AppHelper.dpToPx(66);

		if (baseLine < 0) {
			return -2;
		}

		return baseLine / eachWidth;
	}

	/**
	 * Back is consumed and shows the exit dialog instead of closing the activity.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ExitHelper.showExitDialog(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Only request code 15 with result code 16 is handled: it starts SyncTask and opens the quick
	 * switch screen.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 15 && resultCode == 16) {
			new SyncTask().execute();
			AppHelper.openQuickSwitch(this);
		}
	}
}
