/*
 * Manages the plug-in's life cycle and keeps static handles to the running instance and its bundle
 * context. On start it logs a start message, gives the EncryptionController a Base64 codec from
 * Apache Commons Net, and only then starts alarm listening. On stop it clears the context and
 * stops listening before the superclass shuts down. It can also read the bundled licence text.
 */
package de.jaldavo.monitor.alarmcontributor;

import com.alamos.security.EncryptionController;
import com.alamos.security.interfaces.IBase64EncoderDecoder;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

import org.apache.commons.net.util.Base64;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class Activator extends AbstractUIPlugin {

	// The plug-in ID
	static private final String pluginID = "de.jaldavo.monitor.alarmcontributor"; //$NON-NLS-1$

	// The shared instance
	private static Activator plugin;
	
	// The context
	private static BundleContext context;

	static BundleContext getContext() {
		return context;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext bundleContext) throws Exception {
		super.start(bundleContext);
		// Stored before any other step, so getContext() returns it while start-up continues.
		context = bundleContext;
		plugin = this;
		
		this.getLog().log(new Status(Status.INFO, pluginID, Messages.Activator_Start));
		// Runs before alarm listening starts, so the controller already has its codec when
		// listening begins.
		EncryptionController.getInstance().init(new IBase64EncoderDecoder() {
			
			public String encode(byte[] bytes) {
				return Base64.encodeBase64String(bytes);
			}
			
			public byte[] decode(String string) {
				return Base64.decodeBase64(string);
			}
		});
		
		Controller.getInstance().startAlarmListening();
	}
	
	public void stop(BundleContext bundleContext) throws Exception {
		context = null;
		Controller.getInstance().stopAlarmListening();
		super.stop(bundleContext);
	}
	
	public String getLicence() throws Exception{		
		URL url = new URL("platform:/plugin/de.jaldavo.monitor.alarmcontributor/files/licence.txt");
		BufferedReader rdr = new BufferedReader(new InputStreamReader(url.openStream(),"UTF-8"));
		StringBuffer buf = new StringBuffer();

		String s;
		// Every line is re-terminated with "\n", whatever line endings the file uses. An empty
		// file yields "".
		while ((s=rdr.readLine())!=null){
			buf.append(s+"\n");
		}
		return buf.toString();
	}

	/**
	 * Holds null until start() has run.
	 */
	public static Activator getDefault() {
		return plugin;
	}
	
	public static String getPluginID(){
		return pluginID;
	}

	public static ImageDescriptor getImageDescriptor(String path) {
		return imageDescriptorFromPlugin(pluginID, path);
	}
}
