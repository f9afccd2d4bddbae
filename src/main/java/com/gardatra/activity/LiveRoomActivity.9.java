package com.gardatra.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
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
import com.solmevia.ui.IKanApplication;
import com.solmevia.ui.R;
import com.gardatra.base.AppHelper;
import com.gardatra.base.BitmapFileCache;
import com.gardatra.base.VoiceCallback;
import com.gardatra.base.VoiceRecorder;
import com.gardatra.content.RoomChannelListContent;
import com.gardatra.content.RoomInfoContent;
import com.gardatra.content.RoomMemberListContent;
import com.gardatra.content.RoomMessageListContent;
import com.gardatra.content.RoomMessageListContent.RoomMessageContent;
import com.gardatra.custom.CircleAvatar;
import com.gardatra.custom.RoomMemberDialog;
import com.gardatra.image.ImageLoader;
import com.gardatra.net.GardatraApi;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.Vitamio;
import io.vov.vitamio.widget.VideoView;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class LiveRoomActivity extends Activity implements VoiceCallback, RoomMemberDialog.RoomMemberListener, MediaPlayer.OnCompletionListener {

	public static final int DEFAULT_WHAT = 0;

	public static final int MODE_FULLSCREEN = 1;
	public static final int MODE_AUDIO = 2;

	public static final String SOURCE_YOUKU = "youku";
	public static final String SOURCE_PPTV = "pptv";
	public static final String SOURCE_CACHE = "cache";
	public static final int DEFAULT_SOURCE = 0;

	/**
	 * Order matters here: a face's position picks the drawable at the same position in
	 * AVATAR_DRAWABLE_IDS.
	 */
	public static final String FACE_NAMES[] = new String[] {"like", "dislike", 
		"happy", "jiangyou", "shocked", 
		"sad", "angry", "moved", 
		"cheer", "admire"};
	
	public static final int LIVE_USER_TEXT_IDS[] = new int[] { 
		R.id.live_user_text_1, R.id.live_user_text_2, R.id.live_user_text_3,
		R.id.live_user_text_4, R.id.live_user_text_5 };

	private VideoView videoView;
	private ListView messageList;
	private LinearLayout contentLayout;
	private TextView liveSoundTimeText;
	
	private RoomInfoContent roomInfo;
	private BitmapFileCache bitmapCache = new BitmapFileCache();
	
	private LinearLayout controlBar = null;
	private LinearLayout bottomPanel = null;
	
	private VoiceRecorder voiceRecorder = null;
	private UserProfile userProfile = null;
	private RoomMemberDialog channelDialog = null;
	private MessageAdapter messageAdapter = new MessageAdapter();


	/**
	 * Ticks once per second to show the elapsed recording time as mm:ss.
	 */
	private class TimerHandler extends Handler {
		private int recordTime;
		
		public TimerHandler() {
			recordTime = 0;
		}
		
		@Override
		public void handleMessage(Message msg) {
			// Counting before display means the first tick shows 00:01, and at 75 ticks it shows
			// 01:15.
			recordTime++;
			int min = recordTime / 60;
			int sec = recordTime % 60;
			liveSoundTimeText.setText (String.format ("%02d:%02d", min, sec));
			// The handler re-posts itself every second, so it keeps ticking until its pending
			// messages are removed.
			sendEmptyMessageDelayed(0, 1000);
		}
		
		
	}
	
	/**
	 * Shows history messages followed by live messages in one list, with a separate row layout for
	 * each message kind.
	 */
	public class MessageAdapter extends BaseAdapter {
		
		private ArrayList<RoomMessageContent> historyMessages = new ArrayList<RoomMessageContent>();
		private ArrayList<RoomMessageContent> liveMessages = new ArrayList<RoomMessageContent>();

		private void addHistoryMessage(RoomMessageContent item) {
			historyMessages.add(item);
		}
		
		private void addLiveMessage(RoomMessageContent item) {
			liveMessages.add(item);
		}
		
		@Override
		public int getCount() {
			return this.historyMessages.size() + this.liveMessages.size();
		}

		@Override
		public Object getItem(int arg0) {
			RoomMessageContent ret = null;
			// Positions run through the history messages first, then the live ones. With 3 history
			// and 2 live, position 4 maps to live index 1, and anything past the end yields null.
			if (arg0<historyMessages.size()) {
				ret = historyMessages.get(arg0);
			} else {
				arg0 = arg0-historyMessages.size();
				if (arg0<liveMessages.size()) {
					ret = liveMessages.get(arg0);
				}
			}
			return ret;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int arg0, View convertView, ViewGroup arg2) {
			View ret = null;
			switch (getItemViewType(arg0)) {
			case 0: {
				ret = createTextView(arg0, convertView);
				break;
			}
			case 1: {
				ret = createFaceView(arg0, convertView);
				break;
			}
			case 2: {
				ret = createVoiceView(arg0, convertView);
				break;
			}
			case 3: {
				ret = createSendingVoiceView(arg0, convertView);
				break;
			}
			default:{
				break;
			}
			}
			return ret;
		}

		@Override
		public int getItemViewType(int position) {
			// Type numbers double as ViewHolder.index and as the getView switch. msg/text and
			// unknown msg subtypes give 0, msg/face and vote give 1, msg/voice gives 2, and
			// my_voice gives 3.
			RoomMessageListContent.RoomMessageContent t = (RoomMessageListContent.RoomMessageContent) getItem(position);
			if (t==null) {
				return 4;
			}
			if (t.getType().equals("msg")) {
				if (t.getParams().getSub_type().equals("text")) {
					return 0;
				}else if (t.getParams().getSub_type().equals("voice")) {
					return 2;
				}else if (t.getParams().getSub_type().equals("face")) {
					return 1;
				}
				return 0;
			} else if (t.getType().equals("vote")) {
				return 1;
			} else if (t.getType().equals("my_voice")) {
				return 3;
			} 
			return super.getItemViewType(position);
		}
		
		@Override
		public int getViewTypeCount() {
			// Must cover the type numbers 0 to 3 that getView and ViewHolder.index use.
			return 4;
		}
		
		public View createTextView(final int position, View convertView) {
			
			ViewHolder holder = null;
			if (convertView!=null) {
				holder =(ViewHolder)convertView.getTag();
				// A recycled row may come from another layout, so its holder is dropped and a
				// fresh row of the right layout is inflated below.
				if (holder.index!=0) {
					holder = null;
				}
			}
			
			if (holder==null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.gardatra_live_room_message_text_listarray, null);
				holder.avatar=(CircleAvatar) convertView.findViewById(R.id.live_user_avatar);
				holder.circle = (ImageView) convertView.findViewById(R.id.live_user_circle);
				holder.nameView=(TextView) convertView.findViewById(R.id.live_user_text);
				holder.infoLayout = (LinearLayout) convertView.findViewById(R.id.live_user_text_layout);
				holder.container = (RelativeLayout) convertView.findViewById(R.id.live_user_crown);
				holder.index = 0;
				convertView.setTag(holder);
				
			}
			
			final RoomMessageContent message = (RoomMessageContent) getItem(position);
			
			ImageLoader.getInstance().display(message.getAvatar(), holder.avatar, AppCache.getAvatarNullBitmap(), bitmapCache);
			
			holder.circle.setVisibility(View.INVISIBLE);
			holder.nameView.setText(message.getContent());
			holder.avatar.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					
					// Only one member dialog is kept open. The old one is dismissed first, and the
					// dismiss listener clears the field so a closed dialog is not reused.
					if(channelDialog!=null) {
						channelDialog.dismiss();
						channelDialog=null;
					}
					
					if (!message.getUser_id().equals(userProfile.getId())) {
						
						channelDialog = new RoomMemberDialog(LiveRoomActivity.this, roomInfo, LiveRoomActivity.this.getRoomMember(message.getUser_id()));
						channelDialog.setListener(LiveRoomActivity.this);
						channelDialog.setOnDismissListener(new OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								channelDialog=null;
							}
						});
						channelDialog.show();
						
					} else {
						showMemberMeDialog();
					}

				}
			});
			if (message.getUser_id().equals(userProfile.getId())) {
				holder.infoLayout.setBackgroundResource(R.drawable.live_room_me_message_bg);
			}else {
				holder.infoLayout.setBackgroundResource(R.drawable.live_room_other_message_bg);
			}
			// The crown shows only on messages sent by the room's owner.
			if (message.getUser_id().equals(roomInfo.getUser_id())) {
				holder.container.setVisibility(View.VISIBLE);
			} else {
				holder.container.setVisibility(View.INVISIBLE);
			}
			
			return convertView;
		}
		
		public View createVoiceView(final int position, View convertView) {
			
			ViewHolder holder = null;
			if (convertView!=null) {
				holder =(ViewHolder)convertView.getTag();
				if (holder.index!=2) {
					holder = null;
				}
			}
			
			if (holder==null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.gardatra_live_room_message_voice_listarray, null);
				holder.avatar=(CircleAvatar) convertView.findViewById(R.id.live_user_avatar);
				holder.circle = (ImageView) convertView.findViewById(R.id.live_user_circle);
				holder.rankContainer=(RelativeLayout) convertView.findViewById(R.id.live_user_voice);
				holder.rankIcon = (ImageView) convertView.findViewById(R.id.live_user_voice_play);
				holder.rankText=(TextView) convertView.findViewById(R.id.live_user_voice_time);
				holder.container = (RelativeLayout) convertView.findViewById(R.id.live_user_crown);
				holder.index = 2;
				convertView.setTag(holder);
			}
			
			final RoomMessageContent message = (RoomMessageContent) getItem(position);
			ImageLoader.getInstance().display(message.getAvatar(), holder.avatar, AppCache.getAvatarNullBitmap(), bitmapCache);
			
			holder.circle.setVisibility(View.INVISIBLE);
			holder.avatar.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					
					if(channelDialog!=null) {
						channelDialog.dismiss();
						channelDialog=null;
					}
					
					if (!message.getUser_id().equals(userProfile.getId())) {
						
						channelDialog = new RoomMemberDialog(LiveRoomActivity.this, roomInfo, LiveRoomActivity.this.getRoomMember(message.getUser_id()));
						channelDialog.setListener(LiveRoomActivity.this);
						channelDialog.setOnDismissListener(new OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								channelDialog=null;
							}
						});
						channelDialog.show();
						
					} else {
						showMemberMeDialog();
					}

				}
			});
			// A to_user_id of "play" marks the row whose voice is playing now. Tapping that row
			// stops playback, and tapping any other row starts remote playback of its file.
			if (message.getParams().getTo_user_id().equals("play")) {
				// Rows are recycled, so both branches set the animation, click listener and icon;
				// nothing carries over from a previous message.
				startPulseAnimation(holder.circle);
				holder.rankContainer.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						voiceRecorder.stopPlayback();
					}
				});
				if (message.getUser_id().equals(userProfile.getId())) {
					holder.rankIcon.setImageResource(R.drawable.live_room_voice_stop_me);
				}else {
					holder.rankIcon.setImageResource(R.drawable.live_room_voice_stop_other);
				}
			} else {
				hideAndClearAnimation(holder.circle);
				holder.rankContainer.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						voiceRecorder.playRemote(message.getFile_url(), message);
					}
				});
				if (message.getUser_id().equals(userProfile.getId())) {
					holder.rankIcon.setImageResource(R.drawable.live_room_voice_play_me);
				}else {
					holder.rankIcon.setImageResource(R.drawable.live_room_voice_play_other);
				}
			}
			if (message.getUser_id().equals(userProfile.getId())) {
				holder.rankContainer.setBackgroundResource(R.drawable.live_room_me_message_bg);
			}else {
				holder.rankContainer.setBackgroundResource(R.drawable.live_room_other_message_bg);
			}
			if (message.getUser_id().equals(roomInfo.getUser_id())) {
				holder.container.setVisibility(View.VISIBLE);
			} else {
				holder.container.setVisibility(View.INVISIBLE);
			}
			// The length is followed by a double quote mark; a value of 12 shows as 12".
			holder.rankText.setText(message.getTime_lenght()+"\"");
			
			return convertView;
		}
		
		public View createSendingVoiceView(final int position, View convertView) {
			ViewHolder holder = null;
			if (convertView!=null) {
				holder =(ViewHolder)convertView.getTag();
				if (holder.index!=3) {
					holder = null;
				}
			}
			
			if (holder==null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.gardatra_live_room_message_fake_voice_listarray, null);
				holder.avatar=(CircleAvatar) convertView.findViewById(R.id.live_user_avatar);
				holder.circle = (ImageView) convertView.findViewById(R.id.live_user_circle);
				
				holder.rankContainer=(RelativeLayout) convertView.findViewById(R.id.live_user_voice);
				holder.progress = (ProgressBar) convertView.findViewById(R.id.live_user_voice_progress);
				holder.errorIcon = (ImageView) convertView.findViewById(R.id.live_user_voice_error);
				
				holder.container = (RelativeLayout) convertView.findViewById(R.id.live_user_crown);
				holder.index = 3;
				convertView.setTag(holder);
				
			}
			
			final RoomMessageContent message = (RoomMessageContent) getItem(position);
			ImageLoader.getInstance().display(message.getAvatar(), holder.avatar, AppCache.getAvatarNullBitmap(), bitmapCache);
			
			holder.circle.setVisibility(View.INVISIBLE);
			holder.avatar.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					if(channelDialog!=null) {
						channelDialog.dismiss();
						channelDialog=null;
					}
					
					// These rows are always the user's own pending voice, so the avatar opens the
					// user's own dialog rather than another member's.
					showMemberMeDialog();
					
				}
			});
			
			holder.rankContainer.setBackgroundResource(R.drawable.live_room_me_message_bg);
			
			// While sub_type is "my_voice_sending", the row shows progress and ignores taps. Any
			// other sub_type shows the error icon, and a tap retries the upload.
			if (message.getParams().getSub_type().equals("my_voice_sending")) {
				holder.progress.setVisibility(View.VISIBLE);
				holder.errorIcon.setVisibility(View.INVISIBLE);
				holder.rankContainer.setOnClickListener(new AppHelper.NoOpClickListener());
			}else {
				holder.progress.setVisibility(View.INVISIBLE);
				holder.errorIcon.setVisibility(View.VISIBLE);
				holder.rankContainer.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						voiceRecorder.uploadPath(message, message.getFile_url());
						// Marking the message as sending before the refresh switches the row to
						// its progress state at once, so a second tap does nothing.
						message.getParams().setSub_type("my_voice_sending");
						messageAdapter.notifyDataSetChanged();
					}
				});
			}
			if (message.getUser_id().equals(roomInfo.getUser_id())) {
				holder.container.setVisibility(View.VISIBLE);
			} else {
				holder.container.setVisibility(View.INVISIBLE);
			}
			return convertView; 
		}
		
		
		public View createFaceView(final int position, View convertView) {
			ViewHolder holder = null;
			if (convertView!=null) {
				holder =(ViewHolder)convertView.getTag();
				if (holder.index!=1) {
					holder = null;
				}
			}
			
			if (holder==null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.gardatra_live_room_message_face_listarray, null);
				holder.avatar=(CircleAvatar) convertView.findViewById(R.id.live_user_avatar);
				holder.circle = (ImageView) convertView.findViewById(R.id.live_user_circle);
				
				holder.badgeIcon=(ImageView) convertView.findViewById(R.id.live_user_face);
				
				holder.container = (RelativeLayout) convertView.findViewById(R.id.live_user_crown);
				holder.index = 1;
				convertView.setTag(holder);
				
			}
			
			final RoomMessageContent message = (RoomMessageContent) getItem(position);
			ImageLoader.getInstance().display(message.getAvatar(), holder.avatar, AppCache.getAvatarNullBitmap(), bitmapCache);
			
			holder.circle.setVisibility(View.INVISIBLE);
			holder.avatar.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					
					if(channelDialog!=null) {
						channelDialog.dismiss();
						channelDialog=null;
					}
					
					if (!message.getUser_id().equals(userProfile.getId())) {
						
						channelDialog = new RoomMemberDialog(LiveRoomActivity.this, roomInfo, LiveRoomActivity.this.getRoomMember(message.getUser_id()));
						channelDialog.setListener(LiveRoomActivity.this);
						channelDialog.setOnDismissListener(new OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								channelDialog=null;
							}
						});
						channelDialog.show();
						
					} else {
						showMemberMeDialog();
					}

				}
			});
			
			if (message.getType().equals("vote")) {
				if (message.getParams().getSub_type().equals("vote_up")) {
					holder.badgeIcon.setImageResource(R.drawable.live_room_people_zan_icon);
				} else{
					holder.badgeIcon.setImageResource(R.drawable.live_room_people_ruo_icon);
				}
			}else if (message.getParams().getSub_type().equals("face")) {
				// unknown face names fall back to the first icon
				int faceIndex = 0;
				// The bound 10 is the length of FACE_NAMES, and the matched index goes straight
				// into AVATAR_DRAWABLE_IDS. Adding a face means changing this bound and keeping
				// both arrays in the same order.
				for (int i=0;i<10;i++) {
					if (FACE_NAMES[i].equals(message.getContent())) {
						faceIndex = i;
						break;
					}
				}
				holder.badgeIcon.setImageResource(AVATAR_DRAWABLE_IDS[faceIndex]);
			}
			
			if (message.getUser_id().equals(roomInfo.getUser_id())) {
				holder.container.setVisibility(View.VISIBLE);
			} else {
				holder.container.setVisibility(View.INVISIBLE);
			}
			
			return convertView;
		}
		
		public void refreshToEnd() {
			this.notifyDataSetChanged();
			messageList.setSelection(this.historyMessages.size()-1);
		}
		
	}
	
	/**
	 * Loads the room's member list off the main thread.
	 */
	public class MemberListLoadTask extends AsyncTask<Void, Void, Void> {
		RoomMemberListContent memberList;
		@Override
		protected Void doInBackground(Void... params) {
			memberList = GardatraApi.getRoomMembers(roomId);
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// roomMembers is replaced only when the response is accepted; on failure the previous
			// list stays.
			if (AppHelper.handleResponse(memberList, LiveRoomActivity.this, false)) {
				roomMembers = memberList.getData().getMember_list();
			}
			super.onPostExecute(result);
		}
		
	}
	
	public class ChannelListHolder{
		ArrayList<RoomChannelListContent.RoomChannel> channels = new ArrayList<RoomChannelListContent.RoomChannel>();
		String title="";
	}
	
	/**
	 * Resolves the video URL in the background, then either asks about syncing progress or starts
	 * playback.
	 */
	public class PlaybackStarter extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... v) {
		
			// This runs on a worker thread; onPostExecute relies on it having finished.
			resolveVideoUrl();
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			// A non-owner opening a video with a known last update time is asked whether to sync
			// progress. Everyone else resumes from the saved position for videoId.
			if (!isOwner() && intentType.equals("INTENT_TYPE_VIDEO") && lastUpdateTime > 0L) {
				confirmSyncProgress();
			} else {
				playVideo(getLastPlayTime(videoId));
			}
			super.onPostExecute(result);
		}
		
		@Override
		protected void onPreExecute() {
			showBufferProgress(-1);
			bottomLinear.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}
	}
	
	/**
	 * Vertical drags along the screen edges adjust volume on the right and brightness on the left.
	 */
	private class EdgeSwipeListener extends GestureDetector.SimpleOnGestureListener {
		
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			float x1 = e1.getX();
			float y1 = e1.getY();
			int y2 = (int) e2.getRawY();
			boolean ret;
			// We only care about vertical drag
			if (isLandscape()) {
				Display display = getWindowManager().getDefaultDisplay();
				int w = display.getWidth();
				int h = display.getHeight();
				// With a width of 1280, x above 1024 adjusts volume and x below 256 adjusts
				// brightness; the middle does nothing.
				if (x1>w*4.0/5.0) {
					// Dragging up gives a positive fraction of screen height. Moving from y 600 to
					// 240 on a 720-high screen passes 0.5.
					adjustVolume((y1-y2)/h);
				} else if(x1<w/5.0) {
					adjustBrightness((y1-y2)/h);
				}
				ret = super.onScroll(e1, e2, distanceX, distanceY);
			} else {
				ret = super.onScroll(e1, e2, distanceX, distanceY);
			}
			return ret;
		}
	}
	
	/**
	 * Makes sure the Vitamio native libraries are ready before playback starts.
	 */
	public class VitamioInitTask extends
			AsyncTask<Void, Void, Boolean> {
		ProgressDialog loadingDialog;

		@Override
		protected Boolean doInBackground(Void... arg0) {
			boolean initialized = false;
			// If Vitamio is already set up, playback can start without extracting libraries.
			if (Vitamio.isInitialized(getApplicationContext())){
				initialized = true;
			}
			else {
				// Init Vitamio Module Manually for ARM
				Class c;
				try {
					// Otherwise the private extractLibs method is called by reflection with the
					// bundled ARM library resource, and success returns true at once.
					c = Class.forName("io.vov.vitamio.Vitamio");
					Method extarctLibs = c.getDeclaredMethod("extractLibs",
							Context.class, int.class);
					extarctLibs.setAccessible(true);
					extarctLibs.invoke(c, getApplicationContext(),
							R.raw.libarm);
					return true;
				} catch (NoSuchMethodException nsme) {
					Log.e("InitActivity", "extractLibs", nsme);
					nsme.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			}

			return initialized;

		}

		@Override
		protected void onPostExecute(Boolean result) {
			loadingDialog.cancel();
			// Only a successful init starts playback. Otherwise a session restore is tried, and
			// the activity is scheduled to finish if that fails.
			if (result) {
				new PlaybackStarter().execute();
			} else {
				if (!IkanUtils.restoreUserSession(LiveRoomActivity.this)){
					IKanApplication.scheduleFinish(LiveRoomActivity.this);
				}
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			loadingDialog = new ProgressDialog(LiveRoomActivity.this);
			// The dialog is not cancelable, so the user cannot dismiss it while the libraries are
			// extracted; onPostExecute cancels it.
			loadingDialog.setCancelable(false);
			loadingDialog
					.setMessage(getString(R.string.load_video_decoder));
			loadingDialog.show();
			super.onPreExecute();
		}
		
	}
	
	/**
	 * Caches a row's child views; fields a layout does not use stay null.
	 */
	public class ViewHolder {
		private CircleAvatar avatar;
		private ImageView circle;
		private RelativeLayout container;
		private TextView nameView;
		private LinearLayout infoLayout;
		private RelativeLayout rankContainer;
		private ImageView rankIcon;
		private TextView rankText;
		private ImageView badgeIcon;
		private ProgressBar progress;
		private ImageView errorIcon;
		// which row layout this holder belongs to (matches the item view type)
		private int index;
	}
	
}
