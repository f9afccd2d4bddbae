/*
 * Shows which of four external accounts (Tencent Weibo, Sina Weibo, QQ, Renren) are linked to the
 * signed-in user, and lets the user link or unlink each one. Every method identifies the service
 * by the same integer code: 1 Tencent Weibo, 2 Sina Weibo, 3 QQ, 4 Renren. onResume reloads the
 * cached profile into userProfile, and refreshBindingState redraws the rows; a row counts as bound
 * when its secret is non-empty. Unbound rows show a bind button that calls authorize, or opens
 * login when there is no profile. Bound rows open showActionDialog, which leads either to
 * authorize or to showUnbindConfirm and unbind. unbind either logs out entirely or runs
 * UnbindTask, which calls the server, clears the local fields through clearLocalBinding on
 * success, and redraws.
 */
package com.gardatra.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solmevia.auth.QqOAuth;
import com.solmevia.auth.RenrenOAuth;
import com.solmevia.auth.SinaWeiboOAuth;
import com.solmevia.auth.TencentOAuth2;
import com.solmevia.common.AppCache;
import com.solmevia.common.IkanUtils;
import com.solmevia.common.UserSessionPrefs;
import com.solmevia.database.UserProfile;
import com.solmevia.ui.R;
import com.solmevia.utility.PageTracker;
import com.gardatra.base.AppHelper;
import com.gardatra.net.GardatraApi;

public class ThirdAccountBindActivity extends Activity {

	private TextView qqLabel;
	private TextView sinaLabel;
	private TextView qqWeiboLabel;
	private TextView renrenLabel;

	/**
	 * Captured once in initViews, before refreshBindingState can set any label to black, so these
	 * hold the layout's own colours and can restore unbound rows.
	 */
	private ColorStateList qqLabelColors, sinaLabelColors, qqWeiboLabelColors, renrenLabelColors;

	private TextView qqNickname;
	private TextView sinaNickname;
	private TextView qqWeiboNickname;
	private TextView renrenNickname;

	private Button qqBindButton;
	private Button sinaBindButton;
	private Button qqWeiboBindButton;
	private Button renrenBindButton;

	private RelativeLayout qqRoot;
	private RelativeLayout sinaRoot;
	private RelativeLayout qqWeiboRoot;
	private RelativeLayout renrenRoot;

	/**
	 * Stays null until onResume fills it; null means no current user, and every row then shows as
	 * unbound.
	 */
	private UserProfile userProfile = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IkanUtils.ensureUserProfile(getApplicationContext());
		setContentView(R.layout.gardatra_third_account_bind);
		// Only wires views here; the bound or unbound display is drawn in onResume, which runs
		// after onCreate.
		initViews();
	}

	public void initViews() {
		((RelativeLayout) findViewById(R.id.gardatra_second_title_left_btn))
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		((TextView) findViewById(R.id.gardatra_second_title_name)).setText("绑定账号");

		qqRoot = (RelativeLayout) findViewById(R.id.gardatra_third_account_qq_root);
		sinaRoot = (RelativeLayout) findViewById(R.id.gardatra_third_account_sina_weibo_root);
		qqWeiboRoot = (RelativeLayout) findViewById(R.id.gardatra_third_account_qq_weibo_root);
		renrenRoot = (RelativeLayout) findViewById(R.id.gardatra_third_account_renren_root);

		qqLabel = (TextView) findViewById(R.id.gardatra_third_account_qq_label);
		sinaLabel = (TextView) findViewById(R.id.gardatra_third_account_sina_label);
		qqWeiboLabel = (TextView) findViewById(R.id.gardatra_third_account_qq_weibo_label);
		renrenLabel = (TextView) findViewById(R.id.gardatra_third_account_renren_label);
		qqLabelColors = qqLabel.getTextColors();
		sinaLabelColors = sinaLabel.getTextColors();
		qqWeiboLabelColors = qqWeiboLabel.getTextColors();
		renrenLabelColors = renrenLabel.getTextColors();

		qqNickname = (TextView) findViewById(R.id.gardatra_third_account_qq_nickname);
		sinaNickname = (TextView) findViewById(R.id.gardatra_third_account_sina_nickname);
		qqWeiboNickname = (TextView) findViewById(R.id.gardatra_third_account_qqweibo_nickname);
		renrenNickname = (TextView) findViewById(R.id.gardatra_third_account_renren_nickname);

		qqBindButton = (Button) findViewById(R.id.gardatra_third_account_qq_bind_btn);
		qqBindButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Read at click time, so it reflects the latest onResume; with no profile the user
				// goes to login instead of authorizing.
				if (userProfile == null) {
					AppHelper.openLogin((Context) ThirdAccountBindActivity.this);
				} else {
					authorize(3);
				}
			}
		});

		sinaBindButton = (Button) findViewById(R.id.gardatra_third_account_sina_bind_btn);
		sinaBindButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (userProfile == null) {
					AppHelper.openLogin((Context) ThirdAccountBindActivity.this);
				} else {
					authorize(2);
				}
			}
		});

		qqWeiboBindButton = (Button) findViewById(R.id.gardatra_third_account_qqweibo_bind_btn);
		qqWeiboBindButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (userProfile == null) {
					AppHelper.openLogin((Context) ThirdAccountBindActivity.this);
				} else {
					authorize(1);
				}
			}
		});

		renrenBindButton = (Button) findViewById(R.id.gardatra_third_account_renren_bind_btn);
		renrenBindButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (userProfile == null) {
					AppHelper.openLogin((Context) ThirdAccountBindActivity.this);
				} else {
					authorize(4);
				}
			}
		});
	}

	/**
	 * Applies one rule per service. Bound rows get a black label, a hidden bind button, the stored
	 * nickname and a row click that opens the action dialog. Unbound rows get the original colour,
	 * a visible button, an empty nickname and no row click. Example: after Sina is unbound its
	 * secret is "", so the first block runs and sinaRoot loses its listener.
	 */
	public void refreshBindingState() {
		// sina weibo part
		if (userProfile == null
				|| userProfile.getSina_weibo_secret().equals("")) {
			sinaLabel.setTextColor(sinaLabelColors);
			sinaBindButton.setVisibility(View.VISIBLE);
			sinaNickname.setText("");
			// Clears any listener set while the row was bound, so an unbound row can no longer
			// open the action dialog.
			sinaRoot.setOnClickListener(null);
		} else {
			sinaLabel.setTextColor(Color.BLACK);
			sinaRoot.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showActionDialog(2);
				}
			});
			// INVISIBLE keeps the button's space in the layout, unlike GONE, so the nickname and
			// label do not shift between states.
			sinaBindButton.setVisibility(View.INVISIBLE);
			sinaNickname.setText(userProfile.getSina_nickname());
		}
		// tencent weibo part
		if (userProfile == null
				|| userProfile.getTencent_weibo_secret().equals("")) {
			qqWeiboLabel.setTextColor(qqWeiboLabelColors);
			qqWeiboBindButton.setVisibility(View.VISIBLE);
			qqWeiboNickname.setText("");
			qqWeiboRoot.setOnClickListener(null);
		} else {
			qqWeiboLabel.setTextColor(Color.BLACK);
			qqWeiboRoot.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showActionDialog(1);
				}
			});
			qqWeiboBindButton.setVisibility(View.INVISIBLE);
			qqWeiboNickname.setText(userProfile.getTencent_nickname());
		}
		// qq part
		if (userProfile == null || userProfile.getQq_secret().equals("")) {
			qqLabel.setTextColor(qqLabelColors);
			qqBindButton.setVisibility(View.VISIBLE);
			qqNickname.setText("");
			qqRoot.setOnClickListener(null);
		} else {
			qqLabel.setTextColor(Color.BLACK);
			qqRoot.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showActionDialog(3);
				}
			});
			qqBindButton.setVisibility(View.INVISIBLE);
			qqNickname.setText(userProfile.getQq_nickname());
		}
		// renren part
		if (userProfile == null || userProfile.getRenren_secret().equals("")) {
			renrenLabel.setTextColor(renrenLabelColors);
			renrenBindButton.setVisibility(View.VISIBLE);
			renrenNickname.setText("");
			renrenRoot.setOnClickListener(null);
		} else {
			renrenLabel.setTextColor(Color.BLACK);
			renrenRoot.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showActionDialog(4);
				}
			});
			renrenBindButton.setVisibility(View.INVISIBLE);
			renrenNickname.setText(userProfile.getRenren_nickname());
		}
	}

	/**
	 * Shows a toast naming the service, builds the authorize URL from the matching OAuth class,
	 * and passes the URL and the same code to AppHelper.openWeiboAuthorize; codes outside 1 to 4
	 * do nothing. Because onResume re-reads the cached profile, a binding stored while another
	 * screen is in front appears when this screen returns.
	 */
	public void authorize(int selection) {
		if (selection == 1) {
			IkanUtils.showToast("请登录腾讯微博", 0);
			String url = TencentOAuth2.buildAuthorizeUrl();
			AppHelper.openWeiboAuthorize(this, url, 1, 0);
		} else if (selection == 2) {
			IkanUtils.showToast("请登录新浪微博", 0);
			String url = SinaWeiboOAuth.buildAuthorizeUrl();
			AppHelper.openWeiboAuthorize(this, url, 2, 0);
		} else if (selection == 3) {
			IkanUtils.showToast("请登录QQ账号", 0);
			String url = QqOAuth.buildAuthorizeUrl();
			AppHelper.openWeiboAuthorize(this, url, 3, 0);
		} else if (selection == 4) {
			IkanUtils.showToast("请登录人人账号", 0);
			String url = RenrenOAuth.buildAuthorizeUrl();
			AppHelper.openWeiboAuthorize(this, url, 4, 0);
		}
	}

	/**
	 * When the profile's third-only flag is the string "true" and exactly one service is bound,
	 * this logs out and sends the user to login without calling the server. Otherwise the server
	 * unbind runs. Example: third-only with just QQ bound takes the logout path; with QQ and
	 * Renren bound it runs UnbindTask.
	 */
	public void unbind(int selection) {
		boolean isThirdOnly = userProfile.getThird_only()
				.equals("true") ? true : false;
		if (isThirdOnly && isOnlyOneBound()) {
			try {
				// Any exception from logout or the toast is caught and printed, so finish and the
				// login screen still follow.
				IkanUtils.logout();
				IkanUtils.showToast("注销成功", 10);
				IkanUtils.isInitialized = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Finishing first removes this screen, so going back from login does not return to a
			// page for a logged-out user.
			finish();
			AppHelper.openLogin((Context) this);
		} else {
			new UnbindTask().execute(selection);
		}
	}

	/**
	 * Counts the services with a non-empty secret and returns true only when the count is exactly
	 * 1; a null profile counts 0 and gives false.
	 */
	private boolean isOnlyOneBound() {
		int bindAmount = 0;
		bindAmount += (userProfile == null || userProfile.getSina_weibo_secret()
				.equals("")) ? 0 : 1;
		bindAmount += (userProfile == null || userProfile
				.getTencent_weibo_secret().equals("")) ? 0 : 1;
		bindAmount += (userProfile == null || userProfile.getQq_secret()
				.equals("")) ? 0 : 1;
		bindAmount += (userProfile == null || userProfile.getRenren_secret()
				.equals("")) ? 0 : 1;
		if (bindAmount == 1) {
			return true;
		}
		return false;
	}

	/**
	 * onPreExecute shows a spinner on the UI thread. doInBackground asks
	 * GardatraApi.removeWeiboToken to drop the service's token, using the user id and session
	 * token. onPostExecute closes the spinner, shows a result toast, clears local fields only on
	 * success, and always redraws the rows.
	 */
	private class UnbindTask extends AsyncTask<Integer, Void, Void> {

		/**
		 * Remains false when the profile is null or the code matches no branch, so onPostExecute
		 * then takes the failure path and clears nothing.
		 */
		boolean success = false;
		ProgressDialog progressDialog = null;
		int selection;

		@Override
		protected Void doInBackground(Integer... params) {
			if (userProfile != null) {
				// Assigned only when a profile exists; otherwise selection stays 0, and no failure
				// toast branch matches it.
				selection = params[0];
				if (selection == 1) {
					success = GardatraApi.removeWeiboToken(
							userProfile.getId(),
							userProfile.getToken(),
							"tencent_weibo");
				} else if (selection == 2) {
					success = GardatraApi.removeWeiboToken(
							userProfile.getId(),
							userProfile.getToken(),
							"sina_weibo");
				} else if (selection == 4) {
					success = GardatraApi.removeWeiboToken(
							userProfile.getId(),
							userProfile.getToken(),
							"renren");
				} else if (selection == 3) {
					success = GardatraApi.removeWeiboToken(
							userProfile.getId(),
							userProfile.getToken(),
							"qq");
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The dialog was made non-cancelable in onPreExecute, so only this call closes it.
			if (progressDialog != null) {
				progressDialog.cancel();
			}
			if (!success) {
				if (selection == 1) {
					IkanUtils.showToast("解除腾讯微博绑定失败，请检查网络",
							10);
				} else if (selection == 2) {
					IkanUtils.showToast("解除新浪微博绑定失败，请检查网络",
							10);
				} else if (selection == 3) {
					IkanUtils.showToast("解除QQ账号绑定失败，请检查网络",
							10);
				} else if (selection == 4) {
					IkanUtils.showToast("解除人人网绑定失败，请检查网络",
							10);
				}
			} else if (success) {
				// Local fields are blanked only after the server reports success, so a network
				// failure leaves the row shown as bound.
				clearLocalBinding(selection);
				if (selection == 1) {
					IkanUtils.showToast("解除腾讯微博绑定成功",
							10);
				} else if (selection == 2) {
					IkanUtils.showToast("解除新浪微博绑定成功",
							10);
				} else if (selection == 3) {
					IkanUtils.showToast("解除QQ账号绑定成功",
							10);
				} else if (selection == 4) {
					IkanUtils.showToast("解除人人网绑定成功",
							10);
				}
			}
			// Runs on both outcomes so the rows always match the current profile.
			refreshBindingState();
		}

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(ThirdAccountBindActivity.this);
			progressDialog.setMessage("请等待...");
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			progressDialog.show();
			super.onPreExecute();
		}

	}

	/**
	 * Blanks the nickname, secret and token on the cached current user (and also the version field
	 * for the two Weibo services), then calls syncProfile to persist them. The blank secret is
	 * what refreshBindingState and isOnlyOneBound read as unbound. Code 5 and unknown codes change
	 * nothing.
	 */
	private void clearLocalBinding(int selection) {
		if (selection == 2) {
			AppCache.getCurrentUser().setSina_nickname("");
			AppCache.getCurrentUser().setSina_weibo_secret("");
			AppCache.getCurrentUser().setSina_weibo_token("");
			AppCache.getCurrentUser().setSina_weibo_version("");
			UserSessionPrefs.syncProfile(this);
		} else if (selection == 1) {
			AppCache.getCurrentUser().setTencent_nickname("");
			AppCache.getCurrentUser().setTencent_weibo_secret("");
			AppCache.getCurrentUser().setTencent_weibo_token("");
			AppCache.getCurrentUser().setTencent_weibo_version("");
			UserSessionPrefs.syncProfile(this);
		} else if (selection == 5) {
		} else if (selection == 4) {
			AppCache.getCurrentUser().setRenren_nickname("");
			AppCache.getCurrentUser().setRenren_secret("");
			AppCache.getCurrentUser().setRenren_token("");
			UserSessionPrefs.syncProfile(this);
		} else if (selection == 3) {
			AppCache.getCurrentUser().setQq_nickname("");
			AppCache.getCurrentUser().setQq_secret("");
			AppCache.getCurrentUser().setQq_token("");
			UserSessionPrefs.syncProfile(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		PageTracker.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-read each time the screen comes to the front, so logins or authorizations finished on
		// other screens are reflected before redrawing.
		userProfile = AppCache.getCurrentUser();
		refreshBindingState(); // 刷新绑定状态显示
		PageTracker.onResume(this);
	}

	/**
	 * Builds a confirmation that names the service and the bound nickname, and calls unbind only
	 * on the positive button; with a null profile no dialog is shown.
	 */
	private void showUnbindConfirm(final int selection) {
		String message = "";
		if (userProfile != null) {
			if (selection == 1) {
				message = "是否确认解除与腾讯微博（" + userProfile.getTencent_nickname()
						+ "）的绑定?";
			} else if (selection == 2) {
				message = "是否确认解除与新浪微博（" + userProfile.getSina_nickname()
						+ "）的绑定?";
			} else if (selection == 3) {
				message = "是否确认解除与QQ帐号（" + userProfile.getQq_nickname()
						+ "）的绑定?";
			} else if (selection == 4) {
				message = "是否确认解除与人人网（" + userProfile.getRenren_nickname()
						+ "）的绑定?";
			}

			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setMessage(message);
			alert.setPositiveButton("确定",
					new AlertDialog.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							unbind(selection);
						}

					}).setNegativeButton("取消", null).create().show();
		}
	}

	/**
	 * Offers re-authorizing or unbinding the service for a bound row. Each button starts its
	 * action and then dismisses this dialog, so the confirmation or authorize screen replaces it.
	 */
	void showActionDialog(final int selection) {
		DisplayMetrics display = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(display);
		// The screen width in pixels becomes the inflated view's minimum width, so the dialog
		// content is asked to span the display.
		int minimumWidth = display.widthPixels;
		View view = this.getLayoutInflater().inflate(
				R.layout.gardatra_third_account_bind_dialog, null);
		view.setMinimumWidth(minimumWidth);
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("操作");
		alert.setView(view);
		final AlertDialog dialog = alert.create();
		// Touching outside closes the dialog without taking either action.
		dialog.setCanceledOnTouchOutside(true);
		Button bindBtn = (Button) view
				.findViewById(R.id.gardatra_third_account_bind_btn);
		Button unbindBtn = (Button) view
				.findViewById(R.id.gardatra_third_account_unbind_btn);
		bindBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				authorize(selection);
				dialog.dismiss();
			}
		});
		unbindBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showUnbindConfirm(selection);
				dialog.dismiss();
			}
		});
		dialog.show();
	}

}
