/*
 * Keeps a user-adjustable priority order of warning types and uses it to choose the most important
 * one among several incoming warnings. getInstance creates a shared instance on first use and
 * loads the order, stored as one JSON line in the plugin state folder; if loading fails, the
 * default order is used. moveItemUp and moveItemDown reorder the in-memory list by type name, save
 * writes it back, and order returns whichever given type comes first in the list.
 */
package de.jaldavo.monitor.view.weather;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.jaldavo.monitor.view.weather.enums.EWarningType;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

public class WarningsPriorityController {
  private static WarningsPriorityController instance;
  
  /**
   * Created lazily, so loadData runs only once, on the first call.
   */
  public static WarningsPriorityController getInstance(){
    if(instance == null){
      instance = new WarningsPriorityController();
      instance.loadData();
    }
    return instance;
  }
  
  private final Gson gson = new Gson();
  private List<EWarningType> orderedWarnings;
  
  public WarningsPriorityController() {
    orderedWarnings = new ArrayList<EWarningType>();
  }
  
  public void moveItemUp(String keyword){
    EWarningType t = EWarningType.FOG;
    // index counts positions up to the first type whose name matches. Example: in [A,B,C], moving
    // C gives index 2, so C is removed and reinserted at 1, giving [A,C,B]. The element at index 0
    // is never moved.
    int index = 0;
    for(EWarningType u : orderedWarnings){
      if(u.getName().equals(keyword)){
        t = u;
        break;
      } 
      index++;
    }
    if(index > 0){
      orderedWarnings.remove(t);
      orderedWarnings.add(index - 1, t);
    }
  }
  
  public void moveItemDown(String keyword){
    EWarningType t = EWarningType.FOG;
    int index = 0;
    for(EWarningType u : orderedWarnings){
      if(u.getName().equals(keyword)) {
        t = u;
        break;
      }
      index++;
    }
    // Mirror of moveItemUp. For [A,B,C], moving A gives index 0, so it is reinserted at 1, giving
    // [B,A,C]. The last element stays where it is.
    if(index < orderedWarnings.size() - 1){
      orderedWarnings.remove(t);
      orderedWarnings.add(index + 1, t);
    }
  }
  
  
  public void loadData(){    
    IPath stateLocation =  Activator.getDefault().getStateLocation();
    File stateFile = stateLocation.append("warningPrioritySettings.txt").toFile(); //$NON-NLS-1$
    
    BufferedReader reader = null;
    
    try {
      reader = new BufferedReader(
          new InputStreamReader(new FileInputStream(stateFile), "Cp1252")); //$NON-NLS-1$
      // Only the first line is read; the whole list is expected there as one JSON array.
      String json = reader.readLine();
      // An empty file returns early and leaves the list empty rather than on the default order, so
      // order then falls back to its first argument.
      if(json == null || json.isEmpty()) {
        reader.close();
        return;
      }
      // TypeToken keeps the generic element type, so Gson builds a list of EWarningType constants
      // rather than plain strings.
      Type collectionType = new TypeToken<ArrayList<EWarningType>>(){}.getType();
      orderedWarnings = gson.fromJson(json, collectionType);
      
    } catch (Exception e) {
      Activator.getDefault().getLog().log(new Status(Status.INFO, "de.jaldavo.monitor.view.weather",  //$NON-NLS-1$
          Messages.WarningsPriorityController_CouldNotLoadPrioWeather));
      this.reset();
    } finally {
      if(reader != null) {
        try {
          reader.close();
        } catch (IOException e) {}
      }
    }
    
   }
  
  public void save() {
    IPath stateLocation =  Activator.getDefault().getStateLocation();
    File stateFile = stateLocation.append("warningPrioritySettings.txt").toFile(); //$NON-NLS-1$
    
    try {
      PrintWriter writer = new PrintWriter(stateFile, "Cp1252"); //$NON-NLS-1$
      // Gson writes the enum constants by name, producing the single JSON line that loadData reads
      // back.
      String json = gson.toJson(orderedWarnings);
      writer.println(json);
      writer.flush();
      writer.close();
    } catch (Exception e) {
      // On failure only a log entry is written; the in-memory order stays as it was.
      Activator.getDefault().getLog().log(new Status(Status.INFO, "de.jaldavo.monitor.view.weather",  "Datei wurde nicht gefunden!")); //$NON-NLS-1$ //$NON-NLS-2$
    }
  }
  
  /**
   * Returns the internal list itself, so changes made by callers show up in order and in save.
   */
  public List<EWarningType> getOrderedWarnings(){
    return orderedWarnings;
  }
  
  public void reset() {
    orderedWarnings = getDefaultOrder();
  }
  
  /**
   * Builds a new list on each call, highest priority first.
   */
  public List<EWarningType> getDefaultOrder(){
    List<EWarningType> defaultList = new ArrayList<EWarningType>();
    defaultList.add(EWarningType.THUNDERSTORM);
    defaultList.add(EWarningType.ICE);
    defaultList.add(EWarningType.WIND);
    defaultList.add(EWarningType.RAIN);
    defaultList.add(EWarningType.HEAT);
    defaultList.add(EWarningType.SNOW);
    defaultList.add(EWarningType.FREEZE);
    defaultList.add(EWarningType.FOG);
    return defaultList;
  }

  /**
   * Returns the first type in the priority list that appears among the arguments. With the default
   * order, order(RAIN, ICE) returns ICE, because ICE comes before RAIN. If no argument is in the
   * list, the first argument is returned; with no arguments at all, THUNDERSTORM is returned.
   */
  public EWarningType order(EWarningType... types) {
    Activator.getDefault().getLog().log(new Status(Status.INFO, "de.jaldavo.monitor.view.weather",  NLS.bind(Messages.WarningsPriorityController_IncomingWarningTypes, Arrays.toString(types)))); //$NON-NLS-1$
    for(EWarningType typ : getOrderedWarnings()) {
      for(EWarningType t : types) {
        if(typ == t) {
          return t;
        }
      }
    }
    if(types.length != 0) {
      return types[0];
    }
    return EWarningType.THUNDERSTORM;
  }
  
  
}
