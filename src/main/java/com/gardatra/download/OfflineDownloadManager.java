package com.gardatra.download;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.gardatra.base.AppConstants;
import com.solmevia.service.AlarmService;
import com.solmevia.ui.IKanApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The queue of offline video downloads, kept in DownloadDao so that it outlives the process. One
 * task loads at a time; the others wait in the order they were queued. A single file is fetched
 * by FileDownloader into videoDirPath; an m3u8 playlist is fetched part by part into a folder
 * named after the task and played back through LocalHttpServer. Losing wifi pauses every task,
 * and wifi coming back resumes them.
 */
public class OfflineDownloadManager {

	public enum DOWNLOAD_STATE {
		DL_IDLE, DL_LOADING, DL_PASUE, DL_COMPLETE
	}

	/**
	 * progress runs from 0 to 1; sizes are in bytes and speed in bytes per second.
	 */
	public static class DownloadItem {
		public DOWNLOAD_STATE state = DOWNLOAD_STATE.DL_IDLE;
		public float progress = 0;
		public long loadedSize = 0;
		public long totalSize = 0;
		public long speed = 0;
	}

	/**
	 * One queued download. Exactly one of webUrl and videoUrl is given at first; a page address
	 * is turned into the video address when the task starts.
	 */
	public static class TaskInfo extends DownloadItem {
		public String webUrl;
		public String videoUrl;
		String id;
		/** Paused by pauseAll, so resumeAll starts it again; a user's pause is not undone. */
		boolean autoPaused = false;
		boolean showProgress = false;
		/** For a playlist: the parts done and the part count. parts is 0 for a single file. */
		int part = 0;
		int parts = 0;
		long partBase = 0;
		long partLength = 0;
		FileDownloader downloader = null;
		long speedBytes = 0;
		long speedTime = 0;

		TaskInfo(String id, String webUrl, String videoUrl) {
			this.id = id;
			this.webUrl = webUrl;
			this.videoUrl = videoUrl;
		}
	}

	public interface DownloadListener {
		void onTaskChanged(DownloadItem item);

		void onWifiDisconnected();
	}

	public interface DownloadCallback {
		void onProgress(float progress, DownloadItem item);

		void onTaskStateChanged(DownloadItem item);

		void onTaskStopped(DownloadItem item);

		void onTaskFinished(DownloadItem item);
	}

	public interface TaskListener extends DownloadCallback {
	}

	/** LocalHttpServer's address; it serves videoDirPath. */
	private static final String LOCAL_SERVER = "http://127.0.0.1:18888/";
	private static final String PLAYLIST = "index.m3u8";
	private static final String PART_LIST = "parts";

	private static OfflineDownloadManager instance = null;

	private final Context context;
	private final DownloadDao dao;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final LinkedHashMap<String, TaskInfo> tasks = new LinkedHashMap<String, TaskInfo>();
	private final HashMap<String, DownloadCallback> callbacks = new HashMap<String, DownloadCallback>();
	private final ArrayList<DownloadListener> listeners = new ArrayList<DownloadListener>();
	private boolean onWifi;
	private int notifiedCount = 0;

	public static synchronized void init() {
		if (instance == null) {
			instance = new OfflineDownloadManager();
		}
	}

	public static synchronized OfflineDownloadManager getInstance() {
		init();
		return instance;
	}

	private OfflineDownloadManager() {
		context = IKanApplication.appContext;
		dao = new DownloadDao(context);
		for (TaskInfo task : dao.loadTasks()) {
			tasks.put(task.id, task);
		}
		onWifi = isWifi(((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo());
	}

	private static boolean isWifi(NetworkInfo info) {
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * Called at start: the tasks that were loading or waiting when the process ended queue again,
	 * or wait for wifi when there is none.
	 */
	public synchronized void restoreTasks() {
		for (TaskInfo task : tasks.values()) {
			if ((task.state == DOWNLOAD_STATE.DL_LOADING || task.state == DOWNLOAD_STATE.DL_IDLE) && task.downloader == null) {
				task.state = onWifi ? DOWNLOAD_STATE.DL_IDLE : DOWNLOAD_STATE.DL_PASUE;
				task.autoPaused = !onWifi;
				dao.saveTask(task);
			}
		}
		scheduleNext();
	}

	/**
	 * Queues a new task, or queues a paused one again when autoStart is set. Without autoStart a
	 * new task waits paused. With showProgress the notification bar follows the task.
	 */
	public synchronized void startDownload(String id, String webUrl, String videoUrl, DownloadCallback callback,
			boolean autoStart, boolean showProgress) {
		if (callback != null) {
			callbacks.put(id, callback);
		}
		TaskInfo task = tasks.get(id);
		if (task == null) {
			task = new TaskInfo(id, webUrl, videoUrl);
			task.state = autoStart ? DOWNLOAD_STATE.DL_IDLE : DOWNLOAD_STATE.DL_PASUE;
			tasks.put(id, task);
		} else if (task.state == DOWNLOAD_STATE.DL_PASUE && autoStart) {
			task.state = DOWNLOAD_STATE.DL_IDLE;
		}
		task.autoPaused = false;
		task.showProgress |= showProgress;
		dao.saveTask(task);
		changed(task);
		scheduleNext();
	}

	public synchronized TaskInfo getTask(String id) {
		return tasks.get(id);
	}

	public synchronized void addListener(DownloadListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public synchronized void addCallback(String id, DownloadCallback callback) {
		callbacks.put(id, callback);
	}

	/**
	 * auto marks a pause that resumeAll undoes, as losing wifi does.
	 */
	public synchronized void pause(String id, boolean auto) {
		TaskInfo task = tasks.get(id);
		if (task == null || task.state == DOWNLOAD_STATE.DL_COMPLETE || task.state == DOWNLOAD_STATE.DL_PASUE) {
			return;
		}
		task.state = DOWNLOAD_STATE.DL_PASUE;
		task.autoPaused = auto;
		task.speed = 0;
		if (task.downloader != null) {
			task.downloader.pause();
		}
		dao.saveTask(task);
		stopped(task);
		scheduleNext();
	}

	public synchronized void pauseAll() {
		for (TaskInfo task : new ArrayList<TaskInfo>(tasks.values())) {
			if (task.state != DOWNLOAD_STATE.DL_LOADING) {
				pause(task.id, true);
			}
		}
		for (TaskInfo task : new ArrayList<TaskInfo>(tasks.values())) {
			pause(task.id, true);
		}
	}

	public synchronized void resumeAll() {
		for (TaskInfo task : tasks.values()) {
			if (task.state == DOWNLOAD_STATE.DL_PASUE && task.autoPaused) {
				task.state = DOWNLOAD_STATE.DL_IDLE;
				task.autoPaused = false;
				dao.saveTask(task);
				changed(task);
			}
		}
		scheduleNext();
	}

	/**
	 * Stops the task and removes it with its files. May be called off the main thread.
	 */
	public synchronized void cancel(String id) {
		TaskInfo task = tasks.remove(id);
		callbacks.remove(id);
		if (task == null) {
			return;
		}
		if (task.downloader != null) {
			task.downloader.cancel();
			// A paused thread wakes, sees the cancel and ends.
			task.downloader.resume();
			task.downloader = null;
		}
		new File(filePath(task)).delete();
		File dir = new File(AppConstants.videoDirPath, id);
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
		dir.delete();
		dao.deleteTask(id);
		scheduleNext();
	}

	public void delete(String id) {
		cancel(id);
	}

	public synchronized void removeAll() {
		for (String id : new ArrayList<String>(tasks.keySet())) {
			cancel(id);
		}
	}

	/**
	 * A playable address for a finished task: the file's path, or for a playlist its address on
	 * LocalHttpServer. Null when the task is unknown or unfinished, or its file is damaged.
	 */
	public synchronized String getFilePath(String id) {
		TaskInfo task = tasks.get(id);
		if (task == null || task.state != DOWNLOAD_STATE.DL_COMPLETE) {
			return null;
		}
		if (task.parts > 0) {
			return new File(new File(AppConstants.videoDirPath, id), PLAYLIST).exists() ? LOCAL_SERVER + id + "/" + PLAYLIST : null;
		}
		File file = new File(filePath(task));
		long length = dao.getFileLength(id);
		return file.exists() && (length <= 0 || file.length() == length) ? file.getAbsolutePath() : null;
	}

	/**
	 * The screens that listen are going away.
	 */
	public synchronized void release() {
		listeners.clear();
		callbacks.clear();
	}

	/**
	 * Wifi lost pauses every task and tells the listeners; wifi back resumes them.
	 */
	public synchronized void onNetworkChanged(NetworkInfo info) {
		boolean wifi = isWifi(info);
		if (onWifi && !wifi) {
			onWifi = false;
			boolean active = false;
			for (TaskInfo task : tasks.values()) {
				active |= task.state == DOWNLOAD_STATE.DL_LOADING || task.state == DOWNLOAD_STATE.DL_IDLE;
			}
			if (active) {
				pauseAll();
				for (DownloadListener listener : new ArrayList<DownloadListener>(listeners)) {
					listener.onWifiDisconnected();
				}
			}
		} else if (!onWifi && wifi) {
			onWifi = true;
			resumeAll();
		}
	}

	/**
	 * "m3u8" for a playlist, otherwise the extension of the address's file name, or "".
	 */
	public String getDownloadType(String url) {
		if (url == null) {
			return "";
		}
		String path = url;
		int query = path.indexOf('?');
		if (query >= 0) {
			path = path.substring(0, query);
		}
		path = path.substring(path.lastIndexOf('/') + 1).toLowerCase();
		if (path.endsWith(".m3u8")) {
			return "m3u8";
		}
		int dot = path.lastIndexOf('.');
		return dot >= 0 ? path.substring(dot + 1) : "";
	}

	private String filePath(TaskInfo task) {
		String type = getDownloadType(task.videoUrl);
		return AppConstants.videoDirPath + task.id + "." + (type.equals("") ? "mp4" : type);
	}

	/**
	 * Starts the first waiting task when none is loading. Runs on the main thread, where
	 * FileDownloader must be made.
	 */
	private void scheduleNext() {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			mainHandler.post(new Runnable() {
				public void run() {
					scheduleNext();
				}
			});
			return;
		}
		synchronized (this) {
			TaskInfo next = null;
			boolean loading = false;
			for (TaskInfo task : tasks.values()) {
				loading |= task.state == DOWNLOAD_STATE.DL_LOADING;
				if (next == null && task.state == DOWNLOAD_STATE.DL_IDLE) {
					next = task;
				}
			}
			if (!loading && next != null) {
				begin(next);
			}
			updateNotification();
		}
	}

	private void begin(TaskInfo task) {
		task.state = DOWNLOAD_STATE.DL_LOADING;
		task.speedBytes = task.loadedSize;
		task.speedTime = System.currentTimeMillis();
		dao.saveTask(task);
		changed(task);
		if (task.downloader != null) {
			task.downloader.resume();
		} else if (task.videoUrl == null || task.videoUrl.equals("")) {
			resolveWebUrl(task);
		} else if (task.parts > 0) {
			startPart(task);
		} else if (getDownloadType(task.videoUrl).equals("m3u8")) {
			fetchPlaylist(task);
		} else {
			startFile(task, task.id, task.videoUrl, filePath(task));
		}
	}

	private void startFile(final TaskInfo task, String name, String url, String path) {
		new File(path).getParentFile().mkdirs();
		task.downloader = new FileDownloader(context, new FileDownloader.DownloadListener() {
			public void onFileLength(int fileLen) {
				synchronized (OfflineDownloadManager.this) {
					if (task.parts == 0) {
						task.totalSize = fileLen;
					}
					task.partLength = fileLen;
				}
			}

			public void onProgress(float progress) {
				progressed(task, progress);
			}

			public void onError(Exception e) {
				synchronized (OfflineDownloadManager.this) {
					if (tasks.get(task.id) != task) {
						return;
					}
					failed(task);
				}
			}

			public void onComplete() {
				synchronized (OfflineDownloadManager.this) {
					if (tasks.get(task.id) != task) {
						return;
					}
					partDone(task);
				}
			}
		});
		// A resume asks for the bytes after those saved; otherwise the saved pieces are dropped so
		// the count starts again from 0.
		DownloadBlock block = dao.getBlock(name, 0);
		boolean resumed = block != null && block.getDownloaded() > 0 && new File(path).exists() && dao.getFileLength(name) > 0;
		if (!resumed) {
			dao.deleteBlocks(name);
		}
		task.downloader.start2(name, url, path, resumed);
	}

	private synchronized void progressed(TaskInfo task, float progress) {
		if (task.parts > 0) {
			task.loadedSize = task.partBase + (long) (progress * task.partLength);
			task.progress = (task.part + progress) / task.parts;
		} else {
			task.loadedSize = (long) (progress * task.totalSize);
			task.progress = progress;
		}
		long now = System.currentTimeMillis();
		if (now - task.speedTime >= 1000) {
			task.speed = (task.loadedSize - task.speedBytes) * 1000 / (now - task.speedTime);
			task.speedBytes = task.loadedSize;
			task.speedTime = now;
		}
		if (task.state == DOWNLOAD_STATE.DL_LOADING) {
			DownloadCallback callback = callbacks.get(task.id);
			if (callback != null) {
				callback.onProgress(task.progress, task);
			}
		}
	}

	private void partDone(TaskInfo task) {
		task.downloader = null;
		if (task.parts == 0) {
			finish(task);
			return;
		}
		task.part++;
		dao.saveTask(task);
		// A pause between parts leaves the next part to begin().
		if (task.state == DOWNLOAD_STATE.DL_LOADING) {
			startPart(task);
		}
	}

	/**
	 * Fetches the next part of a playlist task, or finishes it when all are there.
	 */
	private void startPart(TaskInfo task) {
		File dir = new File(AppConstants.videoDirPath, task.id);
		task.partBase = 0;
		for (int i = 0; i < task.part; i++) {
			task.partBase += new File(dir, i + ".ts").length();
		}
		if (task.part >= task.parts) {
			finish(task);
			return;
		}
		try {
			List<String> partUrls = readLines(new File(dir, PART_LIST).toURI().toURL().toString());
			startFile(task, task.id + "/" + task.part, partUrls.get(task.part), new File(dir, task.part + ".ts").getPath());
		} catch (Exception e) {
			e.printStackTrace();
			failed(task);
		}
	}

	private void finish(TaskInfo task) {
		task.state = DOWNLOAD_STATE.DL_COMPLETE;
		task.progress = 1;
		task.speed = 0;
		if (task.parts > 0) {
			task.loadedSize = task.partBase;
			task.totalSize = task.partBase;
		} else {
			task.loadedSize = task.totalSize;
		}
		dao.saveTask(task);
		DownloadCallback callback = callbacks.get(task.id);
		if (callback != null) {
			callback.onTaskFinished(task);
		}
		notifyListeners(task);
		if (task.showProgress) {
			AlarmService.showDownloadComplete(task.id, true);
		}
		scheduleNext();
	}

	private void failed(TaskInfo task) {
		task.downloader = null;
		if (task.state == DOWNLOAD_STATE.DL_LOADING) {
			task.state = DOWNLOAD_STATE.DL_PASUE;
			task.autoPaused = false;
			task.speed = 0;
			dao.saveTask(task);
			stopped(task);
			scheduleNext();
		}
	}

	/**
	 * Reads the playlist off the main thread (the first variant of a master playlist), keeps the
	 * part addresses in the task's folder and writes the local playlist that names the parts
	 * 0.ts, 1.ts, ...
	 */
	private void fetchPlaylist(final TaskInfo task) {
		final String url = task.videoUrl;
		new Thread() {
			public void run() {
				int parts = -1;
				try {
					String playlistUrl = url;
					List<String> lines = readLines(playlistUrl);
					for (int i = 0; i < lines.size() - 1; i++) {
						if (lines.get(i).startsWith("#EXT-X-STREAM-INF")) {
							playlistUrl = new URL(new URL(playlistUrl), lines.get(i + 1).trim()).toString();
							lines = readLines(playlistUrl);
							break;
						}
					}
					StringBuilder local = new StringBuilder();
					StringBuilder remote = new StringBuilder();
					int count = 0;
					for (String line : lines) {
						String trimmed = line.trim();
						if (trimmed.length() > 0 && !trimmed.startsWith("#")) {
							remote.append(new URL(new URL(playlistUrl), trimmed)).append('\n');
							local.append(count++).append(".ts\n");
						} else {
							local.append(line).append('\n');
						}
					}
					File dir = new File(AppConstants.videoDirPath, task.id);
					dir.mkdirs();
					write(new File(dir, PART_LIST), remote.toString());
					write(new File(dir, PLAYLIST), local.toString());
					parts = count;
				} catch (IOException e) {
					e.printStackTrace();
				}
				final int found = parts;
				mainHandler.post(new Runnable() {
					public void run() {
						synchronized (OfflineDownloadManager.this) {
							if (tasks.get(task.id) != task) {
								return;
							}
							if (found <= 0) {
								failed(task);
								return;
							}
							task.parts = found;
							task.part = 0;
							dao.saveTask(task);
							if (task.state == DOWNLOAD_STATE.DL_LOADING) {
								startPart(task);
							}
						}
					}
				});
			}
		}.start();
	}

	private static final Pattern VIDEO_SRC = Pattern.compile("<(?:video|source)[^>]*\\ssrc\\s*=\\s*[\"']([^\"']+)[\"']",
			Pattern.CASE_INSENSITIVE);

	/**
	 * Finds the video in the task's page, as the page's first video or source element names it,
	 * and starts the task with it.
	 */
	private void resolveWebUrl(final TaskInfo task) {
		final String page = task.webUrl;
		new Thread() {
			public void run() {
				String found = null;
				try {
					StringBuilder html = new StringBuilder();
					for (String line : readLines(page)) {
						html.append(line).append('\n');
					}
					Matcher m = VIDEO_SRC.matcher(html);
					if (m.find()) {
						found = new URL(new URL(page), m.group(1)).toString();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				final String videoUrl = found;
				mainHandler.post(new Runnable() {
					public void run() {
						synchronized (OfflineDownloadManager.this) {
							if (tasks.get(task.id) != task) {
								return;
							}
							if (videoUrl == null) {
								failed(task);
								return;
							}
							task.videoUrl = videoUrl;
							dao.saveTask(task);
							if (task.state == DOWNLOAD_STATE.DL_LOADING) {
								begin(task);
							}
						}
					}
				});
			}
		}.start();
	}

	private static List<String> readLines(String url) throws IOException {
		java.net.URLConnection conn = new URL(url).openConnection();
		if (conn instanceof HttpURLConnection) {
			conn.setConnectTimeout(30 * 1000);
			conn.setReadTimeout(30 * 1000);
		}
		BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
		List<String> lines = new ArrayList<String>();
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				lines.add(line);
			}
		} finally {
			reader.close();
		}
		return lines;
	}

	private static void write(File file, String text) throws IOException {
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(text.getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}

	private void changed(TaskInfo task) {
		DownloadCallback callback = callbacks.get(task.id);
		if (callback != null) {
			callback.onTaskStateChanged(task);
		}
		notifyListeners(task);
	}

	private void stopped(TaskInfo task) {
		DownloadCallback callback = callbacks.get(task.id);
		if (callback != null) {
			callback.onTaskStopped(task);
		}
		notifyListeners(task);
	}

	private void notifyListeners(TaskInfo task) {
		for (DownloadListener listener : new ArrayList<DownloadListener>(listeners)) {
			listener.onTaskChanged(task);
		}
	}

	/**
	 * The notification bar counts the waiting and loading tasks that asked for it.
	 */
	private void updateNotification() {
		int count = 0;
		for (TaskInfo task : tasks.values()) {
			if (task.showProgress && (task.state == DOWNLOAD_STATE.DL_LOADING || task.state == DOWNLOAD_STATE.DL_IDLE)) {
				count++;
			}
		}
		if (count != notifiedCount) {
			if (count > 0) {
				AlarmService.showDownloadProgress(count, count > notifiedCount);
			} else {
				AlarmService.cancelDownloadNotification();
			}
			notifiedCount = count;
		}
	}
}
