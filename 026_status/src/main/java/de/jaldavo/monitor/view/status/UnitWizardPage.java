/*
 * Collects the settings of a status unit (code, name, image path, optional alternative unit and
 * three flags), either blank for a new unit or prefilled from an existing StatusUnit.
 * createControl builds the controls in a three-column grid and wires listeners that push edits
 * into a StatusEntry preview and call checkFinish. checkFinish validates the input and drives the
 * error message, the field decorations and page completion. The wizard reads the result through
 * the public getters, which query the widgets directly, so they only work after createControl has
 * run.
 */
package de.jaldavo.monitor.view.status;

import de.jaldavo.monitor.view.status.controller.StatusController;
import de.jaldavo.monitor.view.status.data.StatusUnit;
import de.jaldavo.monitor.view.status.views.StatusEntry;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.statushandlers.StatusManager;

public class UnitWizardPage extends WizardPage {

	private Text textAddress;
	private Text textName;
	private Combo cmbImage;
	private ComboViewer cmbAlternative;
	private Button buttonUseStatus;
	private Button buttonHideIfIsNotInEinsatz;
	private Button buttonIsExternal;
	/**
	 * Preview widget that mirrors name, image and flags as they are edited; it is created late in
	 * createControl, but the listeners that use it only fire on user events after that.
	 */
	private StatusEntry entry;
	private ControlDecoration codeDecoration;
	private ControlDecoration nameDecoration;
	/**
	 * Null on the add page; when set, its values prefill the form and it is kept out of the
	 * alternative list.
	 */
	private StatusUnit unit;
	/**
	 * Keeps checkFinish silent until the user edits the name or picks an image, so typing a code
	 * first on a new page shows no errors. It is cleared at once when an existing unit is edited.
	 */
	private boolean firstTimeNameField = true;

	/**
	 * Add page: unit stays null, so createControl leaves the fields empty and the page starts
	 * incomplete.
	 */
	protected UnitWizardPage() {
		super(Messages.UnitWizardPage_AddNewUnit);
		setTitle(Messages.UnitWizardPage_AddNewUnit);
		setDescription(Messages.UnitWizardPage_AddNewUnitDesc);
	}
	
	public UnitWizardPage(StatusUnit unit) {
		super(Messages.UnitWizardPage_EditExistingUnit);
		setTitle(Messages.UnitWizardPage_EditExistingUnit);
		setDescription(Messages.UnitWizardPage_EditExistingUnitDescription);
		this.unit = unit;
	}

	@Override
	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		// Each row is a label plus a control spanning the other two columns, except the image row,
		// where the combo and the folder button take one column each.
		composite.setLayout(new GridLayout(3, false));

		Label labelAddress = new Label(composite, SWT.NONE);
		labelAddress.setText(Messages.UnitWizardPage_CodeLabel); 
		textAddress = new Text(composite, SWT.BORDER);
		textAddress.setToolTipText(Messages.UnitWizardPage_CodeToolTip); 
		textAddress.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				super.keyReleased(e);
				checkFinish();
			}
		});
		GridData gridData = new GridData();
		gridData.horizontalAlignment = SWT.FILL;
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalSpan = 2;
		textAddress.setLayoutData(gridData);
		// Has no image until checkFinish sets one.
		codeDecoration = new ControlDecoration(textAddress, SWT.RIGHT | SWT.TOP);

		Label labelName = new Label(composite, SWT.NONE);
		labelName.setText(Messages.UnitWizardPage_NameLabel); 
		textName = new Text(composite, SWT.BORDER);
		textName.setToolTipText(Messages.UnitWizardPage_NameToolTip); 
		gridData = new GridData();
		gridData.horizontalAlignment = SWT.FILL;
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalSpan = 2;
		textName.setLayoutData(gridData);
		textName.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				super.keyReleased(e);
				// Runs on every key release, so the preview name follows the text as it is typed.
				entry.setName(textName.getText());
				firstTimeNameField = false;
				checkFinish();
			}
		});
		nameDecoration = new ControlDecoration(textName, SWT.RIGHT | SWT.TOP);

		Label labelImage = new Label(composite, SWT.NONE);
		labelImage.setText(Messages.UnitWizardPage_Image);
		cmbImage = new Combo(composite, SWT.BORDER);
		cmbImage.setToolTipText(Messages.UnitWizardPage_PathToImage); 
		gridData = new GridData();
		gridData.horizontalAlignment = SWT.FILL;
		gridData.grabExcessHorizontalSpace = true;
		cmbImage.setLayoutData(gridData);
		// Only choosing a list item fires this; typing a path into the combo changes neither the
		// preview nor the validation.
		cmbImage.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				super.widgetSelected(e);
				entry.setImage(cmbImage.getText());
				firstTimeNameField = false;
				checkFinish();
			}
		});
		cmbImage.setItems(StatusEntry.getImages().
				toArray(new String[StatusEntry.getImages().size()]));
		
		Button btnChooseFile = new Button(composite, SWT.PUSH);
		btnChooseFile.setImage(PlatformUI.getWorkbench().getSharedImages().
				getImage(org.eclipse.ui.ISharedImages.IMG_OBJ_FOLDER));
		btnChooseFile.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				super.widgetSelected(e);
				FileDialog dlg = new FileDialog(getShell(), SWT.OPEN);
				dlg.setFilterExtensions(new String[] {"*.png"}); //$NON-NLS-1$
				dlg.setText(Messages.UnitWizardPage_ChooseAImage); 
				String fileName = dlg.open();
				// A null file name means the dialog was cancelled; the page is revalidated anyway.
				if(fileName != null) {
					try {
						cmbImage.setText(fileName);
						entry.setImage(fileName);
					} catch (Exception e1) {
						// A failure is both shown and logged; the combo text may already hold the
						// new path.
						StatusManager.getManager().handle(new Status(IStatus.ERROR,
								"de.jaldavo.monitor.view.status",e1.getLocalizedMessage(),e1), StatusManager.SHOW | StatusManager.LOG); //$NON-NLS-1$
					}
				}
				checkFinish();
			}
		});
		
		Label labelAlternative = new Label(composite, SWT.NONE);
		labelAlternative.setText(Messages.UnitWizardPage_Alternative); 
		cmbAlternative = new ComboViewer(composite, 
				SWT.BORDER | SWT.READ_ONLY);
		cmbAlternative.setContentProvider(ArrayContentProvider.getInstance());
		cmbAlternative.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				if(element instanceof StatusUnit)
					return ((StatusUnit) element).getName();
				return super.getText(element);
			}
		});
		gridData = new GridData();
		gridData.horizontalAlignment = SWT.FILL;
		gridData.grabExcessHorizontalSpace = true;
		cmbAlternative.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				checkFinish();
			}
		});
		
		// Index 0 is a placeholder with an empty address that means "no alternative";
		// hasAlternative and the initial select(0) depend on it staying first.
		List<StatusUnit> units = new ArrayList<StatusUnit>();
		units.add(new StatusUnit("", Messages.UnitWizardPage_NoAlternative)); //$NON-NLS-1$
		units.addAll(StatusController.getInstance().getListOfStatusUnits());
		// Removing the edited unit keeps it from being chosen as its own alternative; this depends
		// on StatusUnit equality.
		if(unit != null)
			units.remove(unit);
		cmbAlternative.setInput(units);
		cmbAlternative.getCombo().select(0);
		
		buttonHideIfIsNotInEinsatz = new Button(composite, SWT.CHECK);
		buttonHideIfIsNotInEinsatz.setText(Messages.UnitWizardPage_Hide);
		gridData = new GridData();
		gridData.horizontalAlignment = SWT.FILL;
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalSpan = 2;
		buttonHideIfIsNotInEinsatz.setLayoutData(gridData);
		
		buttonUseStatus = new Button(composite, SWT.CHECK);
		buttonUseStatus.setText(Messages.UnitWizardPage_IsVehicle);
		gridData = new GridData();
		gridData.horizontalAlignment = SWT.FILL;
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalSpan = 2;
		buttonUseStatus.setLayoutData(gridData);
		// Only a vehicle gets an image, so the image controls follow the checkbox; the page is not
		// revalidated here.
		buttonUseStatus.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				super.widgetSelected(e);
				entry.setIsVehicle(buttonUseStatus.getSelection());
				btnChooseFile.setEnabled(buttonUseStatus.getSelection());
				cmbImage.setEnabled(buttonUseStatus.getSelection());
			}
		});
		// A programmatic setSelection fires no SWT selection event, so this default does not run
		// the listener above.
		buttonUseStatus.setSelection(true);
		
		buttonIsExternal = new Button(composite, SWT.CHECK);
		buttonIsExternal.setText(Messages.UnitWizardPage_ExternalVehicle);
		gridData = new GridData();
		gridData.horizontalAlignment = SWT.FILL;
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalSpan = 2;
		buttonIsExternal.setLayoutData(gridData);
		buttonIsExternal.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				super.widgetSelected(e);
				entry.setIsExternal(buttonIsExternal.getSelection());		
			}
		});
		
		entry = new StatusEntry(composite, 40, 0);
		gridData = new GridData();
		gridData.horizontalSpan = 2;
		gridData.horizontalAlignment = SWT.FILL;
		gridData.grabExcessHorizontalSpace = true;
		entry.setLayoutData(gridData);
		
		setControl(composite);
		
		// Text.setText fires no key events, so the preview is updated explicitly for each value.
		if(unit != null) {
			firstTimeNameField = false;
			textAddress.setText(unit.getAddress());
			if(unit.getName() != null) {
				textName.setText(unit.getName());
				entry.setName(unit.getName());
			}
			if(unit.getImagePath() != null) {
				cmbImage.setText(unit.getImagePath());
				entry.setImage(unit.getImagePath());
			}
			cmbImage.setEnabled(unit.isVehicle());
			btnChooseFile.setEnabled(unit.isVehicle());
			buttonHideIfIsNotInEinsatz.setSelection(unit.isHideIfIsNotInEinsatz());
			buttonUseStatus.setSelection(unit.isVehicle());
			buttonIsExternal.setSelection(unit.isExternal());
			entry.setIsExternal(unit.isExternal());
			entry.setIsVehicle(unit.isVehicle());
			if(unit.hasAlternativeUnit()) {
				// The loop keeps the last match. Example: units [placeholder, A, B] with
				// alternative address equal to B's address gives index 2; with no match the
				// placeholder stays selected.
				int index = -1;
				for(int i = 0; i < units.size(); i++)
					if(units.get(i).getAddress().equals(unit.getAlternativeAddress()))
						index = i;
				if(index != -1) {
					cmbAlternative.getCombo().select(index);
				}
			}
		}
		// Completion here rests only on the unit's values; the image size is not checked until
		// checkFinish runs after an edit.
		if(unit == null || unit.getAddress() == null  || unit.getName() == null) {
			setPageComplete(false);
		} else {
			setPageComplete(true);
		}
	}
	
	/**
	 * Checks run in a fixed order (code, name, image size) and the first failure wins. Each of the
	 * first two marks its own field and clears the other field's decoration. The image-size branch
	 * leaves both decorations as they were.
	 */
	private void checkFinish() {
		if(firstTimeNameField)
			return;
		if(textAddress.getText().equals("")) { //$NON-NLS-1$
			setErrorMessage(Messages.UnitWizardPage_ErrorCodeEmpty);
			setPageComplete(false);
			codeDecoration.setImage(FieldDecorationRegistry.getDefault().
					getFieldDecoration(FieldDecorationRegistry.DEC_ERROR).getImage());
			codeDecoration.setDescriptionText(Messages.UnitWizardPage_ErrorCodeEmpty);
			nameDecoration.setImage(null);
			return;
		}
		if(textName.getText().equals("")) { //$NON-NLS-1$
			setErrorMessage(Messages.UnitWizardPage_ErrorNameEmpty);
			setPageComplete(false);
			nameDecoration.setImage(FieldDecorationRegistry.getDefault().
					getFieldDecoration(FieldDecorationRegistry.DEC_ERROR).getImage());
			nameDecoration.setDescriptionText(Messages.UnitWizardPage_ErrorNameEmpty);
			codeDecoration.setImage(null);
			return;
		}
		
		if(! entry.isImageBoundsInLimit()) {
			// The message template is bound with 1024 as its argument.
			setErrorMessage(NLS.bind(Messages.UnitWizardPage_ImageSizeNotValid, Integer.valueOf(1024)));
			setPageComplete(false);	
			return;
		}
		
		// All checks passed: the message and both decorations are cleared.
		setErrorMessage(null);
		setPageComplete(true);
		nameDecoration.setImage(null);
		codeDecoration.setImage(null);
	}
	
	public String getUnitAddress() {
		return textAddress.getText();
	}
	
	public String getUnitName() {
		return textName.getText();
	}

	public String getImagePath() {
		return cmbImage.getText();
	}
	
	public boolean isHideIfIsNotInEinsatz() {
		return buttonHideIfIsNotInEinsatz.getSelection();
	}

	public boolean isExternal() {
		return buttonIsExternal.getSelection();
	}
	
	/**
	 * Any selection index other than 0 counts as an alternative.
	 */
	public boolean hasAlternative() {
		if(cmbAlternative.getCombo().getSelectionIndex() != 0)
			return true;
		return false;
	}
	
	public String getAlternativeAddress() {
		if(! hasAlternative())
			return null;
		// The viewer's element index matches the combo index because the units are shown in list
		// order.
		return ((StatusUnit) cmbAlternative.getElementAt(
				cmbAlternative.getCombo().getSelectionIndex())).getAddress();
	}
	
	/**
	 * Reads the checkbox, which is checked by default on a new unit.
	 */
	public boolean isVehicle() {
		return buttonUseStatus.getSelection();
	}
}
