/*
 * Passes each connectivity broadcast to the OfflineDownloadManager singleton with the active
 * network's info, which is null when no network is active.
 */
package com.gardatra.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkReceiver extends BroadcastReceiver {
	protected Context context;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Keeps the broadcast's context for subclasses.
		this.context = context;
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();

		OfflineDownloadManager.getInstance().onNetworkChanged(activeNetInfo);

	}
}
