/*
 * Splash screen that fades in a logo, makes sure the app's external storage directories exist and
 * starts resource preloading. Startup steps report back through Messages posted to the handler
 * field, each carrying the running total of the shared progress counter. The end of the logo
 * animation adds 1, and either the background session restore or a missing network adds 2.
 * Whichever increment comes second yields a message whose what is 3. Pressing back quits the whole
 * app.
 */
package com.solmevia.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.solmevia.common.IkanUtils;
import com.solmevia.utility.PageTracker;
import com.gardatra.base.AppConstants;
import com.gardatra.base.AppHelper;

import java.io.File;

public class InitBaseActivity extends Activity {
	Handler handler;
	int progress = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		
		super.onCreate(savedInstanceState);       
        setContentView(R.layout.init);
           
        playLogoAnimation();
        
        // Make sure directories exist
        File headFileDir = new File(AppConstants.externalRootDir);
        if (!headFileDir.exists()) {
        	headFileDir.mkdir();
        }
        
        File headFileDirImg = new File(AppConstants.imageDirPath);
        if (!headFileDirImg.exists()) {
        	headFileDirImg.mkdir();
        }
        
        File headFileDirImgVersion = new File(AppConstants.imageVersionDirPath);
        if (!headFileDirImgVersion.exists()) {
        	headFileDirImgVersion.mkdir();
        }
        
        File headFileDirXml = new File(AppConstants.xmlDirPath);
        if (!headFileDirXml.exists()) {
        	headFileDirXml.mkdir();
        }
        
        File headFileDirVideo = new File(AppConstants.audioDirPath);
        if (!headFileDirVideo.exists()) {
        	headFileDirVideo.mkdir();
        }
        
        File headFileDirVideoMedia = new File(AppConstants.videoDirPath);
        if (!headFileDirVideoMedia.exists()) {
        	headFileDirVideoMedia.mkdir();
        }
        
        // Catches Error, not Exception, from starting the two preload tasks, so a failure there is
        // printed and onCreate still completes.
        try {
	        // Start hall background resource preloading
	        AppHelper.startHallBackgroundTask();
	        
	        // Start load cache
	        AppHelper.startResourceLoadTask();
        } catch (Error err) {
        	err.printStackTrace();
        }

	}
	
	void playLogoAnimation() {
		// Fades from 10% to full opacity over 1500 ms, drawn over the bitmap returned by
		// AppHelper.loadHallBackground().
		AlphaAnimation loadLogoAni = new AlphaAnimation(0.1f, 1.0f);
		loadLogoAni.setDuration(1500);
		ImageView logo = (ImageView)this.findViewById(R.id.IkanLogo);
		logo.setImageBitmap(AppHelper.loadHallBackground());
		logo.startAnimation(loadLogoAni);
		loadLogoAni.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationEnd(Animation animation) {
				// Load logo animation end
			    Message m = new Message();
			    // progress is also changed from the restore thread, so the increment and the copy
			    // into what happen as one step under the activity's lock.
			    synchronized (InitBaseActivity.this) {
			    	progress = progress + 1;
			    	m.what = progress;
			    }
			    m.setTarget(handler);
			    m.sendToTarget();
				
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
				// Without a network the session restore is skipped, but progress still gains the
				// same 2 that initInBackground would add, so the total still reaches 3.
				if (IkanUtils.isNetworkConnected((Context) InitBaseActivity.this) == false) {
					IkanUtils.showToast("网络连接错误,请检查网络", 30*1000);
					progress = progress + 2;
					Message m = new Message();
			        m.what = progress;
			        m.setTarget(handler);
			        m.sendToTarget();
				} else {
					// Logo animation start
					initInBackground();
				}
				
			}
        	
        });
	}
	
	void initInBackground() {
		Thread t = new Thread() {
	          public void run() {
	              // Runs on a plain worker thread; any Exception from the restore is printed and
	              // the progress message is sent either way.
	              try {
	            	// Initiate user session.
	      			
	      			    IkanUtils.restoreUserSession(getApplicationContext());
				
	              }catch (Exception e) { 
	            	  e.printStackTrace();
	              } 
				  Message m = new Message();
				  synchronized (InitBaseActivity.this) {
					  progress = progress + 2;
					  m.what = progress;
				  }
			      m.setTarget(handler);
			      m.sendToTarget();
	              super.run();
	          }
	      };
	      t.start();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back consumes the event and ends the whole process through ExitHelper, rather than just
		// closing this screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
	        ExitHelper.quitApp(this);
	        return true;
	    } else {
	    	return super.onKeyDown(keyCode, event);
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
}
