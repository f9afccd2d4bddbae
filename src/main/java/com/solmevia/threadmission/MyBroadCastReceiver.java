/*
 * Handles the reload broadcast sent after each finished mission by taking the oldest finished
 * mission from the pool and committing it. Each broadcast commits at most one mission. Other
 * actions are ignored.
 */
package com.solmevia.threadmission;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MyBroadCastReceiver extends BroadcastReceiver {
	
	private Mission task = null;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if(action.equals("com.solmevia.global.broadcast.reload")) {
			/* 任务执行完毕后触发：取出第一个已执行完的任务，提交其结果 */
			task = DownloadPool.getInstance().takePending();
			if(task != null)
				task.commit();
		}
	}

}
