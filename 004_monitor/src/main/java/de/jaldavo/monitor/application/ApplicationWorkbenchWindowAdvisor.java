/*
 * Configures each workbench window around its opening. It supplies ApplicationActionBarAdvisor for
 * the menus, hides the cool bar and perspective bar, and chooses a platform theme and a CSS theme
 * from ThemeManager.THEME and a fullscreen flag. It also sets the window title from the stored
 * name and maximizes the shell once it exists. The fullscreen flag lives in its own instance-scope
 * preference node and is read both in preWindowOpen and in configurePlatformForTheme.
 */
package de.jaldavo.monitor.application;

import de.jaldavo.monitor.application.theme.ThemeController;
import de.jaldavo.monitor.view.utils.ThemeManager;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

public class ApplicationWorkbenchWindowAdvisor extends WorkbenchWindowAdvisor {

  public ApplicationWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
    super(configurer);
  }

  @Override
  public ActionBarAdvisor createActionBarAdvisor(IActionBarConfigurer configurer) {
    return new ApplicationActionBarAdvisor(configurer);
  }

  @Override
  public void preWindowOpen() {
    PlatformUI.getPreferenceStore().setValue("DOCK_PERSPECTIVE_BAR", "left");
    ThemeController.getInstance().initThemeSwitching();
    configurePlatformForTheme();

    // getBoolean returns false when the key was never stored, so a fresh install uses the normal
    // CSS rather than the fullscreen one.
    final IPreferenceStore pref = new ScopedPreferenceStore(InstanceScope.INSTANCE, "de.jaldavo.monitor.misc.fullscreen");
    boolean isFullscreen = pref.getBoolean("de.jaldavo.monitor.misc.fullscreen.hideTabs");
    if (isFullscreen) {
      ThemeHelper.getEngine().setTheme(ThemeManager.THEME.cssFullscreen, true);
    } else {
      ThemeHelper.getEngine().setTheme(ThemeManager.THEME.css, true);
    }
    // Messages_Title is a format pattern; its single argument is the configured name, whose
    // default is set in ThemePreferenceInitializer.
    getWindowConfigurer().setTitle(String.format(Messages.ApplicationWorkbenchWindowAdvisor_Title,
        Activator.getDefault().getPreferenceStore().getString("de.jaldavo.monitor.name")));
  }

  private void configurePlatformForTheme() {
    final IWorkbenchWindowConfigurer configurer = getWindowConfigurer();
    configurer.setShowCoolBar(false);
    configurer.setShowStatusLine(true);
    configurer.setShowPerspectiveBar(false);
    // putValue stores the value without firing a property-change event, unlike setValue used for
    // the perspective bar position above.
    PlatformUI.getPreferenceStore().putValue("SHOW_TRADITIONAL_STYLE_TABS", "true");

    final IPreferenceStore pref = new ScopedPreferenceStore(InstanceScope.INSTANCE, "de.jaldavo.monitor.misc.fullscreen");
    boolean isFullscreen = pref.getBoolean("de.jaldavo.monitor.misc.fullscreen.hideTabs");
    // Maps the enum value and the fullscreen flag to one of six theme ids; for example DARK with
    // hideTabs true selects THEME_DARK_FULLSCREEN_PREF. Any other value leaves the current theme
    // unchanged.
    switch (ThemeManager.THEME) {
      case BRIGHT: {
        if (isFullscreen) {
          PlatformUI.getWorkbench().getThemeManager().setCurrentTheme(PluginIDs.THEME_BRIGHT_FULLSCREEN_PREF);
        } else {
          PlatformUI.getWorkbench().getThemeManager().setCurrentTheme(PluginIDs.THEME_BRIGHT_PREF);
        }
        break;
      }
      case DARK: {
        if (isFullscreen) {
          PlatformUI.getWorkbench().getThemeManager().setCurrentTheme(PluginIDs.THEME_DARK_FULLSCREEN_PREF);
        } else {
          PlatformUI.getWorkbench().getThemeManager().setCurrentTheme(PluginIDs.THEME_DARK_PREF);
        }
        break;
      }
      case GREY: {
        if (isFullscreen) {
          PlatformUI.getWorkbench().getThemeManager().setCurrentTheme(PluginIDs.THEME_GREY_FULLSCREEN_PREF);
        } else {
          PlatformUI.getWorkbench().getThemeManager().setCurrentTheme(PluginIDs.THEME_GREY_PREF);
        }
        break;
      }
      default:
        break;
    }
  }

  @Override
  public void postWindowOpen() {
    super.postWindowOpen();
    IWorkbenchWindowConfigurer configurer = getWindowConfigurer();
    // Done after opening because the window's shell is only available once the window has been
    // created.
    configurer.getWindow().getShell().setMaximized(true);
  }
}
