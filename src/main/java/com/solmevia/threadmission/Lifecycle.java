/*
 * Declares a start and stop pair for controllable components.
 */
package com.solmevia.threadmission;

public interface Lifecycle {
	
	void start();
	
	void stop();
	
}
