/*
 * Shares one Gson instance for JSON conversion; Gson is thread-safe, so callers can reuse it.
 */
package de.jaldavo.monitor.view.utils;

import com.google.gson.Gson;

public class Helper {

	public static final Gson gson = new Gson();
}
