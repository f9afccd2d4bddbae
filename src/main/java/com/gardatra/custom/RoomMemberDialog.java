/*
 * Shows a popup card for one live-room member: avatar, name, gender icon, city, last chat message,
 * and buttons for private chat, following, live notices and, when the current user owns the room,
 * giving room coins. The public constructor stores the room and member, picks one of two layouts
 * by ownership and looks up the views. show() binds the member data and starts a background check
 * of the follow relation. Coin, follow and notice changes each run as an AsyncTask that shows a
 * progress dialog, calls GardatraApi off the main thread, then updates the views and reports to
 * the optional RoomMemberListener. The context must be an Activity, since click handlers and tasks
 * cast it to one.
 */
package com.gardatra.custom;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solmevia.common.AppCache;
import com.solmevia.database.UserProfile;
import com.solmevia.ui.R;
import com.gardatra.activity.LiveRoomActivity;
import com.gardatra.base.AppHelper;
import com.gardatra.base.BitmapFileCache;
import com.gardatra.content.BaseContent;
import com.gardatra.content.CheckFollowingContent;
import com.gardatra.content.GiveCoinContent;
import com.gardatra.content.RoomInfoContent;
import com.gardatra.content.RoomMemberListContent;
import com.gardatra.image.ImageLoader;
import com.gardatra.net.GardatraApi;

public class RoomMemberDialog extends Dialog {
	
	// 留言类型
	private static final String TYPE_TEXT = "text";
	private static final String TYPE_VOICE = "voice";
	private static final String TYPE_FACE = "face";
	
	private Context context = null;
	private Window window = null;
	private ImageView avatarView = null;
	private TextView nameView = null;
	private ImageView sexView = null;
	private TextView locationView = null;
	private Button privateChatButton = null;
	private LinearLayout giveGoldRoot = null;
	private TextView giveAllView = null;
	private Button attentionButton = null;
	private RoomMemberListener listener = null;
	private RoomInfoContent roomInfo = null;
	private RoomMemberListContent.RoomMember member = null;
	private LinearLayout giveRoot = null;
	private CheckFollowingTask checkTask = null;
	private BitmapFileCache imageTicket = new BitmapFileCache();
	private LinearLayout recentMessageLayout;
	private RelativeLayout noticeLayout;
	private ImageView noticeButton;
	
	/**
	 * Callbacks to the host. onAttentionAdded fires after a successful follow, and onCoinsGiven
	 * after a gift, with an empty id and 0 for an even split. playVoice fires when the voice
	 * message icon is tapped.
	 */
	public interface RoomMemberListener {
		void onAttentionAdded(String userId);
		void onCoinsGiven(String userId, int coins);
		void playVoice(String voiceId);
	}
	
    /**
     * Coin amounts offered as buttons. refreshGiveButtons walks them in order and stops at the
     * first one not below the balance, so the trailing Integer.MAX_VALUE makes the walk always end
     * with a button holding the full balance.
     */
    private final int[] giveOptions = {2, 5, 10, Integer.MAX_VALUE};
    private final int minIndex = 0;
    private final int maxIndex = 1;
	
	private RoomMemberDialog(Context context) {
        super(context, R.style.dialog);
        initDialog(context);
    }
	
	private RoomMemberDialog(Context context, int theme) {
        super(context, R.style.dialog);
        initDialog(context);
    }
	
    /**
     * roomInfo must be set before initDialog, because initDialog calls isSelfRoom to choose
     * between the owner layout and the normal layout.
     */
    public RoomMemberDialog(Context context, RoomInfoContent info, RoomMemberListContent.RoomMember member) {
        super(context, R.style.dialog);
        roomInfo = info;
        this.member = member;
        initDialog(context);
    }
    
    private void initDialog(Context context) {
    	this.context = context;
    	// Owners get the layout with coin buttons; isSelfRoom reads roomInfo, so roomInfo must
    	// already be non-null here.
    	if (isSelfRoom()) {
    		setContentView(R.layout.gardatra_room_member_dialog);
    	} else {
    		setContentView(R.layout.gardatra_room_member_normal_dialog);
    	}
        window = getWindow();
        findViews();
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    private void findViews() {
    	avatarView = (ImageView) window.findViewById(R.id.gardatra_room_member_avatar);
    	sexView = (ImageView) window.findViewById(R.id.gardatra_room_member_sex);
    	nameView = (TextView) window.findViewById(R.id.gardatra_room_member_name);
    	locationView = (TextView) window.findViewById(R.id.gardatra_room_member_location);
    	privateChatButton = (Button) window.findViewById(R.id.gardatra_room_member_private_chat_btn);
        // Closes this dialog first, then opens a one-to-one chat with the member; the cast
        // requires the dialog's context to be an Activity.
        privateChatButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RoomMemberDialog.this.dismiss();
                AppHelper.openP2P((Activity)context, member.getNickname(), member.getUser_id());
            }
        });
    	recentMessageLayout = (LinearLayout)window.findViewById(R.id.gardatra_room_member_recent_message);
    	// Stays hidden until showRecentMessage finds a message to show.
    	recentMessageLayout.setVisibility(View.GONE);
        giveRoot = (LinearLayout) window.findViewById(R.id.gardatra_room_member_give_root);
    	giveGoldRoot = (LinearLayout) window.findViewById(R.id.gardatra_room_member_give_gold_root);
    	giveAllView = (TextView) window.findViewById(R.id.gardatra_room_member_give_all);
    	giveAllView.setText(Html.fromHtml("<u>把金币平均分给房间所有人</u>"));
    	giveAllView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Mode 0 asks the server to split coins evenly across the room, so no amount is
				// sent.
				new GiveCoinTask(0, 0).execute();
			}
		});
    	attentionButton = (Button) window.findViewById(R.id.gardatra_room_member_attention_btn);
    	attentionButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Starts a request only while the member is not yet marked as followed; once
				// AddAttentionTask or CheckFollowingTask sets the flag, taps do nothing.
				if (member.isAddAttention() == false) {
					new AddAttentionTask().execute();
				}
			}
		});
    	noticeLayout = (RelativeLayout) window.findViewById(R.id.gardatra_room_member_notice_layout);
    	noticeButton = (ImageView) window.findViewById(R.id.gardatra_room_member_notice_button);
    }
    
	/**
	 * Shows the notice switch with the icon for the given state and rebinds its click to request
	 * the opposite state. NoticeSwitchTask calls this again with the new state on success, so each
	 * tap toggles.
	 */
	public void updateNoticeButton(final boolean enabled) {
		noticeLayout.setVisibility(View.VISIBLE);
		if (enabled) {
			noticeButton.setImageResource(R.drawable.android_button_enable);
		} else {
			noticeButton.setImageResource(R.drawable.android_button_disable);
		}
    	noticeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new NoticeSwitchTask(!enabled).execute();
			}
		});
    }
    
	public void setListener(RoomMemberListener l) {
    	listener = l;
    }
    
    public RoomMemberListener getListener() {
    	return listener;
    }
    
    /**
     * If bindMember finds no room or member, the dialog stays hidden and no follow check starts.
     */
    @Override
    public void show() {
        if (this.bindMember()) {
            super.show();
        }
    }

    /**
     * Cancelling the pending follow check keeps its result from updating views of a closed dialog.
     * The task nulls checkTask itself once it finishes, so a finished task is not cancelled here.
     */
    @Override
    public void dismiss() {
        if (checkTask != null) {
            checkTask.cancel(true);
            checkTask = null;
        }
        // Calls finalize on the cache that both avatar loads in bindMember were given.
        imageTicket.finalize();
        super.dismiss();
    }

    /**
     * Returns true only when both roomInfo and member are set. In that case it fills every view
     * and starts CheckFollowingTask, keeping it in checkTask so dismiss can cancel it.
     */
    private boolean bindMember() {
    	boolean ret = false;
        if (roomInfo != null && member != null) {
            ret = true;
    		// The plain avatar goes in first with a placeholder, then the large-image URL is
    		// loaded into the same view without a placeholder.
    		ImageLoader.getInstance().display(member.getAvatar(), avatarView, AppCache.getAvatarNullBitmap(), imageTicket);
        	ImageLoader.getInstance().display(AppHelper.toLargeImageUrl(member.getAvatar()), avatarView, null, imageTicket);

        	avatarView.setOnClickListener(new View.OnClickListener() {
    			
    			@Override
    			public void onClick(View v) {
    	    		AppHelper.openOtherUser(RoomMemberDialog.this.context, member.getUser_id(), member.getNickname(), "");
    			}
    		});
			nameView.setText(member.getNickname());

			// Hidden by default, since only the owner's layout shows coin buttons.
			giveRoot.setVisibility(View.GONE);
			// the room's owner gives coins from the room
			if (isSelfRoom()) {
				giveRoot.setVisibility(View.VISIBLE);
				refreshGiveButtons();
			}
			if (member.getCity() == null || member.getCity().equals("")) {
	    		locationView.setVisibility(View.GONE);
			} else {
				locationView.setText(member.getCity());
	    		locationView.setVisibility(View.VISIBLE);
			}
			if (member.getGender() == null || member.getGender().equals("")) {
				sexView.setVisibility(View.GONE);
			} else {
				sexView.setVisibility(View.VISIBLE);
				// Any gender string containing the male character selects the male icon; every
				// other non-empty value shows the female icon.
				if (member.getGender().contains("男")) {
					sexView.setImageResource(R.drawable.android_dialog_icon_male);
				} else {
					sexView.setImageResource(R.drawable.android_dialog_icon_female);
				}
			}
			// 显示房间成员的最近聊天消息
			showRecentMessage();
			// 直播提醒开关先隐藏
			noticeLayout.setVisibility(View.GONE);
			checkTask = new CheckFollowingTask();
			checkTask.execute();
        }
        return ret;
    }
    
    /**
     * Each call adds a new child view for the member's message type. An unknown non-empty type
     * shows the layout but adds nothing to it.
     */
    public void showRecentMessage() {
    	String messageType = member.getMessageType();
    	if (messageType != null && messageType.equals("") == false) {
    		recentMessageLayout.setVisibility(View.VISIBLE);
    		if (messageType.equals(TYPE_TEXT)) {
    			TextView text = new TextView(context);
    			text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
    	    	// Text colour follows the layout chosen in initDialog: black on the owner's
    	    	// layout, white on the normal one.
    	    	if (isSelfRoom()) {
    	    		text.setTextColor(Color.BLACK);
    	    	} else {
        	    	text.setTextColor(Color.WHITE);
    	    	}
    			text.setSingleLine();
    			text.setText(member.getMessageContent());
    			recentMessageLayout.addView(text);
    		} else if (messageType.equals(TYPE_VOICE)) {
    			ImageView imageView = new ImageView(context);
    			imageView.setImageResource(R.drawable.button_voice);
    			recentMessageLayout.addView(imageView);
    			imageView.setOnClickListener(new View.OnClickListener() {
    				
    				@Override
    				public void onClick(View v) {
    					// The message content serves as the voice id handed to the listener.
    					listener.playVoice(member.getMessageContent());
    				}
    			});
    		} else if (messageType.equals(TYPE_FACE)) {
    			ImageView imageView = new ImageView(context);
    			// Looks for the content among the first ten face names. With no match, index stays
    			// 0, so the first face image is shown.
    			int index = 0;
    			for (int i = 0; i < 10; i ++) {
    				if (LiveRoomActivity.FACE_NAMES[i].equals(member.getMessageContent())) {
    					index = i;
    					break;
    				}
    			}
    			imageView.setImageResource(LiveRoomActivity.AVATAR_DRAWABLE_IDS[index]);
    			recentMessageLayout.addView(imageView);
    		}
    	}
    	
    }

	/**
	 * Rebuilds the row of gift buttons from the room's coin balance. With 7 coins the loop adds 2
	 * (left) and 5 (middle), then 7 <= 10 adds a right button of 7. With 12 coins it adds 2, 5 and
	 * 10, then a right button of 12 from the MAX_VALUE slot. With 5 coins it adds 2, then a right
	 * button of 5.
	 */
	private void refreshGiveButtons() {
		int coins = AppHelper.parseIntOrDefault(roomInfo.getCoin(), 0);
		int member = AppHelper.parseIntOrDefault(roomInfo.getMember(), 0);
		// Coins each member would get from an even split. For example, 10 coins and 4 members give
		// 2, so the split link shows; 3 coins and 4 members give 0 and hide it. A member count of
		// 0 also yields 0.
		int divide = member > 0 ? coins / member : 0;
		if (divide > 0) {
			giveAllView.setVisibility(View.VISIBLE);
		} else {
			giveAllView.setVisibility(View.GONE);
		}
		giveGoldRoot.removeAllViews();
		// No coins gives one wide disabled button, and 1 or 2 coins give one wide button for the
		// whole balance. A negative balance also lands in the wide-button branch, and
		// addGiveButton disables it because it is not above zero.
		if (coins == 0) {
			addGiveButton(0, R.drawable.android_dialog_black_btn_disable_bg, 220);
		} else if (coins <= giveOptions[minIndex]) {
			addGiveButton(coins, R.drawable.android_give_coin_singe_btn_bg, 220);
		} else {
			for (int i = 0; i < giveOptions.length; i++) {
				if (coins <= giveOptions[i]) {
					addGiveButton(coins, R.drawable.android_dialog_btn_right_black_bg, 55);
					break;
				}
				if (i == minIndex) {
					addGiveButton(giveOptions[i], R.drawable.android_dialog_btn_left_black_bg, 55);
				} else {
					addGiveButton(giveOptions[i], R.drawable.android_dialog_btn_mid_black_bg, 55);
				}
			}
		}
	}

	/**
	 * Only positive amounts get a click handler that gives exactly k coins to this member; zero or
	 * less becomes a disabled button with a no-coins label. The third argument is a width in dp,
	 * converted to pixels for the layout params.
	 */
	private void addGiveButton(final int k, int resId, int weight) {
		Button button = new Button(context);
		button.setTextColor(Color.WHITE);
		if (k > 0) {
			button.setText("" + k);
			button.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					new GiveCoinTask(1, k).execute();
				}
			});
		} else {
			button.setText("没有金币可以送给TA");
			button.setEnabled(false);
		}
		button.setBackgroundResource(resId);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(AppHelper.dpToPx((float) weight), LinearLayout.LayoutParams.FILL_PARENT);
		giveGoldRoot.addView(button, params);
	}
	
    /**
     * True when the room owner's id equals the current user's id.
     */
    public boolean isSelfRoom() {
    	UserProfile profile = AppCache.getCurrentUser();
    	if (roomInfo.getUser_id().equals(profile.getId())) {
    		return true;
    	}
    	return false;
    }
    
    /**
     * mode 0 is an even split of the room's coins and mode 1 gives coins to this member; any other
     * mode sends no request.
     */
    private class GiveCoinTask extends AsyncTask<Void, Void, Void> {

        private GiveCoinContent response = null;
        private ProgressDialog progressDialog = null;
        private int mode = 0;
        private int coins = 0;

        public GiveCoinTask(int mode, int coins) {
            super();
            this.mode = mode;
            this.coins = coins;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("提交中...");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // With no member or logged-in user, response stays null and onPostExecute hands null
            // to handleResponse.
            UserProfile profile = AppCache.getCurrentUser();
            if (member != null && profile != null) {
            	String coinString = "" + coins;
                if (mode == 0) {
                	//平均
                	response = GardatraApi.shareLiveRoomCoin(profile.getId(), profile.getToken(), roomInfo.getId(), "share_average", member.getUser_id(), coinString);
                } else if (mode == 1) {
                	response = GardatraApi.shareLiveRoomCoin(profile.getId(), profile.getToken(), roomInfo.getId(), "share_to_people", member.getUser_id(), coinString);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if (progressDialog != null) {
                progressDialog.cancel();
            }

            if (AppHelper.handleResponse(response, (Activity) context, true)) {
                AppHelper.showToast("送金币成功", 10);
                // The reply carries the new room balance, which redraws the gift buttons so they
                // never offer more than is left.
                if (response.getData() != null && response.getData().getParams() != null) {
                	roomInfo.setCoin(response.getData().getParams().getCoin());
                	refreshGiveButtons();
                }
                if (listener != null) {
                	if (mode == 0) {
                		// An even split reports an empty user id and zero coins.
                		listener.onCoinsGiven("", 0);
                	} else if (mode == 1) {
                		listener.onCoinsGiven(member.getUser_id(), coins);
                	}
                }
            }
        }
    }
    
    private class AddAttentionTask extends AsyncTask<Void, Void, Void> {

        private BaseContent response = null;
        private ProgressDialog progressDialog = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("提交中...");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            UserProfile profile = AppCache.getCurrentUser();
            if (member != null && profile != null) {
            	response = GardatraApi.addIdols(profile.getId(), member.getUser_id(), profile.getToken());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if (progressDialog != null) {
                progressDialog.cancel();
            }

            if (AppHelper.handleResponse(response, (Activity) context, true)) {
                AppHelper.showToast("添加关注成功", 10);
                // Marks the member as followed so the follow button stops sending requests, then
                // shows the notice switch in its off state.
                member.setAddAttention(true);
                attentionButton.setText("已关注");
				updateNoticeButton(false);
                if (listener != null) {
                	listener.onAttentionAdded(member.getUser_id());
                }
            }
                
        }
    }
    
    /**
     * Runs once per show(); its result decides the follow button text and whether the notice
     * switch appears.
     */
    private class CheckFollowingTask extends AsyncTask<Void, Void, Void> {
        private CheckFollowingContent response = null;

        @Override
        protected Void doInBackground(Void... params) {
            UserProfile profile = AppCache.getCurrentUser();
            if (member != null && profile != null) {
            	response = GardatraApi.getFollowRelation(profile.getId(), profile.getToken(), member.getUser_id());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Cleared first so a later dismiss does not cancel a task that has already finished.
            checkTask = null;
            if (AppHelper.handleResponse(response, (Activity) context, false)) {
            	// is_following、is_notice 为 "1" 时表示已关注、已开启通知
            	if (response.getData().getIs_following().equals("1")) {
            		member.setAddAttention(true);
            		attentionButton.setText("已关注");
            		if (response.getData().getIs_notice().equals("1")) {
            			updateNoticeButton(true);
            		} else {
            			updateNoticeButton(false);
            		}
            	} else {
            		attentionButton.setText("关注TA");
            		noticeLayout.setVisibility(View.GONE);
            	}
            }
        }
    }
    // 开启、关闭发送直播通知
    public class NoticeSwitchTask extends AsyncTask {
        private BaseContent response = null;
        private ProgressDialog progressDialog = null;
        private boolean enabled;

        /**
         * doInBackground and onPostExecute only forward to request and onResult, which do the
         * network call and the view update; onPreExecute shows the progress dialog first.
         */
        @Override
		protected Object doInBackground(Object... params) {
			return request();
		}
		
		@Override
		protected void onPostExecute(Object result) {
			onResult((Void)result);
		}

        NoticeSwitchTask(boolean enable) {
        	super();
        	this.enabled = enable;
        }

        /**
         * Sends the wanted notice state for this member; response stays null when there is no
         * member or logged-in user.
         */
        protected Void request(Void... params) {
            UserProfile profile = AppCache.getCurrentUser();
            if (member != null && profile != null) {
            	response = GardatraApi.changeNoticeMeFlag(profile.getId(), profile.getToken(), member.getUser_id(), enabled);
            }
            return null;
        }

        protected void onResult(Void result) {
            if (progressDialog != null) {
                progressDialog.cancel();
            }

            if (AppHelper.handleResponse(response, (Activity) context, true)) {
				// Redraws the switch with the new state, which also rebinds the next tap to the
				// opposite request.
				updateNoticeButton(enabled);
				if (enabled) {
					AppHelper.showToast("你将会收到TA发起的直播通知", 10);
				} else {
					AppHelper.showToast("你不会收到TA发起的直播通知", 10);
				}
            }
            super.onPostExecute(result);
        }
		
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("提交中...");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();

            super.onPreExecute();
        }		
    }
}
