/*
 * Fetches the channel hall background description and picks the picture URL that matches the
 * screen density. If that URL differs from the stored one, it downloads the picture to a fixed
 * path and stores the new description. If the response has no data, the stored description is
 * cleared. On completion it clears AppHelper.hallBackgroundTask, the shared slot that holds this
 * task.
 */
package com.gardatra.base;

import android.os.AsyncTask;

import com.gardatra.content.ChannelHallBackGroundContent;
import com.gardatra.content.ChannelHallBackGroundContent.BackGroundContent;
import com.gardatra.net.ApiClient;

import java.io.File;

public class BackgroundFetchTask extends AsyncTask<Integer, Integer, Void> {
    ChannelHallBackGroundContent backgroundContent = null;

    protected Void doInBackground(Integer... params) {
        this.backgroundContent = ApiClient.getChannelBackground();
        // A response rejected by handleResponse ends the task without touching the stored
        // description.
        if (!AppHelper.handleResponse(this.backgroundContent, null, false)) {
            return null;
        }
        if (this.backgroundContent.getData() != null) {
            BackGroundContent newData = this.backgroundContent.getData();
            BackGroundContent oldData = SettingsStore.getBackgroundContent();
            if (newData != null) {
                String imageUrl;
                // Pick the picture matching the screen density.
                switch (AppHelper.getScreenDensityDpi()) {
                    case 120:
                        imageUrl = newData.getPic_s();
                        break;
                    case 160:
                        imageUrl = newData.getPic_m();
                        break;
                    default:
                        imageUrl = newData.getPic_h();
                        break;
                }
                newData.setPic_now(imageUrl);
                // The stored description keeps the URL chosen last time, so a change of picture or
                // of density bucket triggers a new download.
                if (!newData.getPic_now().equals(oldData.getPic_now())) {
                    File bgImage = new File(AppConstants.channelBackgroundPath);
                    // The old image is removed first so the fixed path never holds a picture that
                    // does not match the stored description.
                    if (bgImage.exists()) {
                        bgImage.delete();
                    }
                    AppHelper.downloadFile(newData.getPic_now(), bgImage);
                    // The description is stored only after downloadFile returns; an exception
                    // thrown there keeps the old pic_now, so the next run compares against it
                    // again.
                    SettingsStore.setBackgroundContent(newData);
                    return null;
                }
                return null;
            }
            return null;
        }
        SettingsStore.clearBackgroundContent();
        return null;
    }

    protected void onPreExecute() {
    }

    protected void onPostExecute(Void result) {
        onFinished(result);
    }

    protected void onFinished(Void result) {
        AppHelper.hallBackgroundTask = null;
    }
}
