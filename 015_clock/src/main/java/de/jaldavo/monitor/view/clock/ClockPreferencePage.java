/*
 * Builds the clock plugin's preference page from JFace field editors for display, color and
 * deadline settings, plus a hand-built row for an optional alarm sound file. The field editors
 * load and save themselves through the plugin preference store set in init. The sound checkbox and
 * path are read from that store at the end of createFieldEditors and written back explicitly in
 * performOk. After saving, the TimingController singleton is told to reload its settings.
 */
package de.jaldavo.monitor.view.clock;

import de.jaldavo.monitor.view.utils.SmartComboFieldEditor;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

public class ClockPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {
	
	private Button btnPlayFile;
	private Text textPath;
	private Button btnOpenFile;
	
	public ClockPreferencePage() {
		// GRID style lays the field editors out in aligned label and control columns.
		super(FieldEditorPreferencePage.GRID);
	}
	
	@Override
	public void createFieldEditors() {
		// choose if only the passed time should be displayed
		addField(new BooleanFieldEditor(Strings.showOnlyTimePassed, Messages.ClockPreferencePage1_HideClock, getFieldEditorParent()));
		addField(new BooleanFieldEditor(Strings.colorful, Messages.ClockPreferencePage_Colorful, getFieldEditorParent()));
		// Two rows, each a translated label followed by a Strings constant, handed to
		// SmartComboFieldEditor as its choices.
		String[][] tmp = new String[2][2];
		tmp[0] = new String[] {Messages.ClockPreferencePage_Foreground, Strings.colorfulModeForeground};
		tmp[1] = new String[] {Messages.ClockPreferencePage_Background, Strings.colorfulModeBackground};
		addField(new SmartComboFieldEditor(Strings.colorfulMode, Messages.ClockPreferencePage_Color, tmp, getFieldEditorParent()));
		addField(new IntegerFieldEditor(Strings.colorful1, Messages.ClockPreferencePage_First, getFieldEditorParent()));
		addField(new IntegerFieldEditor(Strings.colorful2, Messages.ClockPreferencePage_Second, getFieldEditorParent()));
		
		addField(new BooleanFieldEditor(Strings.showHilfsfrist, Messages.ClockPreferencePage1_ShowHilfsfrist, getFieldEditorParent()));
		addField(new BooleanFieldEditor(Strings.status3StopsHilfsfrist, Messages.ClockPreferencePage1_Status3, getFieldEditorParent()));
		addField(new StringFieldEditor(Strings.hilfsfrist, Messages.ClockPreferencePage1_Hilfsfrist, getFieldEditorParent()));
		addField(new StringFieldEditor(Strings.dispoZeit, Messages.ClockPreferencePage1_DispoTime, getFieldEditorParent()));
		addField(new StringFieldEditor(Strings.anfahrtZeit, Messages.ClockPreferencePage1_Anfahrt, getFieldEditorParent()));
		addField(new BooleanFieldEditor(Strings.useAnfahrtsZeit, Messages.ClockPreferencePage1_UseAnfahrt, getFieldEditorParent()));
		addField(new StringFieldEditor(Strings.hilfsfristWarning, Messages.ClockPreferencePage1_WarningTime, getFieldEditorParent()));
		
		// The sound controls are plain SWT widgets, not field editors, so they get their own
		// two-column composite and are loaded and saved by hand below.
		Composite c = new Composite(getFieldEditorParent(), SWT.NONE);
		GridData gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessVerticalSpace = true;
		gridData.verticalAlignment = GridData.FILL;
		c.setLayoutData(gridData);
		c.setLayout(new GridLayout(2, false));
			
		btnPlayFile = new Button(c, SWT.CHECK);
		btnPlayFile.setText(Messages.ClockPreferencePage1_PlaySound);
		gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		// Spanning both columns puts the checkbox on a row of its own, above the path field and
		// folder button.
		gridData.horizontalSpan = 2;
		btnPlayFile.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				super.widgetSelected(e);
				// Only the folder button follows the checkbox; the path text stays shown either
				// way.
				btnOpenFile.setEnabled(btnPlayFile.getSelection());
			}
		});
		btnPlayFile.setLayoutData(gridData);
			
		textPath = new Text(c, SWT.BORDER);
		// Read-only, so a path can come only from the file dialog or from the stored preference.
		textPath.setEditable(false);
		gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		textPath.setLayoutData(gridData);
		
		btnOpenFile = new Button(c, SWT.PUSH);
		btnOpenFile.setImage(PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_FOLDER));
		btnOpenFile.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				super.widgetSelected(e);
				FileDialog dia = new FileDialog(getShell(), SWT.OPEN);
				dia.setFilterExtensions(new String[] {"*.wav"}); 
				String filePath = dia.open();
				// open returns null when the dialog is cancelled, which leaves the previous path
				// in place.
				if(filePath != null) {
					textPath.setText(filePath);
				}
			}
		});
		
		// Loaded last, once all widgets exist; setSelection does not fire the selection listener,
		// so the next line syncs the button's enabled state by hand.
		btnPlayFile.setSelection(getPreferenceStore().getBoolean(Strings.playSound));
		btnOpenFile.setEnabled(btnPlayFile.getSelection());
		textPath.setText(getPreferenceStore().getString(Strings.soundPath));
	}

	@Override
	public void init(IWorkbench workbench) {
		// The field editors and the hand-made sound controls both read from and write to this
		// plugin store.
		setPreferenceStore(Activator.getDefault().getPreferenceStore());
		setDescription(Messages.ClockPreferencePage1_Description);
	}
	@Override
	public boolean performOk() {
		// super.performOk stores the field editor values first; the two hand-made controls are
		// then written, and the result of super is returned unchanged.
		boolean ok = super.performOk();
		getPreferenceStore().setValue(Strings.playSound, btnPlayFile.getSelection());
		getPreferenceStore().setValue(Strings.soundPath, textPath.getText());
		
		// Called only after every value is in the store, so the controller reads the new settings.
		TimingController.getInstance().updateSettings();
		return ok;
	}

}
