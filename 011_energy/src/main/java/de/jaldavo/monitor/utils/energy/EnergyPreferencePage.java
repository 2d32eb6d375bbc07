/*
 * Builds the preference page for the screensaver and standby settings. The two checkbox field
 * editors are saved automatically by the base class. The standby checkbox and the nircmd path
 * field are plain widgets: createFieldEditors reads them from the store, and performOk writes them
 * back. init must run first, because it sets the store those widgets read. performOk copies the
 * flags into AlarmDataReceiver's static fields, then re-runs EnergyManagement.INIT and the
 * screensaver controller's init, so changes apply without a restart.
 */
package de.jaldavo.monitor.utils.energy;

import de.jaldavo.monitor.utils.energy.saver.ScreenSaverController;

import java.awt.Desktop;
import java.net.URI;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

public class EnergyPreferencePage extends FieldEditorPreferencePage implements
		IWorkbenchPreferencePage {

	private Text txtNircmd;
	private Button btnStandby;

	public EnergyPreferencePage() {
		// GRID gives each field editor its own grid row; the parent has two columns, which the
		// custom composite spans.
		super(GRID);
		setDescription(Messages.EnergyPreferencePage_Description);
	}

	@Override
	public void init(IWorkbench workbench) {
		// The store must be set here, because createFieldEditors reads the standby and nircmd
		// values straight from it.
		setPreferenceStore(Activator.getDefault().getPreferenceStore());
		// This message stays until the file chooser picks a file, which clears it.
		if (!EnergyManagement.isEnergyManagementReady()) 
			setErrorMessage(Messages.EnergyPreferencePage_StandbyErrorMessage);
	}

	@Override
	protected void createFieldEditors() {
		addField(new BooleanFieldEditor("de.jaldavo.monitor.utils.energy.screensaver", Messages.EnergyPreferencePage_Screensaver, getFieldEditorParent())); //$NON-NLS-1$
		addField(new BooleanFieldEditor("de.jaldavo.monitor.utils.energy.internal_screensaver", Messages.EnergyPreferencePage_Integrated, getFieldEditorParent())); //$NON-NLS-1$
				
		// A nested composite spanning both parent columns, with a three-column grid for label,
		// path text and browse button; the standby checkbox spans all three.
		Composite comp = new Composite(getFieldEditorParent(), SWT.NONE);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		data.horizontalSpan = 2;
		comp.setLayoutData(data);
		comp.setLayout(new GridLayout(3, false));
		
		
		btnStandby = new Button(comp, SWT.CHECK);
		// The checkbox is not a field editor, so its value is loaded here and stored by hand in
		// performOk.
		btnStandby.setSelection(getPreferenceStore().getBoolean("de.jaldavo.monitor.utils.energy.standby")); //$NON-NLS-1$
		btnStandby.setText(Messages.EnergyPreferencePage_Standby);
		data = new GridData();
		data.horizontalSpan = 3;
		btnStandby.setLayoutData(data);
		
		// When energy management is not ready, standby is disabled and a link goes on the field
		// editor parent, outside the composite.
		if (!EnergyManagement.isEnergyManagementReady()) {
			btnStandby.setEnabled(false);
			Link link = new Link(getFieldEditorParent(),SWT.NONE);
			link.setText(Messages.EnergyPreferencePage_StandbyErrorLink);
			data = new GridData();
			data.horizontalSpan = 3;
			link.setLayoutData(data);
			link.addListener(SWT.Selection, new Listener() {
				
				@Override
				public void handleEvent(Event event) {
					try {
						java.awt.Desktop.getDesktop().browse(
								new URI("https://support.example/wiki/x/ZwEVDQ")); //$NON-NLS-1$
					} catch (Exception e) {
						MessageDialog.openInformation(getShell(), Messages.EnergyPreferencePage_StandbyErrorTitle, Messages.EnergyPreferencePage_OpenBrowser);
					}
				}
			});
		}
		
		Label lblNircmd = new Label(comp, SWT.NONE);
		lblNircmd.setText("nircmd.exe"); //$NON-NLS-1$
		
		txtNircmd = new Text(comp, SWT.BORDER);
		data = new GridData();
		data.grabExcessHorizontalSpace = true;
		data.horizontalAlignment = SWT.FILL;
		txtNircmd.setLayoutData(data);
		// Same key that performOk writes, so the field shows the last saved path.
		txtNircmd.setText(getPreferenceStore().getString("de.jaldavo.monitor.energcy.nircmd")); //$NON-NLS-1$
		
		Button btnFileChooser = new Button(comp, SWT.PUSH);
		btnFileChooser.setImage(PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_FOLDER));
		btnFileChooser.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				super.widgetSelected(e);
				
				FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
				// The filter matches only files named exactly nircmd.exe.
				dialog.setFilterExtensions(new String [] { "nircmd.exe" }); //$NON-NLS-1$
				String file = dialog.open();
				// open returns null on cancel, leaving the text and the enabled state untouched; a
				// chosen file re-enables standby and clears the error.
				if (file != null) {
					txtNircmd.setText(file);
					btnStandby.setEnabled(true);
					setErrorMessage(null);
				}
			}
		});
		
		final Label lblHint = new Label(getFieldEditorParent(), SWT.WRAP);
		data = new GridData(SWT.LEFT, SWT.TOP, true, false);
		data.horizontalSpan = 3;
		// The width hint makes the SWT.WRAP label wrap at 400 pixels instead of widening the page
		// to fit the hint text.
		data.widthHint = 400;
		lblHint.setText(Messages.EnergyPreferencePage_Hint);
		lblHint.setLayoutData(data);
		
	}

	@Override
	public boolean performOk() {
		// The base class stores the field editor values first, so the screensaver flag read below
		// already holds the value just applied.
		super.performOk();
		getPreferenceStore().setValue("de.jaldavo.monitor.utils.energy.standby", btnStandby.getSelection()); //$NON-NLS-1$
		getPreferenceStore().setValue("de.jaldavo.monitor.energcy.nircmd", txtNircmd.getText()); //$NON-NLS-1$
		
		AlarmDataReceiver.IS_ENERGY_ACTIVATED = btnStandby.getSelection();
		AlarmDataReceiver.IS_SCREENSAVER_ACTIVATED = getPreferenceStore().getBoolean("de.jaldavo.monitor.utils.energy.screensaver"); //$NON-NLS-1$
		
		// Flags are assigned before EnergyManagement.INIT and the controller's init run; the
		// controller's init rereads the internal screensaver preference itself.
		EnergyManagement.INIT();
		
		ScreenSaverController.getInstance().init();
		// Returns true whatever the base class returned, so the dialog always closes.
		return true;
	}
	


}
