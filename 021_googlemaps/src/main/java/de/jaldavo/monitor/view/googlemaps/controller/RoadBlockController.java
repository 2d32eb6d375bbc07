/*
 * Keeps the road blocks shown on the map views as one shared instance, persists them to
 * roadblocks.json in the plugin state location and pushes them to the registered views. A
 * configuration change carries a JSON message whose type replaces, upserts or deletes entries in
 * the holder; after any change the whole holder is written to disk, refreshed and handed to every
 * view on the SWT UI thread. While at least one view is registered, a timer repeats that refresh
 * every ten minutes; it starts with the first registration and is cancelled when the last view
 * leaves. The saved file is read once, when getInstance first creates the controller.
 */
package de.jaldavo.monitor.view.googlemaps.controller;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import de.jaldavo.firemergency.alarmmonitor.data.RoadBlock;
import de.jaldavo.firemergency.alarmmonitor.messages.RoadBlockMessage;
import de.jaldavo.monitor.firemergency.ConfigurationChange;
import de.jaldavo.monitor.view.googlemaps.Activator;
import de.jaldavo.monitor.view.googlemaps.data.Messages;
import de.jaldavo.monitor.view.googlemaps.data.RoadBlockHolder;
import de.jaldavo.monitor.view.googlemaps.enums.ERoadBlockEntrySize;
import de.jaldavo.monitor.view.googlemaps.interfaces.IRoadBlocksUpdated;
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
import java.util.Timer;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.statushandlers.StatusManager;

public class RoadBlockController {

	private static RoadBlockController controller;
	/**
	 * Parses incoming change messages with a fixed UTC-style timestamp pattern; the state file
	 * goes through Helper.gson instead.
	 */
	private static final Gson GSON = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").create();
	/**
	 * 10 * 60 * 1000 = 600000 ms, used both as the delay before the first timed refresh and as the
	 * period between refreshes.
	 */
	private static int INTERVAL = 10 * 60 * 1000;
	

	private RoadBlockHolder roadblocks = new RoadBlockHolder();
	private List<IRoadBlocksUpdated> listeners = new ArrayList<IRoadBlocksUpdated>();
	
	private Timer timer;

	
	/**
	 * Creates the controller on first use and fills it from the saved file before returning it.
	 */
	public static RoadBlockController getInstance(){
		if (controller == null){
			controller = new RoadBlockController();
			controller.load();
		}
		return controller;
	}

	/**
	 * A listener already in the list is ignored; the timer is created only when the count goes
	 * from 0 to 1, and any earlier timer is cancelled first so only one schedule runs.
	 */
	public synchronized void registerView(IRoadBlocksUpdated listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
			if (listeners.size() == 1){
				if (timer!=null){
					timer.cancel();
					timer.purge();
				}
				// A cancelled java.util.Timer cannot take new tasks, so each start needs a new
				// Timer.
				timer = new Timer();
				timer.schedule(new UpdateRoadblockTimerTask(), INTERVAL, INTERVAL);
			}
				
		}
	}

	/**
	 * Removing an unknown listener changes nothing; when the list becomes empty the timer stops,
	 * and the next registerView starts a new one.
	 */
	public synchronized void removeView(IRoadBlocksUpdated listener) {
		listeners.remove(listener);
		if (listeners.isEmpty()){
			if (timer!=null){
				timer.cancel();
				timer.purge();
			}			
		}
			
	}


	/**
	 * Called by the timer thread and after each configuration change: the holder refreshes its own
	 * state, then every view receives it.
	 */
	public void update(){
		Activator.getDefault().getLog().log(new Status(Status.INFO, "de.jaldavo.monitor.view.googlemaps", Messages.TrafficIncidentController_Clean));
		roadblocks.update();
		notifyViews();
	}
	
	public void configurationChanged(ConfigurationChange configuration) {
		RoadBlockMessage msg = GSON.fromJson(configuration.getJsonData(), RoadBlockMessage.class);
		// A type without a case here changes nothing, but the holder is still saved and sent to
		// the views below.
		switch (msg.getType()) {
		case FULL:
			Activator.getDefault().getLog().log(new Status(Status.INFO, "de.jaldavo.monitor.view.googlemaps", Messages.RoadBlockController_FullUpdate));
			// Clearing first makes a FULL message replace the whole set instead of adding to it.
			this.roadblocks.reset();
			this.roadblocks.addAll(msg.getRoadBlocks());
			break;
		case UPSERT:
			Activator.getDefault().getLog().log(new Status(Status.INFO, "de.jaldavo.monitor.view.googlemaps", Messages.RoadBlockController_SingleUpdate));
			this.roadblocks.update(msg.getRoadBlocks());
			break;
		case DELETE:
			Activator.getDefault().getLog().log(new Status(Status.INFO, "de.jaldavo.monitor.view.googlemaps", Messages.RoadBlockController_1));
			this.roadblocks.delete(msg.getRoadBlocks());
			break;
		}
		// The file is written before the views are notified, so the stored state already reflects
		// this change.
		save();
		update();
	}

	public void notifyViews(){
		Activator.getDefault().getLog().log(
				new Status(Status.INFO, "de.jaldavo.monitor.view.googlemaps",
						NLS.bind(Messages.TrafficIncidentController_Notifiy, listeners.size())));
		for (final IRoadBlocksUpdated listener : listeners) {
		  // Views are SWT widgets, so the call is queued on the UI thread; asyncExec returns
		  // without waiting, and every listener receives the same holder instance.
		  Display.getDefault().asyncExec(new Runnable() {
		    @Override
		    public void run() {
		      listener.updateRoadBlocks(roadblocks);
		    }
		  });
		}		
	}

	/**
	 * Returns the live holder, not a copy, so later messages change what callers see.
	 */
	public RoadBlockHolder getRoadBlocks(){
		return this.roadblocks;		
	}
	
	/**
	 * Overwrites roadblocks.json with all entries as one JSON line; on failure the error is logged
	 * and shown, and the in-memory holder is left as it is.
	 */
	private void save(){
		IPath stateLocation = Activator.getDefault().getStateLocation();
		File stateFile = stateLocation.append("roadblocks.json").toFile();
		try{
			PrintWriter out = new PrintWriter(stateFile,"UTF-8");
			String json = Helper.gson.toJson(roadblocks.getAll());
			out.println(json);
			out.flush();
			out.close();
			Activator.getDefault().getLog().log(new Status(Status.INFO, "de.jaldavo.monitor.view.googlemaps", Messages.TrafficIncidentController_Saved));
		}catch(Exception e){
			StatusManager.getManager().handle(new Status(Status.ERROR, "de.jaldavo.monitor.view.googlemaps", e.getLocalizedMessage()), StatusManager.LOG | StatusManager.SHOW);
		}
	}
	
	private void load(){
		roadblocks.reset();
		
		IPath stateLocation = Activator.getDefault().getStateLocation();
		File stateFile = stateLocation.append("roadblocks.json").toFile();		
		BufferedReader reader = null;
		// A missing file, as on a first start, is not an error: the holder stays empty after the
		// reset above.
		try {
		    reader = new BufferedReader( new InputStreamReader(new FileInputStream(stateFile), "UTF-8") );
		    // Only the first line is read, matching save, which writes the whole list with a
		    // single println.
		    String json = reader.readLine();
			java.lang.reflect.Type collectionType = new TypeToken<List<RoadBlock>>(){}.getType();
			List<RoadBlock> fromDb = Helper.gson.fromJson(json, collectionType);
			roadblocks.addAll(fromDb);
			// Refreshes the loaded entries the same way update() does, but no views are notified
			// since none can be registered yet.
			roadblocks.update();
			Activator.getDefault()
					.getLog()
					.log(new Status(Status.INFO, "de.jaldavo.monitor.view.googlemaps", NLS.bind(Messages.TrafficIncidentController_Loaded,roadblocks.toString())));
		} catch(FileNotFoundException e){
		} catch (IOException e) {
			Activator.getDefault().getLog().log(
			new Status(Status.ERROR, "de.jaldavo.monitor.view.googlemaps", Messages.TrafficIncidentController_CouldNotBeLoaded, e));
		}finally { 
		    if (reader != null) 
		         try {
		         reader.close();
		      } catch (IOException ignore) {}
		   }
		
	}

	/**
	 * Scales a base size by entry size: SMALL gives three quarters and LARGE six quarters, rounded
	 * to the nearest int; for size 10, SMALL is round(7.5) = 8 and LARGE is 15; other values keep
	 * the size.
	 */
	public static int GET_SIZE(ERoadBlockEntrySize entrySize, int size){
		switch(entrySize){
		case SMALL:
			return Math.round((size / 4f)*3);
		case MEDIUM:
			return size;
		case LARGE:
			return Math.round((size / 4f)*6);
		default:
			return size;
		}
	}
}
