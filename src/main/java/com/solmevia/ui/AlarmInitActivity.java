/*
 * Routes launches that come from notifications and alarms to the screen named by the intent
 * action. It first decides whether the app already counts as in the foreground, using a static
 * flag and a QUIT entry in the "current" preferences. If so, it opens the target at once and
 * finishes. Otherwise it plays the logo animation from the base class and routes later, when its
 * handler receives message 3; it then marks the app foreground, finishes and starts AlarmService.
 * Most routes also mark the notice read on a background task. Static IkanUtils fields such as
 * activityCount, isExitPending and isFinishRequested carry the outcome to other screens.
 */
package com.solmevia.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.solmevia.api.IkanApi;
import com.solmevia.common.AppCache;
import com.solmevia.common.IkanUtils;
import com.solmevia.common.UserSessionPrefs;
import com.solmevia.database.UserProfile;
import com.solmevia.file.MessageBoxItemContent;
import com.solmevia.service.AlarmService;
import com.solmevia.utility.PageTracker;
import com.gardatra.activity.P2PActivity;
import com.gardatra.activity.TopicProgramCommentReplyActivity;
import com.gardatra.base.AppHelper;

public class AlarmInitActivity extends InitBaseActivity {
	
	/**
	 * Kept as fields because the handler created below reads them after onCreate has returned.
	 */
	private Bundle		extras		= null;
	private String  	action 		= null;
	
	
	/**
	 * Marks one notice read through IkanApi off the UI thread. The execute() parameters are
	 * ignored; only the id given to the constructor is used.
	 */
	private class NoticeUploadTask extends AsyncTask<String, Void, Boolean> {
		
		String noticeId = "";
		
		public NoticeUploadTask(String id){
			this.noticeId = id;
		}
		
		@Override
		protected Boolean doInBackground(String... params) {
			return uploadNotice(params);
		}
		
		protected Boolean uploadNotice(String... params){			

			// With no cached user, the call still goes out with an empty user id and token.
			UserProfile profile = AppCache.getCurrentUser();			
			String userId = "";
			String token = "";
			if(profile != null){
				userId = profile.getId();
				token  = profile.getToken();
			}

			// A null or empty id skips the network call entirely, but the task still reports true.
			if(noticeId != null && !noticeId.equals("")){
				IkanApi.markNoticeRead(noticeId, userId, token);
			}
			
			// The result is never inspected, since onPostExecute is not overridden.
			return true;
		}
		
	}	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		
		
		//获取服务参数
	    Intent intent = getIntent();
	    action = intent.getAction();
	    extras = intent.getExtras();
	    
	    //记住APP是从后台还是kill掉
	    SharedPreferences settings = getSharedPreferences("current", MODE_PRIVATE);
	    boolean quitModel = false;
	    if(!IkanUtils.isAppInForeground){
	    	 quitModel = settings.getBoolean("QUIT", false);
	    }
	    if(!IkanUtils.isAppInForeground){
	    	if(quitModel){
	    		Log.i("AlarmService", "正常从程序退出");
	    	    IkanUtils.isAppInForeground = false;
	    	    settings = getSharedPreferences("current", MODE_PRIVATE);
	    		SharedPreferences.Editor editor = settings.edit();
	    		editor.putBoolean("QUIT", false);
	    		editor.commit();
	    	}
	    	else{
	    		Log.i("AlarmService", "被kill掉了");
	    		IkanUtils.isAppInForeground = true;
	    	}
	    }


		// Immediate path: no launch flags are added and neither isExitPending nor
		// isFinishRequested is touched.
		if(IkanUtils.isAppInForeground){
			
			Log.i("AlarmService", "appIsRunning!!!");
			// Only the P2P and CHECK branches use this intent.
			Intent intent2 = new Intent();
			
			//进入收藏的节目详情页面
			if(action.equals("Collection")){
				AppHelper.openProgramDetail(this, extras.getString("id"), extras.getString("playname"));				   
				// Only some destinations bump activityCount here; the playback, live room and
				// message box routes do not.
				IkanUtils.activityCount++;
				
				Log.i("AlarmService", "orderIsFromService = false");
				
				String noticeId = extras.getString("INTENT_NOTICE_ID_KEY");
				new NoticeUploadTask(noticeId).execute();
			}
			
			//比赛预约提醒
			else if(action.equals("ORDER_MATCH")){
				
				PageTracker.onEvent(this, "ClickOrderSportPush");
				
	    		AppHelper.playItem(this, extras.getString("id"), extras.getString("playname"), "INTENT_TYPE_SPORT");
				
				Log.i("AlarmService", "orderIsFromService = false");
				
				String noticeId = extras.getString("INTENT_NOTICE_ID_KEY");
				new NoticeUploadTask(noticeId).execute();
	    	}
			
			//节目预约提醒
			else if(action.equals("ORDER")){
				
				PageTracker.onEvent(this, "ClickOrderPush");
				
				AppHelper.playItem(this, extras.getString("id"), extras.getString("playname"), "INTENT_TYPE_LIVE");
				
				Log.i("AlarmService", "orderIsFromService = false");
				
				String noticeId = extras.getString("INTENT_NOTICE_ID_KEY");
				new NoticeUploadTask(noticeId).execute();
			}
			
			//直播间被邀请页面
			else if(action.equals("LIVEROOM_INVITE")){
				
				// An empty stored user id is treated as no session, so the default homepage opens
				// instead of the room. The notice is marked read either way.
				String userId = UserSessionPrefs.getUserId(IKanApplication.appContext);
				if(!userId.equals("")){
					AppHelper.openLiveRoom(this, extras.getString("INTENT_ROOM_ID_KEY"),"","");
				}
				else{
					AppHelper.openHomepageMovieDefault(this);
				}
				
				String noticeId = extras.getString("INTENT_NOTICE_ID_KEY");
				new NoticeUploadTask(noticeId).execute();
			}
			
			//进入消息盒子页面
			else if(action.equals("MSG")){
				AppHelper.openMessageBox(this);
				
				String noticeId = extras.getString("INTENT_NOTICE_ID_KEY");
				new NoticeUploadTask(noticeId).execute();
			}
			
			//点对点私信
			else if(action.equals("P2P")){
				intent2.setClass(this, P2PActivity.class);
			    // The whole extras bundle is forwarded so the target screen reads its own keys.
			    intent2.putExtras(extras);
			    startActivity(intent2);
			    IkanUtils.activityCount++;
			    
			    String noticeId = extras.getString("INTENT_NOTICE_ID_KEY");
				new NoticeUploadTask(noticeId).execute();
			}
			
			//主评论跳转
			else if(action.equals("CHECK")){
				intent2.setClass(this, TopicProgramCommentReplyActivity.class);
			    intent2.putExtras(extras);
			    startActivity(intent2);
			    IkanUtils.activityCount++;
			    
			    String noticeId = extras.getString("INTENT_NOTICE_ID_KEY");
				new NoticeUploadTask(noticeId).execute();
			}
			
			
			//外跳转
			else if(action.equals("GLOBAL")){
				
				PageTracker.onEvent(this, "ClickGlobalPush");
				
				// A GLOBAL push carries a MessageBoxItemContent under "global". Its getDate()
				// value picks the destination: to_program passes getExtra8, to_channel passes
				// getExtra10, to_item passes getExtra11, each together with getExtra12. A null
				// item skips both navigation and the read mark.
				MessageBoxItemContent item = extras.getParcelable("global");
				if (item != null) {
					if (item.getDate().equals("to_program")) {
						AppHelper.openProgramDetail(this, item.getExtra8(), item.getExtra12());
						IkanUtils.activityCount++;
					}
					else if (item.getDate().equals("to_channel")) {
						AppHelper.openChannelDetail(this, item.getExtra10(), item.getExtra12());
						IkanUtils.activityCount++;
					}
					else if (item.getDate().equals("to_item")) {
						AppHelper.openTopicReply(this, item.getExtra11(), true, item.getExtra12());
						IkanUtils.activityCount++;
					}
					else if (item.getDate().equals("to_home")) {
						//应用已在运行，不做跳转
					}
					
					// The item's own message id is marked read for every getDate() value,
					// including to_home and unmatched ones.
					new NoticeUploadTask(item.getMessageId()).execute();
				}
			}
			
			//离线缓存
			else if(action.equals("CACHE")){
				IkanUtils.activityCount++;
				AppHelper.openCacheManager(this);
			}
			
			//离线缓存完成
			else if(action.equals("CACHE_SUCCESS")){
				IkanUtils.activityCount++;
				AppHelper.openDownloadFinishCache(this);
			}
			
			finish();
		}
		else{
			Log.i("AlarmService", "appNOTRunning!!!");
			// Routing is deferred to the handler below; nothing is opened in this branch.
			playLogoAnimation();     //播放LOGO动画
			
			AppCache.clearRecentBitmapsIfFull();
		}
		

		// when the logo animation is done, jump to the actual destination
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
		        // Only message 3 triggers routing; any other message goes straight to the
		        // superclass.
		        if (msg.what == 3) {
		        	
		    		Intent intent = new Intent();
		    		// FLAG_ACTIVITY_NEW_TASK applies only to the intent started in the P2P and
		    		// CHECK branches; the AppHelper routes build their own intents.
		    		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    		
		    		//进入收藏的节目详情页面
					if(action.equals("Collection")){
						AppHelper.openProgramDetail(AlarmInitActivity.this, extras.getString("id"), extras.getString("playname"));
					    // On this deferred path, routes that bump activityCount set isExitPending,
					    // while playback, live room and message box set isFinishRequested instead.
					    IkanUtils.isExitPending = true;
					    IkanUtils.activityCount++;
					    
					    Log.i("AlarmService", "msgIsFromService = true");
					    
					    String noticeId = extras.getString("INTENT_NOTICE_ID_KEY");
						new NoticeUploadTask(noticeId).execute();
					}
					
					//比赛预约提醒
					else if(action.equals("ORDER_MATCH")){
						
						PageTracker.onEvent(AlarmInitActivity.this, "ClickOrderSportPush");
						
		        		AppHelper.playItem(AlarmInitActivity.this, extras.getString("id"), extras.getString("playname"), "INTENT_TYPE_SPORT");
		        		IkanUtils.isFinishRequested = true;
		        		
		        		Log.i("AlarmService", "orderIsFromService = false");
		        		
		        		String noticeId = extras.getString("INTENT_NOTICE_ID_KEY");
		        		new NoticeUploadTask(noticeId).execute();
		        	}
					
					//节目预约提醒
					else if(action.equals("ORDER")){
						
						PageTracker.onEvent(AlarmInitActivity.this, "ClickOrderPush");
						
		        		AppHelper.playItem(AlarmInitActivity.this, extras.getString("id"), extras.getString("playname"), "INTENT_TYPE_LIVE");
		        		IkanUtils.isFinishRequested = true;
		        		Log.i("AlarmService", "orderIsFromService = false");
		        		
		        		String noticeId = extras.getString("INTENT_NOTICE_ID_KEY");
		        		new NoticeUploadTask(noticeId).execute();
		        	}
					
					//直播间被邀请页面
		        	else if(action.equals("LIVEROOM_INVITE")){
						
						String userId = UserSessionPrefs.getUserId(IKanApplication.appContext);
						if(!userId.equals("")){
							AppHelper.openLiveRoom(AlarmInitActivity.this, extras.getString("INTENT_ROOM_ID_KEY"),"","");
						}
						else{
							AppHelper.openHomepageMovieDefault(AlarmInitActivity.this);
						}	
		        		
		        		IkanUtils.isFinishRequested = true;
		        		
		        		String noticeId = extras.getString("INTENT_NOTICE_ID_KEY");
		        		new NoticeUploadTask(noticeId).execute();
					}
		        	
		        	//进入消息盒子页面
					else if(action.equals("MSG")){
						AppHelper.openMessageBox(AlarmInitActivity.this);
			        	IkanUtils.isFinishRequested = true;
			        	Log.i("AlarmService", "msgIsFromService = true");
			        	
			        	String noticeId = extras.getString("INTENT_NOTICE_ID_KEY");
		        		new NoticeUploadTask(noticeId).execute();
					}
					
					//点对点私信
					else if(action.equals("P2P")){
						intent.setClass(AlarmInitActivity.this, P2PActivity.class);
					    intent.putExtras(extras);
					    IkanUtils.isExitPending = true;
					    IkanUtils.activityCount++;
					    startActivity(intent);
					    
					    String noticeId = extras.getString("INTENT_NOTICE_ID_KEY");
		        		new NoticeUploadTask(noticeId).execute();
					}
					//主评论跳转
					else if(action.equals("CHECK")){
						intent.setClass(AlarmInitActivity.this , TopicProgramCommentReplyActivity.class);
					    intent.putExtras(extras);
					    IkanUtils.isExitPending = true;
					    IkanUtils.activityCount++;
					    startActivity(intent);
					    
					    String noticeId = extras.getString("INTENT_NOTICE_ID_KEY");
		        		new NoticeUploadTask(noticeId).execute();
					}
					
					//外跳转
					else if(action.equals("GLOBAL")){
						
						PageTracker.onEvent(AlarmInitActivity.this, "ClickGlobalPush");
						
						MessageBoxItemContent item = extras.getParcelable("global");
						if (item != null) {
							
							if (item.getDate().equals("to_program")) {
								AppHelper.openProgramDetail(AlarmInitActivity.this, item.getExtra8(), item.getExtra12());
								IkanUtils.isExitPending = true;
								IkanUtils.activityCount++;
							}
							else if (item.getDate().equals("to_channel")) {
								AppHelper.openChannelDetail(AlarmInitActivity.this, item.getExtra10(), item.getExtra12());
								IkanUtils.isExitPending = true;
								IkanUtils.activityCount++;
							}
							else if (item.getDate().equals("to_item")) {
				        		AppHelper.openTopicReply(AlarmInitActivity.this, item.getExtra11(), true, item.getExtra12());
				        		IkanUtils.isExitPending = true;
				        		IkanUtils.activityCount++;
							}
							else if (item.getDate().equals("to_home")) {
								// Unlike the immediate path, to_home opens the homepage here and
								// clears both exit flags.
								AppHelper.openHomepageMovieDefault(AlarmInitActivity.this);
								IkanUtils.isExitPending = false;
				        		IkanUtils.isFinishRequested = false;
							}
							
							new NoticeUploadTask(item.getMessageId()).execute();
						}
					}
					
					//离线缓存
					else if(action.equals("CACHE")){
						IkanUtils.isExitPending = true;
						IkanUtils.activityCount++;
						AppHelper.openCacheManager(AlarmInitActivity.this);
					}
					
					//离线缓存完成
					else if(action.equals("CACHE_SUCCESS")){
						IkanUtils.isExitPending = true;
						IkanUtils.activityCount++;
						AppHelper.openDownloadFinishCache(AlarmInitActivity.this);
					}
					
					// Set after routing so later notifications in this process take the immediate
					// branch.
					IkanUtils.isAppInForeground = true;
					
					finish();
					// The service starts after finish() is requested, so it is started on every
					// deferred route, including unmatched actions.
					startAlarmService();
		        }
		        super.handleMessage(msg);
			}
		};
	}
	
	/**
	 * 启动后台服务
	 */
	public void startAlarmService(){
		 
		Log.i("AlarmInitActivity", "Init启动服务");
		// 启动后台服务
		Intent intentService = new Intent(AlarmInitActivity.this, AlarmService.class);
		// Starting an already running service delivers another start request rather than creating
		// a second instance.
		startService(intentService);
		
	}
	
}
