/*
 * Builds the settings screen, where each row opens another screen, starts a background task or
 * toggles a stored preference. onCreate wires every view once through initViews, and onResume
 * reloads the current user into userProfile and calls refreshUi, so the screen updates after
 * returning from login or profile screens. The click handlers read userProfile at click time, not
 * when they were attached. Three AsyncTask subclasses check for updates, clear cached files and
 * change the password. Each shows a progress dialog before its work and closes it when finished.
 * The update Handler is passed to UpdateManager so that update messages reach the main thread.
 */
package com.gardatra.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solmevia.common.AppCache;
import com.solmevia.common.IkanUtils;
import com.solmevia.common.UserSessionPrefs;
import com.solmevia.database.UserProfile;
import com.solmevia.ui.AboutActivity;
import com.solmevia.ui.FeedBackActivity;
import com.solmevia.ui.R;
import com.solmevia.ui.UserProtocolActivity;
import com.solmevia.utility.InputValidator;
import com.solmevia.utility.PageTracker;
import com.solmevia.utility.UpdateManager;
import com.gardatra.base.AppConstants;
import com.gardatra.base.AppHelper;
import com.gardatra.base.SettingsStore;
import com.gardatra.content.LoginNewContent;
import com.gardatra.net.GardatraApi;

public class SettingActivity extends Activity {

	/**
	 * Row whose click listener is empty.
	 */
	private LinearLayout appLayout = null;

	/**
	 * Current user, reloaded in every onResume; null means nobody is logged in.
	 */
	private UserProfile userProfile = null;

	private RelativeLayout titleLeftLayout;

	private TextView titleView;

	private LinearLayout profileLayout;

	private TextView profileHint;

	private LinearLayout accountLayout;

	private LinearLayout passwordLayout;

	private LinearLayout messageSettingLayout;

	private TextView messageSettingHint;

	private LinearLayout shareLayout;

	private LinearLayout feedbackLayout;

	private LinearLayout updateLayout;

	private LinearLayout clearCacheLayout;

	private LinearLayout aboutLayout;

	private LinearLayout protocolLayout;

	private TextView aboutHint;

	private Button logOutButton;

	private ImageButton messageSwitchButton;

	/**
	 * Created at the end of onCreate, after initViews, so the update row's task can use it on any
	 * click.
	 */
	private UpdateManager updateManager = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Called before the layout is inflated.
		IkanUtils.ensureUserProfile(this.getApplicationContext());
		setContentView(R.layout.setting_activity);
		initViews();
		// The handler field is set when the activity object is built, so it already exists when it
		// is passed here.
		updateManager = new UpdateManager(this, handler, true);
	}

	public void initViews() {
		titleLeftLayout = (RelativeLayout) findViewById(R.id.gardatra_second_title_left_btn);
		titleLeftLayout.setVisibility(View.VISIBLE);
		titleLeftLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SettingActivity.this.finish();
			}
		});

		titleView = (TextView) findViewById(R.id.gardatra_second_title_name);
		titleView.setText("设置");

		profileLayout = (LinearLayout) findViewById(R.id.gardatra_setting_profile_root);
		profileLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Read when clicked, so it reflects the user loaded in the most recent onResume.
				if (userProfile == null) {
					AppHelper.openLogin((Context) SettingActivity.this);
				} else {
					AppHelper.openMyProfile(SettingActivity.this);
				}
			}
		});
		profileHint = (TextView) findViewById(R.id.gardatra_setting_profile_hint);
		
		accountLayout = (LinearLayout) findViewById(R.id.gardatra_setting_account_root);
		accountLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (userProfile == null) {
					AppHelper.openLogin((Context) SettingActivity.this);
				} else {
					AppHelper.openThirdAccountBind(SettingActivity.this);
				}
			}
		});

		passwordLayout = (LinearLayout) findViewById(R.id.gardatra_setting_password_root);
		passwordLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This row is hidden by refreshUi when no user is logged in.
				showChangePasswordDialog();
			}
		});

		messageSettingLayout = (LinearLayout) findViewById(R.id.gardatra_setting_message_setting_root);
		messageSettingLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent();
				it.setClass(SettingActivity.this,
						NotificationSettingActivity.class);
				SettingActivity.this.startActivity(it);
			}
		});

		shareLayout = (LinearLayout) findViewById(R.id.gardatra_setting_share_root);
		shareLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shares the default share text and a fixed image address, with empty strings for
				// the remaining three arguments.
				AppHelper.openShare(SettingActivity.this, getString(R.string.gardatra_share_default_text), 
						"http://media.example/program_data/show_for_weibo.jpg", "", "", "");
			}
		});

		feedbackLayout = (LinearLayout) findViewById(R.id.gardatra_setting_feedback_root);
		feedbackLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent feedbackIntent = new Intent(SettingActivity.this,
						FeedBackActivity.class);
				SettingActivity.this.startActivity(feedbackIntent);
			}
		});

		updateLayout = (LinearLayout) findViewById(R.id.gardatra_setting_update_root);
		updateLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new task each click, because an AsyncTask instance can only be executed once.
				new CheckUpdateTask().execute();
			}
		});

		clearCacheLayout = (LinearLayout) findViewById(R.id.gardatra_setting_clear_root);
		clearCacheLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new ClearCacheTask().execute();
			}
		});

		aboutLayout = (LinearLayout) findViewById(R.id.gardatra_setting_about_root);
		aboutLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent about = new Intent(SettingActivity.this,
						AboutActivity.class);
				SettingActivity.this.startActivity(about);
			}
		});

		messageSettingHint = (TextView) findViewById(R.id.gardatra_setting_message_setting_hint);
		
		aboutHint = (TextView) findViewById(R.id.gardatra_setting_about_hint);
		try {
			PackageInfo packageInfo = getPackageManager()
					.getPackageInfo(this.getPackageName(), 0);
			// Version names longer than eight characters, such as a nine-character "1.2.3.4567",
			// get a smaller 14dip text size.
			if (packageInfo.versionName != null && packageInfo.versionName.length() > 8) {
				aboutHint.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			}
			aboutHint.setText(packageInfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		appLayout = (LinearLayout) findViewById(R.id.gardatra_setting_app_root);
		appLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			}
		});

		protocolLayout = (LinearLayout) findViewById(R.id.gardatra_setting_protocol_root);
		protocolLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent it = new Intent();
				it.setClass(SettingActivity.this,
						UserProtocolActivity.class);
				SettingActivity.this.startActivity(it);
			}
		});

		logOutButton = (Button) findViewById(R.id.gardatra_setting_log_out_btn);
		logOutButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The title uses userProfile's nickname, and the button is shown only when
				// refreshUi found a logged-in user.
				new AlertDialog.Builder(SettingActivity.this)
					.setTitle("确定注销当前用户：" + userProfile.getNickname())
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							try {
								// Logout, the toast and the flag run in one try block. A failure
								// in any of them is printed, and the login screen still opens.
								IkanUtils.logout();
								IkanUtils.showToast("注销成功", 10);
								IkanUtils.isInitialized = true;
							} catch (Exception e) {
								e.printStackTrace();
							}
							AppHelper.openLogin((Context) SettingActivity.this);
						}
					})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {}
					})
					.create()
					.show();
			}
		});

		messageSwitchButton = (ImageButton) findViewById(R.id.gardatra_setting_message_switch_btn);
		// The Boolean tag records the switch's on/off state so the click handler can flip it
		// without reading storage again.
		if (SettingsStore.getProgramAllNotify()) {
			messageSwitchButton.setTag(Boolean.valueOf(true));
			messageSwitchButton.setBackgroundResource(R.drawable.android_setting_button_open);
		} else {
			messageSwitchButton.setTag(Boolean.valueOf(false));
			messageSwitchButton.setBackgroundResource(R.drawable.android_setting_button_close);
			// Records a tracking event each time the screen is built while notifications are off.
			PageTracker.trackEvent(SettingActivity.this, "CloseMsgPush");
		}
		
		messageSwitchButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Tag, background and stored setting change together, so the shown state and the
				// saved state never drift apart.
				if (((Boolean) v.getTag()).booleanValue()) {
					v.setTag(Boolean.valueOf(false));
					v.setBackgroundResource(R.drawable.android_setting_button_close);
					SettingsStore.setProgramAllNotify(false);
				} else {
					v.setTag(Boolean.valueOf(true));
					v.setBackgroundResource(R.drawable.android_setting_button_open);
					SettingsStore.setProgramAllNotify(true);
				}
			}
		});
	}

	private void refreshUi() {
		// A profile with an empty id is treated the same as a null profile: logged-out layout, no
		// logout, account or password rows.
		if (userProfile == null || userProfile.getId().equals("")) {
			logOutButton.setVisibility(View.GONE);
			profileHint.setVisibility(View.VISIBLE);
			profileHint.setText("请先登录");
			// With the account and password rows hidden, the profile row uses the single-row
			// background. When logged in it uses the top-of-group background instead.
			profileLayout.setBackgroundResource(R.drawable.android_setting_new_one_bg);
			accountLayout.setVisibility(View.GONE);
			passwordLayout.setVisibility(View.GONE);
		} else {
			logOutButton.setVisibility(View.VISIBLE);
			profileHint.setVisibility(View.VISIBLE);
			profileHint.setText(userProfile.getNickname());
			profileLayout.setBackgroundResource(R.drawable.android_setting_new_top_bg);
			accountLayout.setVisibility(View.VISIBLE);
			passwordLayout.setVisibility(View.VISIBLE);
		}
		// Refreshed on each resume, so times changed on the notification settings screen show up
		// when the user comes back.
		messageSettingHint.setText(getPushTimeRange());
	}

	@Override
	protected void onResume() {
		// The user must be loaded before refreshUi, which decides row visibility from it.
		userProfile = AppCache.getCurrentUser();
		refreshUi();
		PageTracker.onPageResume(SettingActivity.this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		PageTracker.onPagePause(SettingActivity.this);
		super.onPause();
	}

	/**
	 * Joins the stored start and end hour and minute into a zero-padded range. For example, start
	 * 8:05 and end 22:30 gives "08:05-22:30".
	 */
	public String getPushTimeRange() {
		StringBuilder sb = new StringBuilder();
		sb.append(formatTwoDigits(SettingsStore.getNotifyStartHour()));
		sb.append(":");
		sb.append(formatTwoDigits(SettingsStore.getNotifyStartMinute()));
		sb.append("-");
		sb.append(formatTwoDigits(SettingsStore.getNotifyEndHour()));
		sb.append(":");
		sb.append(formatTwoDigits(SettingsStore.getNotifyEndMinute()));
		return sb.toString();
	}
	
	/**
	 * Pads single digits with a leading zero, so 7 becomes "07" and 15 stays "15".
	 */
	public String formatTwoDigits(int value) {
		return value < 10 ? "0" + value : value + "";
	}
	
	/********* 应用升级 Start **********/
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Routes message codes to UpdateManager on the main thread: 1 shows the update dialog,
			// 2 passes arg1 and arg2 as download progress, and 3 reports the finished download.
			switch (msg.what) {
			case 1:
				updateManager.showUpdateDialog();
				break;
			case 2:
				updateManager.updateDownloadProgress(msg.arg1, msg.arg2);
				break;
			case 3:
				updateManager.onDownloadFinished();
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Runs the version check off the main thread and then shows either the update dialog or the
	 * no-new-version notice.
	 */
	private class CheckUpdateTask extends AsyncTask<Void, Void, Boolean> {
		private ProgressDialog progressDialog = null;
		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(SettingActivity.this);
			progressDialog.setMessage("正在检查新版本的慢慢看...");
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(true);
			// Cancelling the dialog cancels the task, and AsyncTask then skips onPostExecute, so
			// no result dialog appears.
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					CheckUpdateTask.this.cancel(true);
				}
			});
			progressDialog.show();
		}
		@Override
		protected Boolean doInBackground(Void... params) {
			// The network check runs here on a worker thread, never on the UI thread.
			return updateManager.checkNewVersion();
		}
		@Override
		protected void onPostExecute(Boolean result) {
			onUpdateChecked(result);
		}

		protected void onUpdateChecked(Boolean hasNewVersion) {
			// The progress dialog is closed before either result dialog opens.
			progressDialog.cancel();
			if (hasNewVersion) {
				updateManager.showUpdateDialog();
			} else {
				updateManager.showNoNewVersion();
			}
		}
	}

	/********* 应用升级 End **********/

	/********** 清除缓存 Start ***************/

	public class ClearCacheTask extends AsyncTask<Void, Void, Boolean> {
		private ProgressDialog progressDialog = null;
		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(SettingActivity.this);
			progressDialog.setMessage("清除缓存中...");
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(true);

			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					ClearCacheTask.this.cancel(true);
				}
			});
			progressDialog.show();
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// The && short-circuits: if clearing the image directory fails, the XML directory is
			// left alone and the result is false.
			if (AppHelper.deleteDirContents(AppConstants.imageDirPath)
					&& AppHelper.deleteDirContents(AppConstants.xmlDirPath)) {
				return true;
			} else {
				return false;
			}
		}


		protected void onPostExecute(Boolean result) {
			onCacheCleared(result);
		}

		protected void onCacheCleared(Boolean result) {
			super.onPostExecute(result);
			progressDialog.cancel();
			// A false result shows no toast; the dialog simply closes.
			if (result) {
				IkanUtils.showToast("清除缓存成功", 10);
			}
		}
	}

	/********** 清除缓存 End *****************/

	/**********修改密码 start ************* **/

	public class ChangePasswordTask extends AsyncTask<Void, Void, Void> {
		private ProgressDialog progressDialog = null;
		LoginNewContent loginResult = null;
		private String oldPassword;
		private String newPassword;

		ChangePasswordTask(String oldPw, String newPw) {
			oldPassword = oldPw;
			newPassword = newPw;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(SettingActivity.this);
			progressDialog.setMessage("提交中...");
			progressDialog.setIndeterminate(true);
			// Not cancelable, so the user waits for the server's answer to the password change.
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// With no logged-in user the request is skipped and loginResult stays null, and that
			// null is what the response handler receives.
			if (userProfile != null) {
				loginResult = GardatraApi.changePassword(userProfile.getId(),
					oldPassword, newPassword);
			}
			return null;
		}

		protected void onPostExecute(Void result) {
			onPasswordChanged(result);
		}

		protected void onPasswordChanged(Void result) {
			super.onPostExecute(result);
			progressDialog.cancel();
			// The handler decides whether the response counts as success; only then are the token
			// update and toast run.
			if (AppHelper.handleResponse(loginResult, SettingActivity.this, true)) {
				// The server may return a fresh token with the result. A non-empty one replaces
				// the profile's token, and the profile from AppCache is saved so later requests
				// use the new token.
				if (loginResult.getData() != null && !loginResult.getData().getToken().equals("")) {
					userProfile.setToken(loginResult.getData().getToken());
					UserSessionPrefs.saveProfile(AppCache.getCurrentUser(), SettingActivity.this);
				}
				IkanUtils.showToast("密码修改成功", 10);
			}
		}
	}

	void showChangePasswordDialog() {
		LayoutInflater factory = LayoutInflater.from(this);
		final View passwordModified = factory.inflate(
				R.layout.dialog_change_password, null);

		final EditText oldPasswordInput = (EditText) passwordModified
				.findViewById(R.id.dialog_change_password_old);
		final EditText newPasswordInput = (EditText) passwordModified
				.findViewById(R.id.dialog_change_password_new);
		new AlertDialog.Builder(SettingActivity.this)
				.setTitle("修改密码")
				.setView(passwordModified)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {
						// The new password is checked before the old one, with 6 passed as the
						// minimum, so only the first failing field is reported. A button click
						// also closes the dialog, so the user must reopen it to try again.
						if (!InputValidator.isValidPassword(newPasswordInput.getText()
								.toString(), 6)) {
							AppHelper.showToast("新密码最少六个字符,可以是字母和数字", 10);
						} else if (!InputValidator.isValidPassword(oldPasswordInput
								.getText().toString(), 6)) {
							AppHelper.showToast("原密码输入错误", 10);
						} else {
							// Input text is read once here and handed to the task, which runs
							// after the dialog has closed.
							new ChangePasswordTask(oldPasswordInput.getText().toString(),
								newPasswordInput.getText().toString()).execute();
						}
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {

					}
				}).create().show();
	}

	/************** 修改密码 end *****************/
}
