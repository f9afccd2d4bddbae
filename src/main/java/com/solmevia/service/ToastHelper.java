/*
 * Shows a short toast every three seconds, with the first one three seconds after the call.
 */
package com.solmevia.service;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

public class ToastHelper {
	
	/**
	 * 用于创建重复显示的Toast提示语
	 * @param context
	 * @param msgResId
	 */
	public static void showRepeatingToast(final Context context, final int msgResId) {
		  final Handler handler = new Handler();
		  final Runnable r = new Runnable()
		  {
		          public void run() {
		        	  // The runnable re-posts itself before showing the toast, so the cycle goes
		        	  // on with no end condition.
		        	  handler.postDelayed(this, 3000);
		        	  Toast.makeText(context, msgResId, Toast.LENGTH_SHORT).show();
		          }
		  };
		 
		  handler.postDelayed(r, 3000);
    }

	
}
