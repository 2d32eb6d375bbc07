/*
 * Keeps the bundle's shared instance, the list of open weather views and one Timer that ticks
 * every minute while views are registered. Each tick switches to the SWT display thread,
 * increments a static counter and calls refresh on every view. A view is asked for a new image
 * only on the tick where the counter equals 10. Views fetch images through downloadImage, which
 * reads a URL fully into memory and writes it into the bundle's state location.
 */
package de.jaldavo.monitor.view.dwd;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * Haupt-Klasse des Bundles.
 */
public class Activator extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "de.jaldavo.monitor.view.dwd"; //$NON-NLS-1$

	private static Activator plugin;

	private List<DwdView> views = new ArrayList<DwdView>();

	private Timer timer;

	private static int counter = 0;
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
		// This is set for the whole JVM, so later HTTPS connections in this process, including the
		// downloads below, are limited to TLS 1.1 and 1.2.
		System.setProperty ("https.protocols", "TLSv1.1,TLSv1.2");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 */
	public static Activator getDefault() {
		return plugin;
	}

	public void register(DwdView view) {
		views.add(view);
		// Only the first registration creates the timer, and any earlier timer is cancelled first
		// so its ticks stop. The first run comes after one period of 60 000 ms, not immediately.
		if (views.size() == 1) {
			if (timer != null) {
				timer.cancel();
				timer.purge();
			}
			timer = new Timer();
			int period = 1000 * 60;
			timer.schedule(new RefreshTimer(), period, period);
		}
	}

	public void unregister(DwdView view) {
		views.remove(view);
		if (views.isEmpty())
			timer.cancel();
	}

	/**
	 * Returns the written file, or logs and returns null when reading or writing fails, so callers
	 * must check for null. Example: a URL ending in /json/warnungen_gemeinde_map_bay.png?x=1 gives
	 * the name /warnungen_gemeinde_map_bay.png, so every download of one image reuses the same
	 * file.
	 */
	public File downloadImage(String url) {
		try {
			// Derive the local file name from the last path segment, without query parameters
			String filename = url.substring(url.lastIndexOf("/"), url.length()) //$NON-NLS-1$
					.replaceAll("\\?.*", "") //$NON-NLS-1$ //$NON-NLS-2$
					.replaceFirst("\\&.*", ""); //$NON-NLS-1$ //$NON-NLS-2$

			URL u = null;
			u = new URL(url);
			InputStream in = new BufferedInputStream(u.openStream());

			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int n = 0;
			while (-1 != (n = in.read(buf))) {
				out.write(buf, 0, n);
			}
			out.close();
			in.close();
			byte[] response = out.toByteArray();

			IPath stateLocation = getDefault().getStateLocation();
			File imageFile = stateLocation.append(filename).toFile();

			// The previous copy is removed first, so the file then holds only the newest download.
			if (imageFile.exists())
				imageFile.delete();

			FileOutputStream fos = new FileOutputStream(imageFile);
			fos.write(response);
			fos.close();

			return imageFile;

		} catch (Exception e) {
			getDefault().getLog().log(
					new Status(IStatus.ERROR, PLUGIN_ID,
							Messages.Activator_CouldNotDownloadImage, e));
			return null;
		}
	}

	class RefreshTimer extends TimerTask {

		/**
		 * Refreshes all registered views every minute; the image itself is
		 * only reloaded when the counter reaches 10.
		 */
		public void run() {
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					// Trace: ticks 1 to 10 raise the counter to 10, and the tenth tick reloads
					// images. Tick 11 pushes it past 10 and resets it to 0, so reloads recur every
					// eleventh minute.
					counter++;
					if (views.isEmpty()) {
						// This cancel() belongs to the enclosing TimerTask and stops further
						// ticks. The counter restarts from zero for the next timer.
						cancel();
						counter  = 0;
						return;
					}
					if (counter > 10)
						counter = 0;
					for (DwdView view : views) {
						view.refresh(counter == 10);
					}
				}
			});

		}

	}
	
}
