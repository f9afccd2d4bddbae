package com.gardatra.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solmevia.common.IkanUtils;
import com.solmevia.database.UserProfile;
import com.solmevia.file.MessageBoxContent;
import com.solmevia.ui.IKanApplication;
import com.solmevia.ui.R;
import com.gardatra.base.AppHelper;
import com.gardatra.base.BitmapFileCache;
import com.gardatra.base.VoiceCallback;
import com.gardatra.content.BaseContent;
import com.gardatra.content.QuitLiveRoomContent;
import com.gardatra.content.RoomChannelListContent;
import com.gardatra.content.RoomContent;
import com.gardatra.content.RoomInfoContent;
import com.gardatra.content.RoomMemberListContent;
import com.gardatra.content.RoomMessageListContent;
import com.gardatra.custom.RoomMemberDialog;
import com.gardatra.custom.ShadeImageView;
import com.gardatra.image.ImageLoader;
import com.gardatra.net.GardatraApi;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.VideoView;
import java.util.ArrayList;

import org.linphone.mediastream.DXMediastreamer;

public class LiveRoomActivity extends Activity
					implements VoiceCallback, RoomMemberDialog.MemberDialogListener, MediaPlayer.OnCompletionListener {

	public static final int INDEX_FIRST = 0;
	public static final int INDEX_SECOND = 1;
	public static final int INDEX_THIRD = 2;

	public static final String SOURCE_YOUKU = "youku";
	public static final String SOURCE_QIYI = "qiyi";
	public static final String SOURCE_CACHE = "cache";

	public static final String[] FACE_NAMES = new String[] {
		"like","dislike","happy","jiangyou","shocked","sad","angry","moved","cheer","admire"
	};

	private VideoView videoView;
	private LinearLayout statusLayout;
	private TextView statusText;
	private LinearLayout bottomLinear;
	private ArrayList<RoomChannelListContent.RoomChannelListType> channelListTypes;
	private LinearLayout bottomLinear1;
	private LinearLayout bottomLinear2;
	private LinearLayout bottomLinear3;
	private TextView titleText;
	private ShadeImageView coverImage;
	private ImageView backgroundImage;
	private LinearLayout bottomLinearLayout;
	private RoomInfoContent roomInfo;

	private BitmapFileCache displayOptions = new BitmapFileCache();
	private ImageButton emojiButton = null;
	private Button changeVoiceInputButton = null;
	private TextView nameView = null;
	private UserProfile userProfile = null;
	private ArrayList<RoomMemberListContent.RoomMember> roomMembers = new ArrayList<RoomMemberListContent.RoomMember>();

	private String roomId = "";
	private String videoId = "";
	private String intentType = "";

	private boolean isHost = false;

	private String lastMessageId = "";
	private long lastUpdateTime = 0;

	private RelativeLayout contentLayout2 = null;

	/**
	 * One step of the polling loop. HeartbeatTask queues the next message 5000 ms after each
	 * reply, so only one poll is in flight. Once destroyed is set, no further task starts and the
	 * loop stops.
	 */
	private Handler refreshHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			if (!destroyed) {
				new HeartbeatTask().execute();
				super.handleMessage(msg);
			}
		};
	};

	private Handler exitHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// finish() runs only when handleFinishRequest returns false.
			if (!IkanUtils.handleFinishRequest(LiveRoomActivity.this)) {
				finish();
			}
			super.handleMessage(msg);
		}
	};

	public class ChannelListHolder
	{
		ArrayList<RoomChannelListContent.RoomChannel> channels = new ArrayList<RoomChannelListContent.RoomChannel>();
		String title = "";
	}

	private class TimerHandler extends Handler {
		private int sec = 0;

		@Override
		public void handleMessage(android.os.Message msg) {
			sec++;
			// Pads minutes and seconds to two digits: sec = 75 gives "01:15". Minutes are not
			// capped, so sec = 3600 gives "60:00".
			String m = sec / 60 > 9 ? "" + sec / 60 : "0" + sec / 60;
			String s = sec % 60 > 9 ? "" + sec % 60 : "0" + sec % 60;
			liveSoundTimeText.setText(String.format("%s:%s", m, s));
			// Reschedules itself every 1000 ms and keeps counting until its messages are removed.
			sendEmptyMessageDelayed(0, 1000);
		}
	}

	public class ChannelListLoader extends AsyncTask<Void, Void, Void> {

		RoomChannelListContent channelList;
		private int showLoading = 0;
		/**
		 * A showLoading of 0 swaps in the loading layout before the request; any other value
		 * leaves the current views as they are.
		 */
		ChannelListLoader(int showLoading)
		{
			this.showLoading = showLoading;
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			channelList = GardatraApi.getChannelListV4();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// On failure the loading layout stays visible and channelListTypes keeps its earlier
			// value.
			if (AppHelper.handleResponse(channelList, LiveRoomActivity.this,
					false)) { 
				bottomLinearLayout.setVisibility(View.GONE);
				contentLayout2.setVisibility(View.VISIBLE); 
				channelListTypes = channelList.getData();
			}
			super.onPostExecute(result);
		}
		
		@Override
		protected void onPreExecute() {
			if(showLoading == 0)
			{
				bottomLinearLayout.setVisibility(View.VISIBLE);
				contentLayout2.setVisibility(View.INVISIBLE);
			}
			super.onPreExecute();
		}
	}

	public class MemberListLoadTask extends AsyncTask<Void, Void, Void> {

		RoomMemberListContent memberList;

		@Override
		protected Void doInBackground(Void... params) {
			memberList = GardatraApi.getRoomMembers(roomId);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// On failure roomMembers keeps its previous list.
			if (AppHelper.handleResponse(memberList, LiveRoomActivity.this,
					false)) {
				roomMembers = memberList.getData().getMember_list();
			}
			super.onPostExecute(result);
		}
	}

	public class MusicLoadTask extends AsyncTask<Void, Void, Void> {

		private MessageBoxContent urlResult;
		private String songName = null;
		private String artistName = null;
		private String musicUrl;

		MusicLoadTask(String url, String songName, String artistName) {
			this.musicUrl = url;
			this.songName = songName;
			this.artistName = artistName;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {

			urlResult = GardatraApi.parseChannelXml(musicUrl);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// A null parse result is dropped without any message to the user.
			if (urlResult != null) {
				String playUrl = AppHelper.replaceFileName(urlResult.getData().getUrl(),
						urlResult.getData().getFileName());
				// An empty play URL shows a toast instead of playing.
				if (!playUrl.equals("")) {

					// A share comment is posted only when both names are given. The room loader
					// passes nulls, so replaying the room's latest music posts nothing.
					if (songName != null && artistName != null) {
						String content = "分享了一首歌曲:" + artistName + "《" + songName
								+ "》";
						// An empty artist gives the song name alone; otherwise "artist-song".
						String title = artistName.equals("") ? songName
								: (artistName + "-" + songName);
						new CommentTask("music", content, musicUrl, title)
								.execute();
					}

					playBgm(playUrl);
				} else {
					AppHelper.showToast("抱歉,这首歌曲暂时无法播放", 10);
				}
			}
			super.onPostExecute(result);
		}
	}

	public class PlaybackStarter extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			showBufferProgress(-1);

			bottomLinear.setVisibility(View.VISIBLE);

			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// URL resolution runs off the UI thread, and the buffering views are set up in
			// onPreExecute first.
			resolveVideoUrl();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			// Only a viewer of a video room whose owner reported a position above 0 is asked to
			// sync. Everyone else resumes from the position stored for videoId.
			if (!isOwner() && intentType.equals("INTENT_TYPE_VIDEO") && lastUpdateTime > 0)
			{
				confirmSyncProgress();
			} else {
				playVideo(getLastPlayTime(videoId));
			}
			super.onPostExecute(result);
		}

	}

	public class RoomInfoLoader extends AsyncTask<Void, Void, Void> {

		private RoomContent roomResult;

		@Override
		protected void onPreExecute() {
			bottomLinearLayout.setVisibility(View.VISIBLE);
			contentLayout2.setVisibility(View.INVISIBLE);
			super.onPreExecute();
		};

		@Override
		protected Void doInBackground(Void... params) {
			roomResult = GardatraApi.joinLiveRoom(userProfile.getId(), userProfile.getToken(), roomId);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			if(AppHelper.handleResponse(roomResult, LiveRoomActivity.this, false))
			{
				bottomLinearLayout.setVisibility(View.GONE);
				contentLayout2.setVisibility(View.VISIBLE);
				roomInfo = roomResult.getData();
				// roomId is replaced by the id the server returns, and later heartbeats and the
				// quit request use that value.
				roomId = roomResult.getData().getId();
				videoId = roomResult.getData().getChannel_id();
				//主播当前播放进度
				lastUpdateTime = AppHelper.parseLongOrDefault(roomResult.getData().getOwner_playing_time(), 0L);
				
				if(isOwner())
				{
					isHost = true;
					refreshOwnerControls();
				}
				else
				{ 
					isHost = false;
					loadOwnerInfo();
				}
				updateVoteBar(AppHelper.parseIntOrDefault(roomResult.getData().getVote_up(), 0), AppHelper.parseIntOrDefault(roomResult.getData().getVote_down(), 0));
 
				restoreLayout();

				updateRoomInfo(roomInfo.getChannel_name(), roomInfo.getCoin(), roomInfo.getMember(), roomInfo.getPv());
 
				setIntentType(roomInfo.getType());

				if (roomResult.getData().getType().equals("sound_single_room")) {

					bottomLinear.setVisibility(View.INVISIBLE);
					ImageLoader.getInstance().display(
							roomInfo.getLatest_file_url(), coverImage, null,
							displayOptions);

					ImageLoader.getInstance().display(
							roomInfo.getLatest_file_url(), backgroundImage,
							null, displayOptions);

					if (!roomInfo.getLatest_music_url().equals("")) {
						new MusicLoadTask(roomInfo.getLatest_music_url(),
								null, null).execute();
					}

					initRoomView();

					// In a sound room, the user whose id matches the room's user id gets the local
					// wave and speaker layout. Everyone else gets the incoming stream.
					if (userProfile.getId().equals(roomInfo.getUser_id())) {
						startSoundWave();
						showSpeakerLayout(); 	
					} else { 
						startAudioStreaming();
						showSpeakerLayoutWithWave();
					}
				} else {
					refreshVideoSource();
					playOrOpenWeb();
				}

				// Clearing queued messages first keeps a reloaded room from starting a second
				// polling loop.
				refreshHandler.removeMessages(0);
				refreshHandler.sendEmptyMessage(0);
			}
			else {
				// A failed join closes the activity instead of leaving the loading layout up.
				IKanApplication.scheduleFinish(LiveRoomActivity.this);
			}
			super.onPostExecute(result);
		}
	}

	public class HeartbeatTask extends AsyncTask<Void, Void, Void> {

		RoomMessageListContent messageList;

		@Override
		protected Void doInBackground(Void... params) {
			boolean firstRequest = false;
			// An empty lastMessageId marks the first request of the room.
			if (lastMessageId.equals("")) {
				firstRequest = true;
			}
			// With no room id no request is made, and messageList stays null into onPostExecute.
			if (roomId != null && !roomId.equals("")) {
				Long zero = 0L;
				// the owner reports its playback position, viewers send 0
				Long position = isOwner() ? Long.valueOf(videoView.getCurrentPosition()) : zero;
				messageList = GardatraApi.getRoomMessages(userProfile.getId(), roomId,
						lastMessageId, firstRequest, position);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (AppHelper.handleResponse(messageList, LiveRoomActivity.this, false)) {
				showMessages(messageList);
			} else {
				showErrorContent((BaseContent) messageList);
			}
			// The next poll is scheduled whether the reply succeeded or failed.
			refreshHandler.sendEmptyMessageDelayed(0, 5000);
			super.onPostExecute(result);
		}
	}

	public class HeadsetPlugReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts without a "state" extra, or with a value other than 0 or 1, change
			// nothing.
			if (intent.hasExtra("state")) {
				if (intent.getIntExtra("state", 0) == 0) { // earphones not inserted
					DXMediastreamer.a().a(false);
				} else if (intent.getIntExtra("state", 0) == 1) { // earphones inserted
					DXMediastreamer.a().a(true);
				}
			}
		}
	}

	private class QuitRoomTask extends AsyncTask<Void, Void, Void> {
		QuitLiveRoomContent quitResult;
		ProgressDialog loadingDialog;
		private boolean showDialog = false;

		/**
		 * show decides whether a non-cancelable progress dialog blocks the screen during the quit.
		 */
		QuitRoomTask(boolean show) {
			showDialog = show;
		}

		@Override
		protected void onPreExecute() {
			if (showDialog) {
				loadingDialog = new ProgressDialog(LiveRoomActivity.this);
				loadingDialog.setCancelable(false);
				loadingDialog.setMessage("正在退出房间，请稍候");
				loadingDialog.show();
			}
			super.onPreExecute();
		};

		@Override
		protected Void doInBackground(Void... params) {
			// When not logged in or not in a room, the quit request is skipped and quitResult
			// stays null.
			if(userProfile == null || roomId.equals("") )
			{
				//not logged in or not in the room
				return null;
			}
			quitResult = GardatraApi.quitLiveRoom(userProfile.getId(),
					userProfile.getToken(), roomId);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if(isHost)
			{
				if (loadingDialog != null) {
					loadingDialog.cancel();
				}
				if (AppHelper.handleResponse(quitResult, LiveRoomActivity.this,
						false)) {
					exitHandler.sendEmptyMessage(0);
				} else {
					exitHandler.sendEmptyMessage(0);
				}
			}
			super.onPostExecute(result);
		}
	}

	public class ChannelGalleryAdapter extends BaseAdapter {

		private static final int CHANNELS_PER_PAGE = 12;
		private final int layoutIds[] = { R.id.channel_layout_1,
				R.id.channel_layout_2, R.id.channel_layout_3,
				R.id.channel_layout_4, R.id.channel_layout_5,
				R.id.channel_layout_6, R.id.channel_layout_7,
				R.id.channel_layout_8, R.id.channel_layout_9,
				R.id.channel_layout_10, R.id.channel_layout_11,
				R.id.channel_layout_12 };
		private final int textIds[] = { R.id.channel_text_1, R.id.channel_text_2,
				R.id.channel_text_3, R.id.channel_text_4, R.id.channel_text_5,
				R.id.channel_text_6, R.id.channel_text_7, R.id.channel_text_8,
				R.id.channel_text_9, R.id.channel_text_10, R.id.channel_text_11,
				R.id.channel_text_12 };

		/**
		 * Array sizes must equal CHANNELS_PER_PAGE, because getView indexes them from 0 to 11.
		 */
		public class ChannelViewHolder {
			private LinearLayout[] layouts = new LinearLayout[12];
			private TextView[] texts = new TextView[12];
		}

		/**
		 * Total pages is the sum of ceil(size / 12) over all types. Null or empty types add
		 * nothing, so 30 and 24 channels give 3 + 2 = 5 pages, and no list gives 0.
		 */
		@Override
		public int getCount() {
			int count = 0;
			if (channelListTypes == null || channelListTypes.size() <= 0)
				return count;

			for (RoomChannelListContent.RoomChannelListType type : channelListTypes) {
				if (type == null || type.getChannels() == null
						|| type.getChannels().size() == 0) {
					continue;
				}
				// Whole pages only when size is an exact multiple of 12; otherwise one more page
				// holds the remainder.
				if (type.getChannels().size() % CHANNELS_PER_PAGE == 0) {
					count += type.getChannels().size() / CHANNELS_PER_PAGE;
				} else {
					count += type.getChannels().size() / CHANNELS_PER_PAGE + 1;
				}
			}
			return count;
		}

		/**
		 * Turns a flat page position into one page of one channel type. Each non-empty type owns
		 * ceil(size / 12) consecutive pages, and position is reduced by that count for every type
		 * it passes. Example: types of 30 and 5 channels give pages 0–2 and 3. Position 1 takes
		 * channels 12–23 of the first type, and position 3 becomes 0 and takes all 5 of the
		 * second.
		 */
		@Override
		public Object getItem(int position) {
			ChannelListHolder holder = new ChannelListHolder();
			for (int i = 0; i < channelListTypes.size(); i++) {
				RoomChannelListContent.RoomChannelListType type = channelListTypes.get(i);
				if (type == null || type.getChannels() == null
						|| type.getChannels().size() == 0) {
					continue;
				}

				int count = 0;
				if (type.getChannels().size() % CHANNELS_PER_PAGE == 0) {
					count = type.getChannels().size() / CHANNELS_PER_PAGE;
				} else {
					count = type.getChannels().size() / CHANNELS_PER_PAGE + 1;
				}
				if (position == 0) {
					if (count > 1) {
						for (int j = 0; j < CHANNELS_PER_PAGE; j++) {
							holder.channels.add(type.getChannels().get(j));
						}
					} else {
						for (int j = 0; j < type.getChannels().size(); j++) {
							holder.channels.add(type.getChannels().get(j));
						}
					}

					holder.title = type.getType_name();
					break;
				}
				// The last page of a type runs to the end of its list, and earlier pages take
				// exactly 12.
				if ((position + 1) < count) {
					for (int j = position * CHANNELS_PER_PAGE; j < (position + 1)
							* CHANNELS_PER_PAGE; j++) {
						holder.channels.add(type.getChannels().get(j));
					}

					holder.title = type.getType_name();
					break;
				} else if ((position + 1) == count) {
					for (int j = position * CHANNELS_PER_PAGE; j < type
							.getChannels().size(); j++) {
						holder.channels.add(type.getChannels().get(j));
					}

					holder.title = type.getType_name();
					break;
				}
				position -= count;
			}
			return holder;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			ChannelViewHolder holder = null;
			LayoutInflater inflater = getLayoutInflater();
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.gardatra_live_room_channel_gallery_item, null);

				int pos = 0;
				holder = new ChannelViewHolder();

				// layoutIds and textIds are read in step by index, so both must keep the same
				// order and hold 12 entries to fill the 12-slot holder arrays.
				for (int id : layoutIds) {
					holder.layouts[pos] = (LinearLayout) convertView
							.findViewById(id);
					holder.texts[pos] = (TextView) convertView
							.findViewById(textIds[pos]);
					pos++;
				}
				convertView.setTag(holder);

				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// swallow clicks on the page background
					}
				});
			} else {
				holder = (ChannelViewHolder) convertView.getTag();
			}

			// Cells are a quarter of the width returned for a margin of 24, and each cell's height
			// is 3/4 of its width. With 720 that gives 180 × 135.
			int with = AppHelper.calcWidthMinus(LiveRoomActivity.this, 24);
			for (int i = 0; i < CHANNELS_PER_PAGE; i++) {
				holder.layouts[i].setLayoutParams(new LinearLayout.LayoutParams(with / 4,
						(with / 4) * 3 / 4));
				holder.layouts[i]
						.setBackgroundResource(R.drawable.android_live_room_choose_channel_bg);
			}

			ChannelListHolder channelList = (ChannelListHolder) getItem(position);
			// Slots past the page's channel count are hidden, so a 5-channel page shows 5 cells.
			for (int i = 0; i < CHANNELS_PER_PAGE; i++) {
				if (i < channelList.channels.size()) {
					final RoomChannelListContent.RoomChannel channel = channelList.channels
							.get(i);
					
					holder.texts[i].setText(channel.getChannel_name());
					holder.layouts[i].setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if(isHost)
							{
								channel.getLive_site().equals("");
							}
							else{
								
								if(channel.getLive_site().equals(""))
								{
									new RoomLoadTask(channel.getId(), channel.getChannel_type()).execute();
								}
								else
								{
									AlertDialog.Builder builder = new AlertDialog.Builder(LiveRoomActivity.this);
									builder.setTitle("声明");
									builder.setMessage("你将访问电视直播服务提供商的网站，点击右上角的\"加入直播间\"即可。慢慢看仅提供流媒体的播放功能，版权归原提供商所有。");
									builder.setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											// the button only closes the dialog
										}
									});
									builder.create().show();
								}
							}
						}
					});
				} else {
					holder.layouts[i].setVisibility(View.INVISIBLE);
				}
			}

			return convertView;
		}

	}
}
