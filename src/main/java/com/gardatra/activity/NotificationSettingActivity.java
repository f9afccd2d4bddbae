/*
 * Edits the user's notification preferences, which are six on/off toggles and a start/end time
 * window. The values are sent to the server and then kept in SettingsStore. Current values live in
 * view tags: a Boolean on each toggle and an Integer on each hour and minute text. Every read
 * casts those tags, so onResume must fill them through loadSettings and refreshToggles before any
 * click. Any edit posts message 0 to uiHandler, which shows the save button. Saving runs
 * SaveSettingTask, which posts the tag values and, only on a successful response, writes them to
 * SettingsStore and schedules the activity to finish.
 */
package com.gardatra.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.solmevia.common.AppCache;
import com.solmevia.common.IkanUtils;
import com.solmevia.database.UserProfile;
import com.solmevia.ui.IKanApplication;
import com.solmevia.ui.R;
import com.solmevia.utility.PageTracker;
import com.gardatra.base.AppHelper;
import com.gardatra.base.SettingsStore;
import com.gardatra.content.BaseContent;
import com.gardatra.net.GardatraApi;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class NotificationSettingActivity extends Activity {
	/**
	 * Posts the current settings to the server under a non-cancelable dialog. The settings are
	 * applied locally only if the server accepts the response.
	 */
	public class SaveSettingTask extends AsyncTask<Void, Void, Boolean> {
		BaseContent response = null;
		private ProgressDialog progressDialog = null;

		@Override
		protected Boolean doInBackground(Void... params) {
			return this.saveInBackground(params);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			this.showSaveResult(result);
		}

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(NotificationSettingActivity.this);
			progressDialog.setMessage("提交中...");
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			progressDialog.show();
			super.onPreExecute();
		}

		/**
		 * Builds the request from the view tags. The time window goes as two formatted strings and
		 * each toggle as a flag string. newMessageButton drives both chat keys and
		 * replyCommentButton drives both review-comment keys, so each of those pairs always
		 * carries the same value. The server reply is stored in response, and showSaveResult
		 * judges success from it rather than from the returned value.
		 */
		protected Boolean saveInBackground(Void... params) {
			List<NameValuePair> values = new ArrayList<NameValuePair>();
			String startTime = SettingsStore.formatTime((Integer) startHourText.getTag(), (Integer) startMinuteText
					.getTag());
			String endTime = SettingsStore.formatTime((Integer) endHourText.getTag(), (Integer) endMinuteText.getTag());
			values.add(new BasicNameValuePair("send_date_start", startTime));
			values.add(new BasicNameValuePair("send_date_end", endTime));

			values.add(new BasicNameValuePair("review_comment", SettingsStore
					.toFlagString((Boolean) commentReplyButton.getTag())));
			values.add(new BasicNameValuePair("chat_chatroom", SettingsStore.toFlagString((Boolean) newMessageButton
					.getTag())));
			values.add(new BasicNameValuePair("chat_dialog", SettingsStore
					.toFlagString((Boolean) newMessageButton.getTag())));
			values.add(new BasicNameValuePair("fav_new_update", SettingsStore
					.toFlagString((Boolean) collectUpdateButton.getTag())));
			values.add(new BasicNameValuePair("friend_invite_watch", SettingsStore
					.toFlagString((Boolean) friendsInviteButton.getTag())));

			values.add(new BasicNameValuePair("review_comment_by_oneself", SettingsStore
					.toFlagString((Boolean) replyCommentButton.getTag())));
			values.add(new BasicNameValuePair("review_comment_by_others", SettingsStore
					.toFlagString((Boolean) replyCommentButton.getTag())));

			values.add(new BasicNameValuePair("follow", SettingsStore.toFlagString((Boolean) attentionButton.getTag())));

			response = GardatraApi.updateNotifySettings(userProfile.getId(), userProfile.getToken(), values,
					false);
			return null;

		}

		/**
		 * Success is judged by AppHelper.handleResponse on the stored response. On success the
		 * tags are copied into SettingsStore, a toast confirms the save and the finish is
		 * scheduled. Otherwise the screen stays open with the edits still in place. saveTask is
		 * cleared in both cases.
		 */
		protected void showSaveResult(Boolean result) {
			progressDialog.cancel();
			boolean resultLogin = AppHelper.handleResponse(response, NotificationSettingActivity.this, true);

			if (true == resultLogin) {
				saveSettings();
				IkanUtils.showToast("设置保存成功", 10);

				IKanApplication.scheduleFinish(NotificationSettingActivity.this);
			}

			super.onPostExecute(result);
			NotificationSettingActivity.this.saveTask = null;
		}
	}

	TextView titleText;
	RelativeLayout leftButton;
	RelativeLayout rightButton = null;

	TextView rightButtonName = null;
	TextView startHourText;
	TextView startMinuteText;

	TextView endHourText;
	TextView endMinuteText;
	LinearLayout startLayout;
	LinearLayout endLayout;

	ImageButton collectUpdateButton;
	ImageButton attentionButton;
	ImageButton newMessageButton;
	ImageButton commentReplyButton;
	ImageButton friendsInviteButton;

	ImageButton replyCommentButton;
	/**
	 * Created in onCreate after initViews. The listeners reach it only on user input, which comes
	 * later.
	 */
	Handler uiHandler;

	/**
	 * Refreshed from AppCache on every resume. A null profile or an empty id sends the save click
	 * to the login screen.
	 */
	UserProfile userProfile;

	public Drawable defaultDrawable = null;
	SaveSettingTask saveTask = null;

	/**
	 * Shared by all six toggles: it flips the Boolean tag, repaints the button and reveals the
	 * save button. Example: a tag of true becomes false and the disabled drawable is set.
	 */
	View.OnClickListener toggleClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			boolean state = (Boolean) v.getTag();
			state = !state;
			setToggleState(v, state);
			uiHandler.sendEmptyMessage(0);
		}
	};

	/**
	 * Writes the picked start time into the text views and their tags, then reveals the save
	 * button. Nothing is stored until a save succeeds.
	 */
	public TimePickerDialog.OnTimeSetListener startTimeListener = new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			setStartHour(hourOfDay);
			setStartMinute(minute);
			uiHandler.sendEmptyMessage(0);
		}
	};

	/**
	 * Works like startTimeListener, for the end of the window.
	 */
	public TimePickerDialog.OnTimeSetListener endTimeListener = new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			setEndHour(hourOfDay);
			setEndMinute(minute);
			uiHandler.sendEmptyMessage(0);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IkanUtils.ensureUserProfile(getApplicationContext());
		setContentView(R.layout.gardatra_notification_setting);
		initViews();

		// 0 shows the save button, 1 hides it
		uiHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					rightButton.setVisibility(View.VISIBLE);
				} else if (msg.what == 1) {
					rightButton.setVisibility(View.GONE);
				}

				super.handleMessage(msg);
			}

		};

	}

	@Override
	protected void onPause() {
		super.onPause();
		PageTracker.trackPause(this);
	}

	/**
	 * Reloads the stored values on each resume, so the tags are set before any listener reads
	 * them. Unsaved edits are replaced by the stored values whenever the activity comes back.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		userProfile = AppCache.getCurrentUser();
		this.loadSettings();
		refreshToggles();
		PageTracker.trackResume(this);
	}

	public void initViews() {
		titleText = (TextView) findViewById(R.id.gardatra_second_titlebar2_title);
		titleText.setText("提醒设置");
		leftButton = (RelativeLayout) findViewById(R.id.gardatra_second_titlebar2_leftbutton);
		leftButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		rightButton = (RelativeLayout) findViewById(R.id.gardatra_second_titlebar2_rightbutton);
		// Hidden until the first edit; the uiHandler message makes it visible.
		rightButton.setVisibility(View.INVISIBLE);
		rightButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Saving needs a signed-in user. A window whose start and end have the same hour
				// and minute, such as 22:00 to 22:00, is refused with a toast.
				if (null != userProfile && !userProfile.getId().equals("")) {
					if ((startHourText.getTag() == endHourText.getTag() && startMinuteText.getTag() == endMinuteText
							.getTag())) {
						AppHelper.showToast("开始时间和结束时间不能相同", 10);
					} else {
						saveTask = new SaveSettingTask();
						saveTask.execute();
					}
				} else {
					AppHelper.openLogin((Context) NotificationSettingActivity.this);
				}
			}
		});

		rightButtonName = (TextView) findViewById(R.id.gardatra_second_titlebar2_rightbutton_name);
		rightButtonName.setText("保存");

		startHourText = (TextView) findViewById(R.id.time_start_hour);
		startMinuteText = (TextView) findViewById(R.id.time_start_minute);

		endHourText = (TextView) findViewById(R.id.time_end_hour);
		endMinuteText = (TextView) findViewById(R.id.time_end_minute);
		startLayout = (LinearLayout) findViewById(R.id.time_start_layout);
		startLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The picker opens at the current tag values, in 24-hour mode because the last
				// argument is true.
				TimePickerDialog dlg = new TimePickerDialog(NotificationSettingActivity.this, startTimeListener,
						(Integer) startHourText.getTag(), (Integer) startMinuteText.getTag(), true);
				dlg.setTitle("设置开始时间");
				dlg.show();

			}
		});
		endLayout = (LinearLayout) findViewById(R.id.time_end_layout);
		endLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				TimePickerDialog dlg = new TimePickerDialog(NotificationSettingActivity.this, endTimeListener,
						(Integer) endHourText.getTag(), (Integer) endMinuteText.getTag(), true);
				dlg.setTitle("设置结束时间");
				dlg.show();
			}
		});

		collectUpdateButton = (ImageButton) findViewById(R.id.collect_program_update_btn);
		attentionButton = (ImageButton) findViewById(R.id.attention_me_btn);
		newMessageButton = (ImageButton) findViewById(R.id.new_message_btn);
		commentReplyButton = (ImageButton) findViewById(R.id.comment_reply_btn);
		friendsInviteButton = (ImageButton) findViewById(R.id.friends_invite_btn);
		replyCommentButton = (ImageButton) findViewById(R.id.reply_comment_btn);

		collectUpdateButton.setOnClickListener(toggleClickListener);
		attentionButton.setOnClickListener(toggleClickListener);
		newMessageButton.setOnClickListener(toggleClickListener);
		commentReplyButton.setOnClickListener(toggleClickListener);
		friendsInviteButton.setOnClickListener(toggleClickListener);
		replyCommentButton.setOnClickListener(toggleClickListener);
	}

	/**
	 * Keeps the drawable and the Boolean tag in step; the tag is what saveInBackground and
	 * saveSettings read.
	 */
	private void setToggleState(View button, boolean state) {
		if (!state) {
			button.setBackgroundResource(R.drawable.android_button_disable);
		} else {
			button.setBackgroundResource(R.drawable.android_button_enable);
		}

		button.setTag(Boolean.valueOf(state));
	}

	/**
	 * Sets each toggle from its value in SettingsStore.
	 */
	public void refreshToggles() {
		setToggleState(collectUpdateButton, SettingsStore.getCollectProgramUpdate());
		setToggleState(attentionButton, SettingsStore.getAttentionMe());
		setToggleState(newMessageButton, SettingsStore.getNewMessage());
		setToggleState(commentReplyButton, SettingsStore.getCommentReply());
		setToggleState(friendsInviteButton, SettingsStore.getFriendsInvite());
		setToggleState(replyCommentButton, SettingsStore.getReplyComment());

	}

	public void loadSettings() {
		setStartHour(SettingsStore.getNotifyStartHour());
		setStartMinute(SettingsStore.getNotifyStartMinute());
		setEndHour(SettingsStore.getNotifyEndHour());
		setEndMinute(SettingsStore.getNotifyEndMinute());
	}

	/**
	 * Pads the hour to two digits for display while the tag keeps the plain number: 7 shows as 07
	 * and 12 shows as 12.
	 */
	public void setStartHour(int hour) {
		if (hour < 10) {
			startHourText.setText("0" + hour);
		} else {
			startHourText.setText("" + hour);
		}

		startHourText.setTag(Integer.valueOf(hour));
	}

	/**
	 * Uses the same padding as setStartHour. The picker and the save both read the tag.
	 */
	public void setStartMinute(int minute) {
		if (minute < 10) {
			startMinuteText.setText("0" + minute);
		} else {
			startMinuteText.setText("" + minute);
		}
		startMinuteText.setTag(Integer.valueOf(minute));

	}

	/**
	 * Uses the same padding as setStartHour, for the end hour.
	 */
	public void setEndHour(int hour) {
		if (hour < 10) {
			endHourText.setText("0" + hour);
		} else {
			endHourText.setText("" + hour);
		}

		endHourText.setTag(Integer.valueOf(hour));
	}

	/**
	 * Uses the same padding as setStartHour, for the end minute.
	 */
	public void setEndMinute(int minute) {
		if (minute < 10) {
			endMinuteText.setText("0" + minute);
		} else {
			endMinuteText.setText("" + minute);
		}

		endMinuteText.setTag(Integer.valueOf(minute));
	}

	/**
	 * Copies every tag into SettingsStore so the next resume shows the saved state. It is called
	 * only after the server accepts the save.
	 */
	public void saveSettings() {
		SettingsStore.setCollectProgramUpdate((Boolean) (collectUpdateButton.getTag()));
		SettingsStore.setAttentionMe((Boolean) (attentionButton.getTag()));
		SettingsStore.setNewMessage((Boolean) (newMessageButton.getTag()));
		SettingsStore.setCommentReply((Boolean) (commentReplyButton.getTag()));
		SettingsStore.setFriendsInvite((Boolean) (friendsInviteButton.getTag()));
		SettingsStore.setReplyComment((Boolean) (replyCommentButton.getTag()));

		SettingsStore.setNotifyStartHour((Integer) (startHourText.getTag()));
		SettingsStore.setNotifyEndHour((Integer) (endHourText.getTag()));
		SettingsStore.setNotifyStartMinute((Integer) (startMinuteText.getTag()));
		SettingsStore.setNotifyEndMinute((Integer) (endMinuteText.getTag()));
	}

}
