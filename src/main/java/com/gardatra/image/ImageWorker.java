/*
 * A worker thread that drains a FIFO queue of missions, calling prepare and then execute on each,
 * and reports itself idle or busy for dispatching. The locked flag guards queue reads as a spin
 * lock, spinning with 1 ms sleeps. When the queue is empty, the worker asks the loader to steal a
 * task from another worker and then sleeps 100 ms.
 */
package com.gardatra.image;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ImageWorker extends Thread {
	public static final int STATE_BUSY = 1;
	public static final int STATE_IDLE = 2;

	private List<Mission> queue = Collections
			.synchronizedList(new LinkedList<Mission>());
	private Object monitor = new Object();
	private volatile boolean running = true;
	private Mission current = null;
	private boolean locked = false;
	/**
	 * Starts at 0 and is set to idle in the constructor, before the thread runs.
	 */
	private int state = 0;
	private ImageLoader loader = null;
	
	public ImageWorker(int index, ImageLoader loader) {
		this.state = STATE_IDLE;
		this.loader = loader;
	}

	public void addTask(Mission task) {
		awaitUnlocked();
		queue.add(task);
	}

	public int size() {
		int len = 0;
		lock();
		len = queue.size();
		unlock();

		return len;
	}

	// stealing work happens
	public void transferTask(ImageWorker worker) {
		lock();
		// From an empty queue a null is handed over, which runTask skips.
		worker.addTask(pollTask());
		unlock();
	}

	public void quit() {
		// running is cleared; with tasks still queued, this waits until the worker stops after its current one.
		if (queue.isEmpty()) {
			running = false;
		} else {
			running = false;
			try {
				join();
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
		}

		try {
			Thread.sleep(10);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	private void awaitUnlocked() {
		while (locked) {
			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	private void lock() {
		awaitUnlocked();
		locked = true;
	}

	private void unlock() {
		locked = false;
	}

	public int getStatus() {
		return state;
	}

	private Mission pollTask() {
		// Removes and returns the head of the queue, also recording it in current.
		if (queue.isEmpty()) {
			return null;
		}

		current = queue.get(0);
		queue.remove(current);
		return current;
	}

	private void runTask(Mission task) {
		if (task != null) {
			task.prepare();
			task.execute();
		}
	}

	@Override
	public void run() {		
		// After a task runs, a cleared running flag ends the loop and leaves any remaining tasks
		// in the queue.
		while (true) {
			synchronized (monitor) {
				state = STATE_IDLE;
				lock();
				Mission task = pollTask();				
				unlock();

				if (task == null) {
					try {
						loader.stealWork(this);
						Thread.sleep(100);
						if (running)
							continue;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} else {
					state = STATE_BUSY;
					runTask(task);
				}
			}

			if (!running)
				break;
		}
	}
}
