/*
 * Gives the backend base URL, which the monitor.backend system property overrides when set.
 */
package de.jaldavo.monitor.view.utils;

public class Constants {
	
	public static final String GAE_BACKEND = "https://monitor-backend.example";
	
	public static final String GET_BACKEND() {
		
		return System.getProperty("monitor.backend", GAE_BACKEND);
	}
	
}
