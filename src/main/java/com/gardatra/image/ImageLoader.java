/*
 * Loads images into ImageViews through a singleton that serves cache hits at once and queues
 * misses as ImageMissions on worker threads. pendingViews maps each view to the URL it last asked
 * for. deliver consults that map so that only the newest request for a view goes out uncancelled.
 * It sends every result to the static Handler, which must be set through setHandler first.
 */
package com.gardatra.image;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import com.solmevia.ui.IKanApplication;
import com.gardatra.base.AppHelper;
import com.gardatra.base.BitmapFileCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ImageLoader {
	private static Handler handler = null;
	private static ImageLoader instance = null;
	private ImageWorker worker = null;
	/**
	 * Only one worker is created, so stealWork returns at once and dispatch always uses the first
	 * worker.
	 */
	private int threadCount = 1;
    private List<ImageWorker> workers = new ArrayList<ImageWorker>();
    private static HashMap<ImageView, String> pendingViews = new HashMap<ImageView, String>();
    
    private ImageLoader() {
    	for(int i = 0; i < threadCount; i++) {
    		worker = new ImageWorker(i, this);
    		worker.start();
    	    workers.add(worker);
    	}
    }
    
	public static void setHandler(Handler hander) {
		ImageLoader.handler = hander;
	}

	/**
	 * Runs on a worker thread once the mission has loaded. If the view has since been re-requested
	 * with another URL or served from cache, its request is marked cancelled but is still sent.
	 */
	public void deliver(IKanApplication.ImageRequest request) {
		if (handler != null && request != null) {
			Message message = new Message();
			message.what = 0;

			synchronized (pendingViews) {
				String pendingUrl = pendingViews.get(request.imageView);
				if (pendingUrl != null && pendingUrl.equals(request.url)) {
					pendingViews.remove(request.imageView);
				} else {
					request.setCancelled(true);				
				}
			}

			message.obj = request;
			handler.sendMessage(message);
		}
	}
	
	public static ImageLoader getInstance() {
		if (instance == null) {
			instance = new ImageLoader();
		}

		return instance;
	}

	public void stealWork(ImageWorker self) {
		if(this.threadCount <= 1)
			return;
		
		if (workers != null && workers.size() > 1) {
			for (ImageWorker other : workers) {
				if (other == self)
					continue;
				else if (other.getStatus() == ImageWorker.STATE_BUSY && other.size() >= 1) {
					other.transferTask(self);
					break;
				}
			}
		}
	}

	public void display(String url, ImageView view, Bitmap placeholder, BitmapFileCache cache) {
		Bitmap bitmap = null;

		if (cache != null) {
			bitmap = cache.getBitmap(url);

		}

		if (bitmap == null) {
			getInstance().addMission(url, view, placeholder, cache);
		} else {
			synchronized (pendingViews) { pendingViews.remove(view); }
			view.setImageBitmap(bitmap);
		}
	}

	/**
	 * Prefers the raw form of the URL. On a miss it shows the cached original or the placeholder
	 * in the meantime and queues the raw URL.
	 */
	public void displayWithFallback(String url, ImageView view, Bitmap placeholder, BitmapFileCache cache) {
		Bitmap bitmap = null;

		if (cache != null) {
			bitmap = cache.getBitmap(AppHelper.toRawImageUrl(url));
		}

		if (bitmap == null) {
			if (cache != null) {
				bitmap = cache.getBitmap(url);
			}
			
			if(bitmap == null) {
				bitmap = placeholder;
			}

			getInstance().addMission(AppHelper.toRawImageUrl(url), view, bitmap, cache);
		} else {
			synchronized (pendingViews) { pendingViews.remove(view); }
			view.setImageBitmap(bitmap);
		}
	}
	
	private void addMission(String url, ImageView view, Bitmap placeholder, BitmapFileCache cache) {
		if (placeholder != null) {
			view.setImageBitmap(placeholder);
		}

		// The placeholder is set even for these URLs, but nothing is queued and any older pending
		// entry for the view stays.
		if (url == null || url.equals("") || url.equals("avatar.jpg")) {
			return;
		}

		synchronized (pendingViews) { pendingViews.put(view, url); }
		this.dispatch(new ImageMission(url, view, placeholder, cache));
		
		Log.d("jdoe", "addImageMission  url = " + url);
	}

    // Hands the task to an idle worker, or else to the one with the shortest queue.
    private void dispatch(Mission task) {
    	if(this.threadCount == 1) {
    		this.workers.get(0).addTask(task);
    		return;
    	}
    	
    	boolean isAdded = false;
		// Starting at 1024 means a busy worker with that many queued tasks or more is never picked
		// as shortest; with queues of 3, 1 and 5, the second is chosen.
		int size = 1024;
		for (ImageWorker worker : this.workers) {
			if (worker.getStatus() == ImageWorker.STATE_IDLE) {
				isAdded = true;
				worker.addTask(task);
				break;
			} else {
				int len = worker.size();
				if (len < size) {
					this.worker = worker;
					size = len;
				}
			}
		}
		
		if(!isAdded) {
			this.worker.addTask(task);
		}
	}

	public void shutdown() {
		for(ImageWorker worker : this.workers)
		    worker.quit();
	}
}
