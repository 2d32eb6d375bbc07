import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	
	private static final String BUNDLE_NAME = "messages"; //$NON-NLS-1$
	
	public static String DeletePerspectiveDialog_CouldNotDelete;
	public static String DeletePerspectiveDialog_Delete;
	public static String DeletePerspectiveDialog_Deleted;
	public static String DeletePerspectiveDialog_DeleteMessage;
	public static String DeletePerspectiveDialog_Message;
	public static String DeletePerspectiveDialog_Perspective;
	public static String DeletePerspectiveDialog_Title;
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
	
	private Messages() {}
}
