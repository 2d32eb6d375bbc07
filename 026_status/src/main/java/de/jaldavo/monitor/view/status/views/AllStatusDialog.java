/*
 * Shows a scrollable dialog that lists every status group from StatusController. Each group gets a
 * bold centered title, header units get plain centered labels, and every unit that is neither a
 * spacer nor a header gets a bold push button. Selecting a button, or releasing key code 4 on it,
 * closes this dialog and opens ChangeStatusDialog for that unit's address and name. The dialog
 * owns a bold font that it creates while building the area and disposes on close.
 */
package de.jaldavo.monitor.view.status.views;

import de.jaldavo.monitor.view.status.controller.StatusController;
import de.jaldavo.monitor.view.status.data.EUnitType;
import de.jaldavo.monitor.view.status.data.StatusGroup;
import de.jaldavo.monitor.view.status.data.StatusUnit;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class AllStatusDialog extends TitleAreaDialog {

	/**
	 * Created in createDialogArea and disposed in close; shared by the group titles and the unit
	 * buttons.
	 */
	private Font boldFont;

	public AllStatusDialog(Shell parentShell) {
		super(parentShell);
		
	}
	
	@Override
	public void create() {
		super.create();
		setTitle(Messages.AllStatusDialog_Title);
		setMessage(Messages.AllStatusDialog_Description, IMessageProvider.INFORMATION);
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		parent.setLayout(new GridLayout());
		
		final ScrolledComposite scrolledComposite = new ScrolledComposite(parent, SWT.H_SCROLL | SWT.V_SCROLL);
		scrolledComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// Expanding both ways stretches the content to the viewport, while setMinSize below brings
		// up scroll bars once the viewport is smaller than the content.
		scrolledComposite.setExpandVertical(true);
		scrolledComposite.setExpandHorizontal(true);
		
		final Composite c = new Composite(scrolledComposite, SWT.NONE);
		c.setLayout(new GridLayout());
		boldFont = new Font(Display.getDefault(), "Arial", 14, SWT.BOLD); //$NON-NLS-1$
		Label l;
		// Collects only the unit buttons, so tab traversal skips every label.
		final List<Control> tabList = new ArrayList<Control>();
		GridData data;
		for (StatusGroup group : StatusController.getInstance().getListOfStatusGroups()) {
			l = new Label(c, SWT.NONE);
			l.setFont(boldFont);
			l.setText(group.getName());
			data = new GridData();
			data.horizontalAlignment = SWT.CENTER;
			data.grabExcessHorizontalSpace = true;
			l.setLayoutData(data);
			
			for (final StatusUnit unit : group.getUnits()) {
				// Spacer units get no widget in this list.
				if (unit.getUnitType() == EUnitType.SPACER) continue;
				// A header becomes a centered label only, so it gets no button and is not in the
				// tab list.
				if (unit.getUnitType() == EUnitType.HEADER) {
					l = new Label(c, SWT.NONE);
					l.setText(unit.getName());
					data = new GridData();
					data.horizontalAlignment = SWT.CENTER;
					data.grabExcessHorizontalSpace = true;
					l.setLayoutData(data);
					continue;
				}
				final Button b = new Button(c, SWT.PUSH);
				b.setText(unit.getName());
				b.setFont(boldFont);
				// Both listeners read the address back from the button and the name from its text.
				b.setData("address", unit.getAddress()); //$NON-NLS-1$
				data = new GridData();
				data.grabExcessHorizontalSpace = true;
				data.heightHint = 40;
				data.horizontalAlignment = SWT.FILL;
				b.setLayoutData(data);
				tabList.add(b);
				b.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						super.widgetSelected(e);
						nextStep((String) b.getData("address"),b.getText()); //$NON-NLS-1$
					};
				});
				b.addKeyListener(new KeyAdapter() {
					@Override
					public void keyReleased(KeyEvent e) {
						super.keyReleased(e);
						if (e.keyCode == 4) {
							nextStep((String) b.getData("address"),b.getText()); //$NON-NLS-1$
						}
					}
				});
			}
		}
		// Passing a presized array makes toArray fill and return that same array.
		c.setTabList(tabList.toArray(new Control[tabList.size()]));
		scrolledComposite.setContent(c);
		// -1 is SWT.DEFAULT for both hints and asks for the preferred size; using it as both the
		// content size and the minimum size lets the dialog scroll when it is smaller.
		final Point point = c.computeSize(-1, -1);
		c.setSize(point);
		scrolledComposite.setMinSize(point);
		return parent;
	}
	
	/**
	 * This dialog is closed, which also disposes its font, before ChangeStatusDialog is created
	 * and opened with the unit's address and name.
	 */
	private void nextStep(String address, String name) {
		close();
		final ChangeStatusDialog dia = new ChangeStatusDialog(getShell(), address, name);
		dia.create();
		dia.open();
	}
	
	/**
	 * The empty override leaves the button bar without the default OK and Cancel buttons, so
	 * choosing a unit or closing the window ends the dialog.
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		
	}
	
	@Override
	public boolean close() {
		// super.close() runs first, so the widgets that use boldFont are disposed before the font
		// itself.
		boolean t = super.close();
		boldFont.dispose();
		return t;
	}

}
