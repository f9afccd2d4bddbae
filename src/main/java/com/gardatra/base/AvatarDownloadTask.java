/*
 * Downloads the current user's avatar picture on a background thread into a fixed cache file, but
 * only when that file is not already there. Once the bytes are saved, it decodes the file into a
 * bitmap and stores it in AppCache under the same name. It then copies the file to a second cache
 * path derived from the picture URL. If the download fails before the file is complete, the
 * partial file is deleted so a later run tries again.
 */
package com.gardatra.base;

import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.solmevia.common.AppCache;
import com.solmevia.common.IkanUtils;
import com.solmevia.database.UserProfile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class AvatarDownloadTask extends AsyncTask<Void, Void, Void> {
    protected Void doInBackground(Void... params) {
        InputStream in = null;
        UserProfile userProfile = AppCache.getCurrentUser();
        // An empty pic_url means the user has no avatar, so nothing is fetched.
        if (userProfile != null && !userProfile.getPic_url().equals("")) {
            File avatarFile = new File(IkanUtils.getImageCachePath("avatar.jpg"));
            // The file's presence is the only check made, so an avatar that has changed on the
            // server is not fetched again while the old file exists.
            if (!avatarFile.exists()) {
                FileOutputStream out = null;
                // Separates a failed download, where the partial file is deleted, from a failure
                // in the later decode or copy steps, where the complete file is kept.
                boolean saved = false;
                try {
                    URLConnection conn = new URL(userProfile.getPic_url()).openConnection();
                    conn.connect();
                    in = conn.getInputStream();
                    avatarFile.createNewFile();
                    out = new FileOutputStream(avatarFile);
                    byte[] bytes = new byte[128];
                    while (true) {
                        int x = in.read(bytes);
                        // read returns -1 at end of stream. Only the first x bytes of the buffer
                        // are written, so bytes left over from an earlier, longer read never reach
                        // the file.
                        if (x <= 0) {
                            break;
                        }
                        out.write(bytes, 0, x);
                        IkanUtils.clearBytes(bytes);
                    }
                    // Both streams are closed before the file is opened again, so decoding reads
                    // the finished file.
                    in.close();
                    out.close();
                    saved = true;
                    FileInputStream fileIn = new FileInputStream(avatarFile);
                    try {
                        AppCache.cacheBitmap("avatar.jpg", BitmapFactory.decodeStream(fileIn));
                    } finally {
                        fileIn.close();
                    }
                    String url = AppHelper.stripHostPrefix(userProfile.getPic_url());
                    AppHelper.copyFile(avatarFile, new File(AppHelper.toImageCachePath(url)), Boolean.valueOf(true));
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e2) {
                    e2.printStackTrace();
                    if (!saved) {
                        IkanUtils.closeQuietly(out);
                        avatarFile.delete();
                    }
                } finally {
                    // Covers the paths that leave the try block early; streams already closed
                    // above are closed a second time, which Java streams allow.
                    IkanUtils.closeQuietly(in);
                    IkanUtils.closeQuietly(out);
                }
            }
        }
        return null;
    }
}
