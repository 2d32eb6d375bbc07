/*
 * Dialog for picking one station from a read-only combo. The combo is filled from the controller's
 * station list when the dialog area is built. A station passed to the constructor is preselected;
 * otherwise the first entry is used. Every combo change overwrites the stored choice, which
 * getChosenPegel returns.
 */
package de.jaldavo.monitor.view.pegel.views;

import de.jaldavo.monitor.view.pegel.controller.PegelController;
import de.jaldavo.monitor.view.pegel.data.PegelStation;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class ChoosePegelStationDialog extends TitleAreaDialog {

	private ComboViewer combo;
	/**
	 * Holds the caller's preselection or null at first, then each choice made in the combo.
	 */
	private PegelStation selectedStation = null;

	/**
	 * Create the dialog
	 */
	public ChoosePegelStationDialog(Shell parentShell, PegelStation selectedStation) {
		super(parentShell);
		this.selectedStation = selectedStation;
	}

	/**
	 * Without a preselection, the first loaded station becomes the default.
	 */
	public ChoosePegelStationDialog(Shell parentShell) {
		super(parentShell);
	}
	
	/**
	 * Create contents of the dialog
	 */
	@Override
	public void create() {
		// Title and message are set after super.create, which builds the title area they are
		// written into.
		super.create();
		setTitle(Messages.ChoosePegelStationDialog_Title);
		setMessage(Messages.ChoosePegelStationDialog_Description, IMessageProvider.INFORMATION);
	}
	
	/**
	 * Create contents of the dialog.
	 * 
	 * @param parent
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		// The combo goes straight into the parent, which gets a two-column grid; no inner
		// composite is made.
		final Composite container = parent;
        container.setLayout(new GridLayout(2, false));

		combo = new ComboViewer(parent, SWT.READ_ONLY);
		combo.setContentProvider(ArrayContentProvider.getInstance());
		
		GridData gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalAlignment = GridData.FILL;
		combo.getCombo().setLayoutData(gridData);
		
		combo.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				// Elements are PegelStation objects, so the label reads "river (city)".
				return element.toString();
			}
		});

		combo.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				// Reads the element by its index in the underlying combo rather than from the
				// event's selection.
				selectedStation = (PegelStation) combo.getElementAt(combo.getCombo().getSelectionIndex());
			}
		});

		// The listener is already attached, so the setSelection call below also passes through it
		// and stores the same station.
		combo.setInput(PegelController.getInstance().loadPegelStations());
		// A preselection wins; otherwise the element at index 0 is taken, which is null when the
		// list is empty.
		if(selectedStation == null)
			selectedStation = (PegelStation) combo.getElementAt(0);
		// No stations loaded: nothing to select
		if(selectedStation != null)
			combo.setSelection(new StructuredSelection(selectedStation), true);
		
		return container;
	}
	
	/**
	 * Null when no station was passed in and none were loaded.
	 */
	public PegelStation getChosenPegel(){
		return selectedStation;
	}
	

}
