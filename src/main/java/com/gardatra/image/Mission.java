/*
 * A two-step job that ImageWorker runs on its thread: prepare first, then execute.
 */
package com.gardatra.image;

public interface Mission {
	public void prepare();
	public void execute();
}
