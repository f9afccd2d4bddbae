/*
 * Requests the error code list for the stored error version on a background thread, then clears
 * AppHelper.resourceLoadTask once finished.
 */
package com.gardatra.base;

import android.os.AsyncTask;

import com.gardatra.net.ApiClient;

public class SettingsSyncTask extends AsyncTask<Void, Void, Void> {
    protected Void doInBackground(Void... params) {
        ApiClient.getErrorCodeList(SettingsStore.getErrorVersion());
        return null;
    }

    protected void onPostExecute(Void result) {
        onSettingsDone(result);
    }

    protected void onSettingsDone(Void result) {
        super.onPostExecute(result);
        AppHelper.resourceLoadTask = null;
    }
}
