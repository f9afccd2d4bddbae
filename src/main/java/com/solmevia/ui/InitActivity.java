/*
 * Normal launch screen. It marks the app as in the foreground, trims the recent bitmap cache,
 * calls UserSessionPrefs.markQuit, refreshes item history and resumes offline downloads. When its
 * handler gets message 3, it opens either the new-user guide or the default homepage and finishes;
 * only the homepage path starts AlarmService.
 */
package com.solmevia.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.solmevia.common.AppCache;
import com.solmevia.common.IkanUtils;
import com.solmevia.common.UserSessionPrefs;
import com.solmevia.service.AlarmService;
import com.gardatra.base.AppHelper;
import com.gardatra.base.ItemHistory;
import com.gardatra.base.OfflineCacheManager;
import com.gardatra.base.SettingsStore;

public class InitActivity extends InitBaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		IkanUtils.isAppInForeground = true;
		AppCache.clearRecentBitmapsIfFull();
		UserSessionPrefs.markQuit(InitActivity.this);
		
		// Replaces the handler field inherited from InitBaseActivity; only message 3 triggers
		// navigation.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
		        if (msg.what == 3) {
		        	// The guide branch finishes without starting AlarmService.
		        	if (SettingsStore.shouldShowNewUserGuide(InitActivity.this)) {
		        		AppHelper.openUserGuide(InitActivity.this);
		        		finish();
		        	} else {
		        		AppHelper.openHomepageMovieDefault(InitActivity.this);
		        		finish();
		        		startAlarmService();
		        	}
		        }
		        super.handleMessage(msg);
			}
		};
		
		// trigger history refresh ALWAYS
		ItemHistory.refresh();
		OfflineCacheManager.resumeDownloads();
	}
	
	
	/**
	 * 启动后台服务
	 */
	public void startAlarmService(){
		 
		Log.i("InitActivity", "Init启动服务");
		// 启动后台服务
		Intent intentService = new Intent(InitActivity.this, AlarmService.class);
		// Explicit intent, so AlarmService is started directly; repeated calls deliver another
		// start request to the running service.
		startService(intentService);
		
	}
	
	
	
}
