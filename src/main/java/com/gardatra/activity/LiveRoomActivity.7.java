package com.gardatra.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solmevia.database.UserProfile;
import com.solmevia.ui.IKanApplication;
import com.gardatra.base.AppHelper;
import com.gardatra.base.ShareImageController;
import com.gardatra.base.VoiceCallback;
import com.gardatra.content.BaseContent;
import com.gardatra.content.CommentResult;
import com.gardatra.content.LiveInfoContent;
import com.gardatra.content.RoomChannelListContent.RoomChannel;
import com.gardatra.content.RoomContent;
import com.gardatra.content.RoomInfoContent;
import com.gardatra.content.VideoInfoContent.BigScreenItem;
import com.gardatra.content.VideoInfoContent.VideoSourceItem;
import com.gardatra.custom.CircleAvatar;
import com.gardatra.custom.RoomCreateDialog;
import com.gardatra.custom.RoomMemberDialog;
import com.gardatra.net.GardatraApi;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.VideoView;
import java.util.ArrayList;

public class LiveRoomActivity extends Activity implements VoiceCallback,
		RoomMemberDialog.RoomMemberListener, MediaPlayer.OnCompletionListener {

	public static final int DEFAULT_WHAT = 0;

	public static final String SOURCE_YOUKU = "youku";

	public static final String SOURCE_QIYI = "qiyi";

	public static final String SOURCE_CACHE = "cache";

	public static final String[] EMOTION_TYPES = { "like", "dislike", "happy",
			"jiangyou", "shocked", "sad", "angry", "moved", "cheer", "admire" };

	public static final int[] USER_TEXT_IDS = {
			com.solmevia.ui.R.id.live_user_text_1, com.solmevia.ui.R.id.live_user_text_2,
			com.solmevia.ui.R.id.live_user_text_3, com.solmevia.ui.R.id.live_user_text_4,
			com.solmevia.ui.R.id.live_user_text_5 };

	private VideoView videoView;

	private LinearLayout bottomBar2;

	private LinearLayout bottomLinear;

	private LinearLayout bottomPanel3;

	private TextView channelNameView;

	private LinearLayout contentLayout;

	private TextView nameView = null;

	private TextView deltaText;

	private EditText inputEdit = null;

	private UserProfile userProfile = null;

	private RoomInfoContent roomInfo;
	private ShareImageController deviceInfo = null;
	private ImageView chooseSourceIcon;
	private String roomId = "";
	private String videoId = "";
	private boolean isHost = false;
	private LinearLayout bottomLinearLayout;
	private RelativeLayout contentLayout2 = null;
	private RoomCreateDialog customDialog = null;
	private ImageShareTask imageTask = null;
	private String roomTitle = "";

	private VideoSourceItem currentSource = null;

	private Handler refreshHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Once destroyed, messages are ignored and no heartbeat task starts. Each message
			// starts exactly one task.
			if (!destroyed) {
				RoomHeartBeatTask heartBeatTask = new RoomHeartBeatTask();
				heartBeatTask.execute();

				super.handleMessage(msg);
			}
		}

	};

	private class RoomLoadTask extends AsyncTask<Void, Void, Void> {

		private RoomContent roomContent = null;
		private String roomId;
		private String type;

		RoomLoadTask(String roomId, String type) {
			super();
			this.roomId = roomId;
			this.type = type;
		}

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			bottomLinearLayout.setVisibility(View.VISIBLE);
			contentLayout2.setVisibility(View.INVISIBLE);
		}

		@Override
		protected Void doInBackground(Void... params) {

			// Unknown types, and INTENT_TYPE_LIVE, send an empty channel id.
			String channelId = "";
			if (type.equals("INTENT_TYPE_VIDEO")) {
				channelId = "video_item";
			} else if (type.equals("INTENT_TYPE_SPORT")) {
				channelId = "999";
			} else if (type.equals("INTENT_TYPE_LIVE")) {

				channelId = "";
			} else if (type.equals("INTENT_TYPE_SOUND_SINGLE")) {
				channelId = "sound_single_room";

			}
			// Without a profile no request is made and roomContent stays null.
			if (userProfile != null)
				roomContent = GardatraApi.createRoom(userProfile.getId(),
						userProfile.getToken(), channelId, "", this.roomId);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			super.onPostExecute(result);
			bottomLinearLayout.setVisibility(View.GONE);
			contentLayout2.setVisibility(View.VISIBLE);
			if (AppHelper.handleResponse(roomContent, LiveRoomActivity.this,
					true) && roomContent.getData() != null) {
				roomInfo = roomContent.getData();
				// The server's room id replaces the one requested, and the creator becomes host
				// before the owner controls are refreshed.
				LiveRoomActivity.this.roomId = roomInfo.getId();
				isHost = true;
				refreshOwnerControls();
				restoreLayout();
				updateRoomInfo(roomInfo.getChannel_name(),
						roomInfo.getCoin(), roomInfo.getMember(),
						roomInfo.getPv());

				if (roomInfo.getType().equals("sound_single_room")) {
					exitFullscreen();
					bottomLinear.setVisibility(View.INVISIBLE);

					customDialog = new RoomCreateDialog(LiveRoomActivity.this);
					customDialog.show();
					customDialog
							.setOnDismissListener(new DialogInterface.OnDismissListener() {

								@Override
								public void onDismiss(DialogInterface dialog) {

									// Clear the reference on dismiss, so customDialog is non-null
									// only while the dialog is up.
									customDialog = null;
								}
							});
					customDialog
							.setCallback(new RoomCreateDialog.RoomCreateCallback() {

								@Override
								public void onConfirm(String title,
										boolean isOpen,
										ShareImageController dInfo) {

									// hasTitle is true here, so dInfo must be non-null:
									// doInBackground reads its bound flags.
									RoomSettingTask task = new RoomSettingTask(
											isOpen, true, title, dInfo);
									task.execute();

								}
							});

					initRoomView();
					startSoundWave();
					showSpeakerLayout();
					// Drop any pending heartbeat message first so only one is queued.
					refreshHandler.removeMessages(DEFAULT_WHAT);
					refreshHandler.sendEmptyMessage(DEFAULT_WHAT);

				} else {
					refreshVideoSource();
					// When the source must be fetched through a web page, that page opens with
					// request code 21 and no heartbeat is started here.
					if (currentSource != null
							&& currentSource.getGet_web().equals("true")) {
						AppHelper.openGetVideoFromWebSimple(
								LiveRoomActivity.this,
								currentSource.getFrom_url(), 21);
					} else {
						playOrOpenWeb();
						refreshHandler.sendEmptyMessage(DEFAULT_WHAT);
					}
				}
			} else {
				IKanApplication.scheduleFinish(LiveRoomActivity.this);
			}

		}

	}

	private class RoomSwitchTask extends AsyncTask<Void, Void, Void> {

		private ProgressDialog progressDialog = null;
		private RoomContent roomContent = null;
		private String videoId = null;

		RoomSwitchTask(String videoId) {

			super();
			this.videoId = videoId;
		}

		@Override
		protected Void doInBackground(Void... params) {

			if (userProfile != null)
				roomContent = GardatraApi.changeRoomChannel(userProfile.getId(),
						userProfile.getToken(), roomId,
						"video_item", videoId, "");
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			super.onPostExecute(result);
			if (progressDialog != null)
				progressDialog.cancel();
			if (AppHelper.handleResponse(roomContent, LiveRoomActivity.this,
					true)) {
				roomInfo = roomContent.getData();
				// The new video id is adopted only after the server accepts the switch.
				LiveRoomActivity.this.videoId = this.videoId;
				updateRoomInfo(roomInfo.getChannel_name(), roomInfo.getCoin(),
						roomInfo.getMember(), roomInfo.getPv());
				refreshVideoSource();
				playOrOpenWeb();
			}

		}

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			videoView.pause();
			progressDialog = new ProgressDialog(LiveRoomActivity.this);
			progressDialog.setMessage("切换中...");
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}

	private class RoomSettingTask extends AsyncTask<Void, Void, Void> {

		private ProgressDialog progressDialog = null;
		private BaseContent result = null;
		private boolean isOpen = false;
		private boolean hasTitle = false;
		private String title = null;
		private ShareImageController deviceInfo = null;

		/**
		 * This form leaves title and deviceInfo null, so it is only valid with hasTitle false.
		 */
		public RoomSettingTask(boolean isOpen, boolean hasTitle) {

			super();
			this.isOpen = isOpen;
			this.hasTitle = hasTitle;
		}

		public RoomSettingTask(boolean isOpen, boolean hasTitle, String title,
				ShareImageController dInfo) {

			super();
			this.isOpen = isOpen;
			this.hasTitle = hasTitle;
			this.deviceInfo = dInfo;
			this.title = title;

		}

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			progressDialog = new ProgressDialog(LiveRoomActivity.this);
			progressDialog.setMessage("提交中...");
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {

			if (userProfile != null) {
				if (hasTitle) {
					result = GardatraApi.changeRoomAuthority(
							userProfile.getId(), userProfile.getToken(),
							roomId, isOpen, hasTitle, title,
							deviceInfo.isSinaBound(),
							deviceInfo.isTencentBound(),
							deviceInfo.isRenrenBound(), deviceInfo.isQqBound());
				} else {
					result = GardatraApi.changeRoomAuthority(
							userProfile.getId(), userProfile.getToken(),
							roomId, isOpen, hasTitle, "", false, false, false,
							false);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			super.onPostExecute(result);
			if (progressDialog != null)
				progressDialog.cancel();
			if (AppHelper.handleResponse(this.result, LiveRoomActivity.this,
					true)) {
				// Open state is stored as the string "1" or "0".
				if (isOpen) {
					roomInfo.setIs_open("1");
				} else {
					roomInfo.setIs_open("0");
				}
				refreshOwnerControls();
				// An empty title keeps the current one.
				if (hasTitle && !title.equals("")) {
					roomTitle = title;
					deltaText.setText(title);

				}
			} else {
				handleApiResult(this.result);
			}
		}
	}

	private class CommentTask extends AsyncTask<String, Void, Void> {

		private ProgressDialog progressDialog = null;
		private CommentResult result;
		private String content = null;
		private String type = null;
		private String extra = null;
		private String tag = null;

		public CommentTask(String type, String content, String extra, String tag) {

			super();
			this.content = content;
			this.type = type;
			this.extra = extra;
			this.tag = tag;
		}

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			// The input is cleared and the message shown locally before the request is sent. On
			// failure only a toast follows, and the local message stays.
			inputEdit.setText("");
			if (type.equals("text")) {
				sendTextMessage(content);
			} else if (type.equals("face")) {
				showFaceBubble(userProfile.getNickname(), content);
				sendFaceMessage(content);
			}
		}

		@Override
		protected Void doInBackground(String... params) {

			if (userProfile != null) {
				// Share flags come from the activity's deviceInfo field.
				result = GardatraApi.postLiveRoomText(userProfile.getId(),
						userProfile.getToken(), roomId, type, content, extra,
						tag, deviceInfo.isSinaBound(),
						deviceInfo.isTencentBound(), deviceInfo.isRenrenBound(),
						deviceInfo.isQqBound());
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			super.onPostExecute(result);
			if (progressDialog != null)
				progressDialog.cancel();
			if (!AppHelper.handleResponse(this.result, LiveRoomActivity.this,
					true)) {

				AppHelper.showToast("发送失败", 10);
				handleApiResult(this.result);
			}
		}
	}

	public class VideoSwitchTask extends AsyncTask<Void, Void, Void> {

		private ProgressDialog progressDialog = null;
		private String videoId = null;
		private LiveInfoContent liveInfo = null;

		VideoSwitchTask(String videoId) {

			super();
			this.videoId = videoId;

		}

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			videoView.pause();
			progressDialog = new ProgressDialog(LiveRoomActivity.this);
			progressDialog.setMessage("切换中...");
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {

			// Channel info is fetched without user credentials.
			liveInfo = GardatraApi.getChannelInfo("video_item", videoId);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			super.onPostExecute(result);
			if (progressDialog != null)
				progressDialog.cancel();
			if (AppHelper.handleResponse(liveInfo, LiveRoomActivity.this,
					false)) {
				LiveRoomActivity.this.videoId = liveInfo.getData().getId();

				// Copy the new video's fields into roomInfo before refreshVideoSource, which reads
				// the sources from it.
				roomInfo.setPhone_videos(liveInfo.getData().getPhone_videos());
				roomInfo.setBig_screen(liveInfo.getData().getBig_screen());

				roomInfo.setChannel_name(liveInfo.getData().getChannel_name());
				roomInfo.setId(liveInfo.getData().getId());
				roomInfo.setPrev(liveInfo.getData().getPrev());
				roomInfo.setNext(liveInfo.getData().getNext());
				roomInfo.setSub_enname(liveInfo.getData().getSub_enname());
				channelNameView.setText(roomInfo.getChannel_name());
				refreshVideoSource();
				playOrOpenWeb();
			}
		}

	}

	public class ChannelListHolder {
		ArrayList<RoomChannel> channels = new ArrayList<RoomChannel>();

		String title = "";
	}

	public String getPathFromUri(Uri uri) {

		// Reads the _data column of the first row. managedQuery hands the cursor to the activity,
		// so it is not closed here.
		Cursor cursor = this.managedQuery(uri,
				new String[] { "_data" }, null, null, null);
		int column_index = cursor.getColumnIndexOrThrow("_data");
		cursor.moveToFirst();
		String path = cursor.getString(column_index);

		return path;
	}

	public class ImageShareTask extends AsyncTask<Void, Void, Void> {

		private CommentResult result;
		private String roomId;

		ImageShareTask(String roomId) {

			this.roomId = roomId;
		}

		@Override
		protected Void doInBackground(Void... params) {

			if (userProfile != null) {
				// The activity's room id and this task's own roomId go in as two separate
				// arguments.
				result = GardatraApi.postLiveRoomPicture(userProfile.getId(),
						userProfile.getToken(), LiveRoomActivity.this.roomId,
						roomId, "分享了一张图片", progressHandler);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			super.onPostExecute(result);
			// Progress message 0 marks the start of the upload and -1 its end.
			progressHandler.sendEmptyMessage(-1);
			// Clearing the field lets a new share task be created.
			imageTask = null;
			if (!AppHelper
					.handleResponse(this.result, LiveRoomActivity.this, true)) {
				AppHelper.showToast("上传失败", 10);
			}
		}

		@Override
		protected void onPreExecute() {

			progressHandler.sendEmptyMessage(0);
			super.onPreExecute();
		}

	}

	public class SourceAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

		public class SourceViewHolder {
			ImageView icon;
			TextView name;
			ImageView selectedIcon;
		}

		private ArrayList<BigScreenItem> bigScreenItems = null;
		private ArrayList<VideoSourceItem> videoSourceItems = null;
		private Dialog dialog;
		private int sourceType = 0;

		SourceAdapter(int sourceType) {

			super();
			this.sourceType = sourceType;
		}

		@Override
		public int getCount() {

			// A sourceType of 0 lists bigScreenItems one row each; any other value lists the
			// expanded video sources.
			if (sourceType != 0) {// 有多个源
				int count = 0;

				for (VideoSourceItem item : videoSourceItems) {
					if (!item.getVideo_url().equals("")) {
						count++;
					}
					if (!item.getVideo_url_h().equals("")) {
						count++;
					}

					if (!item.getVideo_url_s().equals("")) {
						count++;
					}

					if (!item.getFrom_url().equals("")
							&& item.getGet_web().equals("true")) {
						count++;
					}

				}
				return count;
			} else {
				return bigScreenItems.size();
			}

		}

		@Override
		public Object getItem(int position) {

			// For multi-source lists each VideoSourceItem expands into up to four rows, in this
			// order: video_url (type 0), video_url_h (type 1), video_url_s (type 2), then from_url
			// when get_web is "true" (type 3). getCount must test the same conditions in the same
			// order. For example, A has url and url_s and B has url_h: count is 3, position 1
			// gives A with type 2, and position 2 gives B with type 1. A position at or past the
			// count returns null.
			if (sourceType != 0) {// 有多个源
				int count = position + 1;
				for (VideoSourceItem item : videoSourceItems) {
					if (!item.getVideo_url().equals("")) {
						count--;
						if (count == 0) {
							// The row type is written onto the shared item, so it holds whatever
							// the most recent getItem call set.
							item.setVideo_type(0);
							return item;
						}
					}
					if (!item.getVideo_url_h().equals("")) {
						count--;
						if (count == 0) {
							item.setVideo_type(1);
							return item;
						}
					}

					if (!item.getVideo_url_s().equals("")) {
						count--;
						if (count == 0) {
							item.setVideo_type(2);
							return item;
						}
					}

					if (!item.getFrom_url().equals("")
							&& item.getGet_web().equals("true")) {
						count--;
						if (count == 0) {
							item.setVideo_type(3);
							return item;
						}

					}
				}
				return null;
			} else {
				return bigScreenItems.get(position);
			}

		}

		@Override
		public long getItemId(int position) {

			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			SourceViewHolder holder;
			if (convertView == null) {
				holder = new SourceViewHolder();
				convertView = getLayoutInflater()
						.inflate(
								com.solmevia.ui.R.layout.watch_control_choose_source_dialog_listarray,
								null);
				holder.icon = (ImageView) convertView
						.findViewById(com.solmevia.ui.R.id.source_icon);
				holder.name = (TextView) convertView
						.findViewById(com.solmevia.ui.R.id.source_name);
				holder.selectedIcon = (ImageView) convertView
						.findViewById(com.solmevia.ui.R.id.source_select_icon);
				convertView.setTag(holder);

			} else {
				holder = (SourceViewHolder) convertView.getTag();
			}

			if (sourceType != 0) {// 有多个源
				VideoSourceItem item = (VideoSourceItem) getItem(position);
				holder.name.setText(getSiteDisplayName(item.getSite(),
						item.getVideo_type()));
				holder.icon.setImageResource(getSiteIcon(item.getSite(),
						item.getVideo_type()));
				// currentSource must be non-null before a multi-source list is shown.
				if (currentSource.getSite().equals(item.getSite())
						&& currentSource.getVideo_type() == item
								.getVideo_type()) {
					holder.selectedIcon.setVisibility(View.VISIBLE);
				} else {

					holder.selectedIcon.setVisibility(View.INVISIBLE);

				}
			} else {
				BigScreenItem item = (BigScreenItem) getItem(position);
				// Big-screen rows use type -1 for the name and 0 for the icon.
				holder.name.setText(getSiteDisplayName(item.getSite(), -1));
				holder.icon.setImageResource(getSiteIcon(item.getSite(), 0));
			}

			return convertView;
		}

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {

			// This cast holds only for multi-source lists, so the adapter must be the click
			// listener only when sourceType is non-zero. setDialog must have been called before
			// any click.
			VideoSourceItem item = (VideoSourceItem) getItem(position);
			if (!(currentSource.getSite().equals(item.getSite()) && currentSource
					.getVideo_type() == item.getVideo_type())) {
				// Clone, because a later getItem call on the same item would otherwise rewrite
				// currentSource's video type.
				currentSource = (VideoSourceItem) item.clone();
				chooseSourceIcon.setImageResource(getSiteIcon(
						currentSource.getSite(), currentSource.getVideo_type()));
				updateSourceTitle();
				// Pause the current stream before the new source starts.
				videoView.pause();
				playOrOpenWeb();
			}
			dialog.dismiss();

		}

		public void setBigScreenItems(ArrayList<BigScreenItem> bigScreenItems) {

			this.bigScreenItems = bigScreenItems;
		}

		public ArrayList<BigScreenItem> getBigScreenItems() {

			return this.bigScreenItems;
		}

		public void setVideoSourceItems(
				ArrayList<VideoSourceItem> videoSourceItems) {

			this.videoSourceItems = videoSourceItems;
		}

		public ArrayList<VideoSourceItem> getVideoSourceItems() {

			return this.videoSourceItems;
		}

		public void setDialog(Dialog dialog) {

			this.dialog = dialog;
		}
	}

	public class ViewHolder {
		private RelativeLayout container;
		private ImageView circle;
		private CircleAvatar avatar;
		private ImageView badgeIcon;
		private RelativeLayout rankContainer;
		private ImageView rankIcon;
		private TextView rankText;
		private TextView nameView;
		private ProgressBar progress;
		private ImageView errorIcon;
		private LinearLayout infoLayout;
		private int index;

	}

	private class TimerHandler extends Handler {
		private int elapsedSeconds = 0;

		@Override
		public void handleMessage(Message message) {
			elapsedSeconds += 1;
			int minutes = elapsedSeconds / 60;
			int seconds = elapsedSeconds % 60;
			liveSoundTimeText.setText(String.format("%02d:%02d", minutes, seconds));
			sendEmptyMessageDelayed(DEFAULT_WHAT, 1000);
		}
	}

	public class PlaybackStarter extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			resolveVideoUrl();
			return null;
		}

		@Override
		protected void onPreExecute() {
			// loading indicator
			showBufferProgress(-1);
			bottomLinear.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Void result) {
			// Non-owners in a video room with a known last update time are asked to sync first.
			// Everyone else resumes from the last play time saved for videoId.
			if (!isOwner() && intentType.equals("INTENT_TYPE_VIDEO") && lastUpdateTime > 0) {
				confirmSyncProgress();
			} else {
				playVideo(getLastPlayTime(videoId));
			}

			super.onPostExecute(result);
		}
	}

}
