package de.jaldavo.monitor.view.osm2;

import de.jaldavo.monitor.firemergency.AlarmData;

import java.io.File;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.ui.preferences.ScopedPreferenceStore;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class Activator extends AbstractUIPlugin {

    // The plug-in ID
    public static final String PLUGIN_ID = "de.jaldavo.monitor.view.osm2";

    // The shared instance
    private static Activator plugin;
    private static String staticMapsApiKey = "";

    /**
     * The constructor
     */
    public Activator() {
    }

    public void start(BundleContext context) throws Exception {
        super.start(context);
        plugin = this;

        // Remove all old files on start
        File folder = new File(getStateLocation().toOSString());
        for (final File f : folder.listFiles()) {
            if (f.getAbsolutePath().endsWith(".html")) {
                f.delete();
            }
        }
    }

    public void stop(BundleContext context) throws Exception {
        plugin = null;
        super.stop(context);
    }

    /**
     * Returns the shared instance
     *
     * @return the shared instance
     */
    public static Activator getDefault() {
        return plugin;
    }

    /**
     * Returns an image descriptor for the image file at the given
     * plug-in relative path
     *
     * @param path the path
     * @return the image descriptor
     */
    public static ImageDescriptor getImageDescriptor(String path) {
        return imageDescriptorFromPlugin("de.jaldavo.monitor.view.osm2", path);
    }

    /**
     * Get the API Key for STATIC Maps
     *
     * @param ad alarm data that may carry the key, may be null
     * @return String with the Key
     */
    public static String GET_STATIC_MAPS_AUTHORIZATION(AlarmData ad) {
        // Alarm parameters win over the preferred way
        if (ad != null && ad.hasParameter("StaticMapsAuthorization")) {
            staticMapsApiKey = ad.getParameter("StaticMapsAuthorization");
            return staticMapsApiKey;
        }
        // Check in the Preferences if there is a API Key
        IPreferenceStore pref = new ScopedPreferenceStore(InstanceScope.INSTANCE, "de.jaldavo.monitor.view.googlemaps");
        String savedKey = pref.getString("de.jaldavo.monitor.view.maps.static.api");
        if (!savedKey.isEmpty()) {
            return savedKey;
        } else if (!staticMapsApiKey.isEmpty()) {
            return staticMapsApiKey;
        } else {
            getDefault().getLog().log(new Status(IStatus.WARNING, PLUGIN_ID, Messages.Activator_NO_API_KEY));
            return "NO_STATIC_MAPS_KEY";
        }
    }
}
