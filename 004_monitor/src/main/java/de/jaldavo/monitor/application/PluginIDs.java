/*
 * Central string constants for the theme and preference logic. Some are keys into the plug-in
 * preference store, others are values stored under those keys, and the *_PREF and
 * *_FULLSCREEN_PREF entries are platform theme ids passed to setCurrentTheme.
 */
package de.jaldavo.monitor.application;

public class PluginIDs {

  /**
   * Preference key whose value is a theme id; the action bar advisor constructor applies it.
   */
  public static final String THEME = "de.jaldavo.monitor.application.pref.theme";
  
  public static final String THEME_FULLSCREEN_PREF = "de.jaldavo.monitor.application.pref.theme.fullscreen";
  
  /**
   * Theme ids for the normal layout; the window advisor picks one when the fullscreen flag is
   * false.
   */
  public static final String THEME_DARK_PREF = "de.jaldavo.monitor.application.pref.theme.black.view";
  public static final String THEME_BRIGHT_PREF = "de.jaldavo.monitor.application.pref.theme.bright.view";
  public static final String THEME_GREY_PREF = "de.jaldavo.monitor.application.pref.theme.grey.view";
  
  public static final String THEME_DARK_FULLSCREEN_PREF = "de.jaldavo.monitor.application.pref.theme.black.fullscreen.view";
  public static final String THEME_BRIGHT_FULLSCREEN_PREF = "de.jaldavo.monitor.application.pref.theme.bright.fullscreen.view";
  public static final String THEME_GREY_FULLSCREEN_PREF = "de.jaldavo.monitor.application.pref.theme.grey.fullscreen.view";
  
  public static final String THEME_DAWN = "de.jaldavo.monitor.theme.dawn";
  public static final String THEME_DUSK = "de.jaldavo.monitor.theme.dusk";
  public static final String THEME_SWITCH_POSITION = "de.jaldavo.monitor.theme.switch.position";
  /**
   * Possible values stored under THEME_SWITCH; the initializer sets the default to
   * THEME_SWITCH_NO.
   */
  public static final String THEME_SWITCH_NO = "de.jaldavo.monitor.theme.switch.none";
  public static final String THEME_SWITCH_MANUELL = "de.jaldavo.monitor.theme.switch.manuell";
  public static final String THEME_SWITCH_GNUBLIN = "de.jaldavo.monitor.theme.switch.gnublin";

  public static final String THEME_SWITCH = "de.jaldavo.monitor.theme.switch";

  public static final String GNUBLIN_IP = "de.jaldavo.monitor.gnublin.ip";
  /**
   * Keys under the dawn and dusk namespaces that hold theme ids; the defaults are bright and grey
   * respectively.
   */
  public static final String THEME_TO_SWITCH_IF_BRIGHT = "de.jaldavo.monitor.theme.dawn.theme";
  public static final String THEME_TO_SWITCH_IF_DARK = "de.jaldavo.monitor.theme.dusk.theme";
  
}
