/*
 * Base mission that subclasses fill in through prepare, load and commit. execute runs prepare and
 * then load. download copies a URL into a cache file through the byte buffer handed in by
 * setBuffer, recording the outcome in the loaded flag. decodeFile turns a file into a Bitmap and
 * returns null when decoding runs out of memory. The stream fields are reused by both download and
 * decodeFile.
 */
package com.solmevia.threadmission;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.solmevia.common.IkanUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class BaseMission implements Mission {
	
	private URL url = null;
	private URLConnection connection = null;
	private FileOutputStream output = null;
	private InputStream input = null;
	
	/**
	 * download reads through this buffer, so setBuffer must be called before execute.
	 */
	private byte[] buffer = null;
	
	private int bytesRead = 0;
	private File file = null;
	
	private Bitmap bitmap = null;
	
	private int priority = 0;
	
	private boolean loaded = false;
	
	@Override
	public void setPriority(int priority) {
		this.priority = priority;
	}
	
	public boolean isLoaded() { return loaded; }
	public void setLoaded(boolean value) { loaded = value; }
	
	@Override
	public int getPriority() { return priority; }
	
	@Override
	public void prepare() {
	}
	
	public void load() {
		
	}
	
	public void commit() {
		
	}
	
	/**
	 * Exceptions from prepare or load are printed and swallowed, so the caller never sees a
	 * failure, and commit is not run here.
	 */
	@Override
	public void execute() {
		try {
			prepare();
			load();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void setBuffer(byte[] buffer) {
		this.buffer = buffer;
	}
	
	public Bitmap decodeFile(File fileName) throws Exception {
		Bitmap bitmap = null;
		try {
			input = new FileInputStream(fileName);
			bitmap = BitmapFactory.decodeStream(input);
			
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			// 这里不作特殊处理，直接返回一个空值
			System.gc();
			Log.d("grassxiao", "OutOfMemoryError");
		} finally {
			if (input != null) {
				try { input.close(); } catch (IOException e) { e.printStackTrace(); }
			}
		}
		return bitmap;
	}
	
	public boolean download(String url2, File cacheFile) {
		
		try {
			
			// loaded is cleared first, so it ends up true only after the whole body has been
			// written.
			loaded = false;
			
			url = new URL(url2);
			connection = url.openConnection();
			connection.connect();
			input = connection.getInputStream();
			IkanUtils.clearBytes(buffer);
			cacheFile.createNewFile();
			output = new FileOutputStream(cacheFile);
			// read returns -1 at end of stream, which ends the loop. A zero return would also end
			// it.
			while((bytesRead = input.read(buffer))>0){
				output.write(buffer, 0, bytesRead);
				IkanUtils.clearBytes(buffer);
			}
			input.close();
			output.close();
			
			loaded= true;
			return true;
			
		} catch (MalformedURLException e) { e.printStackTrace(); return false; }
		  catch (IOException e) { e.printStackTrace(); cacheFile.delete(); return false; }
		  finally {
			if (input != null) {
				try { input.close(); } catch (IOException e) { e.printStackTrace(); }
			}
			if (output != null) {
				try { output.close(); } catch (IOException e) { e.printStackTrace(); }
			}
		}
	}
	
	/**
	 * Sets every element of the array to zero. A null array is ignored.
	 */
	public void clearBuffer(byte[] array) {
		if (array == null) return;
		int length=array.length;
		for( int i=0;i<length;++i ) {
			array[i]=0;
		}
	}
}
