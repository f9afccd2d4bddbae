/*
 * Shuts the app down, and offers a confirmation dialog that leads to that shutdown. quitApp clears
 * the foreground flag, marks the stored session as quit and logged out, releases the media
 * streamer and cancels the download notification. It then finishes the activity and kills its own
 * process. showExitDialog runs quitApp only from the positive button.
 */
package com.solmevia.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Process;

import com.solmevia.common.IkanUtils;
import com.solmevia.service.AlarmService;

import org.linphone.mediastream.DXMediastreamer;

public class ExitHelper {
	public static void quitApp(final Activity activity) {
		
		// Save current session status into shared preference
		IkanUtils.isAppInForeground = false;
		SharedPreferences prefs = activity.getSharedPreferences("current", 0);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("QUIT", true);
		editor.putBoolean("LOGIN", false);
		// commit writes synchronously, so both flags are on disk before killProcess below ends the
		// process.
		editor.commit();

		DXMediastreamer.release();
        
        AlarmService.cancelDownloadNotification();
		
		activity.finish();     
		Process.killProcess(Process.myPid());
	}
	
	public static void showExitDialog(final Activity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setIcon(R.drawable.icon);
		builder.setTitle("确认退出慢慢看?");
			
		builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				quitApp(activity);	
			}
		});
			
		builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
			// Empty listener; the dialog still dismisses on click and the app keeps running.
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
			
		builder.show();
	}
}
