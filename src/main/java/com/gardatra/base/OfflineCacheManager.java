/*
 * Keeps the list of items chosen for offline viewing, while OfflineDownloadManager owns the
 * download tasks themselves. The items live in two static collections, an ordered list and an id
 * map that are kept in step, loaded lazily from a serialized file and written back by a delayed,
 * merged save. Starting an id with no task first fetches its URLs in CacheDownloadTask, then hands
 * them to the download manager and records the item; an id with a task reuses the URLs that task
 * already stores. The finished and unfinished views come from each item's task state, and items
 * without a task are dropped on load.
 */
package com.gardatra.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.gardatra.content.CacheUrlContent;
import com.gardatra.content.ItemContent;
import com.gardatra.content.ItemContent.ItemData;
import com.gardatra.download.OfflineDownloadManager;
import com.gardatra.download.OfflineDownloadManager.DOWNLOAD_STATE;
import com.gardatra.download.OfflineDownloadManager.DownloadCallback;
import com.gardatra.download.OfflineDownloadManager.DownloadListener;
import com.gardatra.download.OfflineDownloadManager.TaskInfo;
import com.gardatra.net.ApiClient;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class OfflineCacheManager {
    private static final int SAVE_MESSAGE = 1;
    /**
     * Newest first, because addItem inserts at index 0. This list and cachedItemMap are null until
     * loaded and are always set or reset together.
     */
    public static ArrayList<ItemContent.ItemData> cachedItems = null;
    /**
     * Indexes the same items as cachedItems by id; addItem uses it to reject duplicates.
     */
    public static HashMap<String, ItemContent.ItemData> cachedItemMap = null;
    private Activity activity;
    private CacheDownloadTask downloadTask;
    /**
     * The no-argument Handler binds to the Looper of the thread that initializes this class, so
     * every save runs on that thread.
     */
    private static Handler saveHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == OfflineCacheManager.SAVE_MESSAGE) {
                OfflineCacheManager.saveCache();
            }
        }
    };

    public interface NetworkChoiceCallback {
        void onChoice(boolean proceed);
    }

    /**
     * Fetches an item's download URLs off the main thread, then starts the download and records
     * the item in onPostExecute on the UI thread.
     */
    public class CacheDownloadTask extends AsyncTask<Void, Void, Void> {
        private boolean autoStart;
        private ItemData itemData;
        private DownloadCallback listener;
        private CacheUrlContent content;
        private boolean showProgress;

        public CacheDownloadTask(ItemData id, DownloadCallback downloadListener, boolean autoStart, boolean showProgress) {
            this.content = null;
            this.listener = downloadListener;
            this.autoStart = autoStart;
            this.showProgress = showProgress;
            this.itemData = id;
        }

        protected Void doInBackground(Void... params) {
            this.content = ApiClient.getDownloadUrl(this.itemData.getId());
            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // If the response fails or has no data, no download starts and the item is not
            // recorded; errors are reported against the stored activity.
            if (AppHelper.handleResponse(this.content, OfflineCacheManager.this.activity, false) && this.content.getData() != null) {
                this.itemData.setItem_pic_url(this.content.getData().getPic_url());
                // Only the exact string "true" takes the web branch, which passes from_url as the
                // second argument with a null video URL. Any other value passes video_url as the
                // third argument.
                if (this.content.getData().getGet_web().equals("true")) {
                    this.itemData.setExtra_video_url(this.content.getData().getFrom_url());
                    this.itemData.setExtra_get_web("true");
                    OfflineDownloadManager.getInstance().startDownload(this.itemData.getId(), this.content.getData().getFrom_url(), null, this.listener, this.autoStart, this.showProgress);
                } else {
                    this.itemData.setExtra_video_url(this.content.getData().getVideo_url());
                    OfflineDownloadManager.getInstance().startDownload(this.itemData.getId(), null, this.content.getData().getVideo_url(), this.listener, this.autoStart, this.showProgress);
                }
                // The item is recorded only after the download manager has the task, which keeps
                // it from being dropped by the next loadCache filter.
                OfflineCacheManager.addItem(this.itemData);
                OfflineCacheManager.scheduleSave();
            }
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    // Orders items newest first by their creation time.
    public static class CreatedTimeComparator implements Comparator {
        public int compare(Object obj1, Object obj2) {
            return compareByCreated((ItemData) obj1, (ItemData) obj2);
        }

        public int compareByCreated(ItemData id1, ItemData id2) {
            long ms1 = AppHelper.parseLongOrDefault(id1.getCreated_microtime(), 0L);
            long ms2 = AppHelper.parseLongOrDefault(id2.getCreated_microtime(), 0L);
            // For example, 2000 against 1000 gives -1, so the later item sorts first. A value that
            // cannot be parsed counts as 0 and sorts last.
            return ms1 == ms2 ? 0 : ms1 > ms2 ? -1 : 1;
        }
    }

    public static void resumeDownloads() {
        // Tasks must be restored before loading, because loadCache drops every item whose id has
        // no task yet.
        OfflineDownloadManager.getInstance().restoreTasks();
        loadCache();
    }

    /**
     * No save is scheduled here, so the file keeps the old list until the next save writes the
     * emptied collections.
     */
    public static void clearAll() {
        if (getItems() != null) {
            getItems().clear();
        }
        if (getItemMap() != null) {
            getItemMap().clear();
        }
        OfflineDownloadManager.getInstance().removeAll();
    }

    /**
     * Can still return null when storage is not mounted or the file could not be read.
     */
    private static ArrayList<ItemData> getItems() {
        if (cachedItems == null || cachedItemMap == null) {
            loadCache();
        }
        return cachedItems;
    }

    private static HashMap<String, ItemData> getItemMap() {
        if (cachedItems == null || cachedItemMap == null) {
            loadCache();
        }
        return cachedItemMap;
    }

    private static void loadCache() {
        if (cachedItems == null || cachedItemMap == null) {
            // Both are reset first, so a failed read leaves both null rather than half set, and
            // the next access tries the load again.
            cachedItems = null;
            cachedItemMap = null;
            try {
                if (AppHelper.isExternalStorageMounted()) {
                    ArrayList<ItemData> loadItems = null;
                    File itemListFile = new File(AppConstants.offlineItemListPath);
                    if (itemListFile.exists()) {
                        FileInputStream stream = new FileInputStream(itemListFile);
                        try {
                            // Only classes that isCacheClass accepts may be deserialized. Any
                            // other class throws InvalidClassException, which is an IOException,
                            // so it is caught below and the collections stay null.
                            ObjectInputStream objectIn = new ObjectInputStream(stream) {
                                @Override
                                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                                    if (!isCacheClass(desc.getName())) {
                                        throw new InvalidClassException(desc.getName(), "Unexpected class in item list");
                                    }
                                    return super.resolveClass(desc);
                                }
                            };
                            loadItems = (ArrayList) objectIn.readObject();
                            objectIn.close();
                        } finally {
                            stream.close();
                        }
                    }
                    // Reached after a successful read or when no file exists. A missing file gives
                    // empty collections.
                    cachedItems = new ArrayList();
                    cachedItemMap = new HashMap();
                    if (loadItems != null) {
                        // Keep only items the download manager still knows about.
                        for (int i = 0; i < loadItems.size(); i++) {
                            ItemData item = loadItems.get(i);
                            if (getTaskState(item.getId()) != null) {
                                cachedItems.add(item);
                                cachedItemMap.put(item.getId(), item);
                            }
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Strips array brackets and the L...; wrapper before checking. For example,
     * "[Ljava.lang.String;" becomes java.lang.String and is accepted, and "[I" becomes "I", a
     * one-character primitive code, and is accepted. The prefix test on ItemContent also admits
     * its nested classes such as ItemData.
     */
    private static boolean isCacheClass(String name) {
        String base = name;
        while (base.startsWith("[")) {
            base = base.substring(1);
        }
        if (base.startsWith("L") && base.endsWith(";")) {
            base = base.substring(1, base.length() - 1);
        }
        if (base.length() <= 1) {
            return true;
        }
        return base.equals(ArrayList.class.getName()) || base.startsWith(ItemContent.class.getName()) || base.startsWith("java.lang.");
    }

    /**
     * May trigger a load through getItems and then rewrites the whole list. flush pushes the
     * buffered object data to the file before sync forces it to storage.
     */
    private static void saveCache() {
        ArrayList<ItemData> saveItems = getItems();
        if (saveItems != null) {
            try {
                FileOutputStream outStream = new FileOutputStream(AppConstants.offlineItemListPath);
                try {
                    ObjectOutputStream objectOut = new ObjectOutputStream(outStream);
                    FileDescriptor fd = outStream.getFD();
                    objectOut.writeObject(saveItems);
                    objectOut.flush();
                    fd.sync();
                    objectOut.close();
                } finally {
                    outStream.close();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        }
    }

    private static void addItem(ItemData item) {
        if (item != null) {
            HashMap<String, ItemData> map = getItemMap();
            // Null items and ids already present are ignored. A new item goes to the front of the
            // list.
            if (map != null && !map.containsKey(item.getId())) {
                map.put(item.getId(), item);
                getItems().add(0, item);
            }
        }
    }

    private static void removeFromCache(String id) {
        HashMap<String, ItemData> map = getItemMap();
        if (map != null) {
            ItemData item = map.get(id);
            if (item != null) {
                map.remove(id);
                // Removal uses the object taken from the map, so the list and the map stay in
                // step.
                getItems().remove(item);
            }
        }
    }

    private static ItemData findItem(String id) {
        HashMap<String, ItemData> map = getItemMap();
        if (map != null) {
            return map.get(id);
        }
        return null;
    }

    public static int countAll() {
        // Items without a task fall into neither view, so they are not counted.
        return getUnfinishedItems().size() + getFinishedItems().size();
    }

    public static int countUnfinished() {
        return getUnfinishedItems().size();
    }

    /**
     * The activity is kept for error reporting in CacheDownloadTask. On wifi the callback gets
     * true and the download starts at once. Otherwise a dialog asks first: the positive button
     * does the same, and the negative button reports false and starts nothing.
     */
    public void startDownloadWithPrompt(Activity fromActivity, ItemData id, DownloadCallback downloadListener, boolean autoStart, boolean showProgress, NetworkChoiceCallback networkChoiceCallback) {
        this.activity = fromActivity;
        if (AppHelper.getNetworkType().equals("wifi")) {
            if (networkChoiceCallback != null) {
                networkChoiceCallback.onChoice(true);
            }
            startDownload(id, downloadListener, autoStart, showProgress);
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(fromActivity);
        builder.setMessage("\u4f60\u5c06\u4f7f\u75282G\u62163G\u7f51\u7edc\u7f13\u5b58\u89c6\u9891\uff0c\u8bf7\u786e\u8ba4\u662f\u5426\u7ee7\u7eed\u7f13\u5b58");
        builder.setPositiveButton("\u7ee7\u7eed", new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (networkChoiceCallback != null) {
                    networkChoiceCallback.onChoice(true);
                }
                startDownload(id, downloadListener, autoStart, showProgress);
            }
        }).setNegativeButton("\u53d6\u6d88", new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (networkChoiceCallback != null) {
                    networkChoiceCallback.onChoice(false);
                }
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public void startDownload(ItemData id, DownloadCallback downloadListener, boolean autoStart, boolean showProgress) {
        TaskInfo state = OfflineDownloadManager.getInstance().getTask(id.getId());
        // With no task yet, the URLs are fetched in the background, and the item is recorded later
        // in onPostExecute. With a task, the item is recorded now and the task's stored URLs are
        // reused.
        if (state == null) {
            this.downloadTask = new CacheDownloadTask(id, downloadListener, autoStart, showProgress);
            this.downloadTask.execute(new Void[0]);
            return;
        }
        addItem(id);
        scheduleSave();
        OfflineDownloadManager.getInstance().startDownload(id.getId(), state.webUrl, state.videoUrl, downloadListener, autoStart, showProgress);
    }

    public void addListener(DownloadListener downloadListener) {
        OfflineDownloadManager.getInstance().addListener(downloadListener);
    }

    public void addItemListener(String fileName, DownloadCallback downloadListener) {
        OfflineDownloadManager.getInstance().addCallback(fileName, downloadListener);
    }

    public void pauseAll() {
        OfflineDownloadManager.getInstance().pauseAll();
    }

    public static String getFilePath(String id) {
        return OfflineDownloadManager.getInstance().getFilePath(id);
    }

    public void pauseDownload(String id) {
        OfflineDownloadManager.getInstance().pause(id, false);
    }

    public void deleteItem(String id) {
        // deleteItem and cancelItem differ only in the download manager call. Both drop the item
        // from the collections and schedule a save.
        removeFromCache(id);
        OfflineDownloadManager.getInstance().delete(id);
        scheduleSave();
    }

    public void cancelDownload(String id) {
        removeFromCache(id);
        OfflineDownloadManager.getInstance().cancel(id);
        scheduleSave();
    }

    public void resumeAll() {
        OfflineDownloadManager.getInstance().resumeAll();
    }

    public ItemData getItem(String id) {
        return findItem(id);
    }

    public static TaskInfo getTaskState(String id) {
        return OfflineDownloadManager.getInstance().getTask(id);
    }

    public static ArrayList<ItemData> getUnfinishedItems() {
        ArrayList<ItemData> list = new ArrayList();
        ArrayList<ItemData> items = getItems();
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                ItemData item = items.get(i);
                TaskInfo state = getTaskState(item.getId());
                // Unfinished means the item has a task whose state is not DL_COMPLETE.
                if (!(state == null || state.state.equals(DOWNLOAD_STATE.DL_COMPLETE))) {
                    list.add(item);
                }
            }
        }
        return list;
    }

    public static ArrayList<ItemData> getFinishedItems() {
        ArrayList<ItemData> list = new ArrayList();
        ArrayList<ItemData> items = getItems();
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                ItemData item = items.get(i);
                TaskInfo state = getTaskState(item.getId());
                if (!(state == null || !state.state.equals(DOWNLOAD_STATE.DL_COMPLETE))) {
                    list.add(item);
                }
            }
            CreatedTimeComparator compare = new CreatedTimeComparator();
            System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
            // Sorts the finished items newest first by created_microtime.
            Collections.sort(list, compare);
        }
        return list;
    }

    public static ItemData getCompletedItem(String id) {
        ArrayList<ItemData> items = getItems();
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                ItemData item = items.get(i);
                // Only the first item with this id is checked. If its task is missing or not
                // complete, the result is null even though the item is present.
                if (item.getId().equals(id)) {
                    TaskInfo state = getTaskState(item.getId());
                    if (state == null || !state.state.equals(DOWNLOAD_STATE.DL_COMPLETE)) {
                        return null;
                    }
                    return item;
                }
            }
        }
        return null;
    }

    // Coalesces save requests into one write, 800 ms after the first request.
    public static void scheduleSave() {
        // For example, requests at 0, 300 and 700 ms produce one save at 800 ms, and a request at
        // 900 ms schedules another save at 1700 ms.
        if (!saveHandler.hasMessages(SAVE_MESSAGE)) {
            Message msg = new Message();
            msg.what = SAVE_MESSAGE;
            saveHandler.sendMessageDelayed(msg, 800);
        }
    }

    public void release() {
        // Downloads are paused before the manager is released. The item collections stay in
        // memory.
        pauseAll();
        OfflineDownloadManager.getInstance().release();
    }
}
