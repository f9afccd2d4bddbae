package com.gardatra.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.gardatra.download.OfflineDownloadManager.DOWNLOAD_STATE;
import com.gardatra.download.OfflineDownloadManager.TaskInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * SQLite store of the offline downloads: the tasks in queue order, the progress of each piece
 * (DownloadBlock) and the length of each file. Every instance shares one database connection, so
 * download threads may write at the same time. FileDownloader also uses an instance as the
 * monitor its paused threads wait on.
 */
public class DownloadDao {
	private static Helper helper = null;

	private static class Helper extends SQLiteOpenHelper {
		Helper(Context context) {
			super(context, "offline_download.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE task (id TEXT PRIMARY KEY, web_url TEXT, video_url TEXT, state INTEGER,"
					+ " auto_paused INTEGER, loaded INTEGER, total INTEGER, part INTEGER, parts INTEGER)");
			db.execSQL("CREATE TABLE block (name TEXT, idx INTEGER, downloaded INTEGER, PRIMARY KEY (name, idx))");
			db.execSQL("CREATE TABLE file (name TEXT PRIMARY KEY, length INTEGER)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	public DownloadDao(Context context) {
		synchronized (DownloadDao.class) {
			if (helper == null) {
				helper = new Helper(context.getApplicationContext());
			}
		}
	}

	private SQLiteDatabase db() {
		return helper.getWritableDatabase();
	}

	/**
	 * Null when piece index of the file named url has no saved progress.
	 */
	public DownloadBlock getBlock(String url, int index) {
		Cursor c = db().rawQuery("SELECT downloaded FROM block WHERE name = ? AND idx = ?",
				new String[] { url, String.valueOf(index) });
		try {
			return c.moveToFirst() ? new DownloadBlock(url, index, c.getInt(0)) : null;
		} finally {
			c.close();
		}
	}

	public void insertBlock(DownloadBlock block) {
		ContentValues values = new ContentValues();
		values.put("name", block.getUrl());
		values.put("idx", block.getIndex());
		values.put("downloaded", block.getDownloaded());
		db().insertWithOnConflict("block", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public void updateBlock(DownloadBlock block) {
		ContentValues values = new ContentValues();
		values.put("downloaded", block.getDownloaded());
		db().update("block", values, "name = ? AND idx = ?",
				new String[] { block.getUrl(), String.valueOf(block.getIndex()) });
	}

	/**
	 * Forgets the pieces of the file named name and of the parts named name/..., so a next
	 * download starts from byte 0.
	 */
	public void deleteBlocks(String name) {
		db().delete("block", "name = ? OR name LIKE ?", new String[] { name, name + "/%" });
	}

	public void saveFileLength(String name, int len) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("length", len);
		db().insertWithOnConflict("file", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * -1 when no length was saved for name.
	 */
	public long getFileLength(String name) {
		Cursor c = db().rawQuery("SELECT length FROM file WHERE name = ?", new String[] { name });
		try {
			return c.moveToFirst() ? c.getLong(0) : -1;
		} finally {
			c.close();
		}
	}

	public void saveTask(TaskInfo task) {
		ContentValues values = new ContentValues();
		values.put("id", task.id);
		values.put("web_url", task.webUrl);
		values.put("video_url", task.videoUrl);
		values.put("state", task.state.ordinal());
		values.put("auto_paused", task.autoPaused ? 1 : 0);
		values.put("loaded", task.loadedSize);
		values.put("total", task.totalSize);
		values.put("part", task.part);
		values.put("parts", task.parts);
		// An update keeps the row, and with it the task's place in the queue.
		if (db().update("task", values, "id = ?", new String[] { task.id }) == 0) {
			db().insert("task", null, values);
		}
	}

	public void deleteTask(String id) {
		db().delete("task", "id = ?", new String[] { id });
		db().delete("file", "name = ? OR name LIKE ?", new String[] { id, id + "/%" });
		deleteBlocks(id);
	}

	/**
	 * The tasks in the order they were first queued.
	 */
	public List<TaskInfo> loadTasks() {
		List<TaskInfo> tasks = new ArrayList<TaskInfo>();
		Cursor c = db().rawQuery("SELECT id, web_url, video_url, state, auto_paused, loaded, total, part, parts"
				+ " FROM task ORDER BY rowid", null);
		try {
			while (c.moveToNext()) {
				TaskInfo task = new TaskInfo(c.getString(0), c.getString(1), c.getString(2));
				task.state = DOWNLOAD_STATE.values()[c.getInt(3)];
				task.autoPaused = c.getInt(4) != 0;
				task.loadedSize = c.getLong(5);
				task.totalSize = c.getLong(6);
				task.part = c.getInt(7);
				task.parts = c.getInt(8);
				if (task.parts > 0) {
					task.progress = task.part / (float) task.parts;
				} else if (task.totalSize > 0) {
					task.progress = task.loadedSize / (float) task.totalSize;
				}
				tasks.add(task);
			}
		} finally {
			c.close();
		}
		return tasks;
	}
}
