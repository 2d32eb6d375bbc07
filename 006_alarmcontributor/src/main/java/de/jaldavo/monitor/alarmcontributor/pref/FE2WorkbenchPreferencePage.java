/*
 * Preference page for the FE2 alive settings. The active flag and the e-mail address use field
 * editors, while a password box and a system combo are handled by hand. The combo is refilled from
 * OutageController each time the page becomes visible and again after Apply, and the stored system
 * id selects its entry. Apply re-initialises LicenceController. OK also writes the password and
 * the selected system id to the store and starts OutageController.
 */
package de.jaldavo.monitor.alarmcontributor.pref;

import de.jaldavo.monitor.alarmcontributor.Activator;
import de.jaldavo.monitor.alarmcontributor.alive.OutageController;
import de.jaldavo.monitor.alarmcontributor.alive.SurveillancedProduct;
import de.jaldavo.monitor.alarmcontributor.licence.LicenceController;

import java.util.List;
import java.util.Optional;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Preference page for FE2
 * @see FieldEditorPreferencePage
 * @see IWorkbenchPreferencePage
 */
public class FE2WorkbenchPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {
	
	/**
	 * Password box, filled from the store in createFieldEditors; since it is not a field editor,
	 * its text is stored only in performOk.
	 */
	private Text txtPw;
	/**
	 * Combo of available systems; it gets its content provider in createFieldEditors but its input
	 * only in updateListOfSystems.
	 */
	private ComboViewer systemComboBox;
	
	public FE2WorkbenchPreferencePage() {
		// GRID style lays the field editors out in a grid on getFieldEditorParent(), and the
		// hand-made labels and controls added there share that grid.
		super(GRID);
	}

	/**
	 * Sets description of page
	 * @param workbench the current workbench
	 */
	public void init(IWorkbench workbench) {
		// The store must be set here because createFieldEditors and the other methods all read
		// getPreferenceStore().
		setPreferenceStore(Activator.getDefault().getPreferenceStore());
		setDescription(Messages.FE2WorkbenchPreferencePage_Description);
	}
	
	/**
	 * Adds all field editors
	 */
	@Override
	protected void createFieldEditors() {
		addField(new BooleanFieldEditor("de.jaldavo.monitor.fe2.alive.active", Messages.AliveWorkbenchPreferencePage_Active, getFieldEditorParent()));
		addField(new StringFieldEditor("de.jaldavo.monitor.fe2.email", Messages.FE2WorkbenchPreferencePage_Email, getFieldEditorParent()));
		Label lblPw = new Label(getFieldEditorParent(), SWT.NONE);
		lblPw.setText(Messages.FE2WorkbenchPreferencePage_Password);
		txtPw = new Text(getFieldEditorParent(), SWT.PASSWORD | SWT.BORDER);
		GridData gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalAlignment = SWT.FILL;
		txtPw.setLayoutData(gd);
		txtPw.setText(getPreferenceStore().getString("de.jaldavo.monitor.fe2.pw"));
		Label lblSystem = new Label(getFieldEditorParent(), SWT.NONE);
		lblSystem.setText(Messages.FE2WorkbenchPreferencePage_System);
		systemComboBox = new ComboViewer(getFieldEditorParent(), SWT.READ_ONLY);
		systemComboBox.setContentProvider(ArrayContentProvider.getInstance());
	}
	
	/**
	 * Loads all available alive-systems
	 */
	private void updateListOfSystems() {
		List<SurveillancedProduct> lst = OutageController.getInstance().getLstOfAllAvailableSurveillancedProducts();
		// A default-constructed product is inserted at index 0, so the combo has one entry ahead
		// of the real systems.
		lst.add(0, new SurveillancedProduct());
		systemComboBox.setInput(lst);
		// The id is kept as a string; an empty value leaves the combo without a selection, and so
		// does an id that matches none of the listed products.
		final String selectedSystem = getPreferenceStore().getString("de.jaldavo.monitor.fe2.alive.id");
		if(selectedSystem != null && !selectedSystem.isEmpty()) {
			final long id = Long.parseLong(selectedSystem);
			final Optional<SurveillancedProduct> selectedSystemAsOptional = lst.stream()
					.filter(system -> system.getId().longValue() == id)
					.findFirst();
			if(selectedSystemAsOptional.isPresent()) {
				systemComboBox.setSelection(new StructuredSelection(selectedSystemAsOptional.get()));
			}
		}
	}
	
	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if(visible) {
			// Reloading on every show makes the list reflect what OutageController reports at that
			// moment, not only at page creation.
			updateListOfSystems();
		}
	}
	
	/**
	 * Reinitialises the licence controller and updates list of systems
	 */
	@Override
	protected void performApply() {
		super.performApply();
		// This runs after super.performApply() has stored the field editor values; the combo is
		// then reloaded.
		LicenceController.getInstance().init();
		updateListOfSystems();
	}
	
	/**
	 * Saves password and selected system and starts the outage controller
	 */
	@Override
	public boolean performOk() {
		final boolean ok = super.performOk();
		Activator.getDefault().getPreferenceStore().setValue("de.jaldavo.monitor.fe2.pw", txtPw.getText());
		final StructuredSelection sel = (StructuredSelection) systemComboBox.getSelection();
		final Object selectedObject = sel.getFirstElement();
		// With nothing selected, the previously stored id stays as it was. OutageController is
		// started in either case, and the result of super.performOk() is returned.
		if(selectedObject != null) {
			getPreferenceStore().setValue("de.jaldavo.monitor.fe2.alive.id", ((SurveillancedProduct) selectedObject).getId().toString());
		}
		OutageController.getInstance().start();
		return ok;
	}

}
