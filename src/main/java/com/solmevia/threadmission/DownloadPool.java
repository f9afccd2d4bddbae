/*
 * Lazily created singleton that starts workerCount DownloadWorker threads in its constructor, each
 * with its own 2048-byte buffer. dispatch places each mission on one worker's queue. An idle
 * worker calls transferWork to take a mission from a busy one. Workers append finished missions to
 * the shared pending list, which takePending drains oldest-first.
 */
package com.solmevia.threadmission;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class DownloadPool {
	
	private final int bufferSize = 2048;	/* 2K */
	private byte[][] buffers = null;
	
	private static DownloadPool instance = null;
	private DownloadWorker currentWorker = null;
	/**
	 * With the value 1, dispatch always uses worker 0 and transferWork does nothing.
	 */
	private int workerCount = 1;
	private List<DownloadWorker> workers;
	
	private boolean assigned = false;
	
	private List<Mission> pending;
	
	private DownloadPool() {
		workers = new ArrayList<DownloadWorker>();
		// The list is synchronized because worker threads append to it while the broadcast
		// receiver removes from it on another thread.
		pending = Collections.synchronizedList(new LinkedList<Mission>());
		
		buffers = new byte[workerCount][];
		for(int i = 0; i < workerCount; ++i) {
			currentWorker = new DownloadWorker(i, this);
			buffers[i] = new byte[bufferSize];
			currentWorker.setBuffer(buffers[i]);
			currentWorker.start();
			workers.add(currentWorker);
		}
	}
	
	/**
	 * Returns the oldest finished mission, or null when none is waiting.
	 */
	public Mission takePending() {
		if(pending.isEmpty()) {
			return null;
		} else {
			Mission task = pending.get(0);
			pending.remove(task);
			return task;
		}
	}
	
	public List<Mission> getPending() {
		return pending;
	}
	
	public static DownloadPool getInstance() {
		if(instance == null) {
			instance = new DownloadPool();
		}
		return instance;
	}
	
	public void transferWork(DownloadWorker w) {
		if(workerCount > 1 && workers != null && workers.size() > 1) {
			for(DownloadWorker host: workers) {
				if(host == w) continue;
				// Only the first busy worker with a non-empty queue donates, and it gives one
				// mission.
				if(host.getWorkState() == DownloadWorker.STATE_BUSY
					&& host.queueSize() >= 1) {
					host.donateTo(w);
					return;
				}
			}
		}
	}
	
	public void dispatch(Mission task) {
		if(workerCount == 1) {
			workers.get(0).enqueue(task);
			return;
		}
		assigned = false;
		// 1024 serves as the starting minimum. If no worker is idle, the shortest queue wins: with
		// busy queues of 3 and 1, the second worker gets the task.
		int minSize = 1024;
		int localSize = 0;
		for(DownloadWorker state: workers) {
			if(state.getWorkState() == DownloadWorker.STATE_IDLE) {
				state.enqueue(task); assigned = true; break;
			}
			if((localSize = state.queueSize()) < minSize) { 
				minSize = localSize; currentWorker = state;
			}
		}
		if(!assigned) { currentWorker.enqueue(task); }
	}
	
	public void stopWorkers() {
		for(DownloadWorker x: workers) { x.shutdown(); }
	}
	
}
