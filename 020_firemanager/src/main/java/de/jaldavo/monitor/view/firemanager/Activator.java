/*
 * Keeps the plug-in's shared instance and bundle context, and runs one periodic refresh for all
 * registered views. The first view added through addView creates a Timer, and removing the last
 * view cancels it, so the timer runs only while views are registered. Each tick posts
 * refresh(false) for every view to the SWT display thread.
 */
package de.jaldavo.monitor.view.firemanager;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class Activator extends AbstractUIPlugin {

	public static final String CSS_GRAY = "https%3A%2F%2Fstorage.googleapis.com%2Fstyles.example%2Fstatic%2Ffm%2Fgray.css"; //$NON-NLS-1$
	public static final String CSS_BRIGTH = "https%3A%2F%2Fstorage.googleapis.com%2Fstyles.example%2Fstatic%2Ffm%2Fbright.css"; //$NON-NLS-1$
	public static final String CSS_DARK = "https%3A%2F%2Fstorage.googleapis.com%2Fstyles.example%2Fstatic%2Ffm%2Fdark.css"; //$NON-NLS-1$
	
	/** The Firemanager server, ending in "/" (setting de.jaldavo.monitor.view.firemanager.url) */
	public static final String URL = System.getProperty("de.jaldavo.monitor.view.firemanager.url", "https://git.firemanager.de/"); //$NON-NLS-1$ //$NON-NLS-2$

	// The plug-in ID
	public static final String PLUGIN_ID = "de.jaldavo.monitor.view.firemanager"; //$NON-NLS-1$

	/**
	 * Used as both the first delay and the repeat period of the Timer, in milliseconds: 600000 ms
	 * is ten minutes.
	 */
	private static final int INTERVALL = 600000;
	
	// The shared instance
	private static Activator plugin;
	
	private static BundleContext context;
	
	/**
	 * Non-null only between start and stop.
	 */
	static BundleContext getContext() {
		return context;
	}
	

	private List<IRefreshableView> views = new ArrayList<IRefreshableView>();
	private Timer timer;
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.plugin.AbstractUIPlugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext bundleContext) throws Exception {
		super.start(bundleContext);
		Activator.context = bundleContext;
		plugin = this;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.plugin.AbstractUIPlugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext bundleContext) throws Exception {
		Activator.context = null;
		plugin = null;
		super.stop(bundleContext);
	}

	/**
	 * Returns the shared instance
	 *
	 * @return the shared instance
	 */
	public static Activator getDefault() {
		return plugin;
	}

	public synchronized void addView(IRefreshableView view) {
		// A duplicate is ignored, so it is neither listed twice nor able to start a second timer.
		if (!views.contains(view)) {
			views.add(view);
			if (views.size() == 1) {
				timer = new Timer();
				timer.schedule(new RefreshTimerTask(), INTERVALL, INTERVALL);
			}
		}
	}

	public synchronized void removeView(IRefreshableView view) {
		views.remove(view);
		// The null check covers a removal when no timer exists; the field is cleared so the next
		// addView creates a new Timer, since a cancelled one cannot be rescheduled.
		if (views.isEmpty() && timer != null) {
			timer.cancel();
			timer.purge();
			timer=null;
		}
	}

	class RefreshTimerTask extends TimerTask {

		/*
		 * (non-Javadoc)
		 * @see java.util.TimerTask#run()
		 */
		@Override
		public void run() {
			// TimerTask runs on the timer's own thread, so the refresh is handed to the UI thread
			// where widgets may be touched.
			Display.getDefault().asyncExec(new Runnable() {
				
				@Override
				public void run() {
					for (IRefreshableView view : views) {
						view.refresh(false);
					}
					
				}
			});
		}
	}
	
}
