/*
 * Shows the broadcast schedule for one program and lets the signed-in user book or cancel a
 * reminder for each upcoming airing. On resume, EpgLoadTask fetches the list through GardatraApi
 * into the shared programs field, and EpgAdapter turns each entry into a row. Rows that are not
 * yet on air get a booking button. The button opens either showRemindDialog or showCancelDialog,
 * and each dialog starts an OrderTask. OrderTask flips a per-entry is_ordering flag while the
 * request runs, then updates is_ordered and asks the adapter to redraw. Live entries instead get
 * an entry view that opens the live room.
 */
package com.gardatra.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.gardatra.content.ProgramEpgContentList;
import com.gardatra.content.ProgramPlayContent;
import com.gardatra.net.GardatraApi;

import java.util.ArrayList;

public class ProgramEpgActivity extends Activity{
	private RelativeLayout backButton = null;
	private TextView titleView = null;
	private ListView listView = null;
	private EpgAdapter adapter = null;
	private RelativeLayout contentRoot = null;
	private LinearLayout loadingLayout = null;
	/**
	 * Null means the list has not been loaded yet, or the user changed. onResume starts a new load
	 * whenever it finds this null.
	 */
	private ArrayList<ProgramPlayContent> programs = null;
	/**
	 * Snapshot of AppCache.getCurrentUser(). onResume compares it by reference to detect a login
	 * or logout, and the tasks read it to decide what credentials to send.
	 */
	private UserProfile userProfile = null;
	private String programId = null;
	/**
	 * Kept in a field so submitRemind and the cancel button's handler can reach the dialog that
	 * showRemindDialog created.
	 */
	private AlertDialog orderDialog = null;
	private String playName = null;
	/**
	 * Action codes passed to OrderTask to choose between placeOrder and cancelOrder.
	 */
	private static final int ACTION_REMIND = 1;
	private static final int ACTION_CANCEL = 2;
	/**
	 * Minutes before start for the reminder. Zero means no choice has been made yet in the current
	 * dialog.
	 */
	private int remindMinutes;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IkanUtils.ensureUserProfile(getApplicationContext());
		setContentView(R.layout.gardatra_program_epg);
		// The launching intent must carry extras, or getExtras() returns null and this throws.
		// "id" is the program id sent to GardatraApi and "playname" is an optional title.
		programId = getIntent().getExtras().getString("id"); 
		playName = getIntent().getExtras().getString("playname");
		// Must run after playName is read, because initViews uses it for the title.
		initViews();
		userProfile = AppCache.getCurrentUser();
	}
	
	private void initViews(){
		titleView = (TextView) findViewById(R.id.gardatra_second_title_name);
		// A missing or empty "playname" falls back to a fixed default title.
		if (playName == null || playName.equals("")) playName = "电视播出预报";
		titleView.setText(playName);
		TextView loadingtext = (TextView)findViewById(R.id.wait_loading_text);
		loadingtext.setTextColor(Color.WHITE);		
        backButton = (RelativeLayout) findViewById(R.id.gardatra_second_title_left_btn);
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	finish();
            }
        }); 
        contentRoot = (RelativeLayout) findViewById(R.id.gardatra_program_epg_init_root);
        loadingLayout = (LinearLayout) findViewById(R.id.wait_loading1);
        listView = (ListView) findViewById(R.id.gardatra_program_epg_list);
        adapter = new EpgAdapter(); 
        listView.setAdapter(adapter);
		listView.setOnItemClickListener(adapter);
	}
	
	public void onResume() {
		super.onResume();	
		UserProfile newuserProfile = AppCache.getCurrentUser();
		// A different user object means the per-user booking states in programs are stale, so the
		// list is dropped and reloaded. The first resume also loads, because programs starts out
		// null.
		if (userProfile != newuserProfile) {
			userProfile = newuserProfile;
			programs = null;
		}
		if (programs == null){
			new EpgLoadTask().execute();
		}
		PageTracker.onPageResume(this);
	}
	
    /**
     * Serves as both the list adapter and the item-click listener. Row clicks do nothing; all
     * actions sit on views inside each row.
     */
    public class EpgAdapter extends BaseAdapter implements
    		AdapterView.OnItemClickListener{
		
		/**
		 * Caches the row's child views in the row's tag, so recycled rows skip findViewById.
		 */
		class ViewHolder {
			private TextView dateView = null;
			private TextView timeView = null;
			private RelativeLayout orderStateRoot = null;
			private TextView orderStateText = null;
			private RelativeLayout progressRoot = null;
			private TextView channelView = null;
			private TextView programView = null;
			private LinearLayout liveEnter = null;
			private LinearLayout iconStateRoot = null;
			private ImageView orderIcon = null;
		}
		
		public int getCount() {
			// Reports zero rows before the first load finishes, so getItem is never asked for a
			// position while programs is null.
			return programs == null ? 0 : programs.size();
		}

		public Object getItem(int position) {
			return programs.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {	
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(
	    				R.layout.gardatra_program_epg_listarray, null);

		        holder.channelView = (TextView) convertView.findViewById(R.id.gardatra_program_epg_play_channel);
		        holder.dateView = (TextView) convertView.findViewById(R.id.gardatra_program_epg_play_date);
		        holder.programView = (TextView) convertView.findViewById(R.id.gardatra_program_epg_play_program);
		        holder.timeView = (TextView) convertView.findViewById(R.id.gardatra_program_epg_play_time);
		        holder.orderStateRoot = (RelativeLayout) convertView.findViewById(R.id.gardatra_program_epg_order_state_root);
		        holder.orderStateText = (TextView) convertView.findViewById(R.id.gardatra_program_epg_order_state);
		        holder.progressRoot = (RelativeLayout) convertView.findViewById(R.id.gardatra_program_epg_order_progressbar);
		        holder.liveEnter = (LinearLayout) convertView.findViewById(R.id.gardatra_program_epg_live_enter);
		        holder.iconStateRoot = (LinearLayout) convertView.findViewById(R.id.gardatra_program_epg_order_icon_state_root);
		        holder.orderIcon = (ImageView) convertView.findViewById(R.id.gardatra_program_epg_order_icon);

				convertView.setTag(holder); 
			} else {
				holder = (ViewHolder) convertView.getTag();
			}	
	        
	        // Rows are recycled, so these three views are reset before binding; otherwise a row
	        // could keep a spinner, button or live entry from another entry.
	        holder.progressRoot.setVisibility(View.INVISIBLE);
	        holder.orderStateRoot.setVisibility(View.INVISIBLE);
	        holder.liveEnter.setVisibility(View.INVISIBLE);
	        
	        final ProgramPlayContent program = (ProgramPlayContent) this.getItem(position);
	        
	        holder.programView.setText(program.getProgram_name());
	        
	        // Empty strings hide the field. The getters must not return null here, since equals is
	        // called on the result directly.
	        if (program.getChannel_name().equals(""))
	        	holder.channelView.setVisibility(View.GONE);
	        else {
	        	holder.channelView.setVisibility(View.VISIBLE);
	        	holder.channelView.setText(program.getChannel_name());
	        }     
	        
	        if (program.getStart_time().equals(""))
	        	holder.timeView.setVisibility(View.GONE);
	        else {
	        	holder.timeView.setVisibility(View.VISIBLE);
	        	holder.timeView.setText(program.getStart_time());
	        }
	        
	        if (program.getPlay_date().equals(""))
	        	holder.dateView.setVisibility(View.GONE);
	        else {
	        	holder.dateView.setVisibility(View.VISIBLE);
	        	String datestring = AppHelper.formatRelativeDay(program.getPlay_date());
	        	// A relative-day label longer than four characters is drawn at 12dip so it fits;
	        	// shorter labels use 14dip.
	        	if (datestring.length() > 4)
	        		holder.dateView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
	        	else
	        		holder.dateView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
	        	holder.dateView.setText(datestring);
	        }
	        	        
	        // Playing state "1" marks an entry that can be booked. Its OrderItem is stored in the
	        // button's tag so the click handler works on the entry currently bound to this
	        // recycled view.
	        if (program.getPlaying_state().equals("1")) {			
				final OrderItem item = new OrderItem(holder, program);
				
				holder.orderStateRoot.setTag(item); 
				
	        	// Any is_ordered value other than "false" or the empty string counts as booked.
	        	if (!(program.getIs_ordered().equals("false") || program.getIs_ordered().equals(""))) {        		
					holder.orderStateRoot.setBackgroundResource(R.drawable.android_button_normal);
					holder.orderStateRoot.setVisibility(View.VISIBLE);
					holder.orderIcon.setImageResource(R.drawable.check_cancel_comment_icon);
					holder.orderStateText.setText("已预约");
					holder.orderStateRoot.setOnClickListener(new View.OnClickListener() {
			            public void onClick(View v) {
			            	// With no signed-in user, the tap opens the login screen instead of
			            	// the cancel dialog.
			            	if (userProfile == null) {
			            		AppHelper.openLogin((Context) ProgramEpgActivity.this);
			            	} else {
								OrderItem item = (OrderItem) v.getTag();
								showCancelDialog(item);
			            	}			        		
			            }
			        });
	        	} else {
	        		holder.orderIcon.setImageResource(R.drawable.comment_bottom_order_icon);
	        		
					holder.orderStateText.setText("预约");
					holder.orderStateRoot.setOnClickListener(new View.OnClickListener() {
			            public void onClick(View v) {
			            	// Booking also requires a signed-in user; without one the login screen
			            	// opens.
			            	if (userProfile == null) {
			            		AppHelper.openLogin((Context) ProgramEpgActivity.this);
			            	} else {
								OrderItem item = (OrderItem) v.getTag();								
								showRemindDialog(item);
			            	}			        		
			            }
			        });
	        		holder.orderStateRoot.setVisibility(View.VISIBLE);
	        		holder.orderStateRoot.setBackgroundResource(R.drawable.android_button_normal_not_press);
	        	}
	        	
	        	// is_ordering is set by OrderTask while a request runs, so a redraw during the
	        	// request keeps the spinner instead of the icon.
	        	if (program.isIs_ordering()) {
	        		holder.iconStateRoot.setVisibility(View.INVISIBLE);
	        		holder.progressRoot.setVisibility(View.VISIBLE);
	        	} else {
	        		holder.iconStateRoot.setVisibility(View.VISIBLE);
	        		holder.progressRoot.setVisibility(View.INVISIBLE);
	        	}
	        } else if (program.getPlaying_state().equals("0") && program.isLive()) {
	        	holder.liveEnter.setVisibility(View.VISIBLE);
	        	holder.liveEnter.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						AppHelper.openLiveRoomDetail((Context) ProgramEpgActivity.this, program.getChannel_id(), program.getChannel_name());
					}
				});
	        }
			return convertView;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
		}
    }
    
    
    private class EpgLoadTask extends AsyncTask<Void, Void, Void>{
    	private ProgramEpgContentList epgResult = null;
    	
    	/**
    	 * Runs on the UI thread before the request: the loading view covers the content until
    	 * onPostExecute swaps them back.
    	 */
    	protected void onPreExecute(){
    		super.onPreExecute();
    		loadingLayout.setVisibility(View.VISIBLE);
    		contentRoot.setVisibility(View.INVISIBLE);
    	}

    	protected Void doInBackground(Void... params) {
    		// With no signed-in user, empty token and city strings are sent. The user's id is sent
    		// as the token string.
    		String tokenstring = "";
    		String cityname = "";
            if (userProfile != null){
            	cityname = userProfile.getCity_code();
            	tokenstring = userProfile.getId();
            }
    		epgResult = GardatraApi.getProgramPlaylist(programId, tokenstring, cityname);
			return null;
    	}
    	
    	protected void onPostExecute(Void params){
			super.onPostExecute(params);
			loadingLayout.setVisibility(View.INVISIBLE);
			contentRoot.setVisibility(View.VISIBLE);
			// If handleResponse rejects the result, the screen is scheduled to close and programs
			// stays null.
			if (!AppHelper.handleResponse(epgResult, ProgramEpgActivity.this, false)) {
				IKanApplication.scheduleFinish(ProgramEpgActivity.this);
				return;
			}
			// Replaces the whole list and redraws, which also clears any is_ordering flags left on
			// the old entries.
			programs = epgResult.getData();
			adapter.notifyDataSetChanged();
		}    	
    }
      
    /**
     * Places or cancels one booking in the background and then updates the entry's state. The
     * entry is carried in an OrderItem built by the adapter.
     */
    private class OrderTask extends AsyncTask<Void, Void, String> {		
		private int actionType = 0;
        private OrderItem item = null;
        /**
         * Field initializers run when the task is constructed, so this holds the value
         * remindMinutes had at that moment, not when the task later runs.
         */
        private int minutes = remindMinutes;
        
    	protected void onPreExecute(){
    		if (item == null || item.content == null || item.holder == null)
    			return;
    		// Marks the entry as busy and shows the spinner on the row at once, without waiting
    		// for a redraw.
    		item.content.setIs_ordering(true);
    		item.holder.progressRoot.setVisibility(View.VISIBLE);
    		item.holder.iconStateRoot.setVisibility(View.INVISIBLE);
    	}
    	
		public OrderTask(int atype, OrderItem pitem) {
			actionType = atype;
			item = pitem;
		}
		
    	protected String doInBackground(Void... params) {
    		// Returns the empty string when there is no user or entry, so no request is made in
    		// that case.
    		String ret = "";
            if (userProfile != null && item != null && item.content != null){
            	if (actionType == ACTION_CANCEL) {
        			ret = GardatraApi.cancelOrder(item.content.getId(), userProfile.getId(), userProfile.getToken(), false);
            	} else if (actionType == ACTION_REMIND) {
            		// minutes is copied from remindMinutes when the task is created. The dialog sets
            		// it just before execute.
            		ret = GardatraApi.placeOrder(item.content.getId(), userProfile.getId(), userProfile.getToken(), minutes + "", false);
            		// Only a successful booking reloads the alarm orders, so the new reminder is
            		// scheduled.
            		if (ret != null && ret.equals("OK"))
            			AlarmService.loadOrders();
            	}
            }
			return ret;
    	}
    	
    	protected void onPostExecute(String result){
    		// The busy flag is cleared first, so the next redraw restores the icon whatever the
    		// outcome.
    		if (item != null && item.content != null)
    			item.content.setIs_ordering(false);
    		if (IkanUtils.ensureUserProfile(ProgramEpgActivity.this)){
    			// Success is judged by IkanApi.getLastStatus(), not by the returned string. On
    			// failure the returned text is shown as a toast, and the row is redrawn to drop
    			// the spinner.
    			if (result == null || !IkanApi.getLastStatus().equals("OK")) {
    				IkanUtils.showToast(result, 10);
    				if (adapter != null)
    					adapter.notifyDataSetChanged();
    			} else {
    				if (actionType == ACTION_CANCEL) {
    					// After a cancel, the local alarm for this entry is removed, and
    					// is_ordered "false" turns the row back into a booking button.
    					AlarmService.removeAlarm(item.content.getId());
    					item.content.setIs_ordered("false");
    				} else if (actionType == ACTION_REMIND) {
    					// Setting "true" makes getView draw the booked state on the next redraw.
    					item.content.setIs_ordered("true");
    				}
    				if (adapter != null)
    					adapter.notifyDataSetChanged();
    			}
    		}
		}    	
    }     
    
    void showCancelDialog(final OrderItem item){
    	// Silently ignores an incomplete OrderItem. OrderTask makes the same check before touching
    	// the row.
    	if (item == null || item.content == null || item.holder == null)
    		return;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("确定取消预约");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) { 
        		// Confirming starts the cancel request. The negative button only lets the dialog
        		// close.
        		new OrderTask(ACTION_CANCEL, item).execute();
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) { 
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
    }
    
    void showRemindDialog(final OrderItem item){
    	if (item == null || item.content == null || item.holder == null)
    		return;
    	final View dialogview = getLayoutInflater().inflate(R.layout.dialog_order, null);
        final Button button5 = (Button) dialogview.findViewById(R.id.dialog_ordr_5);
        final Button button10 = (Button) dialogview.findViewById(R.id.dialog_ordr_10);
        final Button button15 = (Button) dialogview.findViewById(R.id.dialog_ordr_15);
        final Button button30 = (Button) dialogview.findViewById(R.id.dialog_ordr_30);
        
        // Reset so that a choice from an earlier dialog is not reused.
        remindMinutes = 0;
        
        // hide the reminder options that lie before the current time
        int mleft = IkanUtils.getMinutesUntil(item.content.getPlay_date(), item.content.getStart_time());
        // Options later than the time left are hidden. For example, with 12 minutes left, the 30
        // and 15 buttons go and 10 and 5 stay. The 5-minute option is never hidden.
        if (mleft < 30)
        	button30.setVisibility(View.GONE);
        if (mleft < 15)
        	button15.setVisibility(View.GONE);
        if (mleft < 10)
        	button10.setVisibility(View.GONE);
		// Each option stores its minutes, highlights itself in blue, resets the others to black
		// and submits at once, so no separate confirm button is needed.
		button5.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	remindMinutes = 5;
            	button5.setTextColor(Color.BLUE);
            	button10.setTextColor(Color.BLACK);
            	button15.setTextColor(Color.BLACK);
            	button30.setTextColor(Color.BLACK);
            	submitRemind(item);
            }
        });
		button10.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	remindMinutes = 10;
            	button10.setTextColor(Color.BLUE);
            	button5.setTextColor(Color.BLACK);
            	button15.setTextColor(Color.BLACK);
            	button30.setTextColor(Color.BLACK);
            	submitRemind(item);
            }
        });
		button15.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	remindMinutes = 15;
            	button15.setTextColor(Color.BLUE);
            	button10.setTextColor(Color.BLACK);
            	button5.setTextColor(Color.BLACK);
            	button30.setTextColor(Color.BLACK);
            	submitRemind(item);
            }
        });
		button30.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	remindMinutes = 30;
            	button30.setTextColor(Color.BLUE);
            	button10.setTextColor(Color.BLACK);
            	button15.setTextColor(Color.BLACK);
            	button5.setTextColor(Color.BLACK);
            	submitRemind(item);
            }
        });       
        
        orderDialog = new AlertDialog.Builder(this)
        	.setTitle("设置提醒时间")
        	.setView(dialogview)
        	.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Paired with the forceDialogHidden call in submitRemind, so that the cancel
					// button can close the dialog.
					SetUserInfoActivity.forceDialogShown(orderDialog);
				}
        	})
        	.create();
        orderDialog.show();
    }
    
    /**
     * Called by each option button in the reminder dialog, with remindMinutes already set by that
     * button.
     */
    public void submitRemind(OrderItem item){
    	// keep the dialog open until a reminder time has been chosen
    	SetUserInfoActivity.forceDialogHidden(orderDialog);
    	// Zero means no time has been chosen, so only a prompt is shown and the dialog stays open.
    	if (remindMinutes == 0) {
    		IkanUtils.showToast("请选择提醒时间", 10);
    	} else {
    		// The task is created here, before the dialog closes, so it captures the current
    		// remindMinutes. The dialog is then released and cancelled.
    		new OrderTask(ACTION_REMIND, item).execute();
    		SetUserInfoActivity.forceDialogShown(orderDialog);
    		orderDialog.cancel();
    	}
    }
    
	protected void onPause() {
		super.onPause();
		// Pairs with the PageTracker.onPageResume call in onResume.
		PageTracker.onPagePause(this);
    }
	
	protected void onDestroy() {
		super.onDestroy();
	}
    
	/**
	 * Pairs a row's views with its entry so OrderTask can update both the data and the visible
	 * row.
	 */
	class OrderItem{
		public EpgAdapter.ViewHolder holder = null;
		public ProgramPlayContent content = null;
		public OrderItem(EpgAdapter.ViewHolder pholder, ProgramPlayContent pcontent){
			holder = pholder;
			content = pcontent;
		}
	}

}
