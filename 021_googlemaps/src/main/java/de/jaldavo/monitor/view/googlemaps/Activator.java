/*
 * Bundle activator for the map view plugin, with static helpers shared by its other classes. On
 * start it stores itself as the shared instance and deletes the .html files in its state folder.
 * It then asks MapsController to clear its files and schedules RoadBlockController updates on a
 * repeating timer. On stop it clears the instance and cancels the timer. The static helpers read
 * the map keys from alarm parameters or from preferences, check alarm coordinates, and dispose SWT
 * resources; those that call getDefault need the bundle to be started.
 */
package de.jaldavo.monitor.view.googlemaps;

import de.jaldavo.monitor.firemergency.AlarmData;
import de.jaldavo.monitor.view.googlemaps.controller.MapsController;
import de.jaldavo.monitor.view.googlemaps.controller.RoadBlockController;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class Activator extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "de.jaldavo.monitor.view.googlemaps"; //$NON-NLS-1$

	private static Activator plugin;
	private Timer timer;

	public static ImageDescriptor getImageDescriptor(String path) {
		return imageDescriptorFromPlugin(PLUGIN_ID, path);
	}
	
	/**
	 * The alarm's own parameter takes precedence over the saved preference. If neither gives a
	 * non-empty value, a warning is logged and a fixed marker string is returned, never null.
	 */
	public static String GET_STATIC_MAPS_AUTHORIZATION(final AlarmData ad){
		if(ad.hasParameter("StaticMapsAuthorization")) return ad.getParameter("StaticMapsAuthorization");
		final String savedKey = getDefault().getPreferenceStore().getString("de.jaldavo.monitor.view.maps.static.api"); 
		if(!savedKey.isEmpty()) return savedKey;
		getDefault().getLog().log(new Status(IStatus.WARNING, PLUGIN_ID, Messages.Activator_NoKey));
		return "NO_STATIC_MAPS_KEY";
	}
	
	/**
	 * Returns true only when the preference under this key is non-empty; this key differs from the
	 * one read above.
	 */
	public static boolean HAS_GOOGLE_STATIC_MAPS_AUTHORIZATION(){
		final String savedKey = getDefault().getPreferenceStore().getString("de.jaldavo.monitor.view.maps.google.api"); 
		if(!savedKey.isEmpty()) return true;
		return false;
	}
	
	public static String GET_GOOGLE_STATIC_MAPS_AUTHORIZATION(){
		final String savedKey = getDefault().getPreferenceStore().getString("de.jaldavo.monitor.view.maps.google.api");
		return savedKey;
	}

	/**
	 * Valid means exactly two values, both nonzero: {48.1, 11.6} passes, {0, 11.6} fails. A null
	 * alarm, missing coordinates or an exception while reading them all give false, and the
	 * exception is logged.
	 */
	public static boolean CHECK_FOR_VALID_COORDINATES(AlarmData ad){
		boolean isValid = false;
		if (ad != null) {
			if(ad.hasCoordinates()){
				double[] gpsArr;
				try {
					gpsArr = ad.getCoordinates();
				
				if (gpsArr.length==2&&gpsArr[0] != 0 && gpsArr[1] != 0) {
					isValid = true;
				}
				} catch (Exception e) {
					getDefault().getLog().log(new Status(IStatus.ERROR, Activator.PLUGIN_ID, Messages.Activator_NoValidCoordinates , e ));
				}
			}
		}
		return isValid;
	}
	
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;

		File folder = new File(this.getStateLocation().toOSString());

		// Deletes every .html file directly inside the state folder.
		for (File html : folder.listFiles()) {
			if (html.getAbsolutePath().endsWith(".html")) { //$NON-NLS-1$
				html.delete();
			}
		}
		MapsController.getInstance().clearFiles();

		final int hours = 12;
		getDefault().getLog().log(new Status(IStatus.INFO, PLUGIN_ID, Messages.Activator_StartCleaning));
		getDefault().getLog().log(
				new Status(IStatus.INFO, PLUGIN_ID, NLS.bind(Messages.Activator_Period, hours)));
		// Cancels a timer left from an earlier start so that only one schedule runs.
		if (timer != null) {
			timer.cancel();
			timer.purge();
		}
		timer = new Timer();
		TimerTask t = new TimerTask() {

			@Override
			public void run() {
				getDefault().getLog().log(new Status(IStatus.INFO, PLUGIN_ID, Messages.Activator_ThreadStart));
				RoadBlockController.getInstance().update();

			}
		};
		// 12 * 60 * 60 * 1000 = 43,200,000 ms; the first update runs one full period after start,
		// not immediately.
		int period = hours * 60 * 60 * 1000;
		timer.schedule(t, period, period);

	}

	public void stop(BundleContext context) throws Exception {
		plugin = null;
		if (timer != null) {
			timer.cancel();
			timer.purge();
		}
		super.stop(context);
	}

	public static Activator getDefault() {
		return plugin;
	}

	/**
	 * Returns true only if this call disposed the widget; null or already disposed gives false, so
	 * repeated calls are harmless.
	 */
	public static boolean DISPOSE(Widget c) {
		if (c == null)
			return false;
		if (c.isDisposed())
			return false;
		c.dispose();
		return true;
	}
	
	public static boolean DISPOSE(Font font) {
		if (font == null)
			return false;
		if (font.isDisposed())
			return false;
		font.dispose();
		return true;
	}
	
	public static boolean DISPOSE(Image c) {
		if (c == null)
			return false;
		if (c.isDisposed())
			return false;
		c.dispose();
		return true;
	}
}
