/*
 * Process-wide setup run when the application is created. It publishes static context and
 * application references, initializes AppConfig, gives HttpUtil a handler that toasts HTTP errors,
 * gives ImageLoader a handler that caches and shows loaded bitmaps, and creates the
 * DXMediastreamer instance. It also offers static helpers that finish or start an activity 200 ms
 * later through main-thread handlers, with ImageRequest and LaunchRequest as the message payloads.
 */
package com.solmevia.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.solmevia.config.AppConfig;
import com.solmevia.common.IkanUtils;
import com.gardatra.base.BitmapFileCache;
import com.gardatra.image.ImageLoader;
import com.gardatra.net.HttpStatusException;
import com.gardatra.net.HttpUtil;

import org.linphone.mediastream.DXMediastreamer;

public class IKanApplication extends Application {

	public static final String          TAG              = "IKanApplication";
	
	/**
	 * Null until onCreate runs; other screens read it, for example to look up the stored user id.
	 */
	public static Context                appContext       = null;
	public static Application            application      = null;

	
	
	public void onCreate() {
		super.onCreate();
		
		appContext   = getApplicationContext();
		application  = this;
		
		
		IkanUtils.appConfig = AppConfig.getInstance();		
		// Configuration is initialized before the HTTP and image handlers are installed.
		IkanUtils.appConfig.init(appContext);
		
		//设置handler
		HttpUtil.setHandler(new Handler() {				
									public void handleMessage(Message msg) {
										// Assumes every message this handler receives carries an
										// HttpStatusException in obj; the toast shows its message
										// text.
										HttpStatusException e = (HttpStatusException) msg.obj;
										IkanUtils.showToast(e.getMessage(), 10);
										super.handleMessage(msg);
									}
							});
      
		ImageLoader.setHandler(imageHandler);
		
		//初始化 linphone
		DXMediastreamer.getInstance();
		
	}
	
	
	/**
	 * Payload for the image handler: the loaded bitmap, the target view, the URL and the cache to
	 * store into. The cancelled flag stops the view update but not the caching.
	 */
	public static class ImageRequest{
		
		public Bitmap        bitmap       = null;
		public Bitmap        placeholder  = null;
		public ImageView     imageView    = null;
		public String        url          = null;
		public BitmapFileCache callback   = null;
		private boolean      cancelled    = false;
		
		public ImageRequest(String u, ImageView i, Bitmap b, Bitmap h, BitmapFileCache c){
			bitmap = b;
			placeholder = h;
			imageView = i;
			url = u;
			callback = c;
		}
		
		public void setCancelled(boolean flag){
			this.cancelled = flag;
		}
		
		public boolean isCancelled(){
			return this.cancelled;
		}
	}
	
	/**
	 * 图片的Handler
	 */
	private static Handler imageHandler = new Handler() {				
		public void handleMessage(Message msg) {								
			// cache finished bitmaps
			ImageRequest request = (ImageRequest) msg.obj;
			// The bitmap is cached even for a cancelled request, so a later request for the same
			// URL can reuse it.
			if (request != null && request.callback != null && request.bitmap != null) {
				request.callback.putBitmap(request.url, request.bitmap);
			}
			
			if (request != null && request.imageView != null && !request.isCancelled() && request.bitmap != null) {
				request.imageView.setImageBitmap(request.bitmap);
			}
			
			super.handleMessage(msg);
		}
	};
	
	/**
	 * The activity stays referenced by the queued message for 200 ms; a null activity is ignored
	 * when the message arrives.
	 */
	public static void scheduleFinish(Activity activity) {
		Message homepageMsg = finishHandler.obtainMessage();
		homepageMsg.what = 0;
		homepageMsg.obj = activity;
		
		// now send
		finishHandler.sendMessageDelayed(homepageMsg, 200);
	}
	
	private static Handler finishHandler = new Handler() {				
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			Activity activity = (Activity) msg.obj;
			if (activity != null) {
				activity.finish();
			}
		}
	};
	
	
	
	private static Handler startActivityHandler = new Handler() {				
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			LaunchRequest launch = (LaunchRequest) msg.obj;
			if (launch != null && launch.activity != null && launch.intent != null) {
				launch.activity.startActivity(launch.intent);
			}
		}
	};
	
	/**
	 * Works like scheduleFinish, but starts the intent from the given activity after 200 ms; a
	 * null activity or intent makes the call a no-op.
	 */
	public static void scheduleStart(Activity activity, Intent intent) {
		Message msg = startActivityHandler.obtainMessage();
		msg.what = 0;
		msg.obj = new LaunchRequest(activity, intent);
		
		// now send
		startActivityHandler.sendMessageDelayed(msg, 200);
	}
	
	
	/**
	 * post a new intent request for delay start
	 */
	static class LaunchRequest {
		public Activity activity;
		public Intent 	intent;
		
		public LaunchRequest(Activity a, Intent i) {
			activity = a;
			intent = i;
		}
	}
	

}
