/*
 * Holds the localized UI strings for the status views. When the class first loads, the static
 * block has NLS fill each public static String field from the properties bundle named by
 * BUNDLE_NAME. Field names are matched to bundle keys.
 */
package de.jaldavo.monitor.view.status.views;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
  /**
   * Base name of the bundle, resolved in this package as messages.properties plus locale-specific
   * variants.
   */
  private static final String BUNDLE_NAME = "de.jaldavo.monitor.view.status.views.messages";

  /**
   * Renaming a field needs the matching key renamed in the bundle too, or the field will not get
   * its intended text.
   */
  public static String AllStatusDialog_Description;
  public static String AllStatusDialog_Title;

  public static String ChangeStatusDialog_Alarm;
  public static String ChangeStatusDialog_NoAlarm;
  public static String ChangeStatusDialog_or;
  public static String ChangeStatusDialog_SetStatus;
  public static String ChangeStatusDialog_SetUnit;
  public static String ChangeStatusDialog_Title;
  public static String ChangeStatusDialog_ErrorSetUnit;
  public static String ChangeStatusDialog_Description;
  public static String ChangeStatusDialog_Prio;

  public static String StatusEntry_2;
  public static String StatusEntry_3;
  public static String StatusEntry_ToolTipHasAlarm;
  public static String StatusEntry_ToolTipHasNoAlarm;
  public static String StatusEntry_ToolTipIsVehicle;
  public static String StatusEntry_ToolTipFeuerwehr;
  public static String StatusEntry_ToolTipTmpIsVehicle;
  public static String StatusEntry_ToolTipNone;
  
  public static String StatusEntry_TTNoPrioVehicle;
  public static String StatusEntry_TTNoPrioNoVehicle;
  public static String StatusEntry_TTPrioNoVehicle;
  public static String StatusEntry_TTPrioVehicle;
  
  
  public static String StatusEntry_StatusChange;
  public static String StatusAlarmEntry_StatusChange;

  static {
    // initialize resource bundle
    NLS.initializeMessages(BUNDLE_NAME, Messages.class);
  }

  /**
   * The class holds only static fields and is never instantiated.
   */
  private Messages() {
  }
}
