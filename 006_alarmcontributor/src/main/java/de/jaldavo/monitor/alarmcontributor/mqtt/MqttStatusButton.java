package de.jaldavo.monitor.alarmcontributor.mqtt;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * Shows the state of the FE2 connection in the status bar.
 */
public class MqttStatusButton extends Composite {

	private final Button button;

	public MqttStatusButton(Composite parent, int style) {
		super(parent, SWT.NONE);
		setLayout(new FillLayout());
		button = new Button(this, style);
		refresh();
	}

	private void refresh() {
		if (isDisposed())
			return;
		boolean connected = MqttConnectionHandler.getInstance().isConnected();
		button.setText(connected ? "FE2: verbunden" : "FE2: getrennt"); //$NON-NLS-1$ //$NON-NLS-2$
		button.setForeground(getDisplay().getSystemColor(connected ? SWT.COLOR_DARK_GREEN : SWT.COLOR_RED));
		getParent().layout();
		getDisplay().timerExec(5000, this::refresh);
	}
}
