/*
 * Shows a pull-to-refresh list of sport matches, grouped into one section per play date, that the
 * user can narrow by sport type through a checkbox popup and whose rows can be ordered, cancelled
 * or played. onResume starts LoadMatchesTask while nothing is cached; its onPostExecute stores the
 * unfiltered matches and the server's today value, then showMatches rebuilds the adapter's
 * MatchSection list. The adapter flattens those sections into header, item and empty rows. The
 * filterItems holders are shared by the popup checkboxes, showMatches and the title-bar button
 * text, and are saved through SettingsStore only when the popup is confirmed after a change. The
 * right button is given a no-op listener while a load runs and gets the popup opener back when the
 * load finishes.
 */
package com.gardatra.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solmevia.api.IkanApi;
import com.solmevia.common.AppCache;
import com.solmevia.common.IkanUtils;
import com.solmevia.database.UserProfile;
import com.solmevia.service.AlarmService;
import com.solmevia.ui.IKanApplication;
import com.solmevia.ui.R;
import com.solmevia.utility.PageTracker;
import com.gardatra.base.AppHelper;
import com.gardatra.base.BitmapFileCache;
import com.gardatra.base.SettingsStore;
import com.gardatra.content.ListItemHolder;
import com.gardatra.content.ProgramSportContent;
import com.gardatra.content.ProgramSportContent.ProgramSportItem;
import com.gardatra.custom.PullToRefreshAndSectionListView;
import com.gardatra.net.GardatraApi;

import java.util.ArrayList;
import java.util.List;

public class ProgramSportActivity extends Activity {
	/**
	 * Load modes: the literal 0 is the first load, which shows the loading view and closes the
	 * activity on failure; MODE_FIRST comes from pull-to-refresh and completes or resets the
	 * refresh header.
	 */
	private static final int MODE_FIRST = 1;
	private static final int MODE_SECOND = 2;
	private static final int MODE_THIRD = 3;

	private static final int INDEX_FIRST = 0;
	private static final int INDEX_SECOND = 1;
	/**
	 * Index 0 of filterItems is the all-sports entry; indexes from 1 up are single sports.
	 */
	private static final int INDEX_ZERO = 0;
	
	/**
	 * Released through finalize in onDestroy.
	 */
	private BitmapFileCache dataHelper = new BitmapFileCache();
	private LayoutInflater inflater = null;
	private LinearLayout typeContainer = null;
	private Button confirmButton = null;
	/**
	 * Built once in initViews with a height derived from rowCount; reopened from the right
	 * title-bar button.
	 */
	private PopupWindow filterPopup = null;
	private RelativeLayout leftButton = null;
	private RelativeLayout rightButton = null;
	private TextView titleView = null;
	private TextView rightButtonText = null;
	private PullToRefreshAndSectionListView listView = null;
	private LinearLayout loadingView = null;
	/**
	 * Re-read on every resume; when null, loads send an empty id and order or cancel taps open the
	 * login screen instead.
	 */
	private UserProfile userProfile = null;
	
	private MatchListAdapter adapter = null;
	/**
	 * Null until the first successful load, and onResume loads only while it is null. It stays
	 * unfiltered so a changed filter can be applied again without fetching.
	 */
	private ArrayList<ProgramSportItem> matches = null;
	/**
	 * Loaded in onCreate; buildFilterRows binds each holder to one checkbox and stores its index
	 * as the tag.
	 */
	private ArrayList<ListItemHolder> filterItems;
	/**
	 * Date string from the last response, passed with each play date to formatRelativeDayRange to
	 * build section titles.
	 */
	private String today;
	/**
	 * Cell ids for the four columns of one popup row, indexed by column; sportCheckBoxIds follows
	 * the same order.
	 */
	public static int[] sportLayoutIds = new int[]{
	    R.id.sport_layout_1,
	    R.id.sport_layout_2,
	    R.id.sport_layout_3,
	    R.id.sport_layout_4
	};
	
	public static int[] sportCheckBoxIds = new int[]{
	    R.id.sport_checkBox_1,
	    R.id.sport_checkBox_2,
	    R.id.sport_checkBox_3,
	    R.id.sport_checkBox_4
	};
	
	/**
	 * Number of four-cell rows, size / 4 rounded up; it also sets the popup height.
	 */
	private int rowCount;
	/**
	 * Count of checked single sports (index 1 and up), kept in step by the checkbox listeners and
	 * recomputed each time the popup opens.
	 */
	private int selectedCount = 0;
	/**
	 * Cleared when the popup opens and set by any checkbox listener; confirm saves and redraws
	 * only when it is true.
	 */
	private boolean filterChanged = false;
	private String rankType = "";
	private String rankName = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IkanUtils.logoutIfInvalid();
		Intent activityIntent = getIntent();
		rankType = activityIntent.getStringExtra("INTENT_PROGRAM_RANK_TYPE_KEY");
		rankName = activityIntent.getStringExtra("INTENT_PROGRAM_RANK_NAME_KEY");
		setContentView(R.layout.program_sport_activity);
		// Must come before initViews, since updateRightButtonText and buildFilterRows both read
		// filterItems.
		filterItems = SettingsStore.loadSportSettings();
		initViews();
	}

	public void initViews() 
	{
		inflater = LayoutInflater.from(this);
		listView = (PullToRefreshAndSectionListView) findViewById(R.id.series_list);
		// Lets the list view know the section objects that the adapter returns for header rows.
		listView.setSectionClass(MatchSection.class);
		adapter = new MatchListAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(adapter);
		listView.setOnRefreshListener(new PullToRefreshAndSectionListView.OnRefreshListener() {
			// Pull-to-refresh reloads with MODE_FIRST, so onPostExecute calls onRefreshComplete on
			// success and resetHeader on failure.
			public void onRefresh() {
				(new LoadMatchesTask(ProgramSportActivity.MODE_FIRST)).execute(new Void [] {});
			}
		});
		loadingView = (LinearLayout) findViewById(R.id.wait_loading1);
		((TextView)findViewById(R.id.wait_loading_text)).setTextColor(Color.WHITE);
		titleView = (TextView) findViewById(R.id.gardatra_second_titlebar2_title_dd);
		// rankName comes from the intent extra; rankType is read but not used in this class.
		titleView.setText(rankName);
		leftButton = (RelativeLayout) findViewById(R.id.gardatra_second_titlebar2_leftbutton_dd); 
		leftButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		rightButton =  (RelativeLayout) findViewById(R.id.gardatra_second_titlebar2_rightbutton_dd);
		rightButtonText =  (TextView) findViewById(R.id.gardatra_second_titlebar2_rightbutton_name_dd);
		updateRightButtonText();
		View containerView = inflater.inflate(R.layout.sport_choose_type_window, null);
		typeContainer = (LinearLayout) containerView.findViewById(R.id.sport_type_layout);
		// Has to run before the PopupWindow is created below, because it sets rowCount, which the
		// popup height uses.
		buildFilterRows();		
		confirmButton = (Button) containerView.findViewById(R.id.sport_type_confirm_btn);		
		// Confirm always closes the popup; only when a box changed does it save the settings,
		// re-run showMatches on the cached matches and relabel the button, with no network call.
		confirmButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				filterPopup.dismiss();
				if(filterChanged)
				{
					SettingsStore.saveSportSettings(filterItems);
					showMatches(matches);
					updateRightButtonText();
				}
			}				
		});
		// Height is rowCount * 40 + 60 dp, so 9 filter entries give 3 rows and 180 dp.
		filterPopup = new PopupWindow(
				containerView,
				AppHelper.calcWidthMinus(this,0),
				AppHelper.dpToPx((float) (rowCount * 40 + 60)));
		filterPopup.setAnimationStyle(R.style.ChatSettingDialogAni);
		// Together with the background drawable set before each showAsDropDown, these settings let
		// a touch outside the popup dismiss it.
		filterPopup.setFocusable(true);
		filterPopup.setTouchable(true);
		filterPopup.setOutsideTouchable(true);
	}
	
	/**
	 * Builds the button label: the fixed all label when entry 0 is checked; otherwise the label of
	 * the first checked sport, plus a suffix when more than one is checked. With sports A and B
	 * checked, the text is A plus the suffix. With nothing checked it is empty.
	 */
	private void updateRightButtonText()
	{
		String text = "";
		// A local count that the selectedCount field does not see.
		int selectedCount = 0;
		if(!filterItems.get(0).isChecked())
		{
			for(int i = 1; i< filterItems.size(); i++)
			{
				if(filterItems.get(i).isChecked())
				{
					selectedCount ++;
					if(selectedCount == 1)
					{
						text = filterItems.get(i).getLabel();
					}
				}
			}
			if(selectedCount > 1)
				text = text + "等";
		}
		else
		{
			text = "全部";
		}
		rightButtonText.setText(text);
	}
	
	/**
	 * Runs each time the popup opens. It passes the holders to
	 * SettingsStore.loadSportSettingsInto, recounts the checked sports, then syncs every checkbox
	 * to its holder and attaches new listeners.
	 */
	public void setupFilterItems()
	{
		SettingsStore.loadSportSettingsInto(filterItems);
		selectedCount = 0;
		for(int i = 1 ; i < filterItems.size(); i++)
		{
			if(filterItems.get(i).isChecked())
			{
				selectedCount ++;
			}
		}
		for(ListItemHolder h : filterItems)
		{
			// Listeners are removed first so the setChecked calls below do not run the old
			// handlers and change selectedCount or filterChanged.
			h.getCheckBox().setOnCheckedChangeListener(null);
		}
		ListItemHolder holder = filterItems.get(0);
		// Captured before the loop below; when the all entry is checked, every single-sport box is
		// shown unchecked whatever its holder says.
		boolean isChecked = holder.isChecked();
		holder.getCheckBox().setText(holder.getLabel());
		holder.getCheckBox().setChecked(holder.isChecked());
		holder.getCheckBox().setTextColor(holder.isChecked() ? -14835246 :  Color.WHITE );
		// Checking the all box clears every single sport and zeroes the count. Unchecking it while
		// no single sport is checked re-checks it, so the filter never ends up with nothing
		// selected.
		holder.getCheckBox().setOnCheckedChangeListener(new OnCheckedChangeListener(){
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				filterChanged = true;
				if(isChecked)
				{
					// Each setChecked(false) below also fires that sport's own listener, which
					// decrements selectedCount; the count is then set to 0 explicitly.
					if(selectedCount > 0)
					{
						for(int i = 1 ; i < filterItems.size(); i++)
						{
							ListItemHolder holder = filterItems.get(i);
							holder.setChecked(false);
							holder.getCheckBox().setChecked(false);
						}
						selectedCount = 0;
					}
					filterItems.get(0).setChecked(true);
				}
				else
				{
					if(selectedCount == 0)
					{
						// This re-fires this listener with true, and since the count is 0 that
						// call only marks entry 0 as checked.
						buttonView.setChecked(true);
						filterItems.get(0).setChecked(true);						
					}					
				}				
				buttonView.setTextColor(buttonView.isChecked() ? -14835246 : Color.WHITE);
			}			
		});
		
		for(int i = 1; i < filterItems.size(); i++)
		{
			holder = filterItems.get(i);
			holder.getCheckBox().setText(holder.getLabel());			
			if(isChecked)
			{
				holder.getCheckBox().setChecked(false);
			}
			else
			{
				holder.getCheckBox().setChecked(holder.isChecked());
			}
			holder.getCheckBox().setTextColor(holder.isChecked() ? -14835246 :  Color.WHITE );
			// Checking a sport clears the all entry. Unchecking the last checked sport turns the
			// all entry back on.
			holder.getCheckBox().setOnCheckedChangeListener(new OnCheckedChangeListener(){
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					filterChanged = true;
					// The Integer tag set in buildFilterRows, the holder's index in filterItems.
					int index = (Integer)buttonView.getTag();
					if(isChecked)
					{
						// The increment must come before the all box is unchecked. Its listener
						// then sees a count above 0 and does not re-check itself.
						selectedCount ++;
						filterItems.get(0).getCheckBox().setChecked(false);
						filterItems.get(0).setChecked(false);
						filterItems.get(index).getCheckBox().setChecked(true);
						filterItems.get(index).setChecked(true);
					}
					else
					{
						selectedCount--;
						filterItems.get(index).getCheckBox().setChecked(false);
						filterItems.get(index).setChecked(false);
						// Checking the all box here fires its listener with true, and with a count
						// of 0 that listener only marks entry 0 checked.
						if(selectedCount == 0)
						{
							filterItems.get(0).getCheckBox().setChecked(true);
							filterItems.get(0).setChecked(true);
						}						
					}					
					buttonView.setTextColor(isChecked ? -14835246 : Color.WHITE);
				}			
			});
		}
	}
	
	/**
	 * Lays the filter entries out four per row and binds each holder to its cell's layout and
	 * checkbox, at index i * 4 + j. With 6 entries, rowCount is 2 and cells 2 and 3 of the second
	 * row have no entry.
	 */
	public void buildFilterRows()
	{
		if(filterItems.size() % 4 == 0)
		{
			rowCount = filterItems.size() / 4;
		}
		else
		{
			rowCount = filterItems.size() / 4 + 1;
		}
		for(int i = 0; i < rowCount; i++)
		{
			View row = inflater.inflate(R.layout.sport_choose_type_listarray, null);
			typeContainer.addView(row);
			for(int j = 0; j < 4; j++)
			{
				int filterIndex = i * 4 + j; 
				if(filterIndex < filterItems.size())
				{
					filterItems.get(filterIndex).setLayout((RelativeLayout)row.findViewById(sportLayoutIds[j]));
					filterItems.get(filterIndex).setCheckBox((CheckBox)row.findViewById(sportCheckBoxIds[j]));
					filterItems.get(filterIndex).getCheckBox().setTag(filterIndex);
				}
				else
				{
					((RelativeLayout)row.findViewById(sportLayoutIds[j])).setVisibility(View.INVISIBLE);
				}
			}
		}
	}
	
	@Override
	protected void onDestroy() 
	{
	    // A popup still showing is dismissed so its window does not outlive the activity.
	    if(filterPopup != null && filterPopup.isShowing())
	    {
	    	filterPopup.dismiss();
	    }
	    dataHelper.finalize(); 
	    super.onDestroy();
	}


	protected void onPause() 
	{
		// PageTracker.onPause here pairs with PageTracker.onResume in onResume.
		PageTracker.onPause(this);
		super.onPause();
	}

	protected void onResume()
	{
		PageTracker.onResume(this);
		userProfile = AppCache.getCurrentUser();
		
		// Runs only while no load has succeeded yet; later updates come from pull-to-refresh.
		if(matches == null)
		{
			(new LoadMatchesTask(0)).execute(new Void [] {});
		}
		
		super.onResume();
	}

	/**
	 * Rebuilds the adapter's sections from the full match list. Items are taken from the front of
	 * a copy, and each run of equal play dates becomes one section that holds only the items
	 * passing the filter.
	 */
	public void showMatches(ArrayList<ProgramSportItem> matches) 
	{
		// An empty or null list returns at once and leaves the current sections and list
		// untouched.
		if(matches == null || matches.size() == 0)
		{
			return;
		}
		ArrayList<ProgramSportItem> list = new ArrayList<ProgramSportItem>();
		// The copy is drained item by item, so the cached matches stay whole and the filter can be
		// applied again later.
		list.addAll(matches);
		adapter.sections.clear();
		// Items are expected in date order; each run of equal play dates becomes one section.
		while(true)
		{
			// The first item left in the list starts the next section, and its date becomes the
			// date that the inner loop compares against.
			String date = list.get(0).getPlay_date();
			String title = AppHelper.formatRelativeDayRange(today,date);
			MatchSection section = new MatchSection(title);
			while(true)
			{
				if(list.size() > 0 )
				{
					ProgramSportItem match = list.get(0);
					if(match.getPlay_date().equals(date))
					{
						// With a filter active, a match is kept when its uppercased tags contain
						// the label of any checked sport; the break adds it only once if several
						// labels match.
						if(!filterItems.get(INDEX_ZERO).isChecked())
						{
							for(int i = 1; i < filterItems.size(); i++)
							{
								if(filterItems.get(i).isChecked() && match.getZhibo_tags().toUpperCase().contains(filterItems.get(i).getLabel()))
								{
									section.addItem(match);
									break;
								}
							}
							
						}
						else
						{
							section.addItem(match);
						}
						// Removed whether kept or filtered out, so a section can end up with no
						// items and then shows as a single empty row.
						list.remove(0);
						// The last item closes the final section; this is the only place that
						// notifies the adapter and scrolls back to the top.
						if(list.size() == 0)
						{
							adapter.addSection(section);
							adapter.notifyDataSetChanged();
							listView.setSelection(0);
							return;
						}
					}
					else
					{
						// A new date closes the current section; the outer loop then starts the
						// next one from this item.
						adapter.addSection(section);
						break;
					}
				}
				
			}
		}		
	}
	
	/**
	 * Fetches the match list in the background and applies it on the UI thread; mode decides the
	 * loading view, the refresh header and what happens on failure.
	 */
	public class LoadMatchesTask extends AsyncTask<Void, Void, Void> 
	{
		private int mode;
		private ProgramSportContent data;
		
		LoadMatchesTask(int mode)
		{
			this.mode = mode;
		}

		@Override
		protected Void doInBackground(Void... params) 
		{
			// With no current user an empty id is sent.
			data = GardatraApi.getMatchList(userProfile != null ? userProfile.getId() : "");
	        return null;
	    }

		@Override
	    protected void onPostExecute(Void result) 
	    {
			// Hidden whatever the outcome, so neither a success nor a failure leaves the spinner
			// showing.
			loadingView.setVisibility(View.INVISIBLE);
			// Counts as success only when AppHelper.handleResponse returns true and the payload is
			// present.
			if(AppHelper.handleResponse(data, ProgramSportActivity.this,false) && data.getData() != null)
			{
				listView.setVisibility(View.VISIBLE);
				// today is set before showMatches runs because the section titles are built from
				// it.
				matches = data.getData().getMatches();
				today = data.getData().getToday();
				if(mode == MODE_FIRST)
				{
					listView.onRefreshComplete();
				}
				showMatches(matches);
			}
			else
			{
				// A failed refresh resets the pull header and keeps the old list. A failed first
				// load schedules the activity to finish.
				if(mode != 0)
				{
					listView.resetHeader();
				}
				else
				{
					IKanApplication.scheduleFinish(ProgramSportActivity.this);
				}
			}
			// Re-enabled after every load, success or failure. Each opening clears filterChanged
			// and rebuilds the checkboxes from SettingsStore.
			rightButton.setOnClickListener(new OnClickListener() { 
				public void onClick(View v) { 
					filterChanged = false;
					setupFilterItems();
					filterPopup.setBackgroundDrawable(new BitmapDrawable());
					filterPopup.showAsDropDown(v);				
				} 
			});
			super.onPostExecute(result);
		}
		
		 @Override
		 protected void onPreExecute() 
		 {
			 // Only the first load swaps the list for the loading view; every mode disables the
			 // filter button until onPostExecute.
			 if(mode == 0)
			 {
				 loadingView.setVisibility(View.VISIBLE);
				 listView.setVisibility(View.INVISIBLE);
			 }
			 rightButton.setOnClickListener(new AppHelper.NoOpClickListener());
	         super.onPreExecute();
	     }
	}

	/**
	 * One date group: its title and its kept matches, in the order they came from the server.
	 */
	public class MatchSection 
	{
		private String title = "";
		private ArrayList<ProgramSportItem> items = new ArrayList<ProgramSportItem>();
	
		MatchSection(String title)
		{
			this.title = title;
		}
		
		public void setTitle(String title)
		{
			this.title = title;
		}
		
		public String getTitle()
		{
			return title;
		}

		public void setItems(ArrayList<ProgramSportItem> items)
		{
			this.items = items;
		}
		
		public ArrayList<ProgramSportItem> getItems()
		{
			return items;
		}
		
		public void addItem(ProgramSportItem item)
		{
			items.add(item);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Request and result code 19 carry an item id and its new order state, which is written
		// onto the matching row.
		if (requestCode == 19 && resultCode == 19)
		{
			String videoId = data.getStringExtra("INTENT_VIDEO_ID_KEY");
			int state = data.getIntExtra("INTENT_ORDER_TYPE_KEY", 0);
			adapter.setOrderedState(videoId, state);
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Flattens the sections into rows: each section gives one header row, then its items or one
	 * empty row when it has none.
	 */
	public class MatchListAdapter extends BaseAdapter implements OnItemClickListener
	{
		/**
		 * TYPE_ITEM, TYPE_OTHER and TYPE_ITEM_ALT are all 1, so every item row shares one view
		 * type.
		 */
		public static final int TYPE_HEADER = 0;
	    public static final int TYPE_ITEM = 1;
	    public static final int TYPE_OTHER = 1;
	    private final static int TYPE_ITEM_ALT = 1;
	    private final static int TYPE_EMPTY = 2;
	    private final static int MAX_VIEW_TYPES = 5;
	    private List<MatchSection> sections = new ArrayList<MatchSection>();
	    private AlertDialog confirmDialog = null;
	    
		/**
		 * Each non-null section counts 1 for its header plus its item count, or 1 when it has no
		 * items. Sections of 3 items and 0 items give (1 + 3) + (1 + 1) = 6 rows.
		 */
		@Override
	    public int getCount() 
	    {
			if(sections == null || sections.size() == 0)
			{
				return 0;
			}
			int count = 0;
			for(MatchSection section:sections)
			{
				if(section == null || section.getItems() == null || section.getItems() == null)
					continue;
				if(section.getItems().size() > 0)
				{
					count += section.getItems().size();
				}
				else
				{
					count = count + 1;
				}
				count = count + 1;
			}
	        return count; 
	    }

	    /**
	     * Moves position through the sections by each one's row span. Relative position 0 is the
	     * section itself; positions below the span give items.get(position - 1), or null on an
	     * empty row. With sections of 3 and 0 items, position 5 becomes 1 in the second section
	     * and gives null. Past the last section, o stays null.
	     */
	    public Object getItem(int position) 
	    {
	    	Object o = null;
	    	
	    	if(sections == null || sections.size() == 0)
	    	{
	    		return 3;
	    	}
	    	
	    	for(MatchSection section: sections)
	    	{
	    		int offset = 0;
	    		if(position == offset)
	    		{
	    			return section;
	    		}	    		
	    		offset = 0;
	    		if(section.getItems() != null && section.getItems() != null)
				{
					if(section.getItems().size() > 0)
					{
						offset += section.getItems().size();
					}
					else
					{
						offset = offset + 1;
					}
					offset = offset + 1;
				}				
	    		if(position < offset)
	    		{	
	    			return section.getItems().size() == 0 ? null: section.getItems().get(position - 1);
	    		}
	    		else
	    		{
	    			position = position - offset;
	    		}
	    	}
	    	
	    	return o;
	    }

	    /**
	     * Every row reports id 0.
	     */
	    public long getItemId(int position) 
	    {
	        return 0;
	    }
	    
	    // Each section takes a header row followed by its items, or by a single empty row.
	    @Override
		public int getItemViewType(int position) 
		{
	    	// Walks the sections like getItem: 0 for a header, 2 for an empty row, 1 for an item
	    	// row. It returns 3 when there are no sections or the position is past the end.
	    	if(sections == null || sections.size() == 0)
	    	{
	    		return 3;
	    	}
			
	    	int offset = 0;
	    	for(MatchSection section: sections)
	    	{
	    		if(position == 0)
	    		{
	    			return TYPE_HEADER;
	    		}	    		
	    		offset = 0;
	    		if(section.getItems() != null && section.getItems() != null)
				{
					if(section.getItems().size() > 0)
					{
						offset += section.getItems().size();
					}
					else
					{
						offset = offset + 1;
					}
					offset = offset + 1;
				}				
	    		if(position < offset)
	    		{	
	    			return section.getItems().size() == 0 ? TYPE_EMPTY: TYPE_ITEM_ALT;
	    		}
	    		else
	    		{
	    			position = position - offset;
	    		}
	    	}
	    	
	    	return 3;
		}



		@Override
	    public int getViewTypeCount() 
	    {
	        // Covers row types 0 to 2.
	        return 3;
	    }

	    public View getView(int position, View convertView, ViewGroup parent)
	    {
	    	// Returns null for any type other than header, item or empty.
	    	int type = getItemViewType(position);
	    	if(type == TYPE_ITEM_ALT)
	    	{
	    		return getItemView(position, convertView);
	    	}
	    	else if(type == TYPE_HEADER)
	    	{
	    		return getSectionView(position, convertView);
	    	}
	    	else if(type == TYPE_EMPTY)
	    	{
	    		return getEmptyView(position, convertView);
	    	}
	    	else
	    	{
	    		return null;
	    	}
	    }
		    
	    /**
	     * Row taps do nothing here; the actions are the per-row click listeners set in
	     * getItemView.
	     */
	    public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	    {
	    	return;
	    }
	    
	    /**
	     * Fills an item row. Start time and name form the label, and the icon comes from the
	     * item's type. One of three states is then shown: live entry, a progress spinner while an
	     * order request runs, or an order or cancel button.
	     */
	    public View getItemView(int position, View view) 
	    {
	    	ViewHolder holder;
    		if(view == null || view.getTag() == null || !view.getTag().equals("title") || !view.getTag().equals("no_data"))
    		{
    			holder = new ViewHolder();
    			view = inflater.inflate(R.layout.sport_listarray, null);
		        holder.icon = (ImageView) view.findViewById(R.id.sport_icon);
		        holder.orderIcon = (ImageView) view.findViewById(R.id.sport_program_epg_order_icon);
		        holder.nameView = (TextView) view.findViewById(R.id.sport_name);
		        holder.orderStateText = (TextView) view.findViewById(R.id.sport_program_epg_order_state);
		        holder.orderProgress = (RelativeLayout) view.findViewById(R.id.sport_program_epg_order_progressbar);
		        holder.liveEnterView = (LinearLayout) view.findViewById(R.id.sport_program_epg_live_enter);
		        holder.orderIconRoot = (LinearLayout) view.findViewById(R.id.sport_program_epg_order_icon_state_root);
		        holder.orderStateRoot = (RelativeLayout) view.findViewById(R.id.sport_program_epg_order_state_root);
		        holder.hotIcon = (ImageView) view.findViewById(R.id.sport_hot);
    			view.setTag(holder);
    		}
    		else
    		{
    			holder = (ViewHolder) view.getTag();
    		}
	        // Only called for item rows, where getItem returns a ProgramSportItem.
	        final ProgramSportItem item =  (ProgramSportItem) getItem(position);
	        holder.nameView.setText(item.getStart_time() + " " + item.getProgram_name());
	        holder.icon.setImageResource(SettingsStore.getSportIcon(item.getZhibo_type()));
	        // Only the value "1" shows the hot icon; any other value hides it.
	        if(item.getIs_important().equals("1"))
	        {
	        	holder.hotIcon.setVisibility(View.VISIBLE);
	        }
	        else
	        {
	        	holder.hotIcon.setVisibility(View.GONE);
	        }
	        // Binds the item to this row's holder, so OrderTask can switch the spinner and icon
	        // while its request runs.
	        final ItemHolderPair pair = new ItemHolderPair(item,holder);
	        // Playing takes precedence over the order state. Within ordered (1) and not ordered
	        // (0), an in-flight request shows only the spinner, and no click listener is set for
	        // that state.
	        if(item.getIs_playing() == 1)
	        {
	        	holder.liveEnterView.setVisibility(View.VISIBLE);
		        holder.orderStateRoot.setVisibility(View.INVISIBLE);
		        holder.liveEnterView.setOnClickListener(new OnClickListener() {
		        	public void onClick(View v) 
		        	{
		        		AppHelper.playItem(ProgramSportActivity.this, item.getId(),item.getProgram_name(),"INTENT_TYPE_SPORT");
		        	}
				});
	        }
	        else if(item.getIs_ordered() == 1)
	        {
	        	if(item.getIs_ordering())
	        	{
	        		holder.liveEnterView.setVisibility(View.INVISIBLE);
	        		holder.orderStateRoot.setVisibility(View.VISIBLE);
	        		holder.orderProgress.setVisibility(View.VISIBLE);
	        		holder.orderIconRoot.setVisibility(View.INVISIBLE);
	        	}
	        	else
	        	{
	        		holder.liveEnterView.setVisibility(View.INVISIBLE);
		        	holder.orderStateRoot.setVisibility(View.VISIBLE);
		        	holder.orderProgress.setVisibility(View.INVISIBLE);
		        	holder.orderIconRoot.setVisibility(View.VISIBLE);
		        	holder.orderIcon.setImageResource(R.drawable.check_cancel_comment_icon);
		        	holder.orderStateText.setText("已预约");
		        	// Tapping an ordered row asks for confirmation before cancelling; with no user
		        	// it opens the login screen instead.
		        	holder.orderStateRoot.setOnClickListener(new OnClickListener()
		        	{
						public void onClick(View v) 
						{
							if(userProfile == null)
							{
								AppHelper.openLogin(ProgramSportActivity.this);
							}
							else
							{								
								showCancelConfirm(pair);
							}							
						} 
		        	});
	        	}	        	
	        }
	        else if(item.getIs_ordered() == 0)
	        {
	        	if(item.getIs_ordering())
	        	{
	        		holder.liveEnterView.setVisibility(View.INVISIBLE);
	        		holder.orderStateRoot.setVisibility(View.VISIBLE);
	        		holder.orderProgress.setVisibility(View.VISIBLE);
	        		holder.orderIconRoot.setVisibility(View.INVISIBLE);
	        	}
	        	else
	        	{
		        	holder.liveEnterView.setVisibility(View.INVISIBLE);
		        	holder.orderStateRoot.setVisibility(View.VISIBLE);
		        	holder.orderProgress.setVisibility(View.INVISIBLE);
		        	holder.orderIconRoot.setVisibility(View.VISIBLE);
		        	holder.orderIcon.setImageResource(R.drawable.comment_bottom_order_icon);
		        	holder.orderStateText.setText("预约");
	        		// Places the order at once, with no confirmation; with no user it opens the
	        		// login screen instead.
	        		holder.orderStateRoot.setOnClickListener(new OnClickListener()
		        	{
	        			public void onClick(View v) 
						{
	        				if(userProfile == null)
							{
								AppHelper.openLogin(ProgramSportActivity.this);
							}
	        				else
	        				{
	        					(new OrderTask(1,pair)).execute(new Void [] {});
	        				}
	        			}
		        	});
	        	}
	        }

	        return view;
	    }
	   
	    public View getSectionView(int position, View view) 
	    {
	    	if(view == null || view.getTag() == null || !view.getTag().equals("title"))
    		{
    			view = inflater.inflate(R.layout.sport_section_header, null);
    			view.setTag("title");
    		}   
	        MatchSection section =  (MatchSection) getItem(position);
	        TextView textView = (TextView) view.findViewById(R.id.section_name);
	        textView.setText(section.getTitle());
	        return view;
	    }
	    
	    public View getEmptyView(int position, View view) 
	    {
	    	if(view == null || view.getTag() == null || !view.getTag().equals("no_data"))
    		{
    			view = inflater.inflate(R.layout.sport_no_program_listarray, null);
    			view.setTag("no_data");
    		} 
	        return view;
	    }
	    
    	/**
    	 * Updates only the first item whose id matches, then redraws; with no match nothing
    	 * changes.
    	 */
    	public void setOrderedState(String videoId, int state)
    	{
    		for(MatchSection section: sections)
    		{
    			for(ProgramSportItem item : section.getItems())
    			{
    				if(item.getId().equals(videoId))
    					{
    						item.setIs_ordered(state);
    						notifyDataSetChanged();
    						return;
    					}
    			}
    		}
    	}
    	
    	void showCancelConfirm(final ItemHolderPair pair)
        {
        	// Returns without a dialog when the pair or its parts are missing.
        	if(pair == null || pair.item == null || pair.viewHolder == null)
    			return;
        	
	    	AlertDialog.Builder builder = new AlertDialog.Builder(ProgramSportActivity.this);
	    	builder.setTitle("确定取消预约");
	    	// Only the positive button starts the cancel request (type 2); the negative button
	    	// just closes the dialog.
	    	builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {							
				public void onClick(DialogInterface dialog, int which) {
					(new OrderTask(2,pair)).execute(new Void [] {});
				} 
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				} 
			});

	    	AlertDialog ad = builder.create();
	    	ad.show();  			    	
        }

		public void addSection(MatchSection section)
		{
			sections.add(section);
		}
		
		public void clearSections()
		{
			if(sections != null)
				sections.clear();
		}
		
		/**
		 * Type 1 places an order and type 2 cancels one. The item's ordering flag and the row's
		 * spinner cover the request while it runs.
		 */
		private class OrderTask extends AsyncTask<Void, Void, String> 
		{
			private int type = 0;
			private ItemHolderPair target = null;
			
			public OrderTask(int type,ItemHolderPair target)
			{
				this.type = type;
				this.target = target;
			}
			
			@Override
			protected void onPreExecute() 
			{
				// Shows the spinner at once by changing the bound holder's views directly, before
				// any redraw.
				if(target != null && target.item != null && target.viewHolder != null)
				{
					target.item.setIs_ordering(true);
					target.viewHolder.orderProgress.setVisibility(View.VISIBLE);
					target.viewHolder.orderIconRoot.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			protected String doInBackground(Void... params) 
			{
				// Stays empty when there is no user or target, or when type is neither 1 nor 2.
				String result = "";
				if(userProfile != null && target != null && target.item != null)
				{
					if(type == 2)
					{
						result = GardatraApi.cancelOrder(target.item.getId(), userProfile.getId(),
								userProfile.getToken(), true);
					}
					else if(type== 1)
					{
						result = GardatraApi.placeOrder(target.item.getId(), userProfile.getId(), 
								userProfile.getToken(), "5", true);
						// Reloads the alarm orders only when the place request returns "OK".
						if(result != null && result.equals("OK"))
						{
							AlarmService.loadOrders();
						}
					}
				}		
				return result;
			}
			
			@Override
		    protected void onPostExecute(String result) 
		    {
				onOrderResult(result);
			}
			
			protected void onOrderResult(String result)
			{
				// The in-progress flag is cleared before the outcome is checked, so a failed
				// request shows the row's previous button again.
				if(target != null && target.item != null)
					target.item.setIs_ordering(false);
				// Every status update below runs only when IkanUtils.ensureLoggedIn returns true;
				// otherwise the list is not redrawn here.
				if(IkanUtils.ensureLoggedIn(ProgramSportActivity.this))
				{
					// Success is judged by the last status recorded in IkanApi, together with a
					// non-null result.
					if(result != null && IkanApi.getLastStatus().equals("OK"))
					{
						if(type == 2)
						{
							// A successful cancel also removes the item's alarm before marking it
							// not ordered.
							AlarmService.removeAlarm(target.item.getId());
							target.item.setIs_ordered(0);
						}
						else if(type == 1)
						{
							target.item.setIs_ordered(1);
						}
						if(adapter != null)
						{
							adapter.notifyDataSetChanged();
						}
					}
					else
					{
						// On failure the item's order state stays as it was, and the redraw shows
						// that state again.
						IkanUtils.showToast(result, 10);
						if(adapter != null)
						{
							adapter.notifyDataSetChanged();
						}
					}
				}
			}
		}
	    /**
	     * The views of one item row, found once when the row is inflated.
	     */
	    public class ViewHolder
        {
            ImageView icon;
            ImageView hotIcon;
            TextView nameView;
            LinearLayout liveEnterView;
    		RelativeLayout orderStateRoot;
    		RelativeLayout orderProgress;
    		LinearLayout orderIconRoot;
    		ImageView orderIcon;
    		TextView orderStateText;
        }
        
        /**
         * Keeps an item together with the row holder that showed it, for the order tasks and the
         * cancel dialog.
         */
        public class ItemHolderPair
        {
        	public ProgramSportItem item;
        	public ViewHolder viewHolder;
        	ItemHolderPair(ProgramSportItem item, ViewHolder viewHolder)
        	{
        		this.item = item;
        		this.viewHolder = viewHolder;
        	}
        }
	}	
}
