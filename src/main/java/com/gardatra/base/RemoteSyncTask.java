/*
 * Asks ApiClient on a background thread to update the channel XML for the stored channel version,
 * then clears AppHelper.configLoadTask once finished.
 */
package com.gardatra.base;

import android.os.AsyncTask;

import com.gardatra.net.ApiClient;

public class RemoteSyncTask extends AsyncTask<Void, Void, Void> {
    protected Void doInBackground(Void... params) {
        ApiClient.updateChannelsXml(SettingsStore.getNewChannelVersion());
        return null;
    }

    protected void onPostExecute(Void result) {
        onSyncDone(result);
    }

    protected void onSyncDone(Void result) {
        super.onPostExecute(result);
        AppHelper.configLoadTask = null;
    }
}
