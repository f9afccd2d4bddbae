/*
 * Shows a user's activity feed as a list whose first row is a bar of four filter tabs, each tied
 * to a feed type string sent to the server, with a tappable footer for loading older pages. Each
 * tab keeps its own cached list in tabFeeds. Switching tabs points the adapter's single section at
 * that tab's list, and a request is sent on a switch only when the tab has never loaded.
 * FeedLoadTask fetches a page off the main thread for the profile set through initProfile, using
 * an empty cursor for the newest page and the last entry's created_microtime for older ones, and
 * updates the footer only if its tab is still the visible one. The adapter builds each row's HTML
 * summary, icon and tap target from the entry's type and params, and the first load starts on the
 * first onResume.
 */
package com.gardatra.activity.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solmevia.common.AppCache;
import com.solmevia.database.NewUserProfile;
import com.solmevia.ui.R;
import com.gardatra.base.AppHelper;
import com.gardatra.content.FeedContent;
import com.gardatra.content.UserFeedContentList;
import com.gardatra.custom.ChatBubbleEx;
import com.gardatra.custom.FeedTagHandler;
import com.gardatra.custom.ScanImageDialog;
import com.gardatra.custom.UITableView;
import com.gardatra.image.ImageLoader;
import com.gardatra.net.GardatraApi;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人空间-动态
 */
public class UserProfileFeedFragment extends BaseTopicFragment {

	
	
	/**
	 * Row types returned by getItemViewType; they must stay between 0 and getViewTypeCount() - 1,
	 * which is 0 and 1 here.
	 */
	private static final int VIEW_TYPE_HEADER = 0;
	private static final int VIEW_TYPE_ITEM = 1;
	
	private static final int VIEW_TYPE_EMPTY = 0;
	private static final int VIEW_TYPE_MORE = 2;
	
	private NewUserProfile userProfile2 = null;
	
	private UITableView feedList = null;		
	private FeedAdapter adapter = null;			
	/**
	 * The adapter's only section. Its entries reference is swapped to whichever tab list is shown,
	 * so switching tabs changes what the list draws without copying entries.
	 */
	private FeedAdapter.Section currentSection = null;
	
	/**
	 * Index of the visible tab, one of the TAB_ constants; tab styling, footer updates and
	 * load-more clicks all follow it.
	 */
	private int currentTab = 0;					
	
	/**
	 * Guards onResume so the initial TAB_ALL request is sent once per fragment instance, not on
	 * every resume.
	 */
	private boolean firstLoad = true;			
	private TextView footerText = null;			
	public ProgressBar footerProgress = null;
	private View footerView = null;
	
	/**
	 * Tab labels from the most recently inflated header row; they stay null until the list first
	 * draws its header, which styleTab tolerates.
	 */
	TextView tabAll = null;		
	TextView tabLike = null;  	
	TextView tabNoLike = null;	
	TextView tabOrder = null;	
	
	/**
	 * Tab indices double as positions in tabFeeds; MAX_TAB_INDEX bounds the range check in
	 * onPostExecute.
	 */
	private final static int TAB_ALL = 0;
	private final static int TAB_LIKE = 1;
	private final static int TAB_NO_LIKE = 2;
	private final static int TAB_ORDER = 3;
	private final static int MAX_TAB_INDEX = 3;
	
	
	
	/**
	 * One cached list per tab, indexed by the TAB_ constants. A null slot means the tab has had no
	 * successful load, which tells loadTab to fetch it. The four slots are added in onCreateView,
	 * so get(tab) throws before then.
	 */
	private ArrayList<ArrayList<FeedContent>> tabFeeds = new ArrayList<ArrayList<FeedContent>>();
	
	
	

	
	/**
	 * Must be called before the first onResume: the profile's id is what every FeedLoadTask sends,
	 * and without a profile no request is made.
	 */
	public void initProfile(int type, NewUserProfile profile) {
		super.setTabIndex(type);
		this.userProfile2 = profile;
	}
	
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);	

		// The adapter outlives view recreation, so a later onViewCreated reattaches the same
		// section and loaded entries instead of starting empty.
		if (adapter == null) {
			adapter = new FeedAdapter();
			// This empty list is a placeholder; the first accepted TAB_ALL load replaces it with
			// the list stored in tabFeeds.
			adapter.addSection("动态", VIEW_TYPE_ITEM, new ArrayList<FeedContent>());
			currentSection = adapter.getSection(0);
		}
		
		// feedList is assigned in onCreateView, which the framework calls before onViewCreated.
		feedList.setAdapter(adapter);

	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		
		View root = inflater.inflate(R.layout.gardatra_user_profile_feed_new, container, false);
		
		feedList = (UITableView) root.findViewById(R.id.gardatra_user_profile_feed_list);
		setListView(feedList);
		
		// Adds the paging footer; it uses feedList, so it has to follow the findViewById above.
		isCurrentTab();
		
		// One null slot per tab, so tabFeeds.get(tab) and set(tab, ...) work for indices 0 to 3.
		tabFeeds.add(null);
		tabFeeds.add(null);
		tabFeeds.add(null);
		tabFeeds.add(null);
		return root;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		if (firstLoad) {
			firstLoad = false;
			
			// An empty cursor asks for the newest page; currentTab starts at TAB_ALL, so the
			// result is shown directly.
			new FeedLoadTask(TAB_ALL, "").execute();
		}
	}
	
	
	
	/**
	 * Inflates the footer row and registers it on the list; its text and click behaviour are then
	 * switched by the three show...Footer methods.
	 */
	private void isCurrentTab() {
		// 更多
		footerView = layoutInflater.inflate(R.layout.gardatra_user_profile_feed_more_listarray, null);

		footerProgress = (ProgressBar) footerView.findViewById(R.id.gardatra_user_profile_feed_more_progressbar);
		footerText = (TextView) footerView.findViewById(R.id.gardatra_user_profile_feed_more_text);
		
		feedList.addFooterView(footerView);
	}

	/**
	 * End state for a tab: label shown, spinner hidden, taps ignored.
	 */
	private void showNoMoreFooter() {
		footerText.setText("没有更早动态");
		footerText.setVisibility(View.VISIBLE);
		footerProgress.setVisibility(View.INVISIBLE);
		
		footerView.setOnClickListener(new AppHelper.NoOpClickListener());
	}
	
	/**
	 * Idle state with more pages possible. A tap first swaps in a no-op listener, so repeated taps
	 * cannot start several requests for the same page, then fetches the page older than the last
	 * loaded entry of the visible tab.
	 */
	private void showLoadMoreFooter() {
		footerText.setText("载入更多动态");
		footerText.setVisibility(View.VISIBLE);
		footerProgress.setVisibility(View.INVISIBLE);
		
		footerView.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				if (currentTab >= TAB_ALL && currentTab <= 3) {
					footerView.setOnClickListener(new AppHelper.NoOpClickListener());
					
					ArrayList<FeedContent> feeds = tabFeeds.get(currentTab);
					
					// The last entry's created_microtime is the cursor for the next, older page.
					// A list that was never loaded, or is empty, requests the first page again.
					String cursor = (feeds == null || feeds.isEmpty()) ? "" : feeds.get(feeds.size() - 1).getCreated_microtime();
					new FeedLoadTask(currentTab, cursor).execute();
				}
			}
		});
	}
	
	/**
	 * Request in flight: the spinner replaces the label and taps are ignored until onPostExecute
	 * picks the next footer state.
	 */
	private void showLoadingFooter() {
		footerText.setVisibility(View.INVISIBLE);
		footerProgress.setVisibility(View.VISIBLE);
		
		footerView.setOnClickListener(new AppHelper.NoOpClickListener());
	}
	
	/**
	 * Escapes text before it is spliced into markup for Html.fromHtml, so characters such as < or
	 * & in names show literally; for example "A&B" becomes "A&amp;B". A null value becomes the
	 * text "null" through String.valueOf.
	 */
	private static String htmlText(String value) {
		return TextUtils.htmlEncode(String.valueOf(value));
	}
	
	/**
	 * Selected tab is drawn at 22dip in red, the others at 18dip in gray; dip units scale with
	 * screen density.
	 */
	private void styleTab(TextView text, boolean selected) {
		if (text != null) {	
			if (selected) {
				text.setTextSize(TypedValue.COMPLEX_UNIT_DIP , 22);
				text.setTextColor(0xffbf0000);
			} else {
				text.setTextSize(TypedValue.COMPLEX_UNIT_DIP , 18);
				text.setTextColor(0xff7a7f85);
			}
		}
	}
	/**
	 * Restyles all four labels so only the one matching currentTab is selected; an index outside 0
	 * to 3 leaves the styles unchanged.
	 */
	private void addEmptyHeader(int currentTab) {
		if (currentTab == TAB_ALL) {
			
			styleTab(tabAll, true);
			styleTab(tabLike, false);
			styleTab(tabNoLike, false);
			styleTab(tabOrder, false);
		} else if (TAB_LIKE == currentTab) {
			styleTab(tabAll, false);
			styleTab(tabLike, true);
			styleTab(tabNoLike, false);
			styleTab(tabOrder, false);
		} else if (TAB_NO_LIKE == currentTab) {
			
			styleTab(tabAll, false);
			styleTab(tabLike, false);
			styleTab(tabNoLike, true);
			styleTab(tabOrder, false);
		} else if (TAB_ORDER == currentTab) {
			
			styleTab(tabAll, false);
			styleTab(tabLike, false);
			styleTab(tabNoLike, false);
			styleTab(tabOrder, true);
		}
	}
	
	/**
	 * Handles a tab tap. Tapping the tab already shown does nothing; otherwise the visible tab,
	 * its styling and the list contents change together. Values outside the four TAB_ constants
	 * are ignored.
	 */
	private void setHeaderTopMargin(int type) {
		if (type != currentTab) {
			if (type == TAB_ALL) {
				currentTab = type;
				addEmptyHeader(currentTab);
				
				loadTab(currentTab);
			} else if (TAB_LIKE == type) {
				currentTab = type;
				addEmptyHeader(currentTab);
				
				loadTab(currentTab);
			} else if (TAB_NO_LIKE == type) {
				currentTab = type;
				addEmptyHeader(currentTab);
				
				loadTab(currentTab);
			} else if (TAB_ORDER == type) {
				currentTab = type;
				addEmptyHeader(currentTab);
				
				loadTab(currentTab);
			}
		}
	}
	
	private void loadTab(int tabType) {
		if ((tabType == TAB_ALL) || (tabType == TAB_LIKE)
				|| (tabType == TAB_NO_LIKE) || (tabType == TAB_ORDER)) {
		
			// Pages hold 10 entries, so a cached count that is a multiple of 10 may have more
			// behind it: 20 entries offers load-more, 23 shows the end. A tab with exactly 20
			// entries and nothing older still offers load-more, and that tap returns a short page,
			// which then shows the end.
			ArrayList<FeedContent> sectionEntries = tabFeeds.get(tabType);
			
			
			// Never loaded: the list shows an empty placeholder while FeedLoadTask runs.
			// onPostExecute then stores a new list in tabFeeds and swaps it into currentSection,
			// so this placeholder is not kept.
			if (sectionEntries == null) {
				sectionEntries = new ArrayList<FeedContent>();
				
				showLoadingFooter();
				
				new FeedLoadTask(tabType, "").execute();
				
			} else {
				
				// an empty list has no last entry to page from
				if (sectionEntries.isEmpty() || sectionEntries.size() % 10 != 0)
					showNoMoreFooter();
				else
					showLoadMoreFooter();
			}
			
			
			// Points the single section at this tab's list and redraws; the header row stays at
			// position 0.
			currentSection.entries = sectionEntries;
			adapter.notifyDataSetChanged();
		}
	}
	
	
	

	
	/**
	 * Fetches one page for one tab in the background and merges it into that tab's cached list on
	 * the main thread. The tab is fixed at creation, so a response that arrives after the user has
	 * switched tabs still fills the right cache without touching the visible footer.
	 */
	private class FeedLoadTask extends AsyncTask<Void, Void, Void> {
		
		
		private UserFeedContentList result = null;
		
		
		private int tabType = TAB_ALL;
		
		
		/**
		 * Paging cursor: empty for the newest page, otherwise the created_microtime of the last
		 * entry already held. appendItems uses it to choose between replacing and appending.
		 */
		private String microtime = "";
		
		
		public FeedLoadTask(int type, String microtime) {
			super();
			this.tabType = type;
			this.microtime = microtime;
		}
		
		
		@Override
		protected void onPreExecute() {
			// A background tab's load must not change the footer shown for the visible tab.
			if (tabType == currentTab)
				showLoadingFooter();
		}
		
		
		@Override
		protected Void doInBackground(Void... params) {
			
			// Without a profile, or with an empty id, no request is made and result stays null;
			// that null is what handleResponse then receives.
			if (userProfile2 != null && !userProfile2.getId().equals("")) {
				// Each tab maps to one feed type string, and every tab passes false as the third
				// argument.
				if (tabType == TAB_ALL) {
					result = GardatraApi.getUserFeed(userProfile2.getId() , "all", false, microtime);
				} else if (tabType == TAB_LIKE) {
					result = GardatraApi.getUserFeed(userProfile2.getId() , "check_in_vote_up", false, microtime);
				} else if (tabType == TAB_NO_LIKE) {
					result = GardatraApi.getUserFeed(userProfile2.getId() , "check_in_vote_down", false, microtime);
				} else if (tabType == TAB_ORDER) {
					result = GardatraApi.getUserFeed(userProfile2.getId() , "order", false, microtime);
				}
			}			
					
			return null;
		}

		
		@Override
		protected void onPostExecute(Void result) {
			// this.result, the field filled in doInBackground, is checked here, not the Void
			// parameter that shares its name. Only a response that handleResponse accepts is
			// merged.
			if (AppHelper.handleResponse(this.result, activity, true)) {
				
				if ((tabType < TAB_ALL) || (tabType > MAX_TAB_INDEX))
					return;
				
				
				
				ArrayList<FeedContent> sectionEntries = tabFeeds.get(tabType);
				// The first accepted load for a tab creates its stored list. If that tab is
				// visible, the section drops the placeholder set by loadTab or onViewCreated and
				// shows the stored list instead.
				if (sectionEntries == null) {
					sectionEntries = new ArrayList<FeedContent>();
					tabFeeds.set(tabType, sectionEntries);
					
					if (tabType == currentTab)
						currentSection.entries = sectionEntries;
				}
				
				// With an empty cursor the page replaces the list, so a retried first page is not
				// doubled; with a cursor it is appended after the entries already held.
				appendItems(sectionEntries, this.result.getData());
				
				
				if (tabType == currentTab)
				{
					// A page shorter than 10 entries, or no data at all, means nothing older
					// remains: 7 entries shows the end, while 10 entries offers another page.
					if (this.result.getData() == null || this.result.getData().size() < 10)
						showNoMoreFooter();
					else
						showLoadMoreFooter();
				}
				
				
				adapter.notifyDataSetChanged();
			} else if (tabType == currentTab) {
				// A failed request leaves the visible tab's footer tappable so it can be retried.
				showLoadMoreFooter();
			}
		}
		

		
		/**
		 * Copies entries in the server's order, so the last element is what the load-more click
		 * reads as the next cursor.
		 */
		private void appendItems(ArrayList<FeedContent> destination, ArrayList<FeedContent> source) {
			if ((destination == null) || (source == null))
				return;
			
			
			if (microtime.equals(""))
				destination.clear();
			
			
			for (int i = 0; i < source.size(); ++i)
				destination.add(source.get(i));
		}
	}
	
	
	/**
	 * Flattens its sections into list rows: each section gives one header row followed by one row
	 * per entry. With one section of 3 entries, positions 0 to 3 are the header, then entries 0, 1
	 * and 2.
	 */
	public class FeedAdapter extends BaseAdapter {
		
		
		
		
		private List<Section> items = new ArrayList<Section>();
		
		
		
		
		/**
		 * A header plus the entries shown under it; the fragment replaces entries wholesale on tab
		 * switches and does not edit it through the adapter.
		 */
		public class Section {
			int viewType = VIEW_TYPE_HEADER;
			
			String title;
			
			public ArrayList<FeedContent> entries = null;
			
			
			public Section(String title, int viewType, ArrayList<FeedContent> entries) {
				this.title = title;
				this.viewType = viewType;
				this.entries = entries;
			}
		}
		
		/**
		 * Inflates the tab bar only when no recycled header view is supplied, and rebinds the
		 * fragment's tab fields and their click handlers to the new view.
		 */
		protected View createSectionHeader(String title, int type, View convertView, ViewGroup parent) {
			
		
			
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.gardatra_user_profile_feed_section, null);
				
				tabAll = (TextView) convertView.findViewById(R.id.gardatra_user_profile_feed_all_type_text); 
				tabAll.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						setHeaderTopMargin(TAB_ALL);
					}
				});
				
				tabLike = (TextView) convertView.findViewById(R.id.gardatra_user_profile_feed_like_type_text); 
				tabLike.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						setHeaderTopMargin(TAB_LIKE);
					}
				});
				
				tabNoLike = (TextView) convertView.findViewById(R.id.gardatra_user_profile_feed_nolike_type_text); 
				tabNoLike.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						setHeaderTopMargin(TAB_NO_LIKE);
					}
				});
				
				tabOrder = (TextView) convertView.findViewById(R.id.gardatra_user_profile_feed_order_type_text); 
				tabOrder.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						setHeaderTopMargin(TAB_ORDER);
					}
				});
			}
			
			// Restyling outside the convertView check keeps a recycled header in step with
			// currentTab.
			addEmptyHeader(currentTab);
			
			
			return convertView;
		}
		
		public void reset() {
			clearSections();
		}
		
		/**
		 * One row per section header plus one per entry; a section whose entries is null counts
		 * only its header.
		 */
		@Override
		public int getCount() {
			int total = 0;
			
			
			for (Section section : items) {
				total++; 					
				if (section.entries != null)
					total += section.entries.size();	
			}
			return total;
		}
		
		
		@Override
		public int getViewTypeCount() {
			// Two types, header 0 and item 1. ListView recycles views per type, so each branch of
			// getView only receives views built by that branch.
			return 2;
		}
		

		@Override
		public int getItemViewType(int position) {
			// typeOffset stays 0 while position is reduced by each section's row count, so
			// position is always relative to the current section's header. With one section of 3
			// entries, position 0 is the header, 1 to 3 return the section's viewType, and 4 falls
			// through to -1.
			int typeOffset = 0;
			
			
			for (Section section : items) {
				if (position == typeOffset)		
					return VIEW_TYPE_HEADER;
				
				
				int sectionCount = section.entries.size() + 1;
				if (position < sectionCount)
					return section.viewType;
				
				
				position -= sectionCount;
			}
			
			// -1 equals Adapter.IGNORE_ITEM_VIEW_TYPE, for which the list does not recycle the
			// view.
			return -1;
		}
		

		public boolean hasMore() {
			return false;
		}
		
		@Override
		public boolean isEnabled(int position) {
			// Header rows are not selectable as list items; their tabs receive taps through their
			// own listeners.
			if (getItemViewType(position) == VIEW_TYPE_HEADER)
			{ // disabled类型
				return false;
			}
				
			return true;
		}
		
		@Override
		public Object getItem(int position) {
			// 获取对象
			
			
			for (Section section : items) {
				
				// Walks the sections like getItemViewType: position 0 of a section is the Section
				// itself, and later positions are entries offset by one, so position 2 returns
				// entries.get(1). Positions past every section give null.
				if (position == 0)
					return section;
				
				
				int sectionSize = section.entries.size() + 1;
				
				if (position < sectionSize) {
					return section.entries.get(position - 1);
				} else
					position -= sectionSize;	
			}
			
			
			
			return null;
		}
		
		@Override
		public long getItemId(int position) {
			return 0;
		}

		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
		
			// The view type decides which layout convertView holds, so the header and item
			// branches can each trust the recycled view they receive.
			int ivt = getItemViewType(position);
			
			Object item = getItem(position);
			if (ivt == VIEW_TYPE_HEADER)  
			{
				convertView = createSectionHeader(((Section)item).title, ivt, convertView, parent);
			}
			else
			{
				
				final ItemViewHolder itemViewHolder;
			
				// Child views are looked up once per inflated row and kept in its tag, so recycled
				// rows skip findViewById.
				if (convertView == null) {
					convertView = layoutInflater.inflate(R.layout.gardatra_user_profile_feed_listarray, null);
					itemViewHolder = new ItemViewHolder();
					
					itemViewHolder.image = (ImageView) convertView.findViewById(R.id.gardatra_user_profile_feed_item_image);
					
					itemViewHolder.rootLayout = (RelativeLayout) convertView.findViewById(R.id.gardatra_user_profile_feed_item_root);
					
					itemViewHolder.actionIcon = (ImageView) convertView.findViewById(R.id.gardatra_user_profile_feed_item_action_icon);
					itemViewHolder.actionName = (TextView) convertView.findViewById(R.id.gardatra_user_profile_feed_item_actionname);
					
					itemViewHolder.titleText =(TextView) convertView.findViewById(R.id.gardatra_user_profile_feed_item_title);
					itemViewHolder.chatBubble = (ChatBubbleEx) convertView.findViewById(R.id.gardatra_user_profile_feed_item_chatbubble);
					
					itemViewHolder.timeText = (TextView) convertView.findViewById(R.id.gardatra_user_profile_feed_item_time);

					convertView.setTag(itemViewHolder);
				} else {
					itemViewHolder = (ItemViewHolder) convertView.getTag();
				}
		        
				final FeedContent feed = (FeedContent) getItem(position);
				
				// Recycled rows keep the previous entry's state, so the bubble and title are reset
				// before the type-specific branch; branches that do not set them keep these
				// defaults.
				itemViewHolder.chatBubble.setContentColor(Color.BLACK);	
				itemViewHolder.chatBubble.setVisibility(View.VISIBLE); 	
				itemViewHolder.chatBubble.setContent(""); 			
				itemViewHolder.titleText.setText(""); 	
				itemViewHolder.titleText.setVisibility(View.VISIBLE); 	
				
				// A no-op listener replaces the previous row's handler; types that set no target,
				// such as change_avatar, stay inert unless item_url below adds one.
				itemViewHolder.rootLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
					}
				});
				
				// Each feed type builds an HTML summary whose custom tags, such as tag_channel,
				// tag_program, tag_sport and tag_other, are handed to FeedTagHandler, and sets the
				// action icon and usually a tap target. Unknown types keep only the defaults set
				// above.
				if (feed.getType().equals("watch")) {		// 正在观看
					itemViewHolder.actionIcon.setImageResource(R.drawable.android_feed_checkin_icon);
					
					// A non-empty channel id marks live channel viewing and takes priority over
					// watch_type.
					if (!feed.getParams().getChannel_id().equals("")) {
						String text = "<font color='#666666'><b>在看 </font></b>  "
								+ "<font color='#2570a0'><a><tag_channel>"
								+ htmlText(feed.getParams().getChannel_name()) 
								+ "</tag_channel></a></font>" + "<font color='#666666'> 直播</font>";
						
						itemViewHolder.chatBubble.setVisibility(View.GONE); 	
						itemViewHolder.titleText.setVisibility(View.GONE); 	
						
						itemViewHolder.actionName.setText(Html.fromHtml(text,
								null, new FeedTagHandler(activity, feed)));
						
						itemViewHolder.rootLayout.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								if (feed != null && feed.getParams() != null) {
									AppHelper.openLiveRoomDetail((Context) activity, feed.getParams().getChannel_id(), feed.getParams().getChannel_name());
								}
							}
						});
					} else if (feed.getParams().getWatch_type().equals("watch_match")) {		// 在看赛事
						
						String text = "<font color='#666666'><b>在看 </font></b>  "
								+ "<font color='#2570a0'><a><tag_sport>"
								+ htmlText(feed.getParams().getProgram_name()) 
								+ "</tag_sport></a></font>";
						
						itemViewHolder.chatBubble.setVisibility(View.GONE); 	
						itemViewHolder.titleText.setVisibility(View.GONE); 	
						
						itemViewHolder.actionName.setText(Html.fromHtml(text,
								null, new FeedTagHandler(activity, feed)));
						
						itemViewHolder.rootLayout.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								if (feed != null && feed.getParams() != null) {
									AppHelper.playItem(activity, feed.getParams().getProgram_play_id(), feed.getParams().getProgram_name(), "INTENT_TYPE_SPORT");
								}
							}
						});
						
					} else {	// 在看节目
						
						// Program viewing keeps the bubble and shows the item title; no tap target
						// is set in this branch.
						String text = "<font color='#666666'><b>在看 </font></b>  "
								+ "<font color='#2570a0'><a><tag_program>"
								+ htmlText(feed.getParams().getProgram_name()) 
								+ "</tag_program></a></font>";
						itemViewHolder.titleText.setText(feed.getParams().getItem_title());
						
						
						itemViewHolder.actionName.setText(Html.fromHtml(text,
								null, new FeedTagHandler(activity, feed)));
					}
					
				} else if (feed.getType().equals("order")) {		// 预约
					
					itemViewHolder.actionIcon.setImageResource(R.drawable.android_feed_reminder_icon);
					
					String text = "";
					
					// Match reservations link as sports and start playback when tapped; any other
					// order_type links to the program's detail page.
					if (feed.getParams().getOrder_type().equals("match")) {
						text = "<font color='#666666'><b>预约了 </font></b>  "
							+ "<font color='#2570a0'><a><tag_sport>"
							+ htmlText(feed.getParams().getProgram_name()) 
							+ " </tag_sport></a></font>";
					} else {
						text = "<font color='#666666'><b>预约了 </font></b>  "
							+ "<font color='#2570a0'><a><tag_program>"
							+ htmlText(feed.getParams().getProgram_name()) 
							+ " </tag_program></a></font>";
					}
					
					
					itemViewHolder.chatBubble.setVisibility(View.GONE); 	
					itemViewHolder.titleText.setVisibility(View.GONE); 	
					
					itemViewHolder.actionName.setText(Html.fromHtml(text,
							null, new FeedTagHandler(activity, feed)));
					
					itemViewHolder.rootLayout.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (feed != null && feed.getParams() != null) {
								if (feed.getParams().getOrder_type().equals("match")) {
									AppHelper.playItem(activity, feed.getParams().getProgram_play_id(), feed.getParams().getProgram_name(), "INTENT_TYPE_SPORT");
								} else {
									AppHelper.openProgramDetail(activity, feed.getParams().getProgram_id(), feed.getParams().getProgram_name());
								}
							}
						}
					});
					
					
				} else if (feed.getType().equals("vote_up")) {		
					
					itemViewHolder.actionIcon.setImageResource(R.drawable.android_feed_comments_icon);
					
					String text = "<font color='#666666'><b>觉得 </font></b>  "
							+ "<font color='#2570a0'><a><tag_other>"
							+ htmlText(feed.getParams().getNickname()) 
							+ " </tag_other></a></font><font color='#666666'>在</font>"
							+ "<font color='#2570a0'><a><tag_program>"
							+ htmlText(feed.getParams().getProgram_name()) 
							+ "</tag_program></a></font><font color='#666666'>的评论很赞!</font>";
					
					itemViewHolder.chatBubble.setVisibility(View.GONE); 	
					itemViewHolder.titleText.setVisibility(View.GONE); 	
					
					itemViewHolder.actionName.setText(Html.fromHtml(text,
							null, new FeedTagHandler(activity, feed)));
					
					itemViewHolder.rootLayout.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (feed != null && feed.getParams() != null) {
								AppHelper.openTopicComment(activity, feed.getParams().getReview_id(), false);
							}
						}
					});
					
				} else if (feed.getType().equals("post_review")) {	// 发起赛事评论或者投票
					
					// A post_review without params draws nothing type-specific and keeps the reset
					// defaults.
					if (feed.getParams() != null) {
						String text = "";
						
						// A non-empty star_level marks a check-in vote: vote_up uses the liked
						// wording, vote_down the disliked one, and any other value the third
						// wording.
						if (!feed.getParams().getStar_level().equals("")) { // 签到
							itemViewHolder.actionIcon.setImageResource(R.drawable.android_feed_checkin_icon);
							
							if (feed.getParams().getStar_level().equals("vote_up")) {
								text = "<font color='#666666'><b>喜欢 </font></b>  <font color='#2570a0'><a><tag_program>"
										+ htmlText(feed.getParams().getProgram_name()) + "</tag_program></a></font>";
							} else if (feed.getParams().getStar_level().equals("vote_down")){
								text = "<font color='#666666'><b>不喜欢 </font></b>  <font color='#2570a0'><a><tag_program>"
										+ htmlText(feed.getParams().getProgram_name()) + "</tag_program></a></font>";
							} else {
								text = "<font color='#666666'><b>不适合 </font></b>  <font color='#2570a0'><a><tag_program>"
										+ htmlText(feed.getParams().getProgram_name()) + "</tag_program></a></font>";
							}
							
							// The colon is appended only when there is comment text for the bubble
							// after it.
							if (feed.getContent() != null && !feed.getContent().equals("")) {
								text = text + "<font color='#666666'>:</font>";
								itemViewHolder.chatBubble.setContent(feed.getContent());
							} else {
								itemViewHolder.chatBubble.setVisibility(View.GONE); 	
							}
							
						} else {
					
							// With item_info present the title shows its vote topic; votequiz gets
							// the guess icon and wording, and any other review_type gets the
							// comment wording.
							if (feed.getItem_info() != null) {		// 点评存在
								if (feed.getParams().getReview_type().equals(
										"votequiz")) { // 参与竞猜
									
									itemViewHolder.actionIcon.setImageResource(R.drawable.android_feed_guess_icon);
									text = "<font color='#666666'><b>参与竞猜 </font></b>  "
										+ "<font color='#2570a0'><a><tag_program>" 
										+ htmlText(feed.getParams().getProgram_name())
										+ "</tag_program></a></font>" 
										+ "<font color='#666666'>:</font>";
									itemViewHolder.titleText.setText(feed.getItem_info().getVote_topic());
								} else {	// 参与评论
									itemViewHolder.actionIcon.setImageResource(R.drawable.android_feed_comments_icon);
									
									text = "<font color='#666666'><b>评论了 </font></b>  "
										+ "<font color='#2570a0'><a><tag_program>" 
										+ htmlText(feed.getParams().getProgram_name())
										+ "</tag_program></a></font>" 
										+ "<font color='#666666'>:</font>";
									itemViewHolder.titleText.setText(feed.getItem_info().getVote_topic());
								}
							} else {
								itemViewHolder.actionIcon.setImageResource(R.drawable.android_feed_comments_icon);
								
								// Without item_info a sports comment links as a sport and has no
								// title, while other comments show the program's item title.
								if (feed.getParams().getReview_type().equals("comment_sports")) {
									text = "<font color='#666666'><b>评论了 </font></b>  "
											+ "<font color='#2570a0'><a><tag_sport>" 
											+ htmlText(feed.getParams().getProgram_name())
											+ "</tag_sport></a></font>" 
											+ "<font color='#666666'>:</font>";
									itemViewHolder.titleText.setText("");
								} else {	// 节目评论
									text = "<font color='#666666'><b>评论了 </font></b>  "
										+ "<font color='#2570a0'><a><tag_program>" 
										+ htmlText(feed.getParams().getProgram_name())
										+ "</tag_program></a></font>" 
										+ "<font color='#666666'>:</font>";
									
									itemViewHolder.titleText.setText(feed.getParams().getItem_title());
								}
							}
						
							itemViewHolder.chatBubble.setContent(feed.getContent());
						}
						
						itemViewHolder.actionName.setText(Html.fromHtml(text,
								null, new FeedTagHandler(activity, feed)));
						
						itemViewHolder.rootLayout.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// item_info takes precedence and is passed as a one-element list
								// to openTopicReplyNew; otherwise sports comments start playback
								// and other reviews open their comment page.
								if (feed.getItem_info() != null) {		
									ArrayList itemList = new ArrayList();
									itemList.add(feed.getItem_info());
									
									AppHelper.openTopicReplyNew(activity, feed.getParams().getProgram_id(), itemList, 1, 0, 16, false);
								} else if (feed.getParams() != null) {
									if (feed.getParams().getReview_type().equals("comment_sports")) { // 赛事评论
										AppHelper.playItem(activity, feed.getParams().getProgram_play_id(), feed.getParams().getProgram_name(), "INTENT_TYPE_SPORT");
									} else {
										AppHelper.openTopicComment(activity, feed.getParams().getReview_id(), false);
									}
								}
							}
						});
						
					}
				} else if (feed.getType().equals("post_comment")) {	// 回复评论
					
					 itemViewHolder.actionIcon.setImageResource(R.drawable.android_feed_comments_icon);
					 
					 String text = "<font color='#666666'><b>回复了 </font></b>  "
						  		+ "<font color='#2570a0'><a><tag_other>"
						  		+ htmlText(feed.getParams().getNickname()) 
						  		+ " </tag_other></a></font><font color='#666666'>在</font>"
						  		+ "<font color='#2570a0'><a><tag_program>"
						  		+ htmlText(feed.getParams().getProgram_name()) + "</tag_program></a></font>"
						  		+ "<font color='#666666'>的评论:</font>";
					 
					 itemViewHolder.actionName.setText(Html.fromHtml(text,
							 null, new FeedTagHandler(activity, feed)));
					 
					 itemViewHolder.chatBubble.setContent(feed.getContent());
					 
					 itemViewHolder.rootLayout.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (feed != null && feed.getParams() != null) {
								AppHelper.openTopicComment(activity, feed.getParams().getReview_id(), false);
							}
						}
					 });
					 
				} else if (feed.getType().equals("add_friend")) {	// 关注
					
					// Follow entries show the followed user's avatar from params, with the
					// null-avatar bitmap as placeholder, and tapping opens that user's page.
					ImageLoader.getInstance().display(feed.getParams().getAvatar(), itemViewHolder.actionIcon, AppCache.getAvatarNullBitmap(), loader);
					
					String text = "<font color='#666666'><b>关注了 </font></b>  "
							+ "<font color='#000000'><b><a><tag_other>"
							+ htmlText(feed.getParams().getNickname())
							+ " </tag_other></a></b></font>";
						
					itemViewHolder.chatBubble.setVisibility(View.GONE); 	
					itemViewHolder.titleText.setVisibility(View.GONE); 	
					
					itemViewHolder.actionName.setText(Html.fromHtml(text,
							null, new FeedTagHandler(activity, feed)));
					
					itemViewHolder.rootLayout.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (feed != null && feed.getParams() != null) {
								AppHelper.openOtherUser((Context) activity, feed.getParams().getUser_id(), feed.getParams().getNickname(), "");
							}
						}
					});
					
				} else if (feed.getType().equals("change_avatar")) {	// 修改头像
					
					// Profile change entries show the avatar of the profile being viewed, not one
					// from params; the escaped content is the whole summary.
					ImageLoader.getInstance().display(userProfile2.getAvatar(), itemViewHolder.actionIcon, AppCache.getAvatarNullBitmap(), loader);
					
					String text = "<font color='#666666'><b>" + htmlText(feed.getContent()) + "</font></b>";
					
					itemViewHolder.chatBubble.setVisibility(View.GONE); 	
					itemViewHolder.titleText.setVisibility(View.GONE); 	
					
					itemViewHolder.actionName.setText(Html.fromHtml(text,
							null, new FeedTagHandler(activity, feed)));
					
					
				} else if (feed.getType().equals("change_signature")) {	// 修改个性签名
					
					ImageLoader.getInstance().display(userProfile2.getAvatar(), itemViewHolder.actionIcon, AppCache.getAvatarNullBitmap(), loader);
					
					String text = "<font color='#666666'><b> " + htmlText(feed.getContent()) + ":</font></b>";
					// Signature changes put the new signature in the bubble under the escaped
					// content text.
					itemViewHolder.chatBubble.setContent(feed.getParams().getSignature());
					
					itemViewHolder.actionName.setText(Html.fromHtml(text,
							null, new FeedTagHandler(activity, feed)));
					
					
				}
				
				// A non-empty item_url overrides whatever tap target the type branch set. The
				// label is the item title when present; otherwise it is a word chosen from
				// review_type for picture, video or text kinds, or empty for any other type.
				if (!feed.getParams().getItem_url().equals("")) {	
					String textInfo = "";
					if (feed.getParams().getItem_title().equals("")){
						if (feed.getParams().getReview_type().equals("pic") ||
							feed.getParams().getReview_type().equals("comment_pic") ||
							feed.getParams().getReview_type().equals("vote_pic")	) {
							
							textInfo = "图片";
						} else if (feed.getParams().getReview_type().equals("vote_video") ||
								   feed.getParams().getReview_type().equals("comment_video")) {
							textInfo = "视频";
						} else if (feed.getParams().getReview_type().equals("vote_text") ||
								   feed.getParams().getReview_type().equals("comment_text")) {
							textInfo = "资讯";
						} 
					} else {
						textInfo = feed.getParams().getItem_title();										
					}
					
					itemViewHolder.rootLayout.setTag(feed);
					
					// textInfo is assigned more than once, so a final copy is needed for the
					// anonymous listener to capture it.
					final String labelCopy = textInfo;
					itemViewHolder.rootLayout.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View view) {
							
							String primaryTextInfo = labelCopy;
							boolean hasVideo = false;
							
							if (feed.getItem_info() != null) {		// 点评存在
								ArrayList itemList = new ArrayList();
								itemList.add(feed.getItem_info());
								
								AppHelper.openTopicReplyNew(activity, feed.getParams().getProgram_id(), itemList, 1, 0, 16, false);
							} else if (feed.getParams() != null) {
								// If either video URL is set, the item opens as video and is
								// labelled with the program name instead of the computed label.
								if (!feed.getParams().getVideo_url().equals("") || !feed.getParams().getItem_video_url().equals("")) {
									primaryTextInfo = feed.getParams().getProgram_name();
									hasVideo = true;
								}
								
								AppHelper.openTopicReply(activity, feed.getParams().getItem_id(), hasVideo, primaryTextInfo);
							}
							
						}
					});
					
				}

				// A non-empty pic_url shows the thumbnail, and tapping it opens the dialog with
				// the loader's cached bitmap and the larger image URL. An empty one hides the
				// image, so a recycled row does not keep the previous picture.
				final String pic_url = feed.getParams().getPic_url();
				if (!pic_url.equals("")) {				
					itemViewHolder.image.setVisibility(View.VISIBLE);
					itemViewHolder.image.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							new ScanImageDialog(activity).showImage(loader.getBitmap(pic_url), AppHelper.toLargeImageUrl(pic_url));
						}
					});
					ImageLoader.getInstance().display(pic_url, itemViewHolder.image, AppCache.getScreenThumbBitmap(), loader);
				} else {
					itemViewHolder.image.setVisibility(View.GONE);
				}
				
				// A bubble that no branch filled is collapsed with GONE so it takes no space.
				if (itemViewHolder.chatBubble.getContent().equals("")) {
					itemViewHolder.chatBubble.setVisibility(View.GONE);
				}
				
				if (itemViewHolder.titleText.getText().equals("")) {
					itemViewHolder.titleText.setVisibility(View.GONE); 	
				}
				
				// LinkMovementMethod lets any clickable spans in the summary receive taps.
				itemViewHolder.actionName.setMovementMethod(LinkMovementMethod.getInstance());
				
				
				itemViewHolder.timeText.setText(feed.getCreated());
			}
			
			return convertView;
		}
		
		/**
		 * Child views of one item row, cached in the row's tag by getView.
		 */
		public class ItemViewHolder {
			public RelativeLayout rootLayout = null;
			public ImageView actionIcon = null;
			public ImageView image = null;
			
			public TextView actionName = null;
			public ChatBubbleEx chatBubble = null;
			
			public TextView titleText = null;
			public TextView timeText = null;
			public TextView extraText = null;
			public ProgressBar loadingBar = null;
		}
		
		public class EmptyHolder {
		
		}
		
		
		/**
		 * Returns null instead of throwing for an index at or past the section count.
		 */
		public Section getSection(int position) {
			return (position < items.size() ? items.get(position) : null);
		}
		
		
		/**
		 * Sections are shown in the order they are added.
		 */
		public void addSection(String title, int viewType, ArrayList<FeedContent> entries) {
			items.add(new Section(title, viewType, entries));
		}
		
		public void clearSections() {
			// 工具方法
			if (items != null)
				items.clear();
		}
	}
}
