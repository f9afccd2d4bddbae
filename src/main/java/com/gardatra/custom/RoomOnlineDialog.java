/*
 * Shows the members currently in a room as a grid of avatars with nicknames, four per list row,
 * and an optional invite button. The constructor inflates the layout and attaches an empty
 * MemberAdapter. Each show() starts a LoadMembersTask that fetches the member list for roomInfo
 * off the main thread and, on success, stores it in members and refreshes the count text and the
 * adapter. Tapping a member passes it to the registered OnMemberClickListener and dismisses the
 * dialog, and tapping invite opens the room invite screen and dismisses it. The context must be an
 * Activity, because it is cast to one when inflating rows, handling the response and opening the
 * invite screen.
 */
package com.gardatra.custom;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solmevia.common.AppCache;
import com.solmevia.ui.R;
import com.gardatra.base.AppHelper;
import com.gardatra.base.BitmapFileCache;
import com.gardatra.content.RoomInfoContent;
import com.gardatra.content.RoomMemberListContent;
import com.gardatra.content.RoomMemberListContent.RoomMember;
import com.gardatra.image.ImageLoader;
import com.gardatra.net.GardatraApi;

import java.util.ArrayList;

public class RoomOnlineDialog extends Dialog {
	/**
	 * Slot i of each row uses the i-th id in AVATAR_IDS, LAYOUT_IDS and TEXT_IDS. getView reads
	 * indexes 0 to ITEMS_PER_ROW - 1, so each array needs at least ITEMS_PER_ROW entries.
	 */
	public static final int[] AVATAR_IDS = {
		R.id.live_user_1, R.id.live_user_2, R.id.live_user_3, R.id.live_user_4 
	};
	
	public static final int[] LAYOUT_IDS = {
		R.id.live_user_layout_1, R.id.live_user_layout_2, R.id.live_user_layout_3, R.id.live_user_layout_4 
	};
	
	public static final int[] TEXT_IDS = {
		R.id.live_user_text_1, R.id.live_user_text_2, R.id.live_user_text_3, R.id.live_user_text_4
	};
	
	private Context context = null;
	private ListView memberList = null;
	private MemberAdapter adapter = null;
	private TextView countText = null;
	private LinearLayout loadingView = null;
	/**
	 * Null until the first successful load, and MemberAdapter reports zero rows while it is null.
	 */
	private ArrayList<RoomMember> members = null;
	/**
	 * Optional: a member click still dismisses the dialog when this is null.
	 */
	private OnMemberClickListener listener = null;
	private LinearLayout inviteLayout = null;
	/**
	 * Handed to ImageLoader for every avatar this dialog shows, and dismiss() calls its
	 * finalize().
	 */
	private BitmapFileCache imageCache = new BitmapFileCache();
	
	private static final int ITEMS_PER_ROW = 4;
	private RoomInfoContent roomInfo = null;
	private Window window = null;
	private boolean showInvite = true; // true-显示邀请按钮 false-不显示
	
	/**
	 * Only the three-argument constructor is public, so a dialog built from outside has context
	 * and roomInfo set before setupViews runs.
	 */
	private RoomOnlineDialog(Context context) {
		super(context, R.style.dialog);
	}
	
	@SuppressWarnings("unused")
	private RoomOnlineDialog(Context context, int theme) {
		super(context, R.style.dialog);
	}
	
	public RoomOnlineDialog(Context context, RoomInfoContent roomInfo, boolean showInvite) {
		super(context, R.style.dialog);
		this.context = context;
		this.roomInfo = roomInfo;
		this.showInvite = showInvite;
		setupViews(context);
	}
	
	/**
	 * Runs from the constructor, before any show(), so the adapter exists before LoadMembersTask
	 * notifies it.
	 */
	public void setupViews(Context context) {
		window = getWindow();
		setContentView(R.layout.gardatra_room_online_dialog);
		
		memberList = (ListView)window.findViewById(R.id.live_online_list);
		countText = (TextView)window.findViewById(R.id.live_online_num);
		loadingView = (LinearLayout)window.findViewById(R.id.wait_loading1);
		
		inviteLayout = (LinearLayout)window.findViewById(R.id.live_online_invite);
		inviteLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AppHelper.openRoomInvite((Activity)RoomOnlineDialog.this.context, RoomOnlineDialog.this.roomInfo);
				
				RoomOnlineDialog.this.dismiss();
			}
			
		});
		
		// GONE removes the invite row from the layout entirely, so it takes no space when
		// showInvite is false.
		if(showInvite) {
			inviteLayout.setVisibility(View.VISIBLE);
		}
		else {
			inviteLayout.setVisibility(View.GONE);
		}
		
		adapter = new MemberAdapter();
		memberList.setAdapter(adapter);
	}
	
	@Override
	public void show() {
		super.show();
		// Every call reloads the list, so showing the same dialog again refreshes the members.
		LoadMembersTask task = new LoadMembersTask();
		task.execute();
	}
	
	public void setListener(OnMemberClickListener listener) {
		this.listener = listener;
	}
	
	public OnMemberClickListener getListener() {
		return this.listener;
	}
	
	/**
	 * Member clicks and the invite button both close the dialog through this override.
	 */
	@Override
	public void dismiss() {
		imageCache.finalize();
		super.dismiss();
	}
	
	// 首先获取用户列表
	public class LoadMembersTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Written on the background thread in doInBackground and read on the main thread in
		 * onPostExecute, which AsyncTask runs after doInBackground returns.
		 */
		RoomMemberListContent response = null;
		
		/**
		 * Runs off the main thread and only fetches; every view change waits for onPostExecute.
		 */
		@Override
		protected Void doInBackground(Void... params) {
			// 调用woniu的接口，得到成员列表
			response = GardatraApi.getRoomMembers(roomInfo.getId());
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The spinner is hidden whatever the outcome. When handleResponse returns false, the
			// list stays hidden from onPreExecute and members keeps its earlier value.
			loadingView.setVisibility(View.INVISIBLE);
			if( AppHelper.handleResponse(response, (Activity)context, false) ) {
				memberList.setVisibility(View.VISIBLE);
				
				// 得到成员列表
				members = response.getData().getMember_list();
				// A successful response with a null member list shows a count of 0 and leaves
				// members null, so getCount returns 0.
				if(members != null) {
					countText.setText("共有"+members.size()+"人在线");
				}
				else {
					countText.setText("共有0人在线");
				}

				adapter.notifyDataSetChanged();
			}
			super.onPostExecute(result);
		}

		/**
		 * Runs on the main thread before the fetch, and hides the list so rows from an earlier
		 * load are not shown while waiting.
		 */
		@Override
		protected void onPreExecute() {
			loadingView.setVisibility(View.VISIBLE);
			memberList.setVisibility(View.INVISIBLE);
			super.onPreExecute();
		}
		
	}
	
	// 成员列表的adapter，每行显示4个成员
	// 假如当前集合是3个成员a,b,c，那么行数为1，item个数为3
	// 假如当前集合是5个成员a,b,c,d,e，那么行数为2，item个数为5
	// 假如当前集合是8个成员a,b,c,d,e,f,g,h，那么行数为2，item个数为8
	// 也就是说，最后一行的item个数根据成员个数而定
	public class MemberAdapter extends BaseAdapter {
		
		/**
		 * Caches the four slot views of one row layout, so a recycled row skips findViewById.
		 */
		public class ViewHolder {
			private RelativeLayout[] rows = new RelativeLayout[ITEMS_PER_ROW];
			private CircleAvatar[] avatars = new CircleAvatar[ITEMS_PER_ROW];
			private TextView[] labels = new TextView[ITEMS_PER_ROW];
		}
		
		@Override
		public int getCount() {
		    // Rounds up: 9 members give 9 / 4 = 2, plus 1 for the remainder, so 3 rows, while 0
		    // members or a null list give 0 rows.
		    int rawCount = members == null ? 0 : members.size();
		    if (rawCount % ITEMS_PER_ROW == 0) {
		        return rawCount / ITEMS_PER_ROW;
		    }
		    return rawCount / ITEMS_PER_ROW + 1;
		}

		@Override
		public Object getItem(int position) {
			// Rows are not backed by single items, so getItem and getItemId return fixed values
			// and getView reads members directly.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder holder = null;
			// 先获取对应的行
			if(view == null) {
				view = ((Activity)RoomOnlineDialog.this.context).getLayoutInflater().inflate(R.layout.gardatra_room_online_listarray, null);
				
				holder = new ViewHolder();
				for(int i=0; i<ITEMS_PER_ROW; i++) {
					holder.rows[i] = (RelativeLayout)view.findViewById(LAYOUT_IDS[i]);
					holder.avatars[i] = (CircleAvatar)view.findViewById(AVATAR_IDS[i]);
					holder.labels[i] = (TextView)view.findViewById(TEXT_IDS[i]);
				}
				
				view.setTag(holder);
			}
			else {
				// A recycled row keeps its holder in its tag, so it is rebound below rather than
				// rebuilt.
				holder = (ViewHolder)view.getTag();
			}
			
			// Each slot gets a 58dp base width with weight 1 on every bind, so the four slots
			// share the leftover row width equally.
			for(int i=0; i<ITEMS_PER_ROW; i++) {
				// 设置宽度
				holder.rows[i].setLayoutParams(new LinearLayout.LayoutParams(AppHelper.dpToPx(58.0f), LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
				
				// Maps row and slot to a list index: row 1, slot 2 gives 1 * 4 + 2 = 6, the
				// seventh member.
				int pos = position * ITEMS_PER_ROW + i;
				// getView only runs for rows that getCount reports, which is zero while members is
				// null, so members is non-null here.
				if(pos < members.size()) {
					// 有成员，显示出来
					final RoomMember member = members.get(pos);
					// Visibility is reset because a recycled row may have had this slot hidden.
					holder.rows[i].setVisibility(View.VISIBLE);
					ImageLoader.getInstance().display(member.getAvatar(), holder.avatars[i], AppCache.getAvatarNullBitmap(), imageCache);
					holder.labels[i].setText(member.getNickname());
					holder.labels[i].setMaxWidth(AppHelper.dpToPx(50.0f));
					holder.labels[i].setSingleLine();
					// The listener is replaced on each bind, so a recycled slot reports the member
					// it now shows.
					holder.rows[i].setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if(listener != null) {
								listener.onMemberClick(member);
							}
							RoomOnlineDialog.this.dismiss();
						}
						
					});
				}
				else {
					// INVISIBLE keeps the slot's space, so a partial last row stays aligned with
					// the columns above it.
					holder.rows[i].setVisibility(View.INVISIBLE);
				}
			}
			return view;
		}
		
	}
	
	/**
	 * Receives the tapped member, and the dialog dismisses itself right after the call.
	 */
	public interface OnMemberClickListener {
		public void onMemberClick(RoomMember member);
	}
}
