/*
 * Asks the server for the live channel list, passing the stored version. If the result is "TRUE"
 * and the version code differs from the stored one, it writes the list as JSON to a data file
 * named by that version and records the new version. Clears AppHelper.cacheLoadTask when done.
 */
package com.gardatra.base;

import android.os.AsyncTask;

import com.alibaba.fastjson.JSON;
import com.gardatra.content.LiveChannelList;
import com.gardatra.net.ApiClient;

public class LiveChannelSyncTask extends AsyncTask<Void, Void, Void> {
    protected Void doInBackground(Void... params) {
        LiveChannelList liveChannels = ApiClient.getLiveChannels(SettingsStore.getNewLiveVersion());
        if (liveChannels != null && liveChannels.getResult().equals("TRUE") && !liveChannels.getVersion_code().equals(SettingsStore.getNewLiveVersion())) {
            AppHelper.writeDataFile(liveChannels.getVersion_code(), JSON.toJSONString(liveChannels));
            SettingsStore.setNewLiveVersion(liveChannels.getVersion_code());
        }
        return null;
    }

    protected void onPostExecute(Void result) {
        onChannelsDone(result);
    }

    protected void onChannelsDone(Void result) {
        super.onPostExecute(result);
        AppHelper.cacheLoadTask = null;
    }
}
