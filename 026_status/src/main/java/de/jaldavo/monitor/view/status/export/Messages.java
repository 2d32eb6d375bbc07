/*
 * Holds the export wizard's texts: when the class loads, NLS fills each public static String field
 * from the messages bundle entry whose key matches the field name.
 */
package de.jaldavo.monitor.view.status.export;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
  private static final String BUNDLE_NAME = "de.jaldavo.monitor.view.status.export.messages"; //$NON-NLS-1$
  public static String ExportVehiclesWizard_Success;
  public static String ExportVehiclesWizard_Title;
  static {
    // initialize resource bundle
    NLS.initializeMessages(BUNDLE_NAME, Messages.class);
  }

  private Messages() {
  }

}
