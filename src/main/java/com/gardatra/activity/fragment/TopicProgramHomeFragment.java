/*
 * Builds a sectioned list from program content modules: broadcast times with reservation controls,
 * program entries, grids of episode buttons, and video entries. setProgramContent has to supply
 * the content before onViewCreated, which builds the adapter once and attaches it to the list
 * found in onCreateView. A reservation starts from a row click or the row's order icon. It goes
 * through showReminderDialog and confirmOrder to an OrderTask in mode 1, or through cancelOrder to
 * mode 2. The task flags the item as ordering, calls the API in the background, then updates
 * is_ordered and redraws. The dialog handlers and the task share selectedMinutes, reminderDialog
 * and adapter.
 */
package com.gardatra.activity.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solmevia.api.IkanApi;
import com.solmevia.common.AppCache;
import com.solmevia.common.IkanUtils;
import com.solmevia.service.AlarmService;
import com.solmevia.ui.R;
import com.gardatra.activity.SetUserInfoActivity;
import com.gardatra.base.AppHelper;
import com.gardatra.content.ProgramPlayContent;
import com.gardatra.content.TopicProgramContent;
import com.gardatra.content.TopicProgramContent.HomeContentModules;
import com.gardatra.content.TopicProgramContent.ProgramContentWrapper;
import com.gardatra.content.TopicProgramContent.ProgramModule;
import com.gardatra.content.TopicProgramContent.ProgramModule.ProgramWrapper;
import com.gardatra.content.TopicProgramVedioContent;
import com.gardatra.custom.UITableView;
import com.gardatra.image.ImageLoader;
import com.gardatra.net.GardatraApi;

import java.util.ArrayList;
import java.util.List;

/**
 * Inherited members layoutInflater, activity, userProfile and loader are used throughout. This
 * class adds one adapter, built once, plus the state of the reminder dialog.
 */
public class TopicProgramHomeFragment extends BaseTopicFragment {

	/**
	 * Row view types double as section types: values 0 to 4 fit getViewTypeCount() of 5, and
	 * TYPE_SECTION is used only for header rows.
	 */
	private static final int TYPE_PROGRAM = 4;			//节目列表
	private static final int TYPE_RESERVED = 5;
	/**
	 * These share the values 1 and 2 with TYPE_SERIES and TYPE_PLAYTIME, so either name selects
	 * the same row type.
	 */
	private static final int TYPE_SERIES_LIST = 1;
	private static final int TYPE_PLAY_ITEM = 2;
	private static final int TYPE_SECTION = 0;			//分组
	private static final int TYPE_SERIES = 1;			//系列节目
	private static final int TYPE_PLAYTIME = 2;			//播出时间
	private static final int TYPE_VIDEO = 3;			//视频
	
	private UITableView listView3 = null;
	private ProgramListAdapter adapter = null;
	private TopicProgramContent.ProgramContentWrapper programContent = null;
	/**
	 * Lead time picked in the reminder dialog. It is reset to 0 each time the dialog opens, and 0
	 * means no choice, which confirmOrder refuses.
	 */
	private int selectedMinutes;
	/**
	 * The reminder dialog most recently shown; confirmOrder and the dialog's cancel button both
	 * act on it.
	 */
	private AlertDialog reminderDialog = null;

	public TopicProgramHomeFragment() {
		super();
	}
	
	/**
	 * Has to run before onViewCreated to take effect, because an existing adapter is never rebuilt
	 * from new content.
	 */
	public void setProgramContent(int typeId, ProgramContentWrapper programContent) {
		setTabIndex(typeId);
		this.programContent = programContent;
	}	
	

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Building only when adapter is null keeps sections from being appended a second time when
		// the view is recreated for the same fragment. With no content, a null adapter is set on
		// the list.
		if(adapter == null && programContent != null && programContent.getModules() != null) {
			adapter = new ProgramListAdapter();
			fillAdapter(programContent.getModules(), adapter);
		}		
		listView3.setAdapter(adapter); 
		listView3.setOnItemClickListener(adapter);
	}
	
	/**
	 * Each module gives at most one section, checked in the order playlist, program list, videos,
	 * so a module with a playlist is never read as anything else. An empty title gets a default
	 * that is also written back into the module. Example: a playlist module with three entries and
	 * an empty name yields section "播出时间" of type TYPE_PLAYTIME, which is four adapter positions.
	 */
	private void fillAdapter(ArrayList<HomeContentModules> modules, ProgramListAdapter newAdapter) {
		if(modules == null || modules.isEmpty() || newAdapter == null) return;
		for (int i = 0; i < modules.size(); i++) {
			HomeContentModules module = modules.get(i);
			if (module.getPlaylist() != null) {
				ArrayList<Object> sectionItems = new ArrayList<Object>();
				if (module.getPlaylist().getContent() != null) {
					for (int j = 0; j < module.getPlaylist().getContent().size(); j++) {
						sectionItems.add(module.getPlaylist().getContent().get(j));
					}
				}
				String sectionTitle = module.getPlaylist().getList_name();
				if (sectionTitle == null || sectionTitle.equals("")) {
					sectionTitle = "播出时间";
					module.getPlaylist().setList_name(sectionTitle);
				}
				// An empty playlist adds no section, so no header shows without rows under it.
				if (!sectionItems.isEmpty()) {
					newAdapter.addSection(sectionTitle, TYPE_PLAYTIME, sectionItems);
				}
			} else if (module.getProgramlist() != null) {
				ArrayList<Object> sectionItems = new ArrayList<Object>();
				if (module.getProgramlist().getContent() != null) {
					// For program lists, the title default is applied only when content exists; a
					// null content list leaves the module untouched and adds nothing.
					String sectionTitle = module.getProgramlist().getList_name();
					if(sectionTitle == null || sectionTitle.equals("")) {
						sectionTitle = "节目列表";
						module.getProgramlist().setList_name(sectionTitle);
					}
					for (int j = 0; j < module.getProgramlist().getContent().size(); j++) {
						sectionItems.add(module.getProgramlist().getContent().get(j));
					}
					if (!sectionItems.isEmpty()) {
						newAdapter.addSection(sectionTitle, TYPE_PROGRAM, sectionItems);
					}
				}
			} else {
				if(module.getVideos() != null && module.getVideos().getContent() != null) {
					String sectionTitle = module.getVideos().getList_name();
					if(sectionTitle == null || sectionTitle.equals("")) {
						sectionTitle = "视频";
						module.getVideos().setList_name(sectionTitle);
					}
					// Sub_enname "juji" puts the whole video list into one series row of buttons;
					// any other value lists each video as its own row.
					if(module.getVideos().getSub_enname().equals("juji")){
						ArrayList<Object> sectionItems = buildSeriesItems(module.getVideos().getContent());
						if(sectionItems != null) newAdapter.addSection(sectionTitle, TYPE_SERIES, sectionItems);
					} else {
						ArrayList<Object> sectionItems = buildPeripheralItems(module.getVideos().getContent());
						if(sectionItems != null) newAdapter.addSection(sectionTitle, TYPE_VIDEO, sectionItems);
					}					
				}
			}
		}		
	}

	/**
	 * Returns null for a null or empty list so that no section is added. Null entries are dropped,
	 * so [a, null, b] gives two rows; a list of only nulls gives an empty, non-null list.
	 */
	private ArrayList<Object> buildPeripheralItems(ArrayList<TopicProgramVedioContent> vedios) {
		ArrayList<Object> sectionItems = null;
		if(vedios == null || vedios.isEmpty()) return sectionItems;
		sectionItems = new ArrayList<Object>();
		for(int i = 0; i < vedios.size(); i++) {
			if(vedios.get(i) != null) sectionItems.add(vedios.get(i));
		}
		return sectionItems;
	}

	/**
	 * Wraps the whole list as the section's single item, so a series section spans two positions:
	 * its header and one grid row. getSeriesView receives that list as the item.
	 */
	private ArrayList<Object> buildSeriesItems(
			ArrayList<TopicProgramVedioContent> content) {
		ArrayList<Object> sectionItems = null;
		if(content == null || content.isEmpty()) return sectionItems;
		sectionItems = new ArrayList<Object>();
		sectionItems.add(content);
		return sectionItems;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// listView3 is assigned here and read by onViewCreated, which runs after this method;
		// setListView passes the same list to the base class.
		final View view = inflater.inflate(R.layout.gardatra_topic_program_home, container, false);
		listView3 = (UITableView) view.findViewById(R.id.gardatra_topic_program_home_list);
		setListView(listView3);
		return view;
	}
	
	/**
	 * Offers lead times of 5, 10, 15 and 30 minutes, hiding each option longer than the minutes
	 * left before the start. Example: 12 minutes left hides 30 and 15 and keeps 5 and 10; with 3
	 * minutes left, 5 still shows. Each button records its value, turns blue while the others turn
	 * black, and confirms at once, so the dialog has no OK button.
	 */
	void showReminderDialog(final ProgramListAdapter.OrderTag orderTag) {
		if(orderTag == null || orderTag.program == null || orderTag.holder == null) return;
		View dialogView = layoutInflater.inflate(R.layout.dialog_order, null);
		final Button button5 = (Button) dialogView.findViewById(R.id.dialog_ordr_5);
		final Button button10 = (Button) dialogView.findViewById(R.id.dialog_ordr_10);
		final Button button15 = (Button) dialogView.findViewById(R.id.dialog_ordr_15);
		final Button button30 = (Button) dialogView.findViewById(R.id.dialog_ordr_30);
		// Cleared so a choice made in an earlier dialog is not sent again.
		selectedMinutes = 0;
		int minutesLeft = IkanUtils.getMinutesUntil(orderTag.program.getPlay_date(), orderTag.program.getStart_time());
		if (minutesLeft < 30)
			button30.setVisibility(View.GONE);
		if (minutesLeft < 15)
			button15.setVisibility(View.GONE);
		if (minutesLeft < 10)
			button10.setVisibility(View.GONE);

		button5.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedMinutes = 5;
				button5.setTextColor(Color.BLUE);
				button10.setTextColor(Color.BLACK);
				button15.setTextColor(Color.BLACK);
				button30.setTextColor(Color.BLACK);
				confirmOrder(orderTag);
			}
		});

		button10.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedMinutes = 10;
				button10.setTextColor(Color.BLUE);
				button5.setTextColor(Color.BLACK);
				button15.setTextColor(Color.BLACK);
				button30.setTextColor(Color.BLACK);
				confirmOrder(orderTag);
			}
		});

		button15.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedMinutes = 15;
				button15.setTextColor(Color.BLUE);
				button10.setTextColor(Color.BLACK);
				button5.setTextColor(Color.BLACK);
				button30.setTextColor(Color.BLACK);
				confirmOrder(orderTag);
			}
		});

		button30.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedMinutes = 30;
				button30.setTextColor(Color.BLUE);
				button10.setTextColor(Color.BLACK);
				button15.setTextColor(Color.BLACK);
				button5.setTextColor(Color.BLACK);
				confirmOrder(orderTag);
			}
		});
		// The cancel button passes reminderDialog to SetUserInfoActivity.forceDialogShown, the
		// same call confirmOrder makes before cancel().
		AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle("设置提醒时间").setView(dialogView).setNegativeButton(
				"取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int i) {
						SetUserInfoActivity.forceDialogShown(reminderDialog);
					}
				});
		// Kept in a field so the button handlers, through confirmOrder, reach this same dialog.
		reminderDialog = builder.create();
		reminderDialog.show();
		
	}

	/**
	 * The request is sent only after confirmation, as an OrderTask in mode 2. The negative button
	 * adds nothing beyond the dialog's own dismissal.
	 */
	void cancelOrder(final ProgramListAdapter.OrderTag orderTag) {
		if(orderTag == null || orderTag.program == null || orderTag.holder == null) return;
			
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("确定取消预约");
		builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				new OrderTask(2, orderTag).execute(new Void[0]);
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int i) {
			}
		});
		builder.create().show();
	}

	/**
	 * forceDialogHidden runs first on both paths. Without a chosen time, only a toast appears and
	 * the dialog stays open. Otherwise the task is built before the dialog is cancelled, so it
	 * captures the chosen minutes.
	 */
	public void confirmOrder(final ProgramListAdapter.OrderTag orderTag) {
		SetUserInfoActivity.forceDialogHidden(reminderDialog);
		if(selectedMinutes == 0) {
			IkanUtils.showToast("请选择提醒时间", 10);
		} else {
			new OrderTask(1, orderTag).execute(new Void[0]);	
			SetUserInfoActivity.forceDialogShown(reminderDialog);
			reminderDialog.cancel();	
		}
	}

	/**
	 * Raw AsyncTask: doInBackground and onPostExecute forward to the typed requestOrder and
	 * handleResult. onPreExecute runs on the UI thread before the request.
	 */
	private class OrderTask extends AsyncTask {
		// 1: place an order, 2: cancel it
		private int mode = 0;
		private ProgramListAdapter.OrderTag info = null;
		private final int leadMinutes = selectedMinutes;

		public OrderTask(int curMode, ProgramListAdapter.OrderTag orderInfo) {
			super();
			mode = curMode;
			info = orderInfo;
		}

		@Override
		protected void onPreExecute() {
			// Setting is_ordering makes later redraws of this item show the spinner; the direct
			// view changes show it right away on the holder the tag carries.
			if(info == null || info.program == null || info.holder == null) return;
			info.program.setIs_ordering(true);		
			info.holder.orderStateRoot.setVisibility(View.VISIBLE);
			info.holder.orderProgressBar.setVisibility(View.VISIBLE);
			info.holder.orderStateIcon.setVisibility(View.INVISIBLE);
		}

		/**
		 * This runs on the background thread. It sends selectedMinutes as it was when the task was
		 * created. The alarm list is reloaded only after an order is placed
		 * with an "OK" status.
		 */
		protected String requestOrder(Void... noUse) {
			String status = "";
			// Without a profile or program, no request is sent and an empty status goes to
			// handleResult.
			if(userProfile == null || info == null || info.program == null) return "";
			if (mode == 2) {
				status = GardatraApi.cancelOrder(info.program.getId(), userProfile.getId(),
						userProfile.getToken(), false);
			} else if (mode == 1) {
				status = GardatraApi.placeOrder(info.program.getId(), userProfile.getId(),
						userProfile.getToken(), String.valueOf(leadMinutes), false);
				// The alarm reload runs on this background thread, so it finishes before
				// handleResult runs.
				if (status != null && status.equals("OK")) {
					AlarmService.loadOrders();
				}
			}
			return status;
		}

		/**
		 * The is_ordering flag is cleared and the list redrawn first, so the row no longer shows the
		 * progress bar, even when the method returns early without a user profile. Success is judged by
		 * IkanApi.getLastStatus(). Otherwise the returned text is shown as a toast.
		 */
		protected void handleResult(String status) {
			if(info != null && info.program != null) info.program.setIs_ordering(false);
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			if (!IkanUtils.ensureUserProfile(activity)) {
				return;
			}
			if (status == null || !IkanApi.getLastStatus().equals("OK")) {
				IkanUtils.showToast(status, 10);
			} else {
				// A confirmed cancel also removes the local alarm for the program id. Both modes
				// store is_ordered as a string, which getPlayItemView and onItemClick compare with
				// "false" and "".
				if (mode == 2) {
					AlarmService.removeAlarm(info.program.getId());
					info.program.setIs_ordered("false");
				} else if (mode == 1) {
					info.program.setIs_ordered("true");
				}
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}

		@Override
		protected Object doInBackground(Object[] params) {
			// The cast holds because both execute calls in this class pass a Void array.
			return requestOrder((Void[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			handleResult((String) result);
		}
	}
	
	/**
	 * Flattens sections into one position range: each section takes one header position and then
	 * one position per item. Example: sections of 2 and 3 items give 7 positions; position 3 is
	 * the second header and position 5 is that section's second item. Also handles row clicks.
	 */
	public class ProgramListAdapter extends BaseAdapter implements OnItemClickListener {

		/**
		 * Each series row layout holds six episode buttons, looked up by fixed ids.
		 */
		private static final int SERIES_PER_ROW = 6;

		/**
		 * Type is the row type fillAdapter chose for every item in the section; items holds the
		 * objects bound to those rows.
		 */
		public class Section {
			String title;
			int type = TYPE_SECTION;
			public ArrayList<Object> items = null;

			Section(String title, int type, ArrayList<Object> items) {
				this.title = title;
				this.type = type;
				this.items = items;
			}
		}

		private List<Section> sections = new ArrayList<Section>();

		public class SectionHolder {
			TextView titleView;
		}

		/**
		 * Pairs a broadcast entry with the row holder whose order icon and progress bar OrderTask
		 * changes.
		 */
		class OrderTag {
			public ViewHolder holder = null;
			public ProgramPlayContent program = null;
			
			public OrderTag(ViewHolder vh, ProgramPlayContent p) {
				holder = vh;
				program = p;
			}
		}
		
		/**
		 * A recycled header keeps its SectionHolder tag, so only the title is rebound.
		 */
		protected View getSectionView(String title, int type, View convertView, ViewGroup parent
				) {
			SectionHolder holder = null;

			if (convertView == null) {
				holder = new SectionHolder();
				convertView = layoutInflater.inflate(R.layout.gardatra_topic_program_home_section, null);
				holder.titleView = (TextView) convertView.findViewById(R.id.gardatra_topic_program_home_section_titleview);
				convertView.setTag(holder);
			} else {
				holder = (SectionHolder) convertView.getTag();
			}
			holder.titleView.setText(title);

			return convertView;
		}

		public ProgramListAdapter() {
			super();
		}

		/**
		 * Only empties the sections; the list redraws once notifyDataSetChanged is called.
		 */
		public void refresh() {
			clearItems();
		}

		@Override
		public int getCount() {
			// A section with null items counts as its header only.
			int total = 0;
			for (Section section : sections) {
				++total; // add one for the section item
				if (section.items != null)
					total += section.items.size();
			}
			return total;
		}

		@Override
		public int getViewTypeCount() {
			return 5;
		}

		@Override
		public int getItemViewType(int position) {
			// Walks the sections, subtracting each span of items plus one, and returns -1 past the
			// end. Example with spans 3 and 4: position 4 fails 4 < 3, becomes 1, hits neither
			// header check, and 1 < 4 returns the second section's type.
			int type = -1;
			for (Section section : sections) {
				if (position == 0) {
					type = TYPE_SECTION;
					break;
				}
				int size = section.items.size() + 1;
				if (position < size) {
					type = section.type;
					break;
				}

				// otherwise jump into next section
				position -= size;
			}
			return type;
		}

		public boolean isCollapsed() {
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			// Headers cannot be clicked or selected by the list.
			return getItemViewType(position) != TYPE_SECTION;
		}

		@Override
		public Object getItem(int position) {
			for (Section section : sections) {
				if (position == 0)
					return section;
				int size = section.items.size() + 1;
				if (position < size)
					return section.items.get(position - 1);

				// otherwise jump into next section
				position -= size;
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; onItemClick finds items by position instead.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each builder casts convertView's tag or root to its own layout, which relies on the
			// list recycling views by the type from getItemViewType.
			int type = getItemViewType(position);
			Object item = getItem(position);
			if (type == TYPE_SECTION) {
				convertView = getSectionView(((Section) item).title, TYPE_SECTION, convertView, parent);	
			} else if(type == TYPE_PLAYTIME) {
				convertView = getPlayItemView((ProgramPlayContent) item, position, convertView, parent);
			} else if(type == TYPE_PROGRAM) {
				convertView = getProgramView((ProgramModule.ProgramWrapper) item, position, convertView, parent);
			} else if(type == TYPE_SERIES) {
				convertView = getSeriesView((ArrayList<TopicProgramVedioContent>) item, position, convertView, parent);
			} else if(type == TYPE_VIDEO) {
				convertView = getPeripheralView((TopicProgramVedioContent) item, position, convertView, parent);
			}
			return convertView;	
		}

		/**
		 * One holder class serves broadcast, video and program rows; each builder fills only the
		 * fields of its own layout and leaves the rest null.
		 */
		public class ViewHolder {
			private TextView dateText = null;
			private TextView timeText = null;
			private RelativeLayout orderStateRoot = null;
			private ImageView orderStateIcon = null;
			private RelativeLayout orderProgressBar = null;
			private TextView channelText = null;
			private TextView playProgramText = null;
			private ImageView channelIcon = null;
			private LinearLayout liveEnterLayout = null;
			ImageView peripheralImage = null;
			RelativeLayout peripheralImageLayout = null;
			TextView contentText = null;
			TextView fromText = null;
			LinearLayout rightRoot = null;
			LinearLayout coolRoot = null;
			TextView coolCountText = null;
			LinearLayout replyRoot = null;
			TextView replyCountText = null;
			private TextView programNameText;
			private ImageView programImage;
			private RelativeLayout programImageRoot;
		}

		/**
		 * Binds a broadcast row. Playing state "1" shows the reservation icon, "0" with isLive()
		 * shows the live entry, and other states show neither.
		 */
		private View getPlayItemView(final ProgramPlayContent ppc, int position, View convertView,
				ViewGroup parent) {
			
			ViewHolder viewHolder = null;
			
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = layoutInflater.inflate(R.layout.gardatra_topic_program_home_playtime_listarray,
						null);
				viewHolder.channelText = (TextView) convertView.findViewById(R.id.gardatra_topic_program_home_play_channel);
				viewHolder.dateText = (TextView) convertView.findViewById(R.id.gardatra_topic_program_home_play_date);
				viewHolder.playProgramText = (TextView) convertView.findViewById(R.id.gardatra_topic_program_home_play_program);
				viewHolder.timeText = (TextView) convertView.findViewById(R.id.gardatra_topic_program_home_play_time);
				viewHolder.orderStateRoot = (RelativeLayout) convertView.findViewById(R.id.gardatra_topic_program_home_order_state_root);
				viewHolder.orderStateIcon = (ImageView) convertView.findViewById(R.id.gardatra_topic_program_home_order_state);
				viewHolder.orderProgressBar = (RelativeLayout) convertView.findViewById(R.id.gardatra_topic_program_home_order_progressbar);
				viewHolder.channelIcon = (ImageView) convertView.findViewById(R.id.gardatra_topic_program_live_channel_icon);
				viewHolder.liveEnterLayout = (LinearLayout) convertView.findViewById(R.id.gardatra_topic_program_live_enter); 			
						
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// All optional widgets are hidden first, because a recycled row may still show state
			// from another item.
			viewHolder.orderProgressBar.setVisibility(View.INVISIBLE);
			viewHolder.orderStateRoot.setVisibility(View.INVISIBLE);
			viewHolder.liveEnterLayout.setVisibility(View.INVISIBLE);
			viewHolder.channelIcon.setVisibility(View.GONE);
			
			// States "-1" and "0" draw grey text; any other value draws black.
			if (ppc.getPlaying_state().equals("-1") || ppc.getPlaying_state().equals("0")) {
				viewHolder.playProgramText.setTextColor(0xff7a7f85);
				viewHolder.timeText.setTextColor(0xff7a7f85);
				viewHolder.dateText.setTextColor(0xff7a7f85);
				viewHolder.channelText.setTextColor(0xff7a7f85);
			} else {
				viewHolder.playProgramText.setTextColor(Color.BLACK);
				viewHolder.timeText.setTextColor(Color.BLACK);
				viewHolder.dateText.setTextColor(Color.BLACK);
				viewHolder.channelText.setTextColor(Color.BLACK);
			}
			// Names weighing 20 or more by AppHelper.countWeightedChars use 12dp text; shorter
			// ones use 14dp.
			if(AppHelper.countWeightedChars(ppc.getProgram_name()) >= 20) {
				viewHolder.playProgramText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
			} else {
				viewHolder.playProgramText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			}
			viewHolder.playProgramText.setText(ppc.getProgram_name());
			// Empty channel, time or date hides its view; non-empty values set VISIBLE again,
			// since a recycled row may have them hidden.
			if (ppc.getChannel_name().equals(""))
				viewHolder.channelText.setVisibility(View.GONE);
			else {
				viewHolder.channelText.setVisibility(View.VISIBLE);
				viewHolder.channelText.setText(ppc.getChannel_name());
			}
			if (ppc.getStart_time().equals(""))
				viewHolder.timeText.setVisibility(View.GONE);
			else {
				viewHolder.timeText.setVisibility(View.VISIBLE);
				viewHolder.timeText.setText(ppc.getStart_time());
			}
			if (ppc.getPlay_date().equals(""))
				viewHolder.dateText.setVisibility(View.GONE);
			else {
				viewHolder.dateText.setVisibility(View.VISIBLE);
				viewHolder.dateText.setText(AppHelper.formatRelativeDay(ppc.getPlay_date()));
			}

			// Only state "1" can be reserved. An is_ordered of "false" or "" counts as not ordered
			// and shows the faded icon that opens the reminder dialog; any other value shows the
			// full icon that asks to cancel.
			if (ppc.getPlaying_state().equals("1")) {
				final OrderTag orderTag = new OrderTag(viewHolder, ppc);
				// A new tag is set on each bind and the handler reads the tag, not ppc, so a
				// recycled row acts on the item it currently shows.
				viewHolder.orderStateRoot.setTag(orderTag);
				if (ppc.getIs_ordered().equals("false") || ppc.getIs_ordered().equals("")) {
					viewHolder.orderStateRoot.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {							
							OrderTag tag = (OrderTag) v.getTag();
							showReminderDialog(tag);
						}
					});
					viewHolder.orderStateRoot.setVisibility(View.VISIBLE);
					viewHolder.orderStateIcon.setImageResource(R.drawable.android_common_icon_book_30alpha);
				} else {
					viewHolder.orderStateRoot.setVisibility(View.VISIBLE);
					viewHolder.orderStateRoot.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {							
							OrderTag tag = (OrderTag) v.getTag();
							cancelOrder(tag);
						}
					});
					viewHolder.orderStateIcon.setImageResource(R.drawable.android_common_icon_book);
				}
				// is_ordering swaps the icon for the progress bar while an OrderTask for this item
				// is running.
				if (ppc.isIs_ordering()) {
					viewHolder.orderStateIcon.setVisibility(View.INVISIBLE);
					viewHolder.orderProgressBar.setVisibility(View.VISIBLE);
				} else {
					viewHolder.orderStateIcon.setVisibility(View.VISIBLE);
					viewHolder.orderProgressBar.setVisibility(View.INVISIBLE);
				}
			} else if (ppc.getPlaying_state().equals("0") && ppc.isLive()) {
				viewHolder.channelIcon.setVisibility(View.VISIBLE);
				viewHolder.liveEnterLayout.setVisibility(View.VISIBLE);
				viewHolder.liveEnterLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Opens the live room by the entry's channel id and name.
						AppHelper.openLiveRoomDetail(activity, ppc.getChannel_id(), ppc.getChannel_name());
					}
				});
			}
			return convertView;
		}
		
		/**
		 * Rows are n / 6 rounded up: 13 episodes give 3 rows and 18 buttons, 13 shown and 5
		 * hidden. A recycled root keeps its rows, so missing rows are inflated and surplus rows
		 * are removed from the end.
		 */
		private View getSeriesView(ArrayList<TopicProgramVedioContent> list, int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.gardatra_topic_program_vedio_series_listarray, null);
			}
			int target_rows = list.size()/SERIES_PER_ROW;
			if(list.size() % SERIES_PER_ROW != 0) target_rows++;
			LinearLayout root = (LinearLayout)convertView;
			int acts = target_rows - root.getChildCount();
			if(acts > 0) {
				for(int i = 0; i < acts; i ++) {
					root.addView(layoutInflater.inflate(R.layout.gardatra_topic_program_vedio_series_listarray_item, null));
				}
			} else if(acts < 0) {
				root.removeViews(target_rows, Math.abs(acts));
			}				
			
			// Sized to whole rows so the loop below fills every slot before the visibility passes
			// index it.
			final Button[] btns = new Button[target_rows*SERIES_PER_ROW];

			for(int i = 0; i < root.getChildCount(); i ++) {
				View frm = root.getChildAt(i);
				btns[i*SERIES_PER_ROW] = (Button) frm.findViewById(R.id.vedio_series_btn1);
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) btns[i*SERIES_PER_ROW].getLayoutParams();
				// Each button is a square one tenth of AppHelper.calcWidthMinus wide, with a left
				// margin of 0.51 of that size. Example: width 720 gives 72 by 72 with margin 36.
				// One LayoutParams object, taken from the first button, is shared by all six.
				int width = AppHelper.calcWidthMinus(activity, 0);
				lp.width = (int) (width*0.1f);
				lp.height = lp.width;
				lp.leftMargin = (int) (lp.width*0.51f);
				btns[i*SERIES_PER_ROW].setLayoutParams(lp);
				btns[i*SERIES_PER_ROW + 1] = (Button) frm.findViewById(R.id.vedio_series_btn2);
				btns[i*SERIES_PER_ROW + 1].setLayoutParams(lp);
				btns[i*SERIES_PER_ROW + 2] = (Button) frm.findViewById(R.id.vedio_series_btn3);
				btns[i*SERIES_PER_ROW + 2].setLayoutParams(lp);
				btns[i*SERIES_PER_ROW + 3] = (Button) frm.findViewById(R.id.vedio_series_btn4);
				btns[i*SERIES_PER_ROW + 3].setLayoutParams(lp);
				btns[i*SERIES_PER_ROW + 4] = (Button) frm.findViewById(R.id.vedio_series_btn5);
				btns[i*SERIES_PER_ROW + 4].setLayoutParams(lp);
				btns[i*SERIES_PER_ROW + 5] = (Button) frm.findViewById(R.id.vedio_series_btn6);
				btns[i*SERIES_PER_ROW + 5].setLayoutParams(lp);
				
			}
			// The tag carries the episode; a click opens its reply page only when its url is
			// non-empty.
			for(int i = 0; i < list.size(); i++) {
				final TopicProgramVedioContent item = list.get(i);
				btns[i].setVisibility(View.VISIBLE);
				btns[i].setText(item.getTitle());
				btns[i].setTag(item);
				btns[i].setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						TopicProgramVedioContent tpvc = (TopicProgramVedioContent) v.getTag();
						if(tpvc != null && !tpvc.getUrl().equals("")) {
							AppHelper.openTopicReply(activity, tpvc.getId(), true, "视频");
						}
					}
				});
			}
			// Leftover slots in the last row are made invisible rather than gone, so they keep
			// their space in the row.
			for(int i = list.size(); i < btns.length; i++) {
				btns[i].setVisibility(View.INVISIBLE);
				
			}
			
			return convertView;
		}
		
		/**
		 * Binds a video row: thumbnail, title, source site, and a counts panel for up-votes and
		 * comments.
		 */
		private View getPeripheralView(final TopicProgramVedioContent item, int position, View convertView,
				ViewGroup parent) {
			ViewHolder vh = null;
			if(convertView == null) {
				vh = new ViewHolder();
				convertView = layoutInflater.inflate(R.layout.gardatra_topic_program_vedio_peripheral_listarray, null);
				vh.peripheralImage = (ImageView) convertView.findViewById(R.id.gardatra_topic_program_vedio_peripheral_image);
				vh.peripheralImageLayout = (RelativeLayout) convertView.findViewById(R.id.gardatra_topic_program_vedio_peripheral_image_layout);
				vh.contentText = (TextView) convertView.findViewById(R.id.gardatra_topic_program_vedio_peripheral_content);
				vh.fromText = (TextView) convertView.findViewById(R.id.gardatra_topic_program_vedio_peripheral_from);
				vh.rightRoot = (LinearLayout) convertView.findViewById(R.id.gardatra_topic_program_vedio_peripheral_right_root);
				vh.coolRoot = (LinearLayout) convertView.findViewById(R.id.gardatra_topic_program_vedio_peripheral_cool_root);
				vh.replyRoot = (LinearLayout) convertView.findViewById(R.id.gardatra_topic_program_vedio_peripheral_reply_root);
				vh.coolCountText = (TextView) convertView.findViewById(R.id.gardatra_topic_program_vedio_peripheral_cool_count);
				vh.replyCountText = (TextView) convertView.findViewById(R.id.gardatra_topic_program_vedio_peripheral_reply_count);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			// The image loads through ImageLoader, with a cached thumbnail bitmap while it loads.
			ImageLoader.getInstance().display(item.getPic_url(), vh.peripheralImage, AppCache.getScreenThumbBitmap(), loader);
			vh.contentText.setText(item.getTitle());
			vh.fromText.setText("来源：" + item.getFrom_site());
			// With both counts zero or below, the panel is invisible; otherwise each count shows
			// only when positive, and the other one is removed from the layout.
			if(item.getVote_up() <= 0 && item.getComment_count() <= 0) {
				vh.rightRoot.setVisibility(View.INVISIBLE);
			} else {
				vh.rightRoot.setVisibility(View.VISIBLE);
				if(item.getVote_up() <= 0 ) {
					vh.coolRoot.setVisibility(View.GONE);
				} else {
					vh.coolRoot.setVisibility(View.VISIBLE);
					vh.coolCountText.setText("" +item.getVote_up());
				}
				if(item.getComment_count() <= 0) {
					vh.replyRoot.setVisibility(View.GONE);
				} else {
					vh.replyRoot.setVisibility(View.VISIBLE);
					vh.replyCountText.setText("" + item.getComment_count());
				}
				
			}
			return convertView;
		}
		
		private View getProgramView(ProgramWrapper item, int position, View convertView,
				ViewGroup parent) {
			ViewHolder vh = null;
			if(convertView == null) {
				vh = new ViewHolder();
				convertView = layoutInflater.inflate(R.layout.gardatra_topic_program_home_program_listarray, null);
				vh.programNameText = (TextView) convertView.findViewById(R.id.gardatra_search_program_name);
				vh.programImage = (ImageView) convertView.findViewById(R.id.gardatra_search_program_image);
				vh.programImageRoot = (RelativeLayout) convertView.findViewById(R.id.gardatra_search_program_image_root);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			vh.programNameText.setText(item.getItem_program_name());
			String program_pic_list = item.getItem_program_pic_list();
			// An empty picture list removes the image area; otherwise the icon loads with the
			// cached program bitmap while it loads.
			if(program_pic_list.equals("")) {
				vh.programImageRoot.setVisibility(View.GONE);
			} else {
				vh.programImageRoot.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().display(program_pic_list, vh.programImage, AppCache.getProgramIconBitmap(), loader);	
			}		
			return convertView;
		}

		public boolean hasNoSections() {
			return sections.isEmpty();
		}

		/**
		 * Sections keep insertion order, and that order is the position order.
		 */
		public void addSection(String caption, int type, ArrayList<Object> items) {
			sections.add(new Section(caption, type, items));
		}

		public void clearItems() {
			if(sections != null) sections.clear();
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Position p is looked up as entry p - 1, so position 0 is ignored. Header and series
			// rows have no branch here; series episodes are handled by their own buttons.
			int nPos = position -1;
			if(nPos >= 0) {
				int type = getItemViewType(nPos);
				Object item = getItem(nPos);
				if (type == TYPE_PLAYTIME) {
					// Without a user profile, a broadcast row click opens login instead of the
					// reservation flow; rows not in state "1" do nothing.
					if(userProfile == null) {
						AppHelper.openLogin(activity);
						return;
					} else {
						ProgramPlayContent ppc = (ProgramPlayContent) item;
						if (ppc == null || !ppc.getPlaying_state().equals("1"))
							return;
						if (ppc.getIs_ordered().equals("false") || ppc.getIs_ordered().equals("")) {
							// The holder comes from the clicked row's tag, so OrderTask updates
							// the row that was tapped.
							OrderTag orderTag = new OrderTag((ViewHolder) view.getTag(), ppc);
							showReminderDialog(orderTag);
						
						} else {
							OrderTag orderTag = new OrderTag((ViewHolder) view.getTag(), ppc);
							cancelOrder(orderTag);
						}
					}
				} else if(type == TYPE_PROGRAM) {
					ProgramModule.ProgramWrapper item_pro = (ProgramModule.ProgramWrapper) item;
					// A program opens only when its id is non-empty; a video row follows the same
					// url check as the episode buttons.
					if(item_pro != null && !item_pro.getItem_program_id().equals("")) {
						AppHelper.openProgramDetail(activity, item_pro.getItem_program_id(), 
								item_pro.getItem_program_name());
					}
				}else if(type == TYPE_VIDEO) {
					TopicProgramVedioContent tpvc = (TopicProgramVedioContent) item;
					if(tpvc != null && !tpvc.getUrl().equals("")) {
						AppHelper.openTopicReply(activity, tpvc.getId(), true, "视频");
					}
				}
			}
			
		}

	}
}
