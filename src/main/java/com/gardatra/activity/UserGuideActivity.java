/*
 * Shows a guide screen whose start button opens the default home page, starts AlarmService and
 * closes the guide, while Back opens the exit dialog instead of leaving.
 */
package com.gardatra.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.solmevia.service.AlarmService;
import com.solmevia.ui.ExitHelper;
import com.solmevia.ui.R;
import com.gardatra.base.AppHelper;

public class UserGuideActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.gardatra_user_guide_activity);
		
		Button startBtn = (Button)findViewById(R.id.start_btn);
		startBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AppHelper.openHomepageMovieDefault(UserGuideActivity.this);
				// The service is started with this activity as context after the home page is
				// opened and before the guide finishes.
				startAlarmService();
				finish();
			}
		});
	}
	
	 public void startAlarmService() {
			Log.i("InitActivity", "Init启动服务");
			Intent alarmService = new Intent(this, AlarmService.class);
			this.startService(alarmService);
		}
	 
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			boolean handled = false;
			// Back is always consumed, so the system never finishes this activity on Back; other
			// keys get the default handling.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				handled = true;
				ExitHelper.showExitDialog(this);
				return true;
			} else {
				handled = super.onKeyDown(keyCode, event);
			}

			return handled;
		}
}
