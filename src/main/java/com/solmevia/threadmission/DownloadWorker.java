/*
 * Worker thread that repeatedly takes the head of its own queue, runs it with its shared buffer
 * and appends it to the pool's pending list. It then broadcasts the reload action so the receiver
 * commits the finished mission. When its queue is empty, it asks the pool to transfer work and
 * sleeps 100 ms. The locked flag is a spin lock: enqueue waits for it to clear, while queueSize,
 * donateTo and the run loop hold it.
 */
package com.solmevia.threadmission;

import android.content.Intent;

import com.solmevia.ui.IKanApplication;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class DownloadWorker extends Thread {
	private List<Mission> queue = Collections.synchronizedList(new LinkedList<Mission>());
	/**
	 * This is the pool's pending list, so every finished mission becomes visible to takePending.
	 */
	private List<Mission> completed = null;
	private Object lock = new Object();
	private volatile boolean running = true;
	public static final int STATE_BUSY = 1;
	public static final int STATE_IDLE = 2;
	private Mission current = null;
	/**
	 * The flag is volatile so that spinning threads see it cleared by another thread.
	 */
	private volatile boolean locked = false;
	
	private int state = 0;
	
	private byte[] buffer = null;
	
	private DownloadPool pool = null;
	
	private Intent intent = null;
	
	public DownloadWorker(int type, DownloadPool pool) {
		state = STATE_IDLE;
		this.pool = pool;
		completed = pool.getPending();
	}
	
	public void setBuffer(byte[] buffer) {
		this.buffer = buffer;
	}
	
	public void enqueue(Mission task) {
		waitUnlocked();
		queue.add(task);
	}
	
	public int queueSize() {
		lock(); int size = queue.size(); unlock(); return size;
	}
	
	/**
	 * The head of this queue moves to the other worker. If the queue is empty, the other worker
	 * receives null, which finishTask skips.
	 */
	public void donateTo(DownloadWorker worker) {
		lock(); worker.enqueue(dequeue()); unlock();
	}
	
	/**
	 * With work still queued, this clears running and joins, which blocks until the loop drains
	 * the queue and exits.
	 */
	public void shutdown() {
		if(queue.isEmpty()) running = false;
		else {
			running = false;
			try {
				join();
			} catch(InterruptedException e) {
				e.printStackTrace();
			}
		}	
		try {
			Thread.sleep(10);
		} catch(InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	private void waitUnlocked() {
		while(locked) {
			try {
				Thread.sleep(1);
			} catch(InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	private synchronized void lock() { waitUnlocked(); locked = true; }
	private void unlock() { locked = false; }
	
	public int getWorkState() {
		return state;
	}
	
	private Mission dequeue() {
		if(queue.isEmpty()) return null;
		else {
			current = queue.get(0);
			queue.remove(current);
			return current;
		}
	}
	
	/**
	 * The buffer is attached before execute so that download has it. The broadcast follows the
	 * add, so the receiver finds the mission in pending.
	 */
	private void finishTask(Mission task) {
		if(task != null) {
			task.setBuffer(buffer);
			task.execute();
			completed.add(task);
			
			intent = new Intent("com.solmevia.global.broadcast.reload");
			IKanApplication.application.sendBroadcast(intent);
		}
	}
	
	@Override
	public void run() {
		Mission task = null;
		while(true) {
			synchronized(lock) {
				// state returns to idle on every pass and becomes busy only while a mission runs,
				// which dispatch and transferWork rely on.
				state = STATE_IDLE;
				lock();
				task = dequeue();
				unlock();
				if(task == null) {
					try {
						pool.transferWork(this);
						Thread.sleep(100);
					} catch(InterruptedException e) {
						e.printStackTrace();
					}
				} else {
					state = STATE_BUSY;
					finishTask(task);
				}
				// The loop ends only after running is cleared and the queue is empty, so queued
				// missions still run after a shutdown request.
				if(!running && queue.isEmpty()) break;
			}
		}
	}
	
}
