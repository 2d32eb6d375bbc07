import de.jaldavo.monitor.perspectives.PerspectiveController;

import org.eclipse.ui.IStartup;

public class PerspectiveStartup implements IStartup {
	public void earlyStartup() {
		PerspectiveController.getInstance().init();
	}
}
