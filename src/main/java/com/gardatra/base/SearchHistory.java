/*
 * Keeps search keywords in a static list that is loaded lazily from a serialized file and written
 * back after each change. addKeyword moves a keyword to the front and saves, and clearHistory
 * empties the list and saves. The file is read through a stream that accepts only the ArrayList
 * and String classes.
 */
package com.gardatra.base;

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

@SuppressWarnings("unchecked")
public class SearchHistory {

	/**
	 * Null until a load succeeds; it stays null when external storage is not mounted or reading
	 * fails, and getHistory then returns null.
	 */
	private static ArrayList<String> history = null;

	public static ArrayList<String> getHistory(){
		if (history == null){
			loadFromFile();
		}
		return history;
	}
	
	private static void saveToFile() {
		ArrayList<String> data = getHistory();
		if(data != null){
			try {
				FileOutputStream fo = new FileOutputStream(
						AppConstants.searchHistoryPath);
				try {
					FileDescriptor fd = fo.getFD();
					ObjectOutputStream outputStream = new ObjectOutputStream(fo);
					outputStream.writeObject(data);
					outputStream.flush();
					fd.sync();
					outputStream.close();
				} finally {
					fo.close();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public static void loadFromFile() {
		
		if (history == null) {
			try {
				if (AppHelper.isExternalStorageMounted()) {
					File file = new File(AppConstants.searchHistoryPath);
					if (file.exists()) {
						ObjectInputStream inputStream = openHistoryStream(file);
						try {
							history = (ArrayList<String>) inputStream.readObject();
						} finally {
							inputStream.close();
						}

					}
					if (history == null){
						history = new ArrayList<String>();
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
	 * Any other class in the file makes the read fail with InvalidClassException; if the stream
	 * header cannot be read, the file stream is closed before rethrowing.
	 */
	private static ObjectInputStream openHistoryStream(File file) throws IOException {
		FileInputStream in = new FileInputStream(file);
		try {
			return new ObjectInputStream(in) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc)
						throws IOException, ClassNotFoundException {
					String name = desc.getName();
					if (!name.equals("java.util.ArrayList") && !name.equals("java.lang.String")) {
						throw new InvalidClassException(name, "unexpected class in search history");
					}
					return super.resolveClass(desc);
				}
			};
		} catch (IOException e) {
			in.close();
			throw e;
		}
	}
	
	/**
	 * Null and empty keywords are ignored; there is no size limit, so the list grows with each new
	 * keyword.
	 */
	public static void addKeyword(String keyword){
		if(keyword != null && !keyword.equals("")){
			if(moveToFront(keyword, getHistory())){
				saveToFile();
			}
		}
	}
	
	/**
	 * Does nothing when the list was never loaded, leaving the file as it is.
	 */
	public static void clearHistory(){
		if(history != null){
			history.clear();
			saveToFile();
		}
	}
	
	/**
	 * Removes one earlier copy, found by scanning from the end, then inserts the keyword at index
	 * 0; [b, a] with a gives [a, b]. Returns true whenever the list exists, so every valid keyword
	 * triggers a save.
	 */
	private static boolean moveToFront(String keyword, ArrayList<String> list){
		boolean result = false;
		if(keyword != null && !keyword.equals("")){
			if(list != null){
				for (int i = list.size() - 1; i >= 0; i--) {
					String item = list.get(i);
					if(keyword.equals(item)){
						list.remove(i);
						break;
					}
				}
				list.add(0, keyword);
				result = true;
			}
		}
		return result;
	}
}
