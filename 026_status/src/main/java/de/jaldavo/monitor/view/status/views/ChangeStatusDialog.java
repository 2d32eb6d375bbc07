/*
 * Shows a modal dialog for setting the status of one unit, identified by its address, through two
 * large image buttons (no alarm / alarm) or through a combo of every EStatus value plus a send
 * button. A row of five toggle buttons picks a priority, and it is read only on the alarm paths
 * (alarm button and the last combo entry). Every choice ends in setStatus, which logs the request,
 * hands it to the StatusController singleton and closes the dialog. Closing disposes the two
 * images and the font that createDialogArea creates, so close relies on createDialogArea having
 * run.
 */
package de.jaldavo.monitor.view.status.views;

import de.jaldavo.monitor.view.status.Activator;
import de.jaldavo.monitor.view.status.controller.StatusController;
import de.jaldavo.monitor.view.status.controller.StatusException;
import de.jaldavo.monitor.view.status.data.EPriority;
import de.jaldavo.monitor.view.status.data.EStatusDirection;
import de.jaldavo.monitor.view.utils.EStatus;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class ChangeStatusDialog extends TitleAreaDialog {

	private Image noAlarmImage;

	private Image alarmImage;

	private Font boldFont;

	private Button[] btnPrio;

	private final String name;

	private final String address;

	private EPriority ep = EPriority.NONE;
	
	/**
	 * Only the part of the address before the first ';' is kept, so "123;abc" becomes "123";
	 * address must not be null, because contains is called on it.
	 */
	public ChangeStatusDialog(Shell parentShell, String address, String name) {
		super(parentShell);
		this.name = name;
		if (address.contains(";")) { //$NON-NLS-1$
			address = address.split(";")[0]; //$NON-NLS-1$
		}
		this.address = address;
	}

	@Override
	public void create() {
		// The title area exists only after super.create(), so title and message are set
		// afterwards; the message shows the trimmed address.
		super.create();
		setTitle(Messages.ChangeStatusDialog_Title);
		setMessage(NLS.bind(Messages.ChangeStatusDialog_Description, address), IMessageProvider.INFORMATION);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		// Two equal columns: the no-alarm items fill the left column and the alarm items the right
		// one, while widgets with horizontalSpan 2 take a whole row.
		parent.setLayout(new GridLayout(2, true));

		// These images and boldFont are released in close(), not by the widgets that use them.
		alarmImage = Activator.getImageDescriptor("/icons/C.png").createImage(); //$NON-NLS-1$
		noAlarmImage = Activator.getImageDescriptor("/icons/Z.png").createImage(); //$NON-NLS-1$
		Label lbtnName = new Label(parent, SWT.NONE);
		lbtnName.setText(name);
		GridData data = new GridData();
		data.horizontalAlignment = SWT.CENTER;
		data.horizontalSpan = 2;
		data.grabExcessHorizontalSpace = true;
		lbtnName.setLayoutData(data);
		
		boldFont = new Font(Display.getDefault(), "Arial", 18, SWT.BOLD); //$NON-NLS-1$
		lbtnName.setFont(boldFont);
		
		final Button noAlarmButton = new Button(parent, SWT.PUSH);
		noAlarmButton.setImage(noAlarmImage);
		data = new GridData();
		data.grabExcessHorizontalSpace= true;
		data.grabExcessVerticalSpace = true;
		data.verticalAlignment = SWT.FILL;
		data.horizontalAlignment = SWT.FILL;
		noAlarmButton.setLayoutData(data);

		final Button alarmButton = new Button(parent, SWT.PUSH);
		alarmButton.setImage(alarmImage);
		data = new GridData();
		data.grabExcessHorizontalSpace= true;
		data.grabExcessVerticalSpace = true;
		data.verticalAlignment = SWT.FILL;
		data.horizontalAlignment = SWT.FILL;
		alarmButton.setLayoutData(data);
		// The alarm button starts with keyboard focus.
		alarmButton.setFocus();
		
		Label lblYes = new Label(parent, SWT.NONE);
		lblYes.setText(Messages.ChangeStatusDialog_NoAlarm);
		data = new GridData();
		data.horizontalAlignment = SWT.CENTER;
		lblYes.setLayoutData(data);
		
		Label lblNo = new Label(parent, SWT.NONE);
		lblNo.setText(Messages.ChangeStatusDialog_Alarm);
		data = new GridData();
		data.horizontalAlignment = SWT.CENTER;
		lblNo.setLayoutData(data);

		noAlarmButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				super.widgetSelected(e);
				// No alarm always sends STATUS_2 without a priority.
				setStatus(EStatus.STATUS_2, false);
			};
		});
		
		noAlarmButton.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				super.keyReleased(e);
				// Releasing key code 4 on a focused button does the same as clicking it.
				if (e.keyCode == 4) {
					setStatus(EStatus.STATUS_2, false);
				}
			}
		});

		alarmButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				super.widgetSelected(e);
				// The alarm button is the only button that sends with usePrio true, so the
				// priority toggles matter for it.
				setStatus(EStatus.STATUS_C, true);
			};
		});
		
		alarmButton.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				super.keyReleased(e);
				if (e.keyCode == 4) {
					setStatus(EStatus.STATUS_C, true);
				}
			}
		});
		
		Composite compPrio = new Composite(parent, SWT.BORDER);
		compPrio.setLayout(new GridLayout(5, true));
		
		data = new GridData();
		data.grabExcessHorizontalSpace = true;
		data.verticalAlignment = SWT.FILL;
		data.horizontalAlignment = SWT.FILL;
		data.horizontalSpan = 2;
		compPrio.setLayoutData(data);
		
		Label l = new Label(compPrio, SWT.NONE);
		l.setText(Messages.ChangeStatusDialog_Prio);
		data = new GridData(SWT.FILL, SWT.FILL, true, true);
		data.horizontalSpan = 5;
		l.setLayoutData(data);
		
		// Buttons run left to right with labels 5, 4, 3, 2, 1; all start selected, so the default
		// priority is the rightmost one.
		btnPrio = new Button[5];
		for (int i = 0; i < btnPrio.length; i++) {
			Button b = new Button(compPrio, SWT.TOGGLE);
			b.setText(Integer.toString(5-i));
			btnPrio[i] = b;
			data = new GridData(SWT.FILL, SWT.FILL, true, true);
			b.setLayoutData(data);
			b.setFont(boldFont);
			b.setSelection(true);
			// The listener count is the 1-based position, so the button at index 2 (label "3")
			// gets count 3.
			b.addSelectionListener(new PrioSelectionListener(i+1));
		}
		
		Label lblOr = new Label(parent, SWT.NONE);
		lblOr.setText(Messages.ChangeStatusDialog_or);
		data = new GridData();
		data.horizontalAlignment = SWT.CENTER;
		data.horizontalSpan = 2;
		data.grabExcessHorizontalSpace = true;
		lblOr.setLayoutData(data);
		lblOr.setFont(boldFont);
		
		final Combo cmb = new Combo(parent, SWT.DROP_DOWN | SWT.READ_ONLY);
		final EStatus[] values = EStatus.values();
		String[] items = new String[values.length];
		for (int i = 0; i < items.length; i++) {
			// Items keep the EStatus.values() order, so the combo index is the enum ordinal; each
			// reads as "description (status)".
			items[i] = NLS.bind("{0} ({1})", EStatus.getStatusDescription(values[i]), values[i].getStatus()); //$NON-NLS-1$
		}
		cmb.setItems(items);
		cmb.select(0);
		cmb.setFont(boldFont);
		data = new GridData();
		data.grabExcessHorizontalSpace= true;
		data.grabExcessVerticalSpace = true;
		data.verticalAlignment = SWT.FILL;
		data.horizontalAlignment = SWT.FILL;
		data.horizontalSpan = 2;
		cmb.setLayoutData(data);
		
		final Button btnSend = new Button(parent, SWT.PUSH);
		btnSend.setText(Messages.ChangeStatusDialog_SetStatus);
		data = new GridData();
		data.grabExcessHorizontalSpace = true;
		data.grabExcessVerticalSpace = true;
		data.verticalAlignment = SWT.FILL;
		data.horizontalAlignment = SWT.FILL;
		data.horizontalSpan = 2;
		btnSend.setLayoutData(data);
		btnSend.setFont(boldFont);
		btnSend.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				super.widgetSelected(e);
				// For indices 0 to 9 the index itself is passed as the status string, for example
				// index 3 gives EStatus.getStatus("3"), which ties the first ten enum constants to
				// those codes.
				if (cmb.getSelectionIndex() < 10) {
					setStatus(EStatus.getStatus(cmb.getSelectionIndex() + ""), false); //$NON-NLS-1$
				} else {
					switch (cmb.getSelectionIndex()) {
					case 10: // A
						setStatus(EStatus.STATUS_A, false);
						break;
					case 11: // C
						setStatus(EStatus.STATUS_C, false);
						break;
					case 12: // E
						setStatus(EStatus.STATUS_E, false);
						break;
					case 13: // F
						setStatus(EStatus.STATUS_F, false);
						break;
					case 14: // J
						setStatus(EStatus.STATUS_J, false);
						break;
					case 15: // L
						setStatus(EStatus.STATUS_L, false);
						break;
					case 16: // H
						setStatus(EStatus.STATUS_H, false);
						break;
					case 17: // Einsatz
						setStatus(EStatus.STATUS_EINSATZ, true);
						break;
					// Any index above 17 calls nothing, so the dialog stays open.
					default:
						break;
					}
				}
			}
		});
		
		// Tab order runs no-alarm, alarm, combo, send.
		Control[] c = new Control[] {noAlarmButton, alarmButton, cmb, btnSend, noAlarmButton, alarmButton, cmb, btnSend};
		parent.setTabList(c);
		return parent;
	}

	private void setStatus(EStatus status, boolean usePrio) {
		// Every request is logged at WARNING level before it is sent.
		Activator.getDefault().getLog().log(new Status(IStatus.WARNING, "de.jaldavo.monitor.view.status", NLS.bind(Messages.ChangeStatusDialog_SetUnit, name, status.getStatus())));
		try {
			if (usePrio) {
				Display.getDefault().syncExec(new Runnable() {

					@Override
					public void run() {
						// The scan runs from the rightmost button leftwards and stops at the first
						// selected one. Clicking label "3" selects indices 0 to 2, so i is 3 on
						// the first hit and ep becomes PRIORITY_3, matching the label. If no
						// button is selected, ep keeps its earlier value, NONE at first.
						for (int i = btnPrio.length; i > 0; i--) {
							if (btnPrio[i-1].getSelection()) {
								switch (i) {
								case 1: 
									ep = EPriority.PRIORITY_5;
									break;
								case 2:
									ep = EPriority.PRIORITY_4;
									break;
								case 3:
									ep = EPriority.PRIORITY_3;
									break;
								case 4:
									ep = EPriority.PRIORITY_2;
									break;
								case 5:
									ep = EPriority.PRIORITY_1;
									break;
								default:
									break;
								}
								break;
							}
						}
					}
				});
				StatusController.getInstance().setStatus(address, status, true, ep == null ? EPriority.NONE : ep, EStatusDirection.UNKNOWN);
			} else {
				// STATUS_1, STATUS_2 and STATUS_6 use the overload with an explicit false flag and
				// no priority; every other status uses the three-argument overload.
				switch (status) {
				case STATUS_1:
				case STATUS_2:
				case STATUS_6:
					StatusController.getInstance().setStatus(address, status, false, EPriority.NONE, EStatusDirection.UNKNOWN);
					break;
				default:
					StatusController.getInstance().setStatus(address, status, EStatusDirection.UNKNOWN);
				}
			}
		} catch (StatusException e1) {
			// A StatusException is only logged as an ERROR with the unit name and status; it is
			// not shown to the user.
			Activator.getDefault().getLog().log(new Status(IStatus.ERROR, "de.jaldavo.monitor.view.status", NLS.bind(Messages.ChangeStatusDialog_ErrorSetUnit, name, status.getStatus()), e1));
		}
		// The dialog closes whether or not the request succeeded.
		close();
	}

	/**
	 * Left empty, so the dialog has no OK or Cancel buttons and closes through setStatus or the
	 * window controls.
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {

	}

	/**
	 * Selecting the button with count n selects the first n buttons and clears the rest, so the
	 * selected buttons always form an unbroken run from the left.
	 */
	class PrioSelectionListener extends SelectionAdapter {

		int count;
		public PrioSelectionListener(int i) {
			count = i;
		}
		
		@Override
		public void widgetSelected(SelectionEvent e) {
			super.widgetSelected(e);
			for (int i = 0; i < btnPrio.length; i++) {
				if (i <= count-1) {
					btnPrio[i].setSelection(true);
				} else {
					btnPrio[i].setSelection(false);
				}
			}
		}
		
	}

	@Override
	public boolean close() {
		// The shell is closed before the images and font are disposed, so no visible widget still
		// uses them when they are freed.
		boolean t = super.close();
		alarmImage.dispose();
		noAlarmImage.dispose();
		boldFont.dispose();
		return t;
	}
	
}
