/*
 * Keeps the play history in three static lists: a local list serialized to a file and loaded
 * lazily, a list fetched from the server for the logged-in user, and a queue of entries waiting to
 * be uploaded. recordPlay sends a played item to the local list when no user is logged in, and to
 * the server list plus the upload queue otherwise. syncPending saves the local file and starts one
 * upload per queued entry. Deletion goes through pushItem and syncAll, which edit the lists
 * directly when nothing is on the server side and otherwise run a server task first. getMergedList
 * combines both lists, sorts newest first and keeps one entry per program, and a registered
 * Listener hears about changes.
 */
package com.gardatra.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.solmevia.common.AppCache;
import com.solmevia.common.IkanUtils;
import com.gardatra.content.BaseContent;
import com.gardatra.content.ItemContent.ItemData;
import com.gardatra.net.GardatraApi;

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

@SuppressWarnings("unchecked")
public class ItemHistory {

	/**
	 * Stays null until a load succeeds; it is left null when external storage is not mounted or
	 * reading fails, so every user of getHistory checks for null.
	 */
	private static ArrayList<ItemData> historyItems = null;
	private static ArrayList<ItemData> remoteItems = new ArrayList<ItemData>();
	/**
	 * Entries waiting for upload; syncPending starts their uploads and empties it.
	 */
	private static ArrayList<ItemData> pendingItems = new ArrayList<ItemData>();
	public static interface Listener {
		public void onChanged();
	}
	
	private static Listener listener = null;
	
	/**
	 * Milliseconds at which syncIfStale last started a fetch; 0 makes the next call fetch.
	 */
	static long lastSyncTime = 0;
	
	private static ArrayList<ItemData> getHistory(){
		if (historyItems == null){
			loadFromFile();
		}
		return historyItems;
	}
	
	/**
	 * Writes the whole local list, loading it first if needed, and syncs the descriptor so the
	 * bytes reach storage before returning; errors are only printed.
	 */
	private static void saveToFile() {
		ArrayList<ItemData> data = getHistory();
		if(data != null){
			FileOutputStream fo = null;
			ObjectOutputStream outputStream = null;
			try {
				fo = new FileOutputStream(
						AppConstants.playRecordPath);
				FileDescriptor fd = fo.getFD();
				outputStream = new ObjectOutputStream(fo);
				outputStream.writeObject(data);
				outputStream.flush();
				fd.sync();
				outputStream.close();
				fo.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				IkanUtils.closeQuietly(outputStream);
				IkanUtils.closeQuietly(fo);
			}
		}
	}
	
	/**
	 * Does nothing once the list is loaded. A missing file or a null read gives an empty list, but
	 * unmounted storage or a read error leaves it null, so the next getHistory tries again.
	 */
	public static void loadFromFile() {
		
		if (historyItems == null) {
			try {
				if (AppHelper.isExternalStorageMounted()) {
					File file = new File(AppConstants.playRecordPath);
					if (file.exists()) {
						ObjectInputStream inputStream = openRecordStream(file);
						try {
							historyItems = (ArrayList<ItemData>) inputStream.readObject();
						} finally {
							inputStream.close();
						}

					}
					if (historyItems == null){
						historyItems = new ArrayList<ItemData>();
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns a stream whose resolveClass rejects any class isRecordClass does not allow, so the
	 * read fails with InvalidClassException instead of building other types. If the header read in
	 * the constructor throws, the file stream is closed before rethrowing.
	 */
	private static ObjectInputStream openRecordStream(File file) throws IOException {
		FileInputStream in = new FileInputStream(file);
		try {
			return new ObjectInputStream(in) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc)
						throws IOException, ClassNotFoundException {
					if (!isRecordClass(desc.getName())) {
						throw new InvalidClassException(desc.getName(), "unexpected class in play record");
					}
					return super.resolveClass(desc);
				}
			};
		} catch (IOException e) {
			in.close();
			throw e;
		}
	}
	
	private static boolean isRecordClass(String name) {
		boolean isArray = name.startsWith("[");
		while (name.startsWith("[")) {
			name = name.substring(1);
		}
		if (isArray && name.startsWith("L") && name.endsWith(";")) {
			name = name.substring(1, name.length() - 1);
		}
		return (isArray && name.length() == 1)
				|| name.equals("java.util.ArrayList")
				|| name.startsWith("com.gardatra.")
				|| name.equals("java.lang.String")
				|| name.equals("java.lang.Number")
				|| name.equals("java.lang.Enum")
				|| name.equals("java.lang.Integer")
				|| name.equals("java.lang.Long")
				|| name.equals("java.lang.Boolean")
				|| name.equals("java.lang.Double")
				|| name.equals("java.lang.Float");
	}
	
	/**
	 * Copies the stored last play time onto the given item when an entry with its id exists, and
	 * reports whether one did.
	 */
	public boolean restoreLastPlayTime(ItemData item) {
		ItemData find = findById(item.getId());
		if (find != null) {
			item.setLastPlayTime(find.getLastPlayTime());
			return true;
		}
		return false;
	}
	
	/**
	 * Applies two de-duplication rules. Live and sport items replace an entry with the same id and
	 * go to the front; any other item goes to the front and drops every entry with the same
	 * program id. Either way the list is then cut to its first 30 entries, so 32 entries lose
	 * indices 31 and 30.
	 */
	private static void addToHistory(ItemData item, ArrayList<ItemData> list) {
		if (list != null) {
			if (item.getSub_enname().equals("live")
					|| item.getSub_enname().equals("sport")) {
				if (!list.isEmpty()) {
					for (int i = 0; i < list.size(); i++) {
						ItemData data = list.get(i);
						if (data.getId().equals(item.getId())) {
							list.remove(i);
							break;
						}
					}
					list.add(0, item);
				}else{
					list.add(0, item);
				}
				
			} else {
				ArrayList<ItemData> newList = new ArrayList<ItemData>();
				newList.add(item);
				for (int i = 0; i < list.size(); i++) {
					ItemData data = list.get(i);
					if (!data.getProgram_id().equals(item.getProgram_id())) {
						newList.add(data);
					}
				}
				list.clear();
				list.addAll(newList);
			}
			if (list.size() > 30) {
				for (int i = list.size() - 1; i >= 30; i--) {
					list.remove(i);
				}
			}
		}
	}
	
	/**
	 * A logged-in user's live and sport plays are not recorded at all; other plays go to the
	 * server list and the upload queue, which is sent on the next syncPending. With no user, the
	 * play goes to the local list and syncPending saves it at once.
	 */
	public static void recordPlay(ItemData item) {
		if (item != null) {
			ItemData find = findById(item.getId());
			if (find != null) {
				item.setLastPlayTime(find.getLastPlayTime());
			}
			// Whole seconds since the epoch as a string; 12345678 ms becomes 12345.
			item.setCreated_microtime("" + (long) (System.currentTimeMillis() * 0.001));
			if (AppCache.getCurrentUser() != null) {
				if (!item.getSub_enname().equals("live") && !item.getSub_enname().equals("sport")) {
					addToHistory(item, remoteItems);
					queuePending(item);
				}
			} else {
				addToHistory(item, getHistory());
				syncPending();
			}
		}
	}
	
	/**
	 * Keeps one queued entry per id: an earlier entry with the same id is dropped and the new one
	 * goes to the end.
	 */
	private static void queuePending(ItemData item){
		ArrayList<ItemData> removes = new ArrayList<ItemData>();
		for (int i = 0; i < pendingItems.size(); i++) {
			ItemData data = pendingItems.get(i);
			if(item.getId().equals(data.getId())){
				removes.add(data);
			}
		}
		pendingItems.removeAll(removes);
		pendingItems.add(item);
	}
	
	/**
	 * The server list is searched before the local one, so a match there wins.
	 */
	public static ItemData findById(String id) {
		ItemData item = findInList(id, remoteItems);
		if (item == null) {
			item = findInList(id, getHistory());
		}
		return item;
	}
	
	private static ItemData findInList(String id, ArrayList<ItemData> list) {
		if (list != null && !list.isEmpty()) {
			for (int i = 0; i < list.size(); i++) {
				ItemData item2 = list.get(i);
				if (id.equals(item2.getId())) {
					return item2;
				}
			}
		}
		return null;

	}

	private static ItemData findByProgramId(String programId,
			ArrayList<ItemData> list) {
		if (list != null && !list.isEmpty()) {
			for (int i = 0; i < list.size(); i++) {
				ItemData item2 = list.get(i);
				if (programId.equals(item2.getProgram_id())) {
					return item2;
				}
			}
		}
		return null;
	}
	
	public static boolean contains(String id){
		return findById(id) != null;
	}
	
	/**
	 * Returns an empty string, not null, when neither list has the program.
	 */
	public static String getIdByProgramId(String programId) {
		String result = "";
		ItemData item = findByProgramId(programId, remoteItems);
		if (item == null) {
			item = findByProgramId(programId, getHistory());
		}
		if (item != null) {
			result = item.getId();
		}
		return result;

	}
	
	/**
	 * With no server entries, only the local list is cleared, saved and reported. Otherwise the
	 * server deletion runs first, and SyncAllTask clears everything on success.
	 */
	public static void syncAll(Activity activity) {
		if(remoteItems.isEmpty()){
			ArrayList<ItemData> list = getHistory();
			if(list != null){
				list.clear();
			}
			syncPending();
			if(listener != null){
				listener.onChanged();
			}
		}else{
			new SyncAllTask(activity).execute();
		}
	}
	
	/**
	 * An item absent from the server list is removed locally and saved without a request;
	 * otherwise UploadItemTask asks the server to delete it and removes it from all lists on
	 * success.
	 */
	public static void pushItem(ItemData item, Activity activity) {
		if(findInList(item.getId(), remoteItems) == null){
			removeFromList(item, getHistory());
			syncPending();
			if(listener != null){
				listener.onChanged();
			}
		}else{
			new UploadItemTask(activity, item).execute();
		}
		
	}
	
	/**
	 * Removes the first entry with the item's id and reports whether one was found.
	 */
	private static boolean removeFromList(ItemData item, ArrayList<ItemData> list){
		boolean result = false;
		if (list != null && !list.isEmpty()) {
			for (int i = 0; i < list.size(); i++) {
				ItemData item2 = list.get(i);
				if (item.getId().equals(item2.getId())) {
					result = true;
					list.remove(item2);
					break;
				}
			}
		}
		return result;
	}
	
	/**
	 * Sorting before de-duplication means the newest entry of each program is the one kept.
	 */
	public static ArrayList<ItemData> getMergedList(){
		ArrayList<ItemData> list = new ArrayList<ItemData>();
		ArrayList<ItemData> history = null;
		list.addAll(remoteItems);
		history = getHistory();
		if(history != null){
			list.addAll(history);
		}
		sortByCreatedTime(list);
		return dedupeByProgram(list);
	}
	
	/**
	 * Keeps the first entry seen for each program id and drops later ones; the first entry and
	 * entries with an empty program id are always kept. Example: program ids A, B, A, empty, empty
	 * give A, B, empty, empty.
	 */
	public static ArrayList<ItemData> dedupeByProgram(ArrayList<ItemData> list){
		ArrayList<ItemData> dedupList = new ArrayList<ItemData>();
		for (int i = 0; i < list.size(); i++) {
			ItemData item = list.get(i);
			if(!dedupList.isEmpty() && !item.getProgram_id().equals("")){
				boolean exists = false;
				for (int j = 0; j < dedupList.size(); j++) {
					ItemData item2 = dedupList.get(j);
					if (item.getProgram_id().equals(item2.getProgram_id())) {
						exists = true;
						break;
					}
				}
				if(!exists){
					dedupList.add(item);
				}
			}else{
				dedupList.add(item);
			}
		}
		return dedupList;
	}
	
	/**
	 * Like getMergedList, but local live and sport entries are left out; server entries are taken
	 * as they are.
	 */
	public static ArrayList<ItemData> getPlayableList(){
		ArrayList<ItemData> list = new ArrayList<ItemData>();
		ArrayList<ItemData> history = null;
		list.addAll(remoteItems);
		history = getHistory();
		if(history != null){
			for (int i = 0; i < history.size(); i++) {
				ItemData item = history.get(i);
				if(!item.getSub_enname().equals("live") && !item.getSub_enname().equals("sport")){
					list.add(item);
				}
			}
		}
		sortByCreatedTime(list);
		return dedupeByProgram(list);
	}
	
	/**
	 * Fetches the server history off the main thread; the listener is told only when something was
	 * fetched.
	 */
	public static class FetchRemoteTask extends AsyncTask<Void, Void, Void> {
		private ArrayList<ItemData> fetched = null;
		
		@Override
		protected Void doInBackground(Void... params) {
			fetched = GardatraApi.getPlayHistory();
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// Appends entries not already present to remoteItems without clearing it first; reset() is what empties it.
			if(fetched != null && !fetched.isEmpty()){
				for (int i = 0; i < fetched.size(); i++) {
					if (findInList(fetched.get(i).getId(), remoteItems) == null) {
						remoteItems.add(fetched.get(i));
					}
				}
				if(listener != null){
					listener.onChanged();
				}
			}
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Shows a non-cancelable progress dialog and asks the server to delete the item's entry. On a
	 * successful response it removes the item from all three lists, saves and notifies. An item
	 * with an empty id makes no request, leaving baseContent null for handleResponse.
	 */
	public static class UploadItemTask extends AsyncTask<Void, Void, Void> {
		private BaseContent baseContent = null;
		private ItemData item = null;
		private Activity activity = null;
		private ProgressDialog dialog = null;
		
		public UploadItemTask(Activity activity, ItemData item){
			this.item = item;
			this.activity = activity;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(activity != null){
				dialog = new ProgressDialog(activity);
				dialog.setMessage("提交中...");
				dialog.setIndeterminate(true);
				dialog.setCancelable(false);
				dialog.show();
			}
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			if(item != null && !item.getId().equals("")){
				baseContent = GardatraApi.deletePlayHistory(item.getId());
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if(dialog != null){
				dialog.cancel();
			}
			if(AppHelper.handleResponse(baseContent, activity, true)){
				removeFromList(item, remoteItems);
				removeFromList(item, getHistory());
				removeFromList(item, pendingItems);
				syncPending();
				if(listener != null){
					listener.onChanged();
				}
			}
		}
	}
	
	/**
	 * Sends one queued entry to the server; the result is not checked and the entry is not queued
	 * again.
	 */
	public static class PendingUploadTask extends AsyncTask<Void, Void, Void> {

		private ItemData item = null;
		
		public PendingUploadTask(ItemData item){
			this.item = item;
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			GardatraApi.updatePlayHistory(item);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Deletes the whole server history behind a non-cancelable dialog; on success the local list,
	 * server list and queue are all cleared and the empty local list is saved.
	 */
	public static class SyncAllTask extends AsyncTask<Void, Void, Void> {
		private Activity activity = null;
		private BaseContent result = null;
		private ProgressDialog dialog = null;
		
		public SyncAllTask(Activity activity){
			this.activity = activity;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(activity != null){
				dialog = new ProgressDialog(activity);
				dialog.setMessage("提交中...");
				dialog.setIndeterminate(true);
				dialog.setCancelable(false);
				dialog.show();
			}
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			result = GardatraApi.deleteAllPlayHistory();
			return null;
		}

		@Override
		protected void onPostExecute(Void v) {
			super.onPostExecute(v);
			if(dialog != null){
				dialog.cancel();
			}
			if(AppHelper.handleResponse(result, activity, true)){
				ArrayList<ItemData> list = getHistory();
				if(list != null){
					list.clear();
				}
				remoteItems.clear();
				pendingItems.clear();
				syncPending();
				if(listener != null){
					listener.onChanged();
				}
			}
		}
	}
	
	public static void refresh(){
		loadFromFile();
	}
	
	/**
	 * Saves the local file first, then starts one upload per queued entry and empties the queue
	 * right away, before any upload finishes.
	 */
	public static void syncPending(){
		saveToFile();
		if(pendingItems.size() > 0){
			for (ItemData item : pendingItems) {
				new PendingUploadTask(item).execute();
			}
			pendingItems.clear();
		}
	}
	
	/**
	 * Fetches only for a logged-in user, and at most once per ten minutes (600000 ms): with
	 * lastSyncTime 0 the first call fetches, and a call five minutes later does not. The time is
	 * stored when the fetch starts, not when it ends.
	 */
	public static void syncIfStale() {
		if (AppCache.getCurrentUser() == null) {
			return;
		}
		long current = System.currentTimeMillis();
		if (current - lastSyncTime > 1000 * 60 * 10) {
			new FetchRemoteTask().execute();
			lastSyncTime = current;
		}
	}
	
	public static class CreatedTimeComparator implements Comparator<ItemData> {
		@Override
		public int compare(ItemData arg0, ItemData arg1) {
			return compareCreated(arg0, arg1);
		}

		// newest first
		public int compareCreated(ItemData arg0, ItemData arg1) {
			// Unparseable times count as 0, so such entries sort last.
			Long first = AppHelper.parseLongOrDefault(arg0.getCreated_microtime(), 0L);
			Long second = AppHelper.parseLongOrDefault(arg1.getCreated_microtime(), 0L);
			return first.longValue() == second.longValue() ? 0 : first > second ? -1 : 1;
		}
	}
	
	public static ArrayList<ItemData> sortByCreatedTime(ArrayList<ItemData> items) {
		Comparator<ItemData> comparator = new CreatedTimeComparator();
		// Sets the process-wide JDK property that selects the legacy merge sort before sorting;
		// the list is sorted in place and also returned.
		System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
		Collections.sort(items, comparator);
		return items;
	}
	
	/**
	 * Resets the sync clock so the next syncIfStale fetches again, and drops server entries; the
	 * local history and the queue are kept.
	 */
	public static void reset(){
		lastSyncTime = 0;
		remoteItems.clear();
	}
	
	public static void setListener(Listener listener){
		ItemHistory.listener = listener;
	}
}
