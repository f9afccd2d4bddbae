/*
 * Lets a user who signed in with a third-party account finish setting up an account here. The user
 * can register a new account on this screen or open ExsitAccountActivity to link an existing one.
 * onCreate reads the channel tag and nickname from the Intent, and initViews wires the buttons and
 * fields. The register button validates the input and starts RegisterTask, which sends the
 * registration off the main thread with that channel's OAuth values. On success the task reports
 * the login, stores the user in AppCache and the login history, sets result 13 and schedules the
 * finish. Any result from ExsitAccountActivity also closes this screen, and code 17 is passed on
 * to this screen's caller.
 */
package com.gardatra.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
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
import com.gardatra.base.AppHelper;
import com.gardatra.base.ReportTask;
import com.gardatra.base.ShareBindingController;
import com.gardatra.content.LoginNewContent;
import com.gardatra.net.GardatraApi;

/**完善用户信息界面(操作用户为第三方账号登录)*/
public class CompleteAccountActivity extends Activity {

	//用户名
	AutoCompleteTextView accountEdit;
	//密码
	EditText passwordEdit;
	//昵称
	EditText nicknameEdit;
	//快速注册
	Button confirmButton;
	//已有账号
	Button existButton;
	//返回按钮
	RelativeLayout backButton;
	//标题文字
	TextView titleText;
	//第三方账号用户默认昵称
    TextView nickNameText;
	//第三方登录渠道标识
	int sourceTag = 0;
	/**
	 * Nickname from the third-party account. It is shown as the default name, prefilled in the
	 * nickname field and passed on to ExsitAccountActivity.
	 */
	String nickName = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gardatra_complete_account);
		
		//获取登陆的渠道(新浪和腾讯)
		Intent intent = getIntent();
		// Tags 21 and 22 select which token set RegisterTask sends. With any other value,
		// including the default 0, the task sends no request.
		sourceTag = intent.getIntExtra("TAG",0);
		/**第三方账号传过来的昵称*/
		nickName = intent.getStringExtra("NICK_NAME");
		
		initViews();
		
	    //注册隐藏键盘监听
		getWindow().getDecorView().setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				//注册隐藏键盘服务
				IkanUtils.hideKeyboard(CompleteAccountActivity.this, v);
				// Returning false leaves the touch unconsumed, so hiding the keyboard does not
				// stop other handling of the event.
				return false;
			}
		});
	}
	
	void initViews(){
		//标题文字
        titleText = (TextView)findViewById(R.id.gardatra_second_title_name);
        titleText.setText("完善资料");
        //返回按钮
        backButton = (RelativeLayout)findViewById(R.id.gardatra_second_title_left_btn);
        backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        //已有账号
        existButton = (Button)findViewById(R.id.gardatra_complete_account_exist_btn);
        existButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    //完善用户信息，进入登录界面
				Intent intent = new Intent();
				intent.putExtra("TAG", sourceTag);
				intent.putExtra("NICK_NAME", nickName);
				intent.setClass(CompleteAccountActivity.this, ExsitAccountActivity.class);
				// Request code 0; onActivityResult finishes this activity whatever result comes
				// back.
				startActivityForResult(intent, 0);
			}
		});
        //快速注册
        confirmButton = (Button) findViewById(R.id.gardatra_complete_account_confirm_btn);
        confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				//trim, 确保不要有无为字符
				String account = AppHelper.trimText(accountEdit.getText().toString());
				String password = passwordEdit.getText().toString();
				String nickname = nicknameEdit.getText().toString();
				
				//异步注册
				if(validateInput(account, password, nickname)){
					RegisterTask rt = new RegisterTask(account, password, nickname);
					rt.execute();
				}
			}
		});
        
        //第三方账号登录用户默认昵称
        nickNameText = (TextView)findViewById(R.id.gardatra_complete_account_user_name);
        nickNameText.setText(nickName);
		
		//用户名输入框
		accountEdit = (AutoCompleteTextView)findViewById(R.id.gardatra_complete_account_name_edit);
		
		//密码输入框
		passwordEdit = (EditText)findViewById(R.id.gardatra_complete_account_password_edit);

		//昵称输入框
		nicknameEdit = (EditText)findViewById(R.id.gardatra_complete_account_nickname_edit);
		nicknameEdit.setText(nickName);
		
		String[] msgName = null;
		// getUserHistory is called once to test and again to fill the suggestions; when it returns
		// null, the account field offers no suggestions.
		if(IkanUtils.getUserHistory(this) != null){
			msgName = IkanUtils.getUserHistory(this);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, msgName);
			accountEdit.setAdapter(adapter);
		}	
		
		// Each edit copies the whole account text into AppConstants.cachedRequestUrl.
		accountEdit.addTextChangedListener(new TextWatcher() {
			//输入之后
			@Override
			public void afterTextChanged(Editable s) {
				//存过去的
				AppConstants.cachedRequestUrl = s.toString();
			}
			
			//输入之前
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			//输入过程中
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

		});
	}
	
	/**
	 * 输入验证
	 */
	boolean validateInput(String account, String password, String nickname){

		//邮箱地址和手机号为空
		if(account.equals("")) {
			// The checks run in this order and stop at the first failure, showing one toast: empty
			// account, empty password, account format, password format, nickname length. A badly
			// formed account with an empty password therefore reports only the empty password.
			AppHelper.showToast("邮箱或手机号码不能为空", 10);
			return false;
		//密码为空
		}else if(password.equals("")){
			AppHelper.showToast("密码不能为空", 10);
			return false;
		//邮箱地址和手机号不匹配
		}else if(!InputValidator.isValidAccount(account)){
			AppHelper.showToastResource(R.string.wrong_email_format, 10);
			return false;
		//密码不匹配
		}else if(!InputValidator.isValidPassword(password)){
			AppHelper.showToastResource(R.string.register_wrong_password_formate, 10);
			return false;
		//昵称过长
		}else if(!InputValidator.isValidNickname(nickname)){
			AppHelper.showToast("昵称过长", 10);
			return false;
		}
		return true;
	}
	
	/**
	 * 异步注册
	 *
	 */
	private class RegisterTask extends AsyncTask<Void, Void, Void>{
		
		private String email = "";
		private String password = "";
		private String nickname = "";
		
		private ProgressDialog progressDialog = null;
		/**
		 * Filled in doInBackground and read in handleResult on the main thread; it stays null when
		 * sourceTag is neither 21 nor 22.
		 */
		private LoginNewContent result = null;
		
		public RegisterTask(String email, String password, String nickname){
			this.email = email;
			this.password = password;
			this.nickname = nickname;
		}
		
		//执行前的准备工作
		@Override
	    protected void onPreExecute(){
		  // The user cannot cancel the dialog, so it covers the screen until handleResult closes
		  // it.
		  progressDialog = new ProgressDialog(CompleteAccountActivity.this);
		  progressDialog.setMessage("注册中...");
		  progressDialog.setIndeterminate(true);
		  progressDialog.setCancelable(false);
		  progressDialog.show();
	    }
	    
	    @Override
		protected Void doInBackground(Void... arg0){
	    	
	    	//请求注册
	    	if(sourceTag == 21){
	    		// Tag 21 sends ShareBindingController.TENCENT_WEIBO with two values from
	    		// IkanUtils.sportCache, the token secret before the token; the nickname is passed
	    		// twice.
	    		result = GardatraApi.registerThirdPartyAccount(email, password, nickname, ShareBindingController.TENCENT_WEIBO,
		            		IkanUtils.sportCache.get("oauth_token_secret"), IkanUtils.sportCache.get("oauth_token"), nickname);
	    	}else if(sourceTag == 22){
	    		// Tag 22 sends ShareBindingController.SINA_WEIBO with values from
	    		// IkanUtils.channelCache, the token before the token secret.
	    		result = GardatraApi.registerThirdPartyAccount(email, password, nickname, ShareBindingController.SINA_WEIBO, 
	            		IkanUtils.channelCache.get("oauth_token"), IkanUtils.channelCache.get("oauth_token_secret"), nickname);
	    	}
	    	
	    	return null;
		}

	    @Override
		protected void onPostExecute(Void ignored){
	        // onPostExecute runs on the main thread, so handleResult can update the dialog and the
	        // views.
	        handleResult(ignored);
	    }
	    
	    //处理服务器返回的结果,并友好的提示用户
	    protected void handleResult(Void ignored){
		  //终止界面上的等待框
		  progressDialog.cancel();
			
		  //注册成功
	      if(AppHelper.handleResponse(result, CompleteAccountActivity.this, true)){
	    	  //成功上报   --> CompleteAccountActivity
	    	  ReportTask.report(CompleteAccountActivity.this, result.getData().getId(), result.getData().getToken());
	    	  
	    	  //隐藏软键盘并提示注册成功
	    	  InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	    	  // Uses the account field's window token to close the soft keyboard before the
	    	  // success toast.
	    	  inputManager.hideSoftInputFromWindow(accountEdit.getWindowToken(), 0);
	    	  IkanUtils.showToastFromResource(R.string.register_success, 10);
	    	  
	    	  //添加当前登陆的用户到登陆历史中, 便于用户下次再登陆时方便
	    	  IkanUtils.addUserToHistory(email);
	    	  
	    	  //缓存当前用户
	    	  AppCache.setLastUser(result.getData());
	    	  // onUserLogin receives the user that setLastUser just stored, so setLastUser must
	    	  // run first.
	    	  AppCache.onUserLogin(AppCache.getLastUser());
	    	  //返回结果码13
	    	  CompleteAccountActivity.this.setResult(13);
	    	  //结束页面
	    	  IKanApplication.scheduleFinish(CompleteAccountActivity.this);
	      }
	    }
	}
	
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
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only code 17 is passed on to this screen's caller; for any other code the activity
		// finishes without setting a result here.
		if(resultCode == 17){
			setResult(17);
		}
		finish();
	}

}
