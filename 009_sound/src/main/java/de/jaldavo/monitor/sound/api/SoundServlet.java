/*
 * Handles a POST by reading the whole request body as text, logging it, and parsing it as a JSON
 * object into a string-keyed map. When the map's "action" is SPEAK in any letter case, it asks the
 * SoundController singleton to speak the current alarm.
 */
package de.jaldavo.monitor.sound.api;

import com.google.gson.reflect.TypeToken;

import de.jaldavo.monitor.sound.SoundController;
import de.jaldavo.monitor.view.status.Activator;
import de.jaldavo.monitor.view.utils.Helper;

import java.io.BufferedReader;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

/**
 * Accepts JSON requests and lets the current alarm be spoken
 * if the action SPEAK is requested.
 */
public class SoundServlet extends HttpServlet{

	private static final long serialVersionUID = 1L;
	
	/**
	 * Holds the type of the map.
	 */
	private static final Type collectionType = new TypeToken<Map<String, Object>>(){}.getType();
	
	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		BufferedReader reader = req.getReader();

		StringBuffer buf = new StringBuffer();
	    // readLine strips line terminators, so the lines are joined without breaks; JSON treats
	    // line breaks as whitespace, so parsing is unaffected.
	    while(true){
	    	String s = reader.readLine();
	    	if(s == null) break;
	    	buf.append(s);
	    }
	    
	    reader.close();
	    String json = buf.toString();

		Activator.getDefault().getLog().log(new Status(IStatus.INFO,"de.jaldavo.monitor.view.status",NLS.bind(Messages.SoundServlet_Incoming, json)));

		Map<String, Object> m = Helper.gson.fromJson(json, collectionType);
		
		/*
		 * Handle the requested action
		 */
		if(m.containsKey("action")){
			// The action value must be a JSON string for this cast to succeed.
			String action = (String)m.get("action");
			if(action.equalsIgnoreCase("SPEAK")){
				// Unlike action, mode is matched case-sensitively:
				// {"action":"speak","mode":"intelligent"} speaks the alarm with isIntelligent
				// false.
				boolean isIntelligent = (m.containsKey("mode") && m.get("mode").equals("INTELLIGENT"));
				SoundController.getInstance().speakCurrentAlarm(isIntelligent);
			}
		}
	}

}
