/*
 * Holds the localized strings of the views package. NLS fills each public static String field from
 * the bundle whose key matches the field's name.
 */
package de.jaldavo.monitor.view.ticker.views;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Names the resource bundle the fields are loaded from.
	 */
	private static final String BUNDLE_NAME = "de.jaldavo.monitor.view.ticker.views.messages"; //$NON-NLS-1$
	public static String ChangeTickerTextDialog_Message;
	public static String ChangeTickerTextDialog_Title;
	public static String ImportWizard_Import;
	public static String ImportWizard_Success;
	public static String ImportWizardPage_ChooseFile;
	public static String ImportWizardPage_CSV;
	public static String ImportWizardPage_Hint;
	public static String ImportWizardPage_ImportDescription;
	public static String ImportWizardPage_ImportFileTitle;
	public static String ImportWizardPage_ImportTitle;
	public static String ImportWizardPage_Information;
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * A private constructor, so the fields are only reached statically.
	 */
	private Messages() {
	}
}
