/*
 * Mission whose priority doubles as a step number. prepare passes that number to dispatchStep,
 * which picks the work according to mode: channel or program XML through IkanApi, cached image
 * loading, or direct bitmap fetching. load does nothing. Each path sets success when it completes,
 * and commit passes the priority to onStep only when success is true.
 */
package com.solmevia.threadmission;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.solmevia.api.IkanApi;
import com.solmevia.common.AppCache;
import com.solmevia.file.EpisodeInfo;
import com.solmevia.file.ProgramInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public final class UrlImageTask extends BaseMission {
	
	public String xmlUrl;
	public String imageUrl;
	/**
	 * dispatchStep uses the values 1, 2 and 3. Mode 3 acts only at step 1.
	 */
	public int mode;
	public int pageSize;
	public File cacheFile;
	public String cacheKey;
	private Bitmap bitmap;
	private List<EpisodeInfo> items ;
	private boolean success;
	private List<ProgramInfo> entries;
	
	public UrlImageTask(int priority) {
		xmlUrl = null;
		imageUrl = null;
		
		mode = 0;
		pageSize = 0;
		cacheFile = null;
		cacheKey = null;
		
		bitmap = null;
		items = null;
		success = false;
		entries = null;
		
		setPriority(priority);
		success = false;
		
	}
	
	@Override
	public void commit() {
		if(success) onStep(getPriority());
	}
	
	private void loadCached() {
		// A null URL clears success before returning, so commit then skips onStep.
		if(imageUrl == null) { success = false; return; }
		try {
			// When the bitmap is already cached, this returns before success is set, so success
			// stays false.
			if(AppCache.loadCachedBitmap(cacheKey) != null) return;
			
			if(!cacheFile.exists()) {
				if(!download(imageUrl, cacheFile)) throw new Exception("下载失败!");
			} else setLoaded(true);
			success = true;
		}
		catch(Exception e) { e.printStackTrace(); setLoaded(false); }
		
		try {
			if(isLoaded()) {
				bitmap = decodeFile(cacheFile);
				if(bitmap == null) { bitmap = decodeFile(cacheFile); }
				AppCache.cacheBitmap(cacheKey, bitmap);
			}
		}
		catch(Exception e) { e.printStackTrace(); }
	}
	
	private void parseXmlList() {
		if(xmlUrl == null) { success = false; return; }
		try {
			// Only mode 1 asks for bitmap extraction. Mode 3 reaches here with false.
			boolean extractBitmap = mode == 1 ? true : false;
			entries = IkanApi.loadChannels(xmlUrl, getPriority(), 0, extractBitmap);
			success = true;
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e1) {
			e1.printStackTrace();
		}
		// At step 1 in mode 1, success is forced true even when parsing threw, so commit still
		// runs onStep.
		if(getPriority() == 1 && mode == 1) success = true;
	}
	
	private void parseXmlItems() {
		if(xmlUrl == null) { success = false; return; }
		try {
			items = IkanApi.loadPrograms(xmlUrl);
			success = true;
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e1) {
			e1.printStackTrace();
		}
	}
	
	private void parseXmlToCache() {
		if(xmlUrl == null) { success = false; return; }
		try {
			// The returned list is not kept. Only success records that the call completed.
			IkanApi.loadChannels(xmlUrl, getPriority(), pageSize, false);
			success = true;
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e1) {
			e1.printStackTrace();
		}
	}
	
	private void onStep(int step) {
	}
	
	/**
	 * Pairs of step and mode with no case, such as step 6 in mode 1 or step 2 in mode 3, do
	 * nothing and leave success false.
	 */
	private void dispatchStep(int step) {
		switch(step) {
		case 1:
			if(mode == 1) { parseXmlList(); }
			if(mode == 3) { AppCache.resetRecentBitmaps(); parseXmlList(); }
			break;
			
		case 2:
			if(mode == 1) parseXmlToCache();
			else if(mode == 2) loadCached();
			break;
			
		case 3:
			if(mode == 1) parseXmlItems();
			else if(mode == 2) loadCached();
			break;
			
		case 4:
		case 7:
		case 9:
		case 10:
			if(mode == 2) loadCached();
			break;
			
		case 5:
			if(mode == 2) loadCached();
			break;
			
		case 6:
			if(mode == 2) fetchBitmap();
			break;
		}
	}
	
	@Override
	public void prepare() {
		dispatchStep(getPriority());
	}
	
	@Override
	public void load() {
		
	}
	
	/**
	 * Reads the whole response into memory and decodes it, without touching cacheFile or AppCache.
	 */
	public void fetchBitmap() {
		bitmap = null;
		if(imageUrl == null) { success = false; return; }
		
        URL imageURL;
        try {
            imageURL = new URL(imageUrl);
        } catch( MalformedURLException e ) {
            // A malformed URL returns with success unchanged.
            return;
        }
        
        int bytesReadThisTime = 0;
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        try {
            connection = (HttpURLConnection)imageURL.openConnection();
            connection.setDoInput( true );
            connection.connect();

            inputStream = connection.getInputStream();
            int contentLength = connection.getContentLength();

            // A length of -1, meaning the server sent no Content-Length, returns before reading
            // and leaves success unchanged.
            if( contentLength < 0 ) return;

            int bytesRead = 0;
            ByteArrayOutputStream imageData = new ByteArrayOutputStream();
            byte[] buffer = new byte[512];

            // Each read is capped at the bytes still expected. For a length of 1200 the reads are
            // 512, 512 and 176.
            while( bytesRead < contentLength
                    && ( bytesReadThisTime = inputStream.read( buffer, 0, Math.min( buffer.length, contentLength - bytesRead ) ) ) > 0 ) {
                imageData.write( buffer, 0, bytesReadThisTime );
                bytesRead += bytesReadThisTime;
            }

            byte[] imageBytes = imageData.toByteArray();
            // decodeByteArray returns null for data it cannot decode, and success is still set to
            // true in that case.
            bitmap = BitmapFactory.decodeByteArray( imageBytes, 0, imageBytes.length );
            success = true;
        } catch( IOException e ) {
            // 下载失败时 success 保持不变
        } finally {
            if( inputStream != null ) {
                try { inputStream.close(); } catch( IOException e ) { }
            }
            if( connection != null ) connection.disconnect();
        }
	}
	
}
