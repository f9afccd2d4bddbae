/*
 * Collects free-text feedback and sends it as a GET request. Submitting trimmed-empty text only
 * shows a toast. Otherwise SubmitTask shows a non-cancelable progress dialog, builds the URL on
 * the UI thread, sends it via IkanApi.requestStatus in the background, and on an "OK" reply shows
 * a thank-you toast and finishes the screen after a short delay. Touching the page hides the
 * keyboard.
 */
package com.solmevia.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solmevia.api.IkanApi;
import com.solmevia.common.AppCache;
import com.solmevia.common.IkanUtils;
import com.solmevia.database.UserProfile;
import com.solmevia.utility.PageTracker;
import com.gardatra.base.AppHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class FeedBackActivity extends Activity {
	
	private EditText feedbackEdit      = null;
	private Button   submitButton      = null;
	
	/**
	 * Reused buffer, cleared and rebuilt in onPreExecute on the UI thread before doInBackground
	 * reads it, so each submit sends only the latest text.
	 */
	private StringBuilder requestUrl   = new StringBuilder();
	private UserProfile    userProfile = null;
	/**
	 * Stays "" without a cached user; the request is still sent with an empty user_id.
	 */
	private String         userId      = "";

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		IkanUtils.ensureUserProfile(getApplicationContext());
		setContentView(R.layout.feedback);
		
		//获取用户ID
		userProfile = AppCache.getCurrentUser();
		if(userProfile != null){	
			userId = userProfile.getId();		
		}
		
		//标题
		TextView title = (TextView)this.findViewById(R.id.gardatra_second_title_name);
		title.setText("意见反馈");
		
		//返回事件
		RelativeLayout backBtn = (RelativeLayout)this.findViewById(R.id.gardatra_second_title_left_btn);
		backBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		
		//内容输入控件
		feedbackEdit = (EditText)this.findViewById(R.id.feedback_edit);
		
		//提交按钮事件
		submitButton = (Button)this.findViewById(R.id.feedback_sumbit_btn);
		submitButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Emptiness is judged on trimmed text, but onPreExecute reads and sends the
				// untrimmed text.
				String content = feedbackEdit.getText().toString().trim();
				if(content.length() > 0){
					(new SubmitTask()).execute();
				}
				else{
					AppHelper.showToast("内容不能为空", 10);
				}
				
			}
		});
		
		//当前页面的触摸事件
		getWindow().getDecorView().setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				IkanUtils.hideKeyboard(FeedBackActivity.this, v);
				// Returning false leaves the touch unconsumed, so normal handling continues after
				// the keyboard is hidden.
				return false;
			}
		});
		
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
	
	
	/**
	 * Runs one submission; a new instance is created per click.
	 */
	private class SubmitTask extends AsyncTask<Void, Void, Boolean> {
		
		private ProgressDialog progressDialog = null;
		private String encodedMessage         = null;
		
		
		protected Boolean submitFeedback(Void... params){
			String status = IkanApi.requestStatus(requestUrl.toString());
			// Only the exact string "OK" counts as success.
			if (status.equals("OK")) {
				return true;
			}
			else{
				return false;
			}
		}
		
		protected void onSubmitResult(Boolean success){
			// The dialog closes on both outcomes. On failure nothing else happens, so the text
			// stays for another try.
			progressDialog.cancel();
		    if (success) {
		    	IkanUtils.showToast("提交反馈成功，感谢支持！", 0);
		    	// Finishing is posted to IKanApplication's handler 200 ms later rather than done
		    	// here.
		    	IKanApplication.scheduleFinish(FeedBackActivity.this);
		    }
			
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {			
		    return submitFeedback(params);
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			onSubmitResult(result);
		}
		
		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(FeedBackActivity.this);
			progressDialog.setMessage("提交反馈中...");
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			progressDialog.show();
			
			encodedMessage = feedbackEdit.getText().toString();
			try {
				// URLEncoder with UTF-8 turns "a b&c" into "a+b%26c"; the catch falls back to an
				// empty message. Only msg is encoded; the other values are appended as returned.
				encodedMessage = URLEncoder.encode(encodedMessage, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				encodedMessage = "";
			}
			
			requestUrl.delete(0, requestUrl.length());
			// The first parameter also starts with "&", so the query begins "?&user_id=".
			requestUrl.append("http://api-host.example/api/services2/rest/feedback/submit?");
			requestUrl.append("&user_id=");
			requestUrl.append(userId);
			requestUrl.append("&msg=");
			requestUrl.append(encodedMessage);
			requestUrl.append("&app_version=");
			requestUrl.append(AppHelper.getAppVersionName());
			requestUrl.append("&phone_version=");
			String phone = Build.MODEL + " " + Build.VERSION.RELEASE;
			requestUrl.append(phone);
			requestUrl.append("&net_state=");
			requestUrl.append(AppHelper.getNetworkType());
		}
		
	}
}
