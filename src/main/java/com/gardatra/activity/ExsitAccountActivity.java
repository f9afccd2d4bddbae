/*
 * Links an existing account, entered as user name and password, to a sign-in whose type comes from
 * the "TAG" extra and whose OAuth tokens sit in IkanUtils caches. Pressing confirm converts the
 * account text to half-width, validates both fields and runs BindAccountTask. That task covers the
 * screen with a non-cancelable progress dialog, calls the bind API and, on success, fetches the
 * user's notify settings in the same background pass. Back on the main thread it saves the
 * settings, records the account in history, makes the returned user the current login, starts an
 * avatar download, sets result code 17 and schedules this activity to finish.
 */
package com.gardatra.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solmevia.common.AppCache;
import com.solmevia.common.AppConstants;
import com.solmevia.common.IkanUtils;
import com.solmevia.ui.IKanApplication;
import com.solmevia.ui.R;
import com.solmevia.utility.InputValidator;
import com.solmevia.utility.PageTracker;
import com.gardatra.base.AvatarDownloadTask;
import com.gardatra.base.AppHelper;
import com.gardatra.base.ShareBindingController;
import com.gardatra.content.LoginNewContent;
import com.gardatra.content.UserConfigContent;
import com.gardatra.net.GardatraApi;

public class ExsitAccountActivity extends Activity{
	
	TextView titleText;
	RelativeLayout titleLeftButton;
	EditText accountEdit;
	EditText passwordEdit;
	Button confirmButton;
	/**
	 * Set from the "TAG" extra; only 21 and 22 lead to a bind request, so the default 0 sends
	 * nothing.
	 */
	int loginType = 0;
	/**
	 * Replaced by the NICK_NAME extra, which is null if the caller omits it.
	 */
	String nickName = "";
	/**
	 * Filled on the background thread only after the bind response is accepted, then read in
	 * onPostExecute.
	 */
	UserConfigContent userConfig = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gardatra_exist_account);
		Intent intent = getIntent();
		loginType = intent.getIntExtra("TAG", 0);
		nickName = intent.getStringExtra("NICK_NAME");
		initViews();
		getWindow().getDecorView().setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				IkanUtils.hideKeyboard(ExsitAccountActivity.this, v);
				// Returning false leaves the touch unconsumed, so it still reaches normal handling
				// after the keyboard is hidden.
				return false;
			}
		});
	}
	
	void initViews()
	{
		titleText = (TextView) findViewById(R.id.gardatra_second_title_name);
		titleText.setText("已有慢慢看账号");
		
		titleLeftButton = (RelativeLayout) findViewById(R.id.gardatra_second_title_left_btn);
		titleLeftButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		accountEdit = (EditText) findViewById(R.id.gardatra_exist_account_edit);
		passwordEdit = (EditText) findViewById(R.id.gardatra_exist_password_edit);
		
		// A pending cachedRequestUrl fills the account field once and is selected so typing
		// replaces it; clearing it keeps later launches from reusing it.
		if (AppConstants.cachedRequestUrl != null)
		{
			accountEdit.setText(AppConstants.cachedRequestUrl);
			accountEdit.selectAll();
			AppConstants.cachedRequestUrl = null;
		}
		
		confirmButton = (Button) findViewById(R.id.gardatra_exist_account_confirm_btn);
		confirmButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Full-width characters in the account are converted to half-width before
				// validation; the password is used exactly as typed.
				String userName = AppHelper.toHalfWidth(accountEdit.getText().toString());
				String pswd = passwordEdit.getText().toString();
				if(validateInput(userName, pswd))
				{
					BindAccountTask bindTask = new BindAccountTask(userName, pswd);
					bindTask.execute();
				}
			}
		});
		
	}
	
	/**
	 * Checks in a fixed order and shows only the first failing message: empty account, empty
	 * password, account format, password format. It returns true only when all four pass. Nothing
	 * is trimmed, so an account of one space passes the empty check and is left to isValidAccount.
	 */
	boolean validateInput(String userName, String pswd)
	{
		boolean result = false;
		if (userName.equals(""))
		{
			AppHelper.showToast("邮箱或手机号码不能为空", 10);
		}
		else if(pswd.equals(""))
		{
			AppHelper.showToast("密码不能为空", 10);
		} 
		else if (!InputValidator.isValidAccount(userName))
		{
			AppHelper.showToastResource(R.string.wrong_email_format, 10);
		}
		else if (!InputValidator.isValidPassword(pswd))
		{
			AppHelper.showToastResource(R.string.register_wrong_password_formate, 10);
		}
		else 
		{
			result = true;
		}
		return result;
		
	}
	
	private class BindAccountTask extends AsyncTask<Void, Void, Void>
	{
		private String  account = "";
		private String password = "";
		private ProgressDialog  progressDialog = null;
		private LoginNewContent loginContent = null;
		
		public BindAccountTask(String userName, String pswd)
		{
			account = userName;
			password = pswd;
		}
		
		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(ExsitAccountActivity.this);
			progressDialog.setMessage("绑定中...");
			progressDialog.setIndeterminate(true);
			// Non-cancelable, so the user cannot act on the screen until onPostExecute closes the
			// dialog.
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
		
		@Override
		protected Void doInBackground(Void... params) {
		  // loginType comes from the "TAG" extra. 22 binds with Sina Weibo tokens from channelCache,
		  // and 21 binds with Tencent Weibo tokens from sportCache. For any other value no
		  // request is made and loginContent stays null.
		  if(loginType == 22)
		  {
			  loginContent = GardatraApi.associateOldAccount(account, password, ShareBindingController.SINA_WEIBO, IkanUtils.channelCache.get("oauth_token"),IkanUtils.channelCache.get("oauth_token_secret"), nickName);
		  }
		  else if(loginType == 21)
		  {
			 loginContent = GardatraApi.associateOldAccount(account, password, ShareBindingController.TENCENT_WEIBO, IkanUtils.sportCache.get("oauth_token_secret"),IkanUtils.sportCache.get("oauth_token"), nickName);
		  }
		  // Settings are requested only when the bind response is accepted, using the id and token
		  // it returned; with a loginType other than 21 or 22 loginContent is still null here.
		  if(AppHelper.handleResponse(loginContent, ExsitAccountActivity.this, false))
		  {
			  userConfig = GardatraApi.getNotifySettings(loginContent.getData().getId(), loginContent.getData().getToken());
		  }
		
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// Closed before the result check, so the dialog goes away whether or not the bind
			// succeeded.
			progressDialog.cancel();
			if(AppHelper.handleResponse(loginContent, ExsitAccountActivity.this, true))
			{
				InputMethodManager mInputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				mInputManager.hideSoftInputFromWindow(accountEdit.getWindowToken(), 0);
				AppHelper.showToast("绑定成功", 10);
				IkanUtils.addUserToHistory(account);
				// A failed settings fetch does not stop the login; the settings are saved locally
				// only when that response is accepted.
				if(AppHelper.handleResponse(userConfig, ExsitAccountActivity.this, false))
				{
					userConfig.saveToLocal();
				}
				// The returned user is stored as the last user first, because the next line reads
				// it back through getLastUser.
				AppCache.setLastUser(loginContent.getData());
				AppCache.onUserLogin(AppCache.getLastUser());
				new AvatarDownloadTask().execute();
				// The launching activity receives 17 only on this success path; a failed bind sets
				// no result.
				setResult(17);
				IKanApplication.scheduleFinish(ExsitAccountActivity.this);
			}
		}
		
	}
		/**
		 * onPageResume here pairs with onPagePause in onPause, so each visit to the screen is
		 * tracked.
		 */
		@Override
		protected void onResume() {
			super.onResume();
			PageTracker.onPageResume(this);
		}

		@Override
		protected void onPause() {
			super.onPause();
			PageTracker.onPagePause(this);
		}

}
