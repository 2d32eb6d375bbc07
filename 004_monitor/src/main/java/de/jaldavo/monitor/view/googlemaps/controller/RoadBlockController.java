package de.jaldavo.monitor.view.googlemaps.controller;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import de.jaldavo.firemergency.alarmmonitor.data.RoadBlock;
import de.jaldavo.firemergency.alarmmonitor.enums.ERoadBlockMessageType;
import de.jaldavo.firemergency.alarmmonitor.messages.RoadBlockMessage;
import de.jaldavo.monitor.firemergency.ConfigurationChange;
import de.jaldavo.monitor.view.googlemaps.Activator;
import de.jaldavo.monitor.view.googlemaps.data.Messages;
import de.jaldavo.monitor.view.googlemaps.data.RoadBlockHolder;
import de.jaldavo.monitor.view.googlemaps.enums.ERoadBlockEntrySize;
import de.jaldavo.monitor.view.googlemaps.interfaces.IRoadBlocksUpdated;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.statushandlers.StatusManager;

/**
 * {@link RoadBlockController} holds the cached roadblocks and manages views
 * showing the roadblocks. This singleton class updates and logs on changes on
 * roadblocks and communicates it to the views listening to changes.
 *
 */
public class RoadBlockController {
  private static RoadBlockController controller;
  private static final Gson GSON = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").create(); //$NON-NLS-1$
  private static final Gson GSON_OLD_FORMAT = new GsonBuilder().create();
  private static int INTERVAL = 10 * 60 * 1000;

  /**
   * Instance of this singleton
   * 
   * @return instance of the {@link RoadBlockController}
   */
  public static RoadBlockController getInstance() {
    if (controller == null) {
      controller = new RoadBlockController();
      controller.load();

    }
    return controller;
  }

  private RoadBlockHolder roadblocks = new RoadBlockHolder();
  private List<IRoadBlocksUpdated> listeners = new ArrayList<IRoadBlocksUpdated>();
  private Timer timer;

  /**
   * Registers a new roadblock-View to get updates when changes are made to the
   * roadblocks
   * 
   * @param listener is the view implementing {@link IRoadBlocksUpdated} to be
   *                 notified on changes
   */
  public synchronized void registerView(IRoadBlocksUpdated listener) {
    if (!listeners.contains(listener)) {
      listeners.add(listener);
      if (listeners.size() == 1) {
        if (timer != null) {
          timer.cancel();
          timer.purge();
        }
        timer = new Timer();
        timer.schedule(new UpdateRoadblockTimerTask(), INTERVAL, INTERVAL);
      }
    }
  }

  /**
   * Removes a roadblock-View from the update notification list
   * 
   * @param listener is the view implementing {@link IRoadBlocksUpdated}
   */
  public synchronized void removeView(IRoadBlocksUpdated listener) {
    listeners.remove(listener);
    if (listeners.isEmpty() && timer != null) {
      timer.cancel();
      timer.purge();
    }
  }

  /**
   * Updates the roadblocks in the holder and notifies the views.
   */
  public void update() {
    Activator.getDefault().getLog()
        .log(new Status(IStatus.INFO, "de.jaldavo.monitor.view.googlemaps", Messages.TrafficIncidentController_Clean)); //$NON-NLS-1$
    roadblocks.update();
    notifyViews();
  }

  /**
   * Called when new {@link ConfigurationChange} is received. Extracts if the
   * message is a full update of all roadblocks, an update or the deletion of one
   * or more roadblocks. Notifies the listening views after any change to
   * information about roadblocks.
   * 
   * @param configuration
   */
  public void configurationChanged(ConfigurationChange configuration) {
    RoadBlockMessage msg = GSON.fromJson(configuration.getJsonData(), RoadBlockMessage.class);
    switch (msg.getType()) {
    case FULL:
      Activator.getDefault().getLog()
          .log(new Status(IStatus.INFO, "de.jaldavo.monitor.view.googlemaps", de.jaldavo.monitor.view.googlemaps.data.Messages.RoadBlockController_FullUpdate)); //$NON-NLS-1$
      roadblocks.reset();
      roadblocks.addAll(msg.getRoadBlocks());
      break;
    case UPSERT:
      Activator.getDefault().getLog()
          .log(new Status(IStatus.INFO, "de.jaldavo.monitor.view.googlemaps", de.jaldavo.monitor.view.googlemaps.data.Messages.RoadBlockController_SingleUpdate)); //$NON-NLS-1$
      roadblocks.update(msg.getRoadBlocks());
      break;
    case DELETE:
      Activator.getDefault().getLog()
          .log(new Status(IStatus.INFO, "de.jaldavo.monitor.view.googlemaps", Messages.RoadBlockController_1)); //$NON-NLS-1$
      roadblocks.delete(msg.getRoadBlocks());
      break;
    }
    save();
    update();
  }
  
  public void notifyViews() {
    Activator.getDefault().getLog()
        .log(new Status(IStatus.INFO, "de.jaldavo.monitor.view.googlemaps", NLS.bind(Messages.TrafficIncidentController_Notifiy, listeners.size()))); //$NON-NLS-1$
    for (final IRoadBlocksUpdated listener : listeners) {
      Display.getDefault().asyncExec(new Runnable() {
        public void run() {
          listener.updateRoadBlocks(roadblocks);
        }
      });

    }
  }

  /**
   * Cached {@link RoadBlockHolder}
   * 
   * @return {@link RoadBlockHolder} cached list
   */
  public RoadBlockHolder getRoadBlocks() {
    return this.roadblocks;
  }

  // === Data Handling ====

  // save the whole data to file
  private void save() {
    IPath stateLocation = Activator.getDefault().getStateLocation();

    File stateFile = stateLocation.append("roadblocks.json").toFile(); //$NON-NLS-1$
    try {
      PrintWriter writer = new PrintWriter(stateFile, "UTF-8"); //$NON-NLS-1$

      String json = GSON.toJson(roadblocks.getAll());
      writer.println(json);
      writer.flush();
      writer.close();
      Activator.getDefault().getLog()
          .log(new Status(IStatus.INFO, "de.jaldavo.monitor.view.googlemaps", Messages.TrafficIncidentController_Saved)); //$NON-NLS-1$
    } catch (Exception e) {
      StatusManager.getManager().handle(new Status(IStatus.ERROR, "de.jaldavo.monitor.view.googlemaps", e.getLocalizedMessage()), //$NON-NLS-1$
          StatusManager.LOG | StatusManager.SHOW);
    }
  }

  // load the whole data from file
  private void load() {
    roadblocks.reset();

    IPath stateLocation = Activator.getDefault().getStateLocation();

    File stateFile = stateLocation.append("roadblocks.json").toFile(); //$NON-NLS-1$
    BufferedReader reader = null;
    try {
      reader = new BufferedReader(new InputStreamReader(new FileInputStream(stateFile), "UTF-8")); //$NON-NLS-1$
      String str;
      StringBuffer json = new StringBuffer();
      while ((str = reader.readLine()) != null) {
        json.append(str);
      }

      Type collectionType = new TypeToken<List<RoadBlock>>() {
      }.getType();
      List<RoadBlock> fromDb= List.of();
      try {
          fromDb = GSON.fromJson(json.toString(), collectionType);
      } catch(JsonSyntaxException es) {
          // old data format compatibility
          fromDb = GSON_OLD_FORMAT.fromJson(json.toString(), collectionType);

      }
      roadblocks.addAll(fromDb);
      roadblocks.update();
      Activator.getDefault().getLog().log(new Status(IStatus.INFO, "de.jaldavo.monitor.view.googlemaps", //$NON-NLS-1$
          NLS.bind(Messages.TrafficIncidentController_Loaded, roadblocks.toString())));

    } catch (FileNotFoundException e) {
      return;
    } catch (Exception e) {
      Activator.getDefault().getLog().log(
          new Status(IStatus.ERROR, "de.jaldavo.monitor.view.googlemaps", Messages.TrafficIncidentController_CouldNotBeLoaded, e)); //$NON-NLS-1$
    } finally {
      if (reader != null) {
        try {
          reader.close();
        } catch (IOException e) {

        }
      }
    }
  }
  
  public static int GET_SIZE(ERoadBlockEntrySize entrySize, int size) {
    switch (entrySize) {
      case SMALL:
        return Math.round((size / 4f) * 3);
      case MEDIUM:
        return size;
      case LARGE:
        return Math.round((size / 4f) * 6);
      default:
        return size;
    }
  }
}
