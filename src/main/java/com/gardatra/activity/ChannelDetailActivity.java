/*
 * Shows one TV channel's detail screen: a header image with the date, the current programme or
 * viewer avatars, four day tabs, and a programme list whose entries can be ordered for reminders.
 * onCreate reads the channel id and name from the intent and builds the views. onResume starts
 * ChannelLoadTask while today's list is still missing, and its result fills programLists slot 0,
 * the banner, the viewers and the current programme. Other days load lazily through
 * HallProgramLoadTask into their own slots, where null means not yet loaded. Order and favourite
 * dialogs start OrderTask or FavoriteTask, which update the shared programme objects and banner in
 * place before redrawing the list or header.
 */
package com.gardatra.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solmevia.api.IkanApi;
import com.solmevia.common.AppCache;
import com.solmevia.common.IkanUtils;
import com.solmevia.database.UserProfile;
import com.solmevia.service.AlarmService;
import com.solmevia.ui.R;
import com.gardatra.base.AppHelper;
import com.gardatra.base.BitmapFileCache;
import com.gardatra.base.LunarCalendar;
import com.gardatra.content.BaseContent;
import com.gardatra.content.ChannelHallProgramContent;
import com.gardatra.content.ChannelStartPageContent;
import com.gardatra.content.ChannelStartPageContent.ChannelBanner;
import com.gardatra.content.ChannelStartPageContent.ChannelFavor;
import com.gardatra.content.ChannelStartPageContent.ProgramPlayWapper;
import com.gardatra.content.ChannelStartPageContent.ViewersData;
import com.gardatra.content.ProgramPlayContent;
import com.gardatra.custom.ScrollLayoutExEx;
import com.gardatra.image.ImageLoader;
import com.gardatra.net.GardatraApi;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ChannelDetailActivity extends Activity {
   /**
    * Tab indexes double as slots in programLists and as the value handed to
    * AppHelper.dateOffsetFromToday; selectTab and the button arrays use indexes 0 to 3.
    */
   private final static int TAB_TODAY = 0;
   private final static int TAB_TOMORROW = 1;
   private final static int TAB_THIRD_DAY = 2;
   private final static int TAB_FOURTH_DAY = 3;
   private final static int TAB_FIFTH_DAY = 4;

   /**
    * Action codes pick the API call a task makes: the first two are handled by OrderTask, the last
    * two by FavoriteTask.
    */
   private final static int ACTION_ORDER = 1;
   private final static int ACTION_CANCEL_ORDER = 2;
   private final static int ACTION_SET_FAVORITE = 3;
   private final static int ACTION_REMOVE_FAVORITE = 4;

	/**
	 * Filled from the intent extras in onCreate and sent as the channel key in every API call on
	 * this screen.
	 */
	private String channelId = "";
	private String channelName = "";
	
	private TextView 			titleText = null;
	private RelativeLayout 		leftButton = null;
	private ImageView           channelLiveIcon;	
	private ImageView           rightImage;	
	private RelativeLayout 		rightButton = null;
	private ImageView 			liveIcon = null;	
	private UserProfile			userProfile = null;
	private RelativeLayout 		initRoot = null;	
	private LinearLayout        loadingView1 = null;
	private LinearLayout        loadingView = null;
	private ListView            epgList = null;	
	private LinearLayout        middleRoot = null;
	private RelativeLayout      middleImageRoot = null;  
	/**
	 * One entry per day tab, indexed like the TAB_ constants; selectTab swaps their backgrounds to
	 * mark the chosen one.
	 */
	private RelativeLayout      [] epgButtons = new RelativeLayout[4];
	private TextView            [] epgButtonTexts = new TextView[4];
	
	/**
	 * Passed to ImageLoader.display for each avatar and finalized when the activity is destroyed.
	 */
	private BitmapFileCache imageOptions = new BitmapFileCache();
	/**
	 * Sum of the header heights worked out in initViews; it sizes the blank spacer row at the top
	 * of the list.
	 */
	private int headerHeight = 0;
	/**
	 * How far the header may slide up as the list scrolls; the last 38dp of it stays on screen.
	 */
	private int scrollLimit = 0;
    
    private ScrollLayoutExEx avatarScrollLayout = null;
    private RelativeLayout         playingRoot = null;	
    private RelativeLayout         avatarRoot = null;	
    private TextView               programNameText = null;
    private RelativeLayout         checkButton = null;    
    private RelativeLayout         enterChatHallButton = null;    
    private TextView               dateText = null;
    private TextView               weekText = null;
    private TextView               chineseDateText = null;
	private ImageView           middleImage = null;    
	/**
	 * First of today's programmes whose playing state is "0", chosen by ChannelLoadTask; null
	 * until then or when none matches.
	 */
	private ProgramPlayContent currentProgram = null;
	
	/**
	 * Replaced by the start page response and drawn into the avatar strip by showViewers.
	 */
	private ArrayList<ViewersData> viewers = new ArrayList<ViewersData>();
	/**
	 * One slot per day tab; a null slot means that day has not loaded successfully, which makes
	 * selectTab or onResume fetch it.
	 */
	private ArrayList<ArrayList<ProgramPlayWapper>> programLists = new ArrayList<ArrayList<ProgramPlayWapper>>();
	private ChannelBanner banner = null;
	private ProgramListAdapter programAdapter = null;
	/**
	 * Today's programmes with playing state "-1", kept out of the list until the "more" header row
	 * is tapped.
	 */
	private ArrayList<ProgramPlayWapper> earlyPrograms = new ArrayList<ProgramPlayWapper>();
	private int selectedTab = TAB_TODAY;
	private RelativeLayout moreRoot = null;
	private TextView       moreProgress = null;
	private ProgressBar    moreProgressBar = null;
	
	/**
	 * Set when a day load starts and cleared when it finishes.
	 */
	private HallProgramLoadTask  hallLoadTask = null;
	
	private EditText       favoriteNumEdit = null;
	private EditText      favoriteNameEdit = null;
	
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		IkanUtils.ensureUserProfile(getApplicationContext());	
        setContentView(R.layout.gardatra_channel_detail);
        Intent intent = getIntent();
        // getStringExtra gives null for a missing extra; initViews runs next and reads
        // channelName, so the extras must be read first.
        channelId = intent.getStringExtra("INTENT_CHANNEL_ID_KEY");
        channelName = intent.getStringExtra("INTENT_CHANNEL_NAME_KEY");
		initViews();
		// Four null slots, one per day tab, must exist before onResume calls programLists.get(0),
		// which happens on the first resume after onCreate.
		programLists.add(null);
		programLists.add(null);	
		programLists.add(null);
		programLists.add(null);					
	}
     
    public String getChannelId() {
    	return this.channelId;
    }

	private void initViews() {
		this.titleText = (TextView)findViewById(R.id.gardatra_second_detail_channel_title);
		this.titleText.setText(this.channelName);
		// Names whose weighted character count is over 9 get a smaller 12dp title.
		if(AppHelper.countWeightedChars(this.channelName) > 9) {
			titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.0f);
		}             
        
        leftButton = (RelativeLayout)findViewById(R.id.gardatra_second_detail_channel_leftbutton);
        this.leftButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	// handleBackPress returning true means it dealt with the press, so the activity
            	// only finishes otherwise.
            	if(!IkanUtils.handleBackPress(ChannelDetailActivity.this))
            		ChannelDetailActivity.this.finish();
            }
        });
		
        this.channelLiveIcon = (ImageView)findViewById(R.id.channel_live_icon);
        this.channelLiveIcon.setVisibility(View.GONE);		
		
		rightImage = (ImageView)findViewById(R.id.gardatra_second_detail_channel_rightimg);
        // This live shortcut stays hidden until ChannelLoadTask sees that the channel is live.
        this.channelLiveIcon.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	AppHelper.openLiveRoomDetail(ChannelDetailActivity.this, channelId, channelName);
            }
        });		
		
        this.rightButton = (RelativeLayout)findViewById(R.id.gardatra_second_detail_channel_rightbutton);
		this.rightButton.setVisibility(View.INVISIBLE);
		// Shown by refreshDateTexts once the banner has loaded: edits or removes the channel's
		// favourite, or sets a new one.
		this.rightButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	// banner is non-null here because this button stays invisible until
            	// refreshDateTexts has run with a banner.
            	if(userProfile == null) {
            		AppHelper.openLogin(ChannelDetailActivity.this);
            	} else if(banner.getFavor() != null) {
            		showFavoriteDialog();
            	} else {
            		showSetFavoriteDialog();
            	}
            }
        });
        
		this.liveIcon = (ImageView)findViewById(R.id.gardatra_second_detail_channel_live_icon);
		this.liveIcon.setVisibility(View.GONE);
		
        this.initRoot = (RelativeLayout)findViewById(R.id.gardatra_channel_init_root);                
        this.loadingView1 = (LinearLayout)findViewById(R.id.wait_loading1);
        this.loadingView = (LinearLayout)findViewById(R.id.wait_loading);
        this.epgList = (ListView)findViewById(R.id.gardatra_channell_epg_list);
        
		this.middleRoot = (LinearLayout)findViewById(R.id.gardatra_channel_detail_middle_root);
		
		this.middleImageRoot = (RelativeLayout)findViewById(R.id.gardatra_channel_detail_middle_image_root);
		
		// The header image spans the computed width with a height of 0.49 of it; a width of 720px
		// gives (int)352.8 = 352.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)(middleImageRoot.getLayoutParams());
		params.width = AppHelper.calcWidthMinus(this, 0);
		params.height = (int)(params.width * 0.49);
		
		this.middleImageRoot.setLayoutParams(params);

		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params1.addRule(RelativeLayout.CENTER_HORIZONTAL);
        
		// Centres the live icon vertically from the same 0.49 ratio; with width 720 and dpToPx(40)
		// returning 80 the margin is (352.8 - 87 - 80) / 2 = 92.9, stored as 92.
		params1.topMargin = (int)((params.width * 0.49 - 93 + 6  - AppHelper.dpToPx(40)) / 2);
		channelLiveIcon.setLayoutParams(params1);
		// Example: a height of 352 and dpToPx(38) of 76 give a scrollLimit of 276, so the header
		// slides up at most 276px.
		headerHeight += params.height;	
		scrollLimit = headerHeight - AppHelper.dpToPx(38);
			
		// Each day button only selects its tab; selectTab ignores a tap on the tab already shown.
		epgButtons[0] = (RelativeLayout)findViewById(R.id.gardatra_channel_epg_0_btn);
		epgButtonTexts[0] = (TextView)findViewById(R.id.gardatra_channel_epg_0_btn_text);
		epgButtons[0].setOnClickListener(new OnClickListener() {
	           public void onClick(View v) {
	        	   selectTab(TAB_TODAY);
	           }
	       });
		
		epgButtons[1] = (RelativeLayout)findViewById(R.id.gardatra_channel_epg_1_btn);
		epgButtonTexts[1] = (TextView)findViewById(R.id.gardatra_channel_epg_1_btn_text);		
		epgButtons[1].setOnClickListener(new OnClickListener() {
	           public void onClick(View v) {
	        	   selectTab(TAB_TOMORROW);
	           }
	       });	
		
		epgButtons[2] = (RelativeLayout)findViewById(R.id.gardatra_channel_epg_2_btn);
		epgButtonTexts[2] = (TextView)findViewById(R.id.gardatra_channel_epg_2_btn_text);	
		epgButtons[2].setOnClickListener(new OnClickListener() {
	           public void onClick(View v) {
	        	   selectTab(TAB_THIRD_DAY);
	           }
	       });	
		
		epgButtons[3] = (RelativeLayout)findViewById(R.id.gardatra_channel_epg_3_btn);
		epgButtonTexts[3] = (TextView)findViewById(R.id.gardatra_channel_epg_3_btn_text);	
		epgButtons[3].setOnClickListener(new OnClickListener() {
	           public void onClick(View v) {
	        	   selectTab(TAB_FOURTH_DAY);
	           }
	       });	
        // Both header views are added before setAdapter, the spacer first and the "more" row
        // second; onItemClick depends on this order when it subtracts 2.
        addHeaderSpacer(epgList, headerHeight);
        addMoreHeader();
        // Starts with no list, so getCount returns 0 until setPrograms supplies one.
        programAdapter = new ProgramListAdapter(null);
        epgList.setAdapter(programAdapter);
        epgList.setOnItemClickListener(programAdapter);
        epgList.setScrollBarStyle(ListView.SCROLLBARS_OUTSIDE_OVERLAY);
        epgList.setItemsCanFocus(true);
        epgList.setOnScrollListener(new ProgramListScrollListener());
        initAvatarScroll();
        this.playingRoot = (RelativeLayout)findViewById(R.id.gardatra_channel_detail_top_playing_root);
        this.avatarRoot = (RelativeLayout)findViewById(R.id.gardatra_channel_avatar_root);
        this.programNameText = (TextView)(this.findViewById(R.id.gardatra_channel_detail_top_program_name));
        this.programNameText.setMaxWidth(AppHelper.calcWidthMinus(this, 140)); 
        this.checkButton = (RelativeLayout)(this.findViewById(R.id.gardatra_channel_detail_top_check_btn));
        this.checkButton.setOnClickListener(new OnClickListener() {
	           public void onClick(View v) {
	        	   // Login comes first; the button does nothing else for a signed-out user.
	        	   if(userProfile == null) {
	        		   AppHelper.openLogin(ChannelDetailActivity.this);	
	        	   } else {
	        		   if(currentProgram != null) {
	        			   // the list is built but not passed on
	        			   ArrayList<ChannelInfo> channels = new ArrayList<ChannelInfo>();	
	        			   channels.add(new ChannelInfo(channelId, channelName, currentProgram.getId(), currentProgram.getCan_capture(), ""));
	        		   }
	        	   }
	           }
	       });
        this.enterChatHallButton = (RelativeLayout)findViewById(R.id.gardatra_channel_enter_chat_hall_btn);
        this.enterChatHallButton.setOnClickListener(new OnClickListener() {
	           public void onClick(View v) {
	        		   // Unlike the check button, this one does not ask for login first.
	        		   if(currentProgram != null) {
	        			   // the list is built but not passed on
	        			   ArrayList<ChannelInfo> channels = new ArrayList<ChannelInfo>();	
	        			   channels.add(new ChannelInfo(channelId, channelName, currentProgram.getId(), currentProgram.getCan_capture(), ""));
	        		   }
	           }
	       });        
        this.middleImage = (ImageView)(this.findViewById(R.id.gardatra_channel_detail_middle_image));
        this.dateText = (TextView)(this.findViewById(R.id.gardatra_channel_detail_date));
        this.weekText = (TextView)(this.findViewById(R.id.gardatra_channel_detail_week));
        this.chineseDateText = (TextView)(this.findViewById(R.id.gardatra_channel_detail_chinese_date));
        
	}
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) { 
        // Back is consumed when handleBackPress handles it; otherwise the default handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	if(IkanUtils.handleBackPress(this)) {
        		return true;
        	}
        }
        return super.onKeyDown(keyCode, event);

    }
	
	/**
	 * Also refreshes the favourite icon and reveals the favourite button, so FavoriteTask calls it
	 * after changing the banner's favourite. It does nothing until the start page has supplied a
	 * banner.
	 */
	private void refreshDateTexts() {
		if(this.banner == null) {
			return;
		}
		// result is not used
		this.banner.getScreen_capture().equals("");
		Date today = null;
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			// The server's date for today drives the texts; a parse failure falls back to the
			// device clock.
			today = format.parse(this.banner.getToday());
		} catch (ParseException e1) {
			today = new Date(System.currentTimeMillis());
			e1.printStackTrace();
		}
		
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(today);

		LunarCalendar chineseDateFormatter = new LunarCalendar(calendar);
		
        int month = calendar.get(Calendar.MONTH);
        int date = calendar.get(Calendar.DATE);

        // Calendar.MONTH counts from 0, hence the +1: a month index of 0 prints as 1.
        String monthText = (month + 1) + "月" + date + "日";
        
        dateText.setText(monthText);
        weekText.setText(AppHelper.getWeekdayName(today));
        chineseDateText.setText(chineseDateFormatter.getChineseDate());
        
        // Moves three days on for the fourth tab's label; Calendar.add carries into the next month
        // or year, so day 30 of a 30-day month becomes day 3 of the following month.
        calendar.add(Calendar.DATE, 3);
        int month4 = calendar.get(Calendar.MONTH);
        int date4 = calendar.get(Calendar.DATE);

        String monthDayText4 = (month4 + 1) + "-" + date4;
        this.epgButtonTexts[3].setText(monthDayText4);
        // Picks the collect icon when the banner has a favourite and the uncollect icon otherwise.
        rightImage.setImageResource(banner.getFavor() != null ? R.drawable.android_detail_collect_icon : R.drawable.android_detail_uncollect_icon);
        rightButton.setVisibility(View.VISIBLE);
	}
	  
    /**
     * Marks the chosen day button, shows the earlier-programmes row only for the today tab with
     * held-back early programmes, then shows that day's cached list or starts a
     * HallProgramLoadTask for it. Re-selecting the current tab returns at once.
     */
    private void selectTab(int index) {
    	if(selectedTab == index) return;
    	for(int i = 0;i < 4;i++) {
    		if(index == i) {
    			selectedTab = index;
    			this.epgButtons[i].setBackgroundResource(R.drawable.gardatra_channel_epg_btn_bg);    			
	    	    if(i == TAB_TODAY) {
	    	    	if(this.earlyPrograms.isEmpty()) {
	    	    		this.hideEarlierButton();
	    	    	} else {
	    	    		this.showEarlierButton();
	    	    	}
	    	    } else {
	    	    	this.hideEarlierButton();
	    	    }
    			
    			// A null slot means the day has not loaded yet or its last load failed, so each
    			// such selection makes a fresh request.
    			ArrayList<ProgramPlayWapper> list = programLists.get(i);
    			if(list == null) {
    				hallLoadTask = new HallProgramLoadTask(index);
    				hallLoadTask.execute((Void[])null);	
    			} else {
    				// Both loading views are hidden because a cached list can be shown at once.
    				loadingView1.setVisibility(View.INVISIBLE);
    				loadingView.setVisibility(View.INVISIBLE);
    				epgList.setVisibility(View.VISIBLE);    				
    				programAdapter.setPrograms(list);
    			}
    		} else {
    			this.epgButtons[i].setBackgroundResource(R.drawable.transparent); 
    		}
    	}
	}
	/**
	 * Inflates a blank row of the given height and adds it as a list header, so list content
	 * starts that many pixels down, below the header area.
	 */
	private void addHeaderSpacer(ListView list, int height) {
		View emptyView = getLayoutInflater().inflate(R.layout.gardatra_empty_view, null);
		View  emptyLayout = emptyView.findViewById(R.id.gardatra_empty_view);
		android.view.ViewGroup.LayoutParams params = emptyLayout.getLayoutParams();
		params.height = height;
		emptyLayout.setLayoutParams(params);
		list.addHeaderView(emptyView);
	}
	
	
    /**
     * Both page callbacks are empty; avatars reach this layout only through showViewers.
     */
    private void  initAvatarScroll() {
        avatarScrollLayout = (ScrollLayoutExEx) findViewById(R.id.gardatra_channel_avatar_scrolllayout);
        avatarScrollLayout.setOnPageChangeListener(new ScrollLayoutExEx.PageChangeListener(){
			@Override
			public void onReachedEnd() {
			}

			@Override
			public void onPageSelected(int viewIndex) {
			}
        });
    }	
	
    @Override
    public void onResume() {
        super.onResume();    
		// Read again on every resume, so signing in elsewhere and coming back takes effect for
		// later taps and loads.
		userProfile = AppCache.getCurrentUser();
		// Today's list is fetched only while its slot is still null, so returning after a
		// successful load does not reload it.
		if(programLists.get(0) == null) {
			ChannelLoadTask task = new ChannelLoadTask(10);
			task.execute((Void[])null);	
		}
	}
	@Override
	public void onPause() {
		super.onPause();
	}
		
	@Override
	public void onDestroy() {
		super.onDestroy();
		imageOptions.finalize();
	}	
	
	/**
	 * The "more" row is the second list header; it starts with its progress bar hidden, and
	 * showEarlierButton and hideEarlierButton size it to 45dp or 0 instead of changing its
	 * visibility.
	 */
	private void addMoreHeader() {
		View moreView = getLayoutInflater().inflate(R.layout.gardatra_channel_detail_program_more_listarray, null);
		this.moreRoot = (RelativeLayout)(moreView.findViewById(R.id.gardatra_channel_detail_program_more_root));
		this.moreProgress = (TextView)(moreView.findViewById(R.id.gardatra_channel_detail_program_more_text));
		this.moreProgressBar = (ProgressBar)(moreView.findViewById(R.id.gardatra_channel_detail_program_more_progressbar));
		this.moreProgressBar.setVisibility(View.INVISIBLE);
		epgList.addHeaderView(moreView);		
	}
	
	private void showEarlierButton() {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)(moreRoot.getLayoutParams());
        params.height = AppHelper.dpToPx(45);
 	    moreRoot.setLayoutParams(params);
		this.moreProgress.setText("显示更早以前的节目");
		// When today's list exists the held-back programmes are put in front of it in place; the
		// adapter holds that same list object, so notifyDataSetChanged is enough to redraw.
		// earlyPrograms is then cleared, so a later tap only hides the row.
		this.moreRoot.setOnClickListener(new OnClickListener() {
	           public void onClick(View v) {
	        	   if(!earlyPrograms.isEmpty()) {
	        		   ArrayList<ProgramPlayWapper> earlyList = programLists.get(0);
	        		   if(earlyList == null) {
	        			   earlyList = (new ArrayList<ProgramPlayWapper>());
	        			   earlyList.addAll(earlyPrograms);
	        		   } else {
	        			   earlyList.addAll(0, earlyPrograms);
	        		   }
	        		   hideEarlierButton();
	        		   earlyPrograms.clear();
	        		   programAdapter.notifyDataSetChanged();
	        	   } else {
	        		   hideEarlierButton();
	        	   }
	           }
	       });
    }	
	
    /**
     * Collapses the row to zero height; its click listener stays set.
     */
    private void hideEarlierButton() {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)(moreRoot.getLayoutParams());
        params.height = AppHelper.dpToPx(0);
 	    moreRoot.setLayoutParams(params);
    }
    
    /**
     * Adds one 45dp avatar cell per non-null viewer to the scrolling strip, after whatever it
     * already holds, with the friend marker shown only when is_friend equals "true".
     */
    private void showViewers(ArrayList<ViewersData> viewers) {
    	if(viewers == null) {
    		return;
    	}
        for(int i = 0; i < viewers.size(); i++) {
      	  ViewersData viewer = viewers.get(i);
      	  if(viewer == null) continue;
	      View avatarItem = getLayoutInflater().inflate(R.layout.gardatra_channelhall_top_viewer_item, null);
	      avatarItem.setLayoutParams(new ViewGroup.LayoutParams(AppHelper.dpToPx(45), AppHelper.dpToPx(45)));
	      ImageView avatarImage = (ImageView)avatarItem.findViewById(R.id.gardatra_viewer_image);
	      ImageView lineImage = (ImageView)avatarItem.findViewById(R.id.gardatra_viewer_friend_line);
		  String url = viewer.getAvatar();
		  ImageLoader.getInstance().display(url, avatarImage, AppCache.getAvatarNullBitmap(), imageOptions);
		  // The viewer object is kept as the image's tag.
		  avatarImage.setTag(viewer);
	      avatarScrollLayout.addView(avatarItem); 
	      if(viewer.getIs_friend().equals("true")) {
	    	  lineImage.setVisibility(View.VISIBLE);
	      } else {
	    	  lineImage.setVisibility(View.INVISIBLE);
	      }
        }
    }	
    
    /**
     * true shows the avatar row and hides the playing row; false does the opposite.
     */
    private void setPlayingVisible(boolean visible) {
    	if(visible) {
	        this.playingRoot.setVisibility(View.GONE); 
	        this.avatarRoot.setVisibility(View.VISIBLE); 
    	} else {
	        this.avatarRoot.setVisibility(View.GONE); 
	        this.playingRoot.setVisibility(View.VISIBLE); 
    	}
    }
	
	/**
	 * Parcelable holder for a channel and programme pair; the check and chat-hall buttons build
	 * these from currentProgram.
	 */
	public static class ChannelInfo implements Parcelable {
		private String channelId = "";
		private String remark = "";
	    private String channelName = "";
	    private String programId = "";
	    private String canCapture = "";

	    /**
	     * Parameter order differs from the field order but matches the order writeToParcel writes
	     * and readFromParcel reads.
	     */
	    public ChannelInfo(String channelId, String channelName, String programId, String canCapture, String remark) {
	    	this.channelId = channelId;
	    	this.channelName = channelName;
	    	this.programId = programId;
	    	this.canCapture = canCapture;
	    	this.remark = remark;
	    }
	    
		public String getChannelId() {
			return channelId;
		}
		public void setChannelId(String channelId) {
			this.channelId = channelId;
		}
		public String getChannelName() {
			return channelName;
		}
		public void setChannelName(String channelName) {
			this.channelName = channelName;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// Write order must match the readString order in readFromParcel: channelId,
			// channelName, programId, canCapture, remark.
			dest.writeString(channelId);
			dest.writeString(channelName);
			dest.writeString(programId);
			dest.writeString(canCapture);
			dest.writeString(remark);
		}
		
	    public static final Parcelable.Creator<ChannelInfo> CREATOR = 
                new Parcelable.Creator<ChannelInfo>(){               
                public ChannelInfo createFromParcel(Parcel in) {   
                             
                    return readFromParcel(in);    

    			} 
                         
    		   public ChannelInfo[] newArray(int size) {    
                                
                        return newChannelInfoArray(size);    

    			} 
                      
               // Java evaluates the five readString calls left to right, so each value lands in
               // the constructor parameter in the same position it was written.
               public ChannelInfo readFromParcel(Parcel in) {
                   return new ChannelInfo(in.readString(), in.readString(),
                		   in.readString(), in.readString(), in.readString());
               }
        	    
               public ChannelInfo[] newChannelInfoArray(int size) { 
                       return new ChannelInfo[size];  
               }	    
           }; 
	    
	    public String getProgramId() {
			return programId;
		}

		public void setProgramId(String programId) {
			this.programId = programId;
		}

		public String getCanCapture() {
			return canCapture;
		}

		public void setCanCapture(String canCapture) {
			this.canCapture = canCapture;
		}

		public String getRemark() {
			return remark;
		}

		public void setRemark(String remark) {
			this.remark = remark;
		}
	}	
	
	/**
	 * Slides the header with the list: its top margin follows the spacer row's top, clamped at
	 * -scrollLimit. With scrollLimit 276, a spacer top of -100 gives margin -100 and a top of -300
	 * is clamped to -276.
	 */
	private final class ProgramListScrollListener implements AbsListView.OnScrollListener {
		private ProgramListScrollListener() {
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Once the spacer row has scrolled out, the header is pinned fully collapsed.
			if(firstVisibleItem != 0) {
				setTopMargin(-scrollLimit);
				return;
			}
			View sub = epgList.getChildAt(0);
			if(sub != null) {
				int top = Math.max(sub.getTop(), -scrollLimit);
				setTopMargin(top);
			}
		}
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}
	}	
	
	/**
	 * Layout is requested only when the margin changes, since onScroll fires many times during a
	 * scroll.
	 */
	private void setTopMargin(int top) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)(middleRoot.getLayoutParams());
        if(params.topMargin != top) {
             params.topMargin = top;
     		 middleRoot.setLayoutParams(params);
        }
	}
		
	/**
	 * Shows one day's programmes and opens a programme's detail on tap; it keeps a reference to
	 * the list it is given, not a copy.
	 */
	public class ProgramListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
		private ArrayList<ProgramPlayWapper> programs = null;

		public ProgramListAdapter(ArrayList<ProgramPlayWapper> programs) {
			this.programs = programs;
		}
		
		public void setPrograms(ArrayList<ProgramPlayWapper> programs) {
			this.programs = programs;
			this.notifyDataSetChanged();
		}		

		public int getCount() {
			return programs == null? 0 : programs.size();
		}

		public Object getItem(int i) {
			return programs == null ? null : programs.get(i);
		}

		public long getItemId(int i) {
			return 0;
		}
		
		/**
		 * Stored as the tag of a row's order area, so dialogs and OrderTask can reach both the
		 * programme and that row's views.
		 */
		class OrderTag {
			public ProgramViewHolder holder = null;
			public ProgramPlayContent program = null;
			public OrderTag(ProgramViewHolder holder, ProgramPlayContent program) {
				this.holder = holder;
				this.program = program;
			}
		}
		
		class ProgramViewHolder {
			TextView   beginTimeText = null;
			TextView   programNameText = null;
			ImageView  orderStateIcon = null;
			RelativeLayout orderStateRoot = null;
			RelativeLayout orderProgress = null;
		}
		
		@Override
		public View getView(final int i, View view, ViewGroup parent) {
			ProgramViewHolder holder = null;
			// Rows are recycled: a new row has its views looked up once and kept in a
			// ProgramViewHolder tag.
			if(view == null) {
				holder = new ProgramViewHolder();
				view = getLayoutInflater().inflate(R.layout.gardatra_channel_detail_program_listarray, null);
				holder.programNameText = (TextView)(view.findViewById(R.id.gardatra_channel_detail_normal_program_name));
				holder.beginTimeText = (TextView)(view.findViewById(R.id.gardatra_channel_detail_normal_begin_time));
				holder.orderStateIcon = (ImageView)(view.findViewById(R.id.gardatra_channel_detail_order_state));
				holder.orderStateRoot = (RelativeLayout)(view.findViewById(R.id.gardatra_channel_detail_order_state_root));
				holder.orderProgress = (RelativeLayout)(view.findViewById(R.id.gardatra_channel_detail_order_progressbar));
				view.setTag(holder);
			} else {
				holder = (ProgramViewHolder)view.getTag();
			}
			ProgramPlayWapper wrapper = (ProgramPlayWapper)getItem(i);
			// An entry without programme data leaves the row as it was.
			if(wrapper == null || wrapper.getProgramPlay() == null) {
				return view;
			}
			ProgramPlayContent program = wrapper.getProgramPlay();
			// Order controls are hidden on every bind and shown again below only for playing state
			// "1", so a recycled row does not keep another programme's controls.
			holder.orderProgress.setVisibility(View.INVISIBLE);	
			holder.orderStateRoot.setVisibility(View.INVISIBLE);
			// Rows with playing state "-1" are drawn grey, all others black.
			if(program.getPlaying_state().equals("-1")) {
				holder.programNameText.setTextColor(0xff7a7f85);
				holder.beginTimeText.setTextColor(0xff7a7f85);
			} else {
				holder.programNameText.setTextColor(0xff000000);
				holder.beginTimeText.setTextColor(0xff000000);
			}
			
			// Names with a weighted count of 28 or more drop to 12dp, others use 14dp; both
			// branches set a size because recycled rows keep the last one.
			if(AppHelper.countWeightedChars(program.getProgram_name()) >= 28) {
				holder.programNameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.0f);    				
			} else {
				holder.programNameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);    				
			}			
			holder.programNameText.setText(program.getProgram_name());
			holder.beginTimeText.setText(program.getStart_time());	

			if(program.getPlaying_state().equals("1")) {
				// A new tag on each bind points the listeners at this programme, since they read
				// it from the view's tag at click time.
				OrderTag orderTag = new OrderTag(holder, program);
				holder.orderStateRoot.setTag(orderTag);	
				holder.orderStateRoot.setVisibility(View.VISIBLE);	
				// An is_ordered of "false" or empty offers the reminder dialog; any other value
				// offers cancellation.
				if(program.getIs_ordered().equals("false") || program.getIs_ordered().equals("")) {
					holder.orderStateRoot.setOnClickListener(new OnClickListener() {
						OrderTag orderTag = null; 
						@Override
						public void onClick(View v) {
							orderTag = (OrderTag)v.getTag();
							if(userProfile == null) {
								AppHelper.openLogin(ChannelDetailActivity.this);	
							} else {
								showOrderDialog(orderTag);
							}
						}});
					holder.orderStateIcon.setImageResource(R.drawable.program_not_order);	
				} else {
					holder.orderStateRoot.setOnClickListener(new OnClickListener() {
						private OrderTag orderTag = null; 
						@Override
						public void onClick(View v) {
							orderTag = (OrderTag)v.getTag();
							if(userProfile == null) {
								AppHelper.openLogin(ChannelDetailActivity.this);	
							} else {				
								confirmCancelOrder(orderTag);
							}
						}});			
					holder.orderStateIcon.setImageResource(R.drawable.program_is_order);	
				}			
				// While an OrderTask for this programme runs, its progress indicator replaces the
				// icon; OrderTask sets is_ordering and notifies the adapter.
				if(program.isIs_ordering()) {
					holder.orderStateIcon.setVisibility(View.INVISIBLE);	
					holder.orderProgress.setVisibility(View.VISIBLE);	
				} else {
					holder.orderStateIcon.setVisibility(View.VISIBLE);	
					holder.orderProgress.setVisibility(View.INVISIBLE);	
				}
			}
			
			return view;
		}
		

		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {		
			// skip the two header views (spacer and "more" row)
			int index = position - 2;
			if(index >= 0) {
				ProgramPlayWapper wrapper = (ProgramPlayWapper)getItem(index);
				if(wrapper != null && wrapper.getProgramPlay() != null) {
					ProgramPlayContent program = wrapper.getProgramPlay();
					AppHelper.openProgramDetail(ChannelDetailActivity.this, program.getProgram_id(), program.getProgram_name());
				}
			}
		}
	}	
	
	/**
	 * Loads the start page: viewers, banner and today's programmes. The count is passed straight
	 * to GardatraApi.getChannelStartPage.
	 */
	private class ChannelLoadTask extends AsyncTask<Void, Void, Void> {	
		private ChannelStartPageContent response = null;
		private int count = 0;
		
		public ChannelLoadTask(int count) {
			this.count = count;
		}
		
		@Override
		protected void onPreExecute() {	
			super.onPreExecute();
			loadingView1.setVisibility(View.VISIBLE);
			initRoot.setVisibility(View.INVISIBLE);
			loadingView.setVisibility(View.INVISIBLE);			
		}

		@Override
		protected Void doInBackground(Void... params) {		
			String uid = "";
			if(userProfile != null) {
				uid = userProfile.getId();
			}
			response = GardatraApi.getChannelStartPage(channelId, uid, count);	
			return null;
		}		

		@Override
		protected void onPostExecute(Void result) {			
			// Content is shown again whether or not the request succeeded.
			loadingView1.setVisibility(View.GONE);
			initRoot.setVisibility(View.VISIBLE);
			
			// On success today's programmes are split: playing state "-1" goes to earlyPrograms,
			// the rest to the list, and entries without programme data are dropped.
			if(AppHelper.handleResponse(response, ChannelDetailActivity.this, false) && response.getData() != null) {
				viewers = response.getData().getViewers();
	            ArrayList<ProgramPlayWapper> array = response.getData().getPrograme_list();
	            ArrayList<ProgramPlayWapper> list = new ArrayList<ProgramPlayWapper>();
	            if(array != null) {
	            	for(int i = 0;i < array.size();i++) {
	            		ProgramPlayContent program = array.get(i).getProgramPlay();
	            		if(program != null) {
	            			if(program.getPlaying_state().equals("-1")) {
	            				earlyPrograms.add(array.get(i));
	            			} else {
	            				list.add(array.get(i));
	            			}
	            		}
	            	}
	            }
    	    	if(earlyPrograms.isEmpty()) {
    	    		hideEarlierButton();
    	    	} else {
    	    		showEarlierButton();
    	    	}
				// Filling slot 0 means later resumes and tab switches reuse this list instead of
				// fetching.
				programLists.set(0, list);
				
				banner = response.getData().getBanner();
				programAdapter.setPrograms(programLists.get(0));
				programAdapter.notifyDataSetChanged();
				
				// applyCurrentProgram reads slot 0, set just above, and refreshDateTexts needs the
				// banner assigned above.
				applyCurrentProgram();	
				refreshDateTexts();
				// The live icons are only turned on here.
				if(response.getData().isLive()) {
					liveIcon.setVisibility(View.VISIBLE);
					channelLiveIcon.setVisibility(View.VISIBLE);
				}
			}
			super.onPostExecute(result);
		}
		
		/**
		 * Takes the first programme in today's list with playing state "0" as currentProgram,
		 * draws the viewers, then picks a row. The playing row, with the programme name and a tap
		 * that opens its detail, shows only when is_checked is "0" or empty; otherwise the avatar
		 * row shows.
		 */
		private void applyCurrentProgram() {
	        ArrayList<ProgramPlayWapper> list = programLists.get(0);
			if(list != null) {
				for(int i = 0;i < list.size();i++) {
					ProgramPlayWapper wrapper = list.get(i);
					if(wrapper != null && wrapper.getProgramPlay() != null && wrapper.getProgramPlay().getPlaying_state().equals("0")) {
						currentProgram = wrapper.getProgramPlay();
						break;
					}
				}
			}		
			showViewers(viewers);	
			if(currentProgram != null && 
			   (currentProgram.getIs_checked() != null) && 
			   (currentProgram.getIs_checked().equals("0") || currentProgram.getIs_checked().equals(""))) {
				programNameText.setText(currentProgram.getProgram_name());	
				setPlayingVisible(false);
				playingRoot.setOnClickListener(new OnClickListener() {
					@Override
				      public void onClick(View view) { 
				        	if(currentProgram != null) { 
				        		AppHelper.openProgramDetail(ChannelDetailActivity.this, currentProgram.getProgram_id(), currentProgram.getProgram_name()); 			        			
				        	}
				     }
				});
			} else {
				setPlayingVisible(true);
			}			
		}
	}
	/**
	 * Loads one day tab's programme list; the tab index is passed to AppHelper.dateOffsetFromToday
	 * to choose the date.
	 */
	public class HallProgramLoadTask extends AsyncTask<Void, Void, Void> {
		private ChannelHallProgramContent response = null;		
		private int tabIndex;

		public HallProgramLoadTask(int tabIndex) {
			this.tabIndex = tabIndex;
		}
		
		@Override
		protected Void doInBackground(Void... params) {		
			String uid = "";
			if(userProfile != null) {
				uid = userProfile.getId();
			}
			response = GardatraApi.queryPlayListByChannel(channelId, AppHelper.dateOffsetFromToday(tabIndex), uid);	
			return null;
		}
		
		@Override
		protected void onPreExecute() {	
			super.onPreExecute();
			loadingView.setVisibility(View.VISIBLE);	
			epgList.setVisibility(View.INVISIBLE);	
		}

		@Override
		protected void onPostExecute(Void result) {		
			super.onPostExecute(result);	
			hallLoadTask = null;
			// The user may have switched tabs meanwhile: the visible list and loading view are
			// only touched when this task's tab is still selected, but a successful result is
			// always cached in its slot.
			if(selectedTab == tabIndex) {
				loadingView.setVisibility(View.INVISIBLE);
				epgList.setVisibility(View.VISIBLE);	
			}
			if(AppHelper.handleResponse(response, ChannelDetailActivity.this, true)) {
				programLists.set(tabIndex, response.getData());
				if(selectedTab == tabIndex) {
					programAdapter.setPrograms(response.getData());					
				}
			} else {
				if(selectedTab == tabIndex) {
					// On failure the slot stays null, so selecting the tab again retries.
					programAdapter.setPrograms(null);
				}
			}
			
		}
	}
	
	/**
	 * Places or cancels a reminder order for one programme. onPreExecute marks the programme as
	 * ordering and shows the row's progress; onPostExecute clears that and, when the API's last
	 * status is "OK", updates is_ordered and the alarms, otherwise toasts the returned text.
	 */
	private class OrderTask extends AsyncTask<Void, Void, String> {	
		private int action = 0;
		private ProgramListAdapter.OrderTag orderTag = null;
		private final int leadMinutes = remindMinutes;
		
		public OrderTask(int action, ProgramListAdapter.OrderTag orderTag) {
			this.action = action;
			this.orderTag = orderTag;
		}
		
		@Override
		protected void onPreExecute() {
			if(orderTag != null && orderTag.program != null && 
			   orderTag.holder != null) {
				orderTag.program.setIs_ordering(true);
				orderTag.holder.orderProgress.setVisibility(View.VISIBLE);				
				orderTag.holder.orderStateIcon.setVisibility(View.INVISIBLE);
			}
		}

		@Override
		protected String doInBackground(Void... params) {
			String result = "";
			// Without a user or programme nothing is sent and the empty result goes on to
			// onPostExecute.
			if(userProfile == null || orderTag == null || orderTag.program == null) {
				result = "";
			} else {
				if(action == ACTION_CANCEL_ORDER) {
					result = GardatraApi.cancelOrder(orderTag.program.getId(), userProfile.getId(), userProfile.getToken(), false);	
				} else if(action == ACTION_ORDER) {
					// leadMinutes is the value chosen in the order dialog, copied when the task was
					// created.
					result = GardatraApi.placeOrder(orderTag.program.getId(), userProfile.getId(), userProfile.getToken(), String.valueOf(leadMinutes), false);	
					if(result != null && result.equals("OK")) {
						// Alarms are reloaded only after a successful order, still on the
						// background thread.
						AlarmService.loadOrders();
					}
				}
			}
			
			return result;	
		}		

		@Override
		protected void onPostExecute(String result) {	
			if(orderTag != null && orderTag.program != null) {
				orderTag.program.setIs_ordering(false);
				if(ChannelDetailActivity.this.programAdapter != null) {
					ChannelDetailActivity.this.programAdapter.notifyDataSetChanged();
				}
			}
			// The ordering flag is cleared before this check, so the progress indicator stops
			// whatever ensureLoggedIn returns.
			if(IkanUtils.ensureLoggedIn(ChannelDetailActivity.this)) {
				// Success is decided by IkanApi.getLastStatus, not by the returned text; the text
				// is only shown as a toast when the check fails.
				if(result != null && IkanApi.getLastStatus().equals("OK")) {
					if(action == ACTION_CANCEL_ORDER) {
						// A cancelled order also drops its alarm, looked up by programme id.
						AlarmService.removeAlarm(orderTag.program.getId());
						orderTag.program.setIs_ordered("false");
					} else if(action == ACTION_ORDER) {
						orderTag.program.setIs_ordered("true");
					}
					
					if(ChannelDetailActivity.this.programAdapter != null) {
						ChannelDetailActivity.this.programAdapter.notifyDataSetChanged();
					}
				} else {
					IkanUtils.showToast(result, 10);
				}
				
			}
		}
	}		
	
	/**
	 * Asks for confirmation and starts a cancel OrderTask from the positive button; the negative
	 * button just closes. Tags missing a programme or holder are ignored.
	 */
	void confirmCancelOrder(final ProgramListAdapter.OrderTag orderTag) {
		if(orderTag == null || orderTag.program == null || orderTag.holder == null) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("确定取消预约");
		
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				OrderTask task = new OrderTask(ACTION_CANCEL_ORDER, orderTag);
				task.execute((Void[])null);	
			}
		}).setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});
		AlertDialog logoutDialog = builder.create();
		logoutDialog.show();		
	}
	
    /**
     * Offers edit or remove for an existing favourite: edit closes this dialog and opens the set
     * dialog prefilled from the favourite, remove starts a FavoriteTask with empty id and name,
     * which the removal call does not use.
     */
    void showFavoriteDialog() {
 	   LayoutInflater factory = getLayoutInflater();
 	   final View textEntryView = factory.inflate(
 			   R.layout.gardatra_dialog_edit_channel_favorite, null);

 	   textEntryView.setMinimumWidth(AppHelper.calcWidthMinus(this, 0));
 	   final Button editFavoriteBtn = (Button)textEntryView.findViewById(R.id.gardatra_edit_channel_favorite_btn);
 	   final Button removeFavoriteBtn = (Button)textEntryView.findViewById(R.id.gardatra_remove_channel_favorite_btn);

 	   
 	   final AlertDialog dialog = new AlertDialog.Builder(this)
 	     .setTitle("收藏")
 	     .setView(textEntryView)
 	     .create();
 	   
 	   
 	   editFavoriteBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				 showSetFavoriteDialog();
			}
 		   
 	   });
 	   
 	  removeFavoriteBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				FavoriteTask task = new FavoriteTask(ACTION_REMOVE_FAVORITE, "", "");
				task.execute((Void[])null);	
			}
  		   
  	   });
 	   dialog.show();		
	}   
    
    /**
     * Prefills name and number from the banner's favourite when there is one, else only the
     * channel name. The edit fields are kept in activity fields so FavoriteTask can later hide the
     * keyboard through favoriteNumEdit.
     */
    void showSetFavoriteDialog() {
 	   LayoutInflater factory = getLayoutInflater();
 	   final View textEntryView = factory.inflate(
 			   R.layout.gardatra_dialog_set_channel_favorite, null);
 	   
 	   favoriteNumEdit = (EditText)(textEntryView.findViewById(R.id.gardatra_set_channel_favorite_num));
 	   favoriteNameEdit = (EditText)(textEntryView.findViewById(R.id.gardatra_set_channel_favorite_name));
 	   
 	   if(this.banner != null && this.banner.getFavor() != null) {
 	    favoriteNameEdit.setText(this.banner.getFavor().getChannel_setname());
 	    favoriteNumEdit.setText(this.banner.getFavor().getChannel_setid());		   
 	   } else {
 	    favoriteNameEdit.setText(channelName);
 	   }

 	   final AlertDialog dialog = new AlertDialog.Builder(this)
 	     .setTitle("收藏")
 	     .setView(textEntryView)
 	    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
 	           public void onClick(DialogInterface dialog, int whichButton) {
 	        	  String channelSetId = favoriteNumEdit.getText().toString();
 	        	  String channelSetName = favoriteNameEdit.getText().toString();
 	        	  // An empty name shows a toast instead of saving; the number field may be empty.
 	        	  if(channelSetName.equals("")) {
 	        		 AppHelper.showToast("频道备注名不能为空", 10);	        		  
 	        		 IkanUtils.markDialogDismissed(dialog);
 	        	  } else {
	 	        	  new FavoriteTask(ACTION_SET_FAVORITE, channelSetId, channelSetName).execute((Void[])null);	
	 	        	  IkanUtils.forceDismissDialog(dialog);	        		  
 	        	  }
 	           }
 	       }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
 	           public void onClick(DialogInterface dialog, int whichButton) {
	        	   IkanUtils.forceDismissDialog(dialog);	        		  
 	           }
 	       }).create();
 	   
 	   dialog.show();		
	}	
	
	/**
	 * Sets or removes the channel favourite behind a non-cancellable progress dialog; on success
	 * it updates the banner's favourite locally instead of reloading, then calls refreshDateTexts
	 * to switch the icon.
	 */
	private class FavoriteTask extends AsyncTask<Void, Void, Void> {	
		private int action = 0;
		private BaseContent response = null;
		private ProgressDialog progressDialog = null;
		private String channelSetId = "";
		private String channelSetName = "";
		
		public FavoriteTask(int action, String channelSetId, String channelSetName) {
			this.action = action;
			this.channelSetName = channelSetName;
			this.channelSetId = channelSetId;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(ChannelDetailActivity.this);
			progressDialog.setMessage("提交中...");
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}		

		@Override
		protected Void doInBackground(Void... params) {		
			// With no user nothing is sent and response stays null.
			if(userProfile != null) {
				if(action == ACTION_SET_FAVORITE) {
		            response = GardatraApi.favorChannel(userProfile.getId(), userProfile.getToken(), channelId, 
		            		channelSetId, channelSetName);	
				} else if(action == ACTION_REMOVE_FAVORITE) {
		            response = GardatraApi.removeChannelFavor(userProfile.getId(), userProfile.getToken(), channelId);	
				}
			}
			
			return null;
		}		

		@Override
		protected void onPostExecute(Void result) {			
			super.onPostExecute(result);
            // The progress dialog closes before the result is checked, so it goes away on failure
            // too.
            if(progressDialog != null) {
            	progressDialog.cancel();
            }
			
			if(AppHelper.handleResponse(response, ChannelDetailActivity.this, true)) {
				AppHelper.hideSoftInput(ChannelDetailActivity.this, favoriteNumEdit);
				if(action == ACTION_REMOVE_FAVORITE) {
					banner.setFavor(null);
				} else if(action == ACTION_SET_FAVORITE) {
					ChannelFavor favor = new ChannelFavor();
					favor.setChannel_setid(channelSetId);
					favor.setChannel_setname(channelSetName);
					banner.setFavor(favor);
				}
				refreshDateTexts();
			}
		}
	}
	
	/**
	 * Offers 5, 10, 15 and 30 minute reminders, hiding any longer than the minutes left before the
	 * start: with 12 minutes left, 30 and 15 are hidden while 10 and 5 remain. The 5-minute choice
	 * is never hidden.
	 */
	void showOrderDialog(final ProgramListAdapter.OrderTag orderTag) { 
		if(orderTag == null || orderTag.program == null || orderTag.holder == null) {
			return;
		}
		LayoutInflater factory = getLayoutInflater();
		final View textEntryView = factory.inflate(R.layout.dialog_order, null);
		final Button order5 = (Button) (textEntryView.findViewById(R.id.dialog_ordr_5));
		final Button order10 = (Button) (textEntryView.findViewById(R.id.dialog_ordr_10));
		final Button order15 = (Button) (textEntryView.findViewById(R.id.dialog_ordr_15));
		final Button order30 = (Button) (textEntryView.findViewById(R.id.dialog_ordr_30));
		
		// Reset so a choice from an earlier dialog does not carry over.
		remindMinutes = 0;
		int minutesRemain = IkanUtils.getMinutesUntil(orderTag.program.getPlay_date(), orderTag.program.getStart_time());
		if(minutesRemain < 30) {
			order30.setVisibility(View.GONE);
		}			
		if(minutesRemain < 15) {
			order15.setVisibility(View.GONE);
		}	
		if(minutesRemain < 10) {
			order10.setVisibility(View.GONE);
		}		
		
		
		order5.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// Each button records its minutes, turns itself blue and the others black, and
				// orders straight away.
				remindMinutes = 5;
				order5.setTextColor(0xff0000ff);
				order10.setTextColor(0xff000000);
				order15.setTextColor(0xff000000);
				order30.setTextColor(0xff000000);
				confirmOrder(orderTag);
			}
		}); 
		
		order10.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				remindMinutes = 10;
				order10.setTextColor(0xff0000ff);
				order5.setTextColor(0xff000000);
				order15.setTextColor(0xff000000);
				order30.setTextColor(0xff000000);
				confirmOrder(orderTag);
			}
		}); 		
		
		order15.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				remindMinutes = 15;
				order15.setTextColor(0xff0000ff);
				order10.setTextColor(0xff000000);
				order5.setTextColor(0xff000000);
				order30.setTextColor(0xff000000);
				confirmOrder(orderTag);
			}
		}); 
		
		order30.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				remindMinutes = 30;
				order30.setTextColor(0xff0000ff);
				order10.setTextColor(0xff000000);
				order15.setTextColor(0xff000000);
				order5.setTextColor(0xff000000);
				confirmOrder(orderTag);
			}
		}); 		
		
		// Kept in a field so confirmOrder can close it after a choice.
		this.orderDialog = new AlertDialog.Builder(this).setTitle("设置提醒时间")
				.setView(textEntryView).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						SetUserInfoActivity.forceDialogShown(orderDialog);
					}
				}).create();
		this.orderDialog.show();
	}	
	
	private AlertDialog orderDialog = null;
	/**
	 * Shared between the order dialog buttons and OrderTask, which copies it when constructed.
	 */
	private int      remindMinutes = 0;
	
	/**
	 * The task is built while remindMinutes still holds the choice, since OrderTask copies it into
	 * leadMinutes in its constructor. A zero choice starts nothing and shows a prompt instead.
	 */
	public void confirmOrder(final ProgramListAdapter.OrderTag orderTag) {
		SetUserInfoActivity.forceDialogHidden(orderDialog);
		if(remindMinutes == 0) {
			IkanUtils.showToast("请选择提醒时间", 10);
		} else {
			OrderTask task = new OrderTask(ACTION_ORDER, orderTag);
			task.execute((Void[])null);
			SetUserInfoActivity.forceDialogShown(orderDialog);
			orderDialog.cancel();
		}
	}	

	/**
	 * Both accepted results mark currentProgram as checked and switch to the avatar row: request 1
	 * whenever it returns result 1, request 12 only when its "id" extra equals currentProgram's
	 * id. Nothing happens without a current programme.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(this.currentProgram != null) {
			if(requestCode == 1 && resultCode == 1) {
				setPlayingVisible(true);
	        	   this.currentProgram.setIs_checked("1");
			} else if(requestCode == 12 && resultCode == 1) {

				if(data != null) {
					String checkedProgramId = data.getStringExtra("id");
					if(checkedProgramId != null && checkedProgramId.equals(this.currentProgram.getId())) {
	               	   this.setPlayingVisible(true);
	               	   this.currentProgram.setIs_checked("1");
				   }
				}
			} 
		}
	}	

	public void noop() {
	}	
}
