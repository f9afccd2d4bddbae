/*
 * Contract for queued jobs: execution phases, worker buffer and priority.
 */
package com.solmevia.threadmission;

public interface Mission {

	void execute();
	
	void prepare();
	
	void load();
	
	void commit();
	
	void setBuffer(byte[] buffer);
	
	void setPriority(int priority);
	
	int getPriority();
	
}
