/*
 * Keeps the user's list of WMS endpoints, each a URL with its layers, in memory and in
 * endpoints.json in the plugin state location. The list is read once, when getInstance first
 * creates the shared instance. Adding, removing and clearing change only the in-memory list; save
 * must be called to rewrite the file with the whole list.
 */
package de.jaldavo.monitor.view.googlemaps.controller;

import com.google.gson.reflect.TypeToken;

import de.jaldavo.monitor.view.googlemaps.Activator;
import de.jaldavo.monitor.view.googlemaps.data.WmsEndpoint;
import de.jaldavo.monitor.view.utils.Helper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.statushandlers.StatusManager;

public class WmsController  {
	private static final String FILE_NAME = "endpoints.json";
	
	private static WmsController controller;
	
	public static WmsController getInstance(){
		if (controller == null){
			controller = new WmsController();
			controller.load();
		}
		return controller;
	}
	
	/**
	 * Starts empty and is replaced by load when the file exists, so a missing file leaves no
	 * endpoints.
	 */
	private List<WmsEndpoint> endpoints = new ArrayList<WmsEndpoint>();
	
	
	/**
	 * Returns the live list, so changes made through it act on the controller's state.
	 */
	public List<WmsEndpoint> getWmsEndpoints(){
		return this.endpoints;
	}
	
	public void addWmsEndpoint(String url, String layers){
		this.endpoints.add(new WmsEndpoint(url, layers));
	}
	
	/**
	 * List.remove uses WmsEndpoint.equals and removes only the first match; an endpoint not in the
	 * list is ignored.
	 */
	public void removeWmsEndpoint(WmsEndpoint endpoint){
		this.endpoints.remove(endpoint);
	}
	
	public void clear(){
		endpoints.clear();
	}
	
	/**
	 * Writes the whole list as one JSON line; on failure the error is logged and shown, and the
	 * list in memory stays as it is.
	 */
	public void save(){
		IPath stateLocation = Activator.getDefault().getStateLocation();
		File stateFile = stateLocation.append(FILE_NAME).toFile();
		try{
			PrintWriter out = new PrintWriter(stateFile,"UTF-8");
			String json = Helper.gson.toJson(endpoints);
			out.println(json);
			out.flush();
			out.close();
		}catch(Exception e){
			StatusManager.getManager().handle(new Status(Status.ERROR, "de.jaldavo.monitor.view.googlemaps", e.getLocalizedMessage()), StatusManager.LOG | StatusManager.SHOW);
		}
	}
	
	private void load(){
		IPath stateLocation = Activator.getDefault().getStateLocation();
		File file = stateLocation.append(FILE_NAME).toFile();
		BufferedReader reader = null;
		try {
		    reader = new BufferedReader( new InputStreamReader(new FileInputStream(file), "UTF-8") );
		    // Only the first line is read, matching save, which writes everything with a single
		    // println.
		    String json = reader.readLine();
			java.lang.reflect.Type collectionType = new TypeToken<List<WmsEndpoint>>(){}.getType();
			endpoints = Helper.gson.fromJson(json, collectionType);
			reader.close();
		} catch(FileNotFoundException e){
		} catch (IOException e) {
			Activator.getDefault().getLog().log(new Status(Status.ERROR, "de.jaldavo.monitor.view.googlemaps", Messages.WmsController_CouldNotLoad,e));
		}
	}
}
