package de.jaldavo.monitor.view.alarmparams;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class Activator extends AbstractUIPlugin {

	// The plug-in ID
	public static final String PLUGIN_ID = "de.jaldavo.monitor.view.alarmparams";
	
	// The shared instance
	private static Activator plugin;
	
	/**
	 * The constructor
	 */
	public Activator() {
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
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
		return imageDescriptorFromPlugin(PLUGIN_ID, path);
	}

	/**
	 * Disposes the given widget and does all the null/isDisposed checks
	 * @param w Widget to be disposed
	 * @return true if the widget is not null and not disposed
	 */
	public static boolean DISPOSE(Widget w) {
		if(w == null) return false;
		else if(w.isDisposed()) return false;
		else w.dispose();
		return true;
	}

	/**
	 * Disposes the given font and does all the null/isDisposed checks
	 * @param f Font to be disposed
	 * @return true if the font is not null and not disposed
	 */
	public static boolean DISPOSE(Font f) {
		if(f == null) return false;
		else if(f.isDisposed()) return false;
		else f.dispose();
		return true;
	}

	/**
	 * Disposes the given color and does all the null/isDisposed checks
	 * @param c Color to be disposed
	 * @return true if the color is not null and not disposed
	 */
	public static boolean DISPOSE(Color c) {
		if(c == null) return false;
		else if(c.isDisposed()) return false;
		else c.dispose();
		return true;
	}
}
