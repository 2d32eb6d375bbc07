/*
 * Loads two localized texts for the data package. When the class initializes, NLS fills each field
 * from the bundle key of the same name.
 */
package de.jaldavo.monitor.view.feedback.data;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "de.jaldavo.monitor.view.feedback.data.messages"; //$NON-NLS-1$
	public static String StatusGroup_PersonAlreadyAdded;
	public static String StatusGroup_PersonDoesNotExist;

	static {
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}

}
