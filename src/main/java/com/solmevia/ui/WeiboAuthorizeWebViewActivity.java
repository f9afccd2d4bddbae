package com.solmevia.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solmevia.api.IkanApi;
import com.solmevia.auth.SinaWeiboOAuth;
import com.solmevia.auth.TencentOAuth2;
import com.solmevia.common.AppCache;
import com.solmevia.common.IkanUtils;
import com.solmevia.common.UserSessionPrefs;
import com.solmevia.database.UserProfile;
import com.solmevia.file.BindingStatus;
import com.solmevia.utility.InputValidator;
import com.solmevia.utility.PageTracker;
import com.gardatra.activity.CompleteAccountActivity;
import com.gardatra.base.AppHelper;
import com.gardatra.base.AvatarDownloadTask;
import com.gardatra.base.ReportTask;
import com.gardatra.base.SettingsStore;
import com.gardatra.base.SimInfo;
import com.gardatra.content.BaseContent;
import com.gardatra.content.GoogleAccessTokenContent;
import com.gardatra.content.GoogleAccountInfo;
import com.gardatra.content.LoginNewContent;
import com.gardatra.content.RenRenAccessTokenContent;
import com.gardatra.content.ThirdAccountBindContent;
import com.gardatra.content.UserConfigContent;
import com.gardatra.net.GardatraApi;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WeiboAuthorizeWebViewActivity extends Activity {

	WebView webView = null;
	RelativeLayout titleLeftButton = null;
	TextView titleView = null;
	private boolean callbackHandled = false;
	String successUrlPrefix = "";
	String errorUrlPrefix = "";
	int authorizeTag;
	private LinearLayout loadingLayout = null;
	UserConfigContent userConfig = null;
	String clientIdentifier = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weibo_authorize_web_view);
		initWebView();

		titleView = (TextView) findViewById(R.id.gardatra_second_title_name);
		Intent thisIntent = getIntent();
		String verifyUrl = "";
		verifyUrl = thisIntent.getExtras().getString("url");
		authorizeTag = thisIntent.getExtras().getInt("TAG");
		if (authorizeTag == 1) {
			titleView.setText("绑定腾讯微博");
			successUrlPrefix = "http://www.portal.example/#access_token=";
			errorUrlPrefix = "http://www.portal.example/#error=";
		} else if (authorizeTag == 2) {
			titleView.setText("绑定新浪微博");
			successUrlPrefix = "http://www.streamhub.example/test/sina_weibo_new/callback.php#access_token=";
			errorUrlPrefix = "http://www.streamhub.example/test/sina_weibo_new/callback.php#error=";
		} else if (authorizeTag == 3) {
			titleView.setText("绑定QQ账号");
			successUrlPrefix = "http://streamhub.example/?#access_token=";
			errorUrlPrefix = "http://streamhub.example/?#error=";
		} else if (authorizeTag == 4) {
			titleView.setText("绑定人人账号");
			successUrlPrefix = "http://streamhub.example/?code=";
			errorUrlPrefix = "http://streamhub.example/?error=";
		}else if (authorizeTag == 21) {
			titleView.setText("使用腾讯微博账号登录");
			successUrlPrefix = "http://www.portal.example/#access_token=";
			errorUrlPrefix = "http://www.portal.example/#error=";
		} else if (authorizeTag == 22) {
			titleView.setText("使用新浪微博账号登录");
			successUrlPrefix = "http://www.streamhub.example/test/sina_weibo_new/callback.php#access_token=";
			errorUrlPrefix = "http://www.streamhub.example/test/sina_weibo_new/callback.php/?error=";
		} else if (authorizeTag == 23) {
			titleView.setText("使用Google账号登录");
			successUrlPrefix = "http://localhost:9004/?code=";
			errorUrlPrefix = "http://localhost:9004/?error=";
		}else if (authorizeTag == 25) {
			titleView.setText("使用人人账号登录");
			successUrlPrefix = "http://streamhub.example/?code=";
			errorUrlPrefix = "http://streamhub.example/?error=";
		}else if (authorizeTag == 24) {
			titleView.setText("使用QQ账号登录");
			successUrlPrefix = "http://streamhub.example/?#access_token=";
			errorUrlPrefix = "http://streamhub.example/?#error=";
		}
		loadingLayout = (LinearLayout) findViewById(R.id.wait_loading);
		WebViewClient client = new WebViewClient() {
			private boolean urlMatched=false;
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if(!handleAuthorizeUrl(url)){
					view.loadUrl(url); 	
				}else{
					urlMatched=true;
				}
				return true;
			}

			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				handler.cancel();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				if(urlMatched){
					loadingLayout.setVisibility(View.VISIBLE);
				}else{
					loadingLayout.setVisibility(View.GONE);
				}
				super.onPageFinished(view, url);
			};

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				if(!urlMatched&&handleAuthorizeUrl(url)){
					urlMatched=true;
				}
				loadingLayout.setVisibility(View.VISIBLE);
				super.onPageStarted(view, url, favicon);
			}
		};

		webView.getSettings().setSaveFormData(true);
		webView.setWebViewClient(client);
		webView.requestFocus();
		webView.addJavascriptInterface(new JavaScriptBridge(this, authorizeTag),
				"Methods");
		webView.loadUrl(verifyUrl);
		try {
			SimInfo si = new SimInfo(this);
			clientIdentifier = si.getPhoneNumber();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private boolean handleAuthorizeUrl(String url){
		if (isConnected()) {
			if (url.contains(successUrlPrefix)) {
				if (!callbackHandled) {
					callbackHandled = true;
					String response = url.replace(successUrlPrefix,
							"");
					if (authorizeTag == 3
							|| authorizeTag == 24) {
						String[] qqResult = response.split("&");
						if (qqResult != null) {
							response = qqResult[0];
						}
					} else {
						response = response.replace("&state=",
								"");
						IkanUtils.topicCache.clear();
						IkanUtils.topicCache.put("code",
								response);
					}
					if(authorizeTag==23||authorizeTag==5){
						new GoogleLoginTask().execute(response);
					}else if(authorizeTag==25||authorizeTag==4){
						new RenrenLoginTask().execute(response);
					}else if(authorizeTag==24||authorizeTag==3){
						new QqLoginTask().execute(response);	
					}else if(authorizeTag==22||authorizeTag==2){
						boolean logined=SinaWeiboOAuth.parseAndStoreToken(response);
						if(logined){
							new SinaTencentLoginTask().execute("SINA");
						}
					}else if(authorizeTag==21||authorizeTag==1){
						boolean logined=TencentOAuth2.parseAndStoreToken(response);
						if(logined){
							new SinaTencentLoginTask().execute("TENCENT");
						}
					}
				}
				return true;
			} else if (url.contains(errorUrlPrefix)) {
				IkanUtils
						.showToast("验证失败，请检查网络", 10);
				IKanApplication.scheduleFinish(this);
				return true;
			}
		}
		return false;
	}
	
	private boolean isConnected() {
		return true;
	}

	private class SinaTencentLoginTask extends AsyncTask<String, Void, Void> {
		LoginNewContent loginContent = null;
		ProgressDialog progressDialog = null;
		Boolean pending = false;
		ThirdAccountBindContent bindContent = null;
		private BaseContent response =null;

		@Override
		protected Void doInBackground(String... params) {
			String weiboType=params[0];
			Log.i("WeiboAuthorizeWebViewActivity", params[0]);
			if(weiboType.equals("SINA")){
				if (authorizeTag == 2) {
					response = GardatraApi.updateOpenToken("sina_weibo", IkanUtils.channelCache.get("oauth_token"), IkanUtils.channelCache.get("oauth_token_secret"));
					saveThirdAccountBinding((ThirdAccountBindContent)response, IkanUtils.channelCache.get("oauth_token"), IkanUtils.channelCache.get("oauth_token_secret"), authorizeTag);
				}else if(authorizeTag == 22){
					response=GardatraApi.thirdAccountLogin("sina_weibo", IkanUtils.channelCache.get("oauth_token"), IkanUtils.channelCache.get("oauth_token_secret"), clientIdentifier);
					fetchUserConfig((LoginNewContent)response);
				}
			}else if(weiboType.equals("TENCENT")){
				if (authorizeTag == 1) {
					response = GardatraApi.updateOpenToken("tencent_weibo", IkanUtils.sportCache.get("oauth_token_secret"), IkanUtils.sportCache.get("oauth_token"));
					saveThirdAccountBinding((ThirdAccountBindContent)response, IkanUtils.sportCache.get("oauth_token_secret"), IkanUtils.sportCache.get("oauth_token"), authorizeTag);
				}else if(authorizeTag == 21){
					response = GardatraApi.thirdAccountLogin("tencent_weibo", IkanUtils.sportCache.get("oauth_token_secret"), IkanUtils.sportCache.get("oauth_token"), clientIdentifier);
					fetchUserConfig((LoginNewContent)response);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (progressDialog!=null)
				progressDialog.cancel();
			
			if (AppHelper.handleResponse(response, WeiboAuthorizeWebViewActivity.this, true)) {
				if (authorizeTag == 1 || authorizeTag == 2) {
					bindContent = (ThirdAccountBindContent)response;
					IkanUtils.showToast("微博验证成功！", 10);
				} else {
					loginContent = (LoginNewContent)response;
					finishLogin(loginContent);
					SettingsStore.setSiteId(authorizeTag);
					if (loginContent.getData().getNew_user().equals("1")) {
						// 新用户完善资料或绑定已有账号, its result 13 or 17 closes this screen
						Intent intent = new Intent(WeiboAuthorizeWebViewActivity.this, CompleteAccountActivity.class);
						intent.putExtra("TAG", authorizeTag);
						intent.putExtra("NICK_NAME", loginContent.getData().getNickname());
						startActivityForResult(intent, 0);
						return;
					}
				}
			} else{
				IkanUtils.showToast("验证失败，请检查网络", 10);
			}
			IKanApplication.scheduleFinish(WeiboAuthorizeWebViewActivity.this);
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(WeiboAuthorizeWebViewActivity.this);
			progressDialog.setMessage("请等待...");
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			progressDialog.show();
			super.onPreExecute();
		}

	}

	public class GoogleLoginTask extends AsyncTask<String, Void, Void> {
		ProgressDialog progressDialog = null;
		GoogleAccessTokenContent accessTokenContent=null;
		GoogleAccountInfo accountInfo=null;
		private BaseContent response =null;
		LoginNewContent loginContent = null;
		ThirdAccountBindContent bindContent = null;

		@Override
		protected Void doInBackground(String... params) {
			accessTokenContent=GardatraApi.getGoogleAccessToken(params[0]);
			if(accessTokenContent!=null&&!accessTokenContent.getAccess_token().equals("")){
				if (authorizeTag == 5) {
					response = GardatraApi.updateOpenToken("google", accessTokenContent.getRefresh_token(), accessTokenContent.getAccess_token());
					saveThirdAccountBinding((ThirdAccountBindContent)response, accessTokenContent.getRefresh_token(), accessTokenContent.getAccess_token(), authorizeTag);
				}else{
					response=GardatraApi.thirdAccountLogin("google", accessTokenContent.getRefresh_token(), accessTokenContent.getAccess_token(),clientIdentifier);
					fetchUserConfig((LoginNewContent)response);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (progressDialog!=null)
				progressDialog.cancel();
			
			if (AppHelper.handleResponse(response, WeiboAuthorizeWebViewActivity.this, true)) {
				if (authorizeTag == 5 ) {
					bindContent = (ThirdAccountBindContent)response;
					IkanUtils.showToast("Google验证成功！", 10);
				} else {
					loginContent = (LoginNewContent)response;
					finishLogin(loginContent);
					SettingsStore.setSiteId(23);
				}
			} else{
				IkanUtils.showToast("验证失败，请检查网络", 10);
			}
			IKanApplication.scheduleFinish(WeiboAuthorizeWebViewActivity.this);
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(WeiboAuthorizeWebViewActivity.this);
			progressDialog.setMessage("请等待...");
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			progressDialog.show();
			super.onPreExecute();
		}

	}
	public class QqLoginTask extends AsyncTask<String, Void, Void> {
		ProgressDialog progressDialog = null;
		LoginNewContent loginContent = null;
		ThirdAccountBindContent bindContent = null;
		private BaseContent response =null;
		@Override
		protected Void doInBackground(String... params) {
			String access_token=params[0];
			if(access_token!=null && !access_token.equals("")){
				String openId=GardatraApi.getOpenId(access_token);
				if (authorizeTag == 3) {
					response = GardatraApi.updateOpenToken("qq", openId, access_token);
					saveThirdAccountBinding((ThirdAccountBindContent)response, openId, access_token, authorizeTag);
				}else if(authorizeTag == 24){
					response=GardatraApi.thirdAccountLogin("qq", openId, access_token,clientIdentifier);
					fetchUserConfig((LoginNewContent)response);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (WeiboAuthorizeWebViewActivity.this != null) {
				if (progressDialog != null)
					progressDialog.cancel();
			}
			if (AppHelper.handleResponse(response, WeiboAuthorizeWebViewActivity.this, true)) {
				if (authorizeTag == 3) {
					bindContent = (ThirdAccountBindContent)response;
					IkanUtils.showToast("QQ验证成功！", 10);
				} else {
					loginContent = (LoginNewContent)response;
					finishLogin(loginContent);
					SettingsStore.setSiteId(24);
				}
			} else{
				IkanUtils.showToast("验证失败，请检查网络", 10);
			}
			IKanApplication.scheduleFinish(WeiboAuthorizeWebViewActivity.this);
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(WeiboAuthorizeWebViewActivity.this);
			progressDialog.setMessage("请等待...");
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			progressDialog.show();
			super.onPreExecute();
		}

	}

	public class RenrenLoginTask extends AsyncTask<String, Void, Void> {
		ProgressDialog progressDialog = null;
		RenRenAccessTokenContent accessTokenContent=null;
		LoginNewContent loginContent = null;
		ThirdAccountBindContent bindContent = null;
		private BaseContent response =null;
		@Override
		protected Void doInBackground(String... params) {
			accessTokenContent=GardatraApi.getRenrenAccessToken(params[0]);
			if(accessTokenContent!=null&&!accessTokenContent.getAccess_token().equals("")){
				if (authorizeTag == 4) {
					response = GardatraApi.updateOpenToken("renren", accessTokenContent.getRefresh_token(), accessTokenContent.getAccess_token());
					saveThirdAccountBinding((ThirdAccountBindContent)response, accessTokenContent.getRefresh_token(), accessTokenContent.getAccess_token(), authorizeTag);
				}else if(authorizeTag == 25){
					response=GardatraApi.thirdAccountLogin("renren", accessTokenContent.getRefresh_token(), accessTokenContent.getAccess_token(),clientIdentifier);
					fetchUserConfig((LoginNewContent)response);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (progressDialog!=null)
				progressDialog.cancel();
			if (AppHelper.handleResponse(response, WeiboAuthorizeWebViewActivity.this, true)) {
				if (authorizeTag == 4) {
					bindContent = (ThirdAccountBindContent)response;
					IkanUtils.showToast("人人验证成功！", 10);
				} else {
					loginContent = (LoginNewContent)response;
					finishLogin(loginContent);
					SettingsStore.setSiteId(25);
				}
			} else{
				IkanUtils.showToast("验证失败，请检查网络", 10);
			}
			IKanApplication.scheduleFinish(WeiboAuthorizeWebViewActivity.this);
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(WeiboAuthorizeWebViewActivity.this);
			progressDialog.setMessage("请等待...");
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			progressDialog.show();
			super.onPreExecute();
		}

	}
	
	public boolean saveWeiboToken(String token, String secret, String weibo) {

		boolean result = false;

		UserProfile currentUser = AppCache.getCurrentUser();
		if (currentUser != null && !currentUser.getId().equals("")
				&& !currentUser.getToken().equals("")) {

			StringBuilder url = new StringBuilder();
			url.append("http://portal.example/backend/services2/rest/users/updateWeiboToken");
			url.append("?");
			url.append("user_id=" + currentUser.getId());
			url.append("&token=" + currentUser.getToken());
			
			if(weibo.equals("SINA")){
				url.append("&sina_weibo_token=" + token);
				url.append("&sina_weibo_secret=" + secret);
				url.append("&tencent_weibo_token=" + "");
				url.append("&tencent_weibo_secret=" + "");
			} else if(weibo.equals("TENCENT")){
				url.append("&sina_weibo_token=" + "");
				url.append("&sina_weibo_secret=" + "");
				url.append("&tencent_weibo_token=" + token);
				url.append("&tencent_weibo_secret=" + secret);
			}
			
			url.append("&weibo_version=2.0");

			BindingStatus status = new BindingStatus();

			status = IkanApi.loadSettings(url.toString());

			if (status.getResult().equals("OK")) {
				if(weibo.equals("SINA")){
					AppCache.getCurrentUser().setSina_nickname(status.getSinaNickname());
					AppCache.getCurrentUser().setSina_weibo_secret(secret);
					AppCache.getCurrentUser().setSina_weibo_token(token);
					UserSessionPrefs.syncProfile(this);
				} else if(weibo.equals("TENCENT")) {
					AppCache.getCurrentUser().setTencent_nickname(status.getTencentNickname());
					AppCache.getCurrentUser().setTencent_weibo_secret(secret);
					AppCache.getCurrentUser().setTencent_weibo_token(token);
					UserSessionPrefs.syncProfile(this);
				}
				result = true;
			}
		}

		return result;
	}

	public void initWebView() {
		webView = (WebView) findViewById(R.id.weibo_wv);

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		clearWebCookies(WeiboAuthorizeWebViewActivity.this);
		titleLeftButton = (RelativeLayout) findViewById(R.id.gardatra_second_title_left_btn);
		titleLeftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				WeiboAuthorizeWebViewActivity.this.finish();
			}
		});
	}

	public static void clearWebCookies(Context context) {

		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();

	}
	private void fetchUserConfig(LoginNewContent response) {
		if (AppHelper.handleResponse(response, WeiboAuthorizeWebViewActivity.this, false)) {
			String token = response.getData().getToken();
			String userId = response.getData().getId();
			userConfig = GardatraApi.getNotifySettings(userId, token);		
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
		PageTracker.onResume(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		webView.clearCache(true);
		CookieSyncManager.createInstance(this);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 17) {
			setResult(17);
		} else if(resultCode == 13) {
			setResult(13);
		}
		finish();
	}

	private void finishLogin(LoginNewContent response) {
		AppCache.setLastUser(response.getData());
		setResult(13);
		if (AppHelper.handleResponse(userConfig, WeiboAuthorizeWebViewActivity.this, false)) {
			userConfig.saveToLocal();
		}
		AppCache.onUserLogin(AppCache.getLastUser());
		new AvatarDownloadTask().execute();
		if (response.getData()!=null&&response.getData().getNew_user().equals("1")
				&&clientIdentifier!=null&&!clientIdentifier.equals("")&&InputValidator.isValid(clientIdentifier)){
			ReportTask.launch(WeiboAuthorizeWebViewActivity.this, response.getData().getId(), response.getData().getToken());
		}
	
	}
	private void saveThirdAccountBinding(ThirdAccountBindContent response,
			String access_token, String token_secret, int authorizeTag) {
		if (AppHelper.handleResponse(response, WeiboAuthorizeWebViewActivity.this, false)) {
			if(authorizeTag == 2){
				AppCache.getCurrentUser().setSina_nickname(response.getSina_nickname());
				AppCache.getCurrentUser().setSina_weibo_secret(token_secret);
				AppCache.getCurrentUser().setSina_weibo_token(access_token);
				AppCache.getCurrentUser().setSina_weibo_version("2.0");
				UserSessionPrefs.syncProfile(this);
			}else if( authorizeTag == 1) {
				AppCache.getCurrentUser().setTencent_nickname(response.getTencent_nickname());
				AppCache.getCurrentUser().setTencent_weibo_secret(token_secret);
				AppCache.getCurrentUser().setTencent_weibo_token(access_token);
				AppCache.getCurrentUser().setTencent_weibo_version("2.0");
				UserSessionPrefs.syncProfile(this);
			}else if(authorizeTag == 5){
				// nothing is stored locally for a Google binding
			}else if( authorizeTag == 4) {
				AppCache.getCurrentUser().setRenren_nickname(response.getRenren_nickname());
				AppCache.getCurrentUser().setRenren_secret(token_secret);
				AppCache.getCurrentUser().setRenren_token(access_token);
				UserSessionPrefs.syncProfile(this);
			}else if( authorizeTag == 3) {
				AppCache.getCurrentUser().setQq_nickname(response.getQq_nickname());
				AppCache.getCurrentUser().setQq_secret(token_secret);
				AppCache.getCurrentUser().setQq_token(access_token);
				UserSessionPrefs.syncProfile(this);
			}
			
		}
	}
	class JavaScriptBridge {

		private Context context = null;
		private int authorizeTag;
		public JavaScriptBridge(Context context, int authorizeTag) {
			this.context = context;
			this.authorizeTag = authorizeTag;
		}

		public void getHTML(String html) {
			String verifier = "";
			verifier = getVerifier(html);

			if (verifier != null && !verifier.equals("")) {
				if (authorizeTag == 1 || authorizeTag ==21) {
					new SinaTencentLoginTask().execute(verifier, "TENCENT");
				} else if(authorizeTag == 2 || authorizeTag == 22){
					new SinaTencentLoginTask().execute(verifier, "SINA");
				}
				
			}
		}

		public String getVerifier(String html) {
			String parm = null;
			String pattern = null;
			String result = "";
			int beginIndex = -1;
			
			
			if (authorizeTag == 2 || authorizeTag == 22) {
				parm = "\"fb\">[0-9]{6}";
				beginIndex = 5;
			} else if(authorizeTag == 1 || authorizeTag == 21){
				parm = "授权码：[0-9]{6}";				
				beginIndex = 4;
			}
			
			pattern = parm;
			Pattern p = Pattern.compile(pattern);
			Matcher m = p.matcher(html);
			if (m.find()) {
				result = m.group(0).substring(beginIndex);
			}

			return result;
		}
	}
}
