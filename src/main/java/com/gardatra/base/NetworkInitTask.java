package com.gardatra.base;

import android.os.AsyncTask;

import com.solmevia.ui.IKanApplication;

/**
 * The sync that runs when the main tabs open and after each login and logout: when the network
 * is up, the channel list (RemoteSyncTask) and the live channels (LiveChannelSyncTask) are
 * brought up to date. A sync that is still running isn't started twice.
 */
public class NetworkInitTask extends AsyncTask<Void, Void, Boolean> {

	@Override
	protected Boolean doInBackground(Void... params) {
		return AppHelper.isNetworkConnected(IKanApplication.appContext);
	}

	@Override
	protected void onPostExecute(Boolean connected) {
		if (connected) {
			AppHelper.startConfigLoadTask();
			AppHelper.startCacheLoadTask();
		}
	}
}
