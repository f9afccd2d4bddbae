/*
 * Holds at most one running HTTP server in a static field, started on port 18888 with the
 * directory from AppConstants.videoDirPath. startServer creates it only when none exists, and
 * stopServer stops it and clears the field so a later startServer builds a new one.
 */
package com.solmevia.service;

import com.gardatra.base.AppConstants;

import java.io.File;
import java.io.IOException;

public class LocalHttpServer extends BaseHttpServer {
	
	public static LocalHttpServer instance = null;
	
	public static void startServer() {
		if(instance == null) {
			try {
				instance = new LocalHttpServer();
			} catch(IOException ioe) {
				// On a construction failure the error is only printed, so instance stays null and
				// isRunning reports false.
				System.err.println( "Couldn't start server:\n" + ioe );
		        ioe.printStackTrace();
			}
		}
	}
	
	/**
	 * Reports true only when an instance exists and both its socket and thread fields are set, the
	 * socket is still open and the thread is still alive.
	 */
	public static boolean isRunning() {
		return (instance != null && instance.serverSocket != null && instance.serverThread != null
				&& !instance.serverSocket.isClosed() && instance.serverThread.isAlive() );
	}
	
	public static void stopServer() {
		if(instance != null) {
			instance.stop();
			instance = null;
		}
	}
	
	public LocalHttpServer( ) throws IOException {
		super(18888, new File(AppConstants.videoDirPath));
    }

}
