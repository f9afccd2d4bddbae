/*
 * Signs a user in by account and password, by a Google account on the device, or through a web
 * authorization screen for one of several third-party providers. The login button copies the
 * fields into static account and password, validates them, and starts LoginTask, which calls the
 * server off the UI thread. When the login response passes handleResponse, the task also fetches
 * notification settings using the returned id and token. handleLoginResult then records the
 * account in history, saves the settings, passes the user data to AppCache, starts an avatar
 * download and schedules the activity to finish. Result codes from launched activities decide in
 * onActivityResult whether this screen closes.
 */
package com.gardatra.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solmevia.auth.GoogleOAuth;
import com.solmevia.auth.QqOAuth;
import com.solmevia.auth.RenrenOAuth;
import com.solmevia.auth.SinaWeiboOAuth;
import com.solmevia.auth.TencentOAuth2;
import com.solmevia.common.AppConstants;
import com.solmevia.common.IkanUtils;
import com.solmevia.common.AppCache;
import com.solmevia.database.UserProfile;
import com.solmevia.ui.IKanApplication;
import com.solmevia.ui.R;
import com.solmevia.ui.WeiboAuthorizeWebViewActivity;
import com.solmevia.utility.HashUtil;
import com.solmevia.utility.InputValidator;
import com.solmevia.utility.PageTracker;
import com.gardatra.base.AppHelper;
import com.gardatra.base.AvatarDownloadTask;
import com.gardatra.base.SettingsStore;
import com.gardatra.content.LoginNewContent;
import com.gardatra.content.UserConfigContent;
import com.gardatra.net.GardatraApi;

/**
 * 帐号登录界面
 */
public class LoginActivity extends Activity {

	/**
	 * Selects which server call LoginTask.doInBackground makes; only these two values are handled
	 * there.
	 */
	private static final int LOGIN_BY_PASSWORD = 0;
	private static final int LOGIN_BY_GOOGLE_ACCOUNT = 1;

	EditText passwordField;
	AutoCompleteTextView accountField;

	TextView registerView;
	Button loginButton;

	RelativeLayout sinaLayout;
	RelativeLayout tencentLayout;
	RelativeLayout googleLayout;
	RelativeLayout renrenLayout;
	RelativeLayout qqLayout;

	RelativeLayout titleBackLayout;
	TextView titleView;
	ProgressDialog progressDialog;
	/**
	 * Written on LoginTask's background thread and read on the UI thread in handleLoginResult; it
	 * is assigned only when a login response passes handleResponse.
	 */
	UserConfigContent userConfig = null;
	/**
	 * Holds the device's Google account names plus one extra last entry for choosing another
	 * account; the dialog handler compares the clicked index with this array's length to detect
	 * that entry.
	 */
	String[] googleAccounts = null;

	private boolean showFirstUseGuide = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gardatra_login_account);
		// Passed on to the register screen and checked again in onActivityResult.
		showFirstUseGuide = getIntent().getBooleanExtra("INTENT_SHOW_FIRST_USE_KEY", false);
		initViews();
		initListeners();
		// A touch on the window background hides the soft keyboard; returning false lets normal
		// touch handling continue.
		this.getWindow().getDecorView().setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				IkanUtils.hideKeyboard(LoginActivity.this, v);
				return false;
			}
		});
	}

	/**
	 * Static, so other classes can read the last entered credentials through the getters; only the
	 * login button sets them, so they hold the most recent attempt.
	 */
	private static String account;

	public static String getAccount() {
		return account;
	}

	private static String password;

	public static String getPassword() {
		return password;
	}

	void initViews() {
		titleBackLayout = (RelativeLayout) findViewById(R.id.gardatra_second_title_left_btn);
		titleView = (TextView) findViewById(R.id.gardatra_second_title_name);
		titleView.setText("用户登录");

		accountField = (AutoCompleteTextView) findViewById(R.id.login_mail);
		// History suggestions appear after one typed character.
		accountField.setThreshold(1);
		accountField.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int before, int count) {
			}

			// Every edit copies the whole account text into the shared AppConstants field, so it
			// always matches the field's current content.
			@Override
			public void afterTextChanged(Editable s) {
				// 记录用户输入的账号
				AppConstants.cachedRequestUrl = s.toString();
			}
		});
		passwordField = (EditText) findViewById(R.id.login_password);
		registerView = (TextView) findViewById(R.id.login_registe);
		registerView.setText(Html.fromHtml("<u>新用户注册</u>"));

		loginButton = (Button) findViewById(R.id.login_login);

		// When the history is null, no adapter is set and no suggestions appear.
		if (IkanUtils.getUserHistory(this) != null) {
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line,
					IkanUtils.getUserHistory(this));
			accountField.setAdapter(adapter);
		}
		sinaLayout = (RelativeLayout) findViewById(R.id.login_with_sina_layout);
		tencentLayout = (RelativeLayout) findViewById(R.id.login_with_tencent_layout);
		googleLayout = (RelativeLayout) findViewById(R.id.login_with_google_layout);
		renrenLayout = (RelativeLayout) findViewById(R.id.login_with_renren_layout);
		qqLayout = (RelativeLayout) findViewById(R.id.login_with_qq_num_layout);
	}

	void initListeners() {

		// If the app has already been initialized, back opens the default homepage instead of only
		// finishing.
		titleBackLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppHelper.hideSoftInput(LoginActivity.this, accountField);
				if (IkanUtils.isInitialized) {
					AppHelper.openHomepageMovieDefault(LoginActivity.this);
				} else {
					finish();
				}
			}
		});

		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The views are copied into the statics before validation because validateInput
				// and LoginTask read the statics, not the views.
				account = accountField.getText().toString();
				password = passwordField.getText().toString();
				boolean validation = validateInput();
				if (validation) {
					new LoginTask(LOGIN_BY_PASSWORD, "").execute();
				}
			}
		});

		registerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppHelper.openRegister(LoginActivity.this, 10, showFirstUseGuide);
			}
		});

		qqLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loginWithQqNum();
			}
		});
		renrenLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loginWithRenren();
			}
		});
		sinaLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loginWithSina();
			}
		});
		tencentLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loginWithTencent();
			}
		});

		googleLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AccountManager accountManager = AccountManager.get(LoginActivity.this);
				// Example: two Google accounts give a three-entry list, where indexes 0 and 1 are
				// the names and index 2 is the other-account entry. Picking index 2 opens the web
				// authorization, and any other index runs LoginTask with that name. With no
				// accounts on the device, the web authorization opens directly.
				Account[] accounts = accountManager.getAccountsByType("com.google");
				if (accounts.length > 0) {
					googleAccounts = new String[accounts.length + 1];
					for (int i = 0; i < accounts.length; i++) {
						googleAccounts[i] = accounts[i].name;
					}
					googleAccounts[googleAccounts.length - 1] = "使用其他Google账号";
					AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
					builder.setTitle("选取需要使用的账号");
					builder.setSingleChoiceItems(googleAccounts, -1, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (googleAccounts.length - 1 == which) {
								openWeiboAuthorize();
							} else {
								new LoginTask(LOGIN_BY_GOOGLE_ACCOUNT, googleAccounts[which]).execute();
							}
							dialog.dismiss();
						}
					});
					builder.setNegativeButton("取消", null);
					// Not cancelable, so the dialog closes only on a choice or the cancel button.
					builder.setCancelable(false);
					builder.create().show();
				} else {
					openWeiboAuthorize();
				}
			}
		});
	}

	private void loginWithQqNum() {
		// Each provider opens the authorization web view with its own URL and numeric tag: 24, 25,
		// 22 and 21 here, and 23 for Google.
		AppHelper.openWeiboAuthorize(this, QqOAuth.buildAuthorizeUrl(), 24, 0);
	}

	private void loginWithRenren() {
		AppHelper.openWeiboAuthorize(this, RenrenOAuth.buildAuthorizeUrl(), 25, 0);
	}

	private void loginWithSina() {
		AppHelper.openWeiboAuthorize(this, SinaWeiboOAuth.buildAuthorizeUrl(), 22, 0);
	}

	private void loginWithTencent() {
		AppHelper.openWeiboAuthorize(this, TencentOAuth2.buildAuthorizeUrl(), 21, 0);
	}

	/**
	 * Started with startActivityForResult and request code 0, so the web view's result code
	 * reaches onActivityResult.
	 */
	private void openWeiboAuthorize() {
		Intent intent = new Intent();
		String url = GoogleOAuth.buildAuthorizeUrl();
		intent.setClass(this, WeiboAuthorizeWebViewActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("TAG", 23);
		startActivityForResult(intent, 0);
	}

	/**
	 * Checks stop at the first failure, so only one toast appears, in this order: empty account,
	 * empty password, account format, password format. Example: an empty account with a bad
	 * password reports only the empty account.
	 */
	private boolean validateInput() {
		boolean validation = true;
		if (account.equals("")) {
			AppHelper.showToast("邮箱或手机号码不能为空", 10);
			validation = false;
		} else if (password.equals("")) {
			AppHelper.showToast("密码不能为空", 10);
			validation = false;
		} else if (!InputValidator.isValidAccount(account)) {
			AppHelper.showToastResource(R.string.wrong_email_format, 10);
			validation = false;
		} else if (!InputValidator.isValidPassword(password)) {
			AppHelper.showToastResource(R.string.register_wrong_password_formate, 10);
			validation = false;
		}
		return validation;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 10 starts an avatar download and then finishes; 13 and 17 only finish. Any
		// other code, including a cancel, keeps this screen open.
		if (resultCode == 10) {
			new AvatarDownloadTask().execute();
			finish();
		} else if (resultCode == 13) {
			UserProfile user = AppCache.getCurrentUser();
			if (showFirstUseGuide && (user != null)) {
				user.getNew_user().equals("1");
			}
			finish();
		} else if (resultCode == 17) {
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		PageTracker.trackResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		PageTracker.trackPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/** 账号登陆异步任务 */
	private class LoginTask extends AsyncTask<Void, Void, Void> {

		/**
		 * This task uses its own dialog, which shadows the activity's progressDialog field.
		 */
		private ProgressDialog progressDialog = null;
		LoginNewContent loginResult;
		private int loginType = LOGIN_BY_PASSWORD;
		private String extraAccount = "";// googleAccounts

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(LoginActivity.this);
			progressDialog.setMessage("登录中...");
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... v) {
			if (loginType == LOGIN_BY_PASSWORD) {
				loginResult = GardatraApi.login(account, password);
			} else if (loginType == LOGIN_BY_GOOGLE_ACCOUNT) {
				// The Google account name is concatenated with SALT and hashed by HashUtil; the
				// server receives both the name and this signature.
				String str4Signature = extraAccount + SALT;
				String signature = HashUtil.hash(str4Signature);
				loginResult = GardatraApi.googleLogin(extraAccount, signature);
			}
			if (AppHelper.handleResponse(loginResult, LoginActivity.this, false)) {
				userConfig = GardatraApi.getNotifySettings(loginResult.getData().getId(), loginResult.getData().getToken());
			}
			return null;
		}

		/**
		 * Runs on the UI thread after doInBackground. The dialog is cancelled first, so it also
		 * closes when login fails. Here handleResponse is called with true, unlike the false used
		 * in the background checks.
		 */
		protected void handleLoginResult(Void result) {
			progressDialog.cancel();
			if (AppHelper.handleResponse(loginResult, LoginActivity.this, true)) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(passwordField.getWindowToken(), 0);
				IkanUtils.showToast("登录成功!", 10);
				if (loginType == LOGIN_BY_PASSWORD) {
					IkanUtils.addUserToHistory(account);
				} else if (loginType == LOGIN_BY_GOOGLE_ACCOUNT) {
					IkanUtils.addUserToHistory(extraAccount);
				}
				// Result code 12 tells the calling activity that login succeeded.
				setResult(12);
				SettingsStore.setSiteId(0);// 登录后重置siteId
				// Settings are saved only when their own response passes handleResponse; a failed
				// settings call does not stop the rest of the login steps.
				if (AppHelper.handleResponse(userConfig, LoginActivity.this, false)) {
					userConfig.saveToLocal();
				}
				AppCache.onUserLogin(loginResult.getData());
				new AvatarDownloadTask().execute();
				IKanApplication.scheduleFinish(LoginActivity.this);
			}
		}

		/** Google账号登录签名用的salt */
		private static final String SALT = "YOUR_LOGIN_SALT";

		/**
		 * Private, so only this activity creates tasks. loginType picks the server call, and
		 * extraAccount carries the Google account name, which is empty for password login.
		 */
		private LoginTask(int loginType, String extraAccount) {
			super();
			this.loginType = loginType;
			this.extraAccount = extraAccount;
		}

		@Override
		protected void onPostExecute(Void result) {
			handleLoginResult(result);
		}
	}
}
