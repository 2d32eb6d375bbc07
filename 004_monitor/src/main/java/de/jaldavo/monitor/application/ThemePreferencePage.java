/*
 * Eclipse preference page that chooses how the application theme switches and which CSS theme each
 * case uses. init binds the plugin's preference store. createFieldEditors builds plain SWT
 * controls in the field editor grid and fills them from that store. performOk maps combo indexes
 * back to stored strings, checks the two time fields, and offers a workbench restart. A selection
 * listener on the switch mode combo enables only the controls that the chosen mode uses.
 */
package de.jaldavo.monitor.application;

import de.jaldavo.monitor.view.utils.ETheme;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

public class ThemePreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

	/**
	 * These widgets are created in createFieldEditors and read in the switcher listener and
	 * performOk, so they are null until the page's controls exist.
	 */
	private Text txtDusk;
	private Text txtDawn;
	private Combo cmbSwitcher;
	private Combo cmbTheme;
	private Combo cmbDarkTheme;
	private Combo cmbBrightTheme;
	/**
	 * Accepts 24-hour HH:mm with two-digit hours: "07:30" and "23:59" match, but "24:00" and
	 * "7:30" do not, since String.matches requires the whole text to match.
	 */
	private static String regex = "([01]\\d|2[0-3]):[0-5]\\d";
	
	public ThemePreferencePage() {
		super(GRID);
		setDescription(Messages.ThemePreferencePage_Desc);
	}
	
	@Override
	public void init(IWorkbench workbench) {
		// Must run before createFieldEditors, which reads every initial value through
		// getPreferenceStore().
		setPreferenceStore(Activator.getDefault().getPreferenceStore());
	}
	
	@Override
	protected void createFieldEditors() {
		
		// placeholder editor so the page uses a two-column grid for the custom controls below
		this.addField(new FieldEditor() {
			
			@Override
			public int getNumberOfControls() {
				// Each label and control pair below fills one row of this width, so the layout
				// depends on this count staying at two.
				return 2;
			}
			
			@Override
			protected void doStore() {
				
			}
			
			@Override
			protected void doLoadDefault() {
				
			}
			
			@Override
			protected void doLoad() {
				
			}
			
			@Override
			protected void doFillIntoGrid(Composite parent, int numColumns) {
				
			}
			
			@Override
			protected void adjustForNumColumns(int numColumns) {
				
			}
		});
		
		Label lblSwitcher = new Label(getFieldEditorParent(), SWT.NONE);
		lblSwitcher.setText(Messages.ThemePreferencePage_Switch);
		cmbSwitcher = new Combo(getFieldEditorParent(), SWT.DROP_DOWN | SWT.READ_ONLY);
		cmbSwitcher.setItems(new String[] { Messages.ThemePreferencePage_NoSwitch, Messages.ThemePreferencePage_ManuelSwitch, Messages.ThemePreferencePage_AutomaticSwitch});
		GridData data = new GridData();
		data.grabExcessHorizontalSpace = true;
		data.horizontalAlignment = GridData.FILL;
		cmbSwitcher.setLayoutData(data);
		// Stored "none" selects index 0 and "manuell" selects 1. Any other value selects 2,
		// including an empty, unset one. performOk writes "position" for index 2, so saving and
		// reloading keeps the same selection.
		String value = getPreferenceStore().getString("de.jaldavo.monitor.theme.switch");
		switch (value) {
		case "de.jaldavo.monitor.theme.switch.none":
			cmbSwitcher.select(0);
			break;
		case "de.jaldavo.monitor.theme.switch.manuell":
			cmbSwitcher.select(1);
			break;
		default:
			cmbSwitcher.select(2);
			break;
		}
		cmbSwitcher.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				super.widgetSelected(e);
				// Time fields are editable only in manual mode (index 1), and the single theme
				// combo only with no switching (index 0). The day and night combos are re-enabled
				// for every mode.
				txtDawn.setEnabled(cmbSwitcher.getSelectionIndex() == 1);
				txtDusk.setEnabled(cmbSwitcher.getSelectionIndex() == 1);
				cmbTheme.setEnabled(cmbSwitcher.getSelectionIndex() == 0);
				cmbBrightTheme.setEnabled(true);
				cmbDarkTheme.setEnabled(true);
			}
		});

		Label lblTheme = new Label(getFieldEditorParent(), SWT.NONE);
		lblTheme.setText(Messages.ThemePreferencePage_Theme);
		cmbTheme = new Combo(getFieldEditorParent(), SWT.DROP_DOWN | SWT.READ_ONLY);
		// Programmatic select does not fire the listener, so the initial enabled state repeats the
		// listener's rule here and for both time fields.
		cmbTheme.setEnabled(cmbSwitcher.getSelectionIndex() == 0);
		data = new GridData();
		data.grabExcessHorizontalSpace = true;
		data.horizontalAlignment = GridData.FILL;
		cmbTheme.setLayoutData(data);
		value = getPreferenceStore().getString("de.jaldavo.monitor.application.pref.theme");
		selectThemeInit(cmbTheme, value);

		Label lblCurrentBright = new Label(getFieldEditorParent(), SWT.NONE);
		lblCurrentBright.setText(Messages.ThemePreferencePage_DayTheme);
		cmbBrightTheme = new Combo(getFieldEditorParent(), SWT.DROP_DOWN | SWT.READ_ONLY);
		cmbBrightTheme.setEnabled(true);
		data = new GridData();
		data.grabExcessHorizontalSpace = true;
		data.horizontalAlignment = GridData.FILL;
		cmbBrightTheme.setLayoutData(data);
		value = getPreferenceStore().getString("de.jaldavo.monitor.theme.dawn.theme");
		selectThemeInit(cmbBrightTheme, value);

		Label lblCurrentDark = new Label(getFieldEditorParent(), SWT.NONE);
		lblCurrentDark.setText(Messages.ThemePreferencePage_NightTheme);
		cmbDarkTheme = new Combo(getFieldEditorParent(), SWT.DROP_DOWN | SWT.READ_ONLY);
		cmbDarkTheme.setEnabled(true);
		data = new GridData();
		data.grabExcessHorizontalSpace = true;
		data.horizontalAlignment = GridData.FILL;
		cmbDarkTheme.setLayoutData(data);
		value = getPreferenceStore().getString("de.jaldavo.monitor.theme.dusk.theme");
		selectThemeInit(cmbDarkTheme, value);
		
		Label lblDawn = new Label(getFieldEditorParent(), SWT.NONE);
		lblDawn.setText(Messages.ThemePreferencePage_Dawn);
		txtDawn = new Text(getFieldEditorParent(), SWT.BORDER);
		txtDawn.setText(getPreferenceStore().getString("de.jaldavo.monitor.theme.dawn"));
		txtDawn.setEnabled(cmbSwitcher.getSelectionIndex() == 1);
		data = new GridData();
		data.grabExcessHorizontalSpace = true;
		data.horizontalAlignment = GridData.FILL;
		txtDawn.setLayoutData(data);
		
		Label lblDusk = new Label(getFieldEditorParent(), SWT.NONE);
		lblDusk.setText(Messages.ThemePreferencePage_Dusk);
		txtDusk = new Text(getFieldEditorParent(), SWT.BORDER);
		txtDusk.setText(getPreferenceStore().getString("de.jaldavo.monitor.theme.dusk"));
		txtDusk.setEnabled(cmbSwitcher.getSelectionIndex() == 1);
		data = new GridData();
		data.grabExcessHorizontalSpace = true;
		data.horizontalAlignment = GridData.FILL;
		txtDusk.setLayoutData(data);
		
	}
	
	/**
	 * Fills the combo in the fixed order bright, dark, grey, matching the indexes performOk maps
	 * back. A stored value equal to no ETheme css leaves nothing selected, so getSelectionIndex is
	 * -1 and performOk leaves that key unchanged.
	 */
	private static void selectThemeInit(Combo cmb, String theme) {
		cmb.setItems(new String[] { Messages.ThemePreferencePage_Bright, Messages.ThemePreferencePage_Dark, Messages.ThemePreferencePage_Grey});
		if (theme.equals(ETheme.BRIGHT.css)) {
			cmb.select(0);
		} else if (theme.equals(ETheme.DARK.css)) {
			cmb.select(1);
		} else if (theme.equals(ETheme.GREY.css)) {
			cmb.select(2);
		}
	}
	
	@Override
	public boolean performOk() {
		// The placeholder editor stores nothing, and this result is what the method returns when
		// validation passes.
		boolean ok = super.performOk();
		switch (cmbSwitcher.getSelectionIndex()) {
		case 0:
			getPreferenceStore().setValue("de.jaldavo.monitor.theme.switch", "de.jaldavo.monitor.theme.switch.none");
			break;
		case 1:
			getPreferenceStore().setValue("de.jaldavo.monitor.theme.switch", "de.jaldavo.monitor.theme.switch.manuell");
			break;
		default:
			getPreferenceStore().setValue("de.jaldavo.monitor.theme.switch", "de.jaldavo.monitor.theme.switch.position");
			break;
		}
		
		// Index 0, 1 or 2 stores the bright, dark or grey css string. The default branch covers
		// -1, when no item was ever selected.
		switch (cmbTheme.getSelectionIndex()) {
		case 0:
			getPreferenceStore().setValue("de.jaldavo.monitor.application.pref.theme", ETheme.BRIGHT.css);
			break;
		case 1:
			getPreferenceStore().setValue("de.jaldavo.monitor.application.pref.theme", ETheme.DARK.css);
			break;
		case 2:
			getPreferenceStore().setValue("de.jaldavo.monitor.application.pref.theme", ETheme.GREY.css);
			break;

		default:
			break;
		}
		
		switch (cmbBrightTheme.getSelectionIndex()) {
		case 0:
			getPreferenceStore().setValue("de.jaldavo.monitor.theme.dawn.theme", ETheme.BRIGHT.css);
			break;
		case 1:
			getPreferenceStore().setValue("de.jaldavo.monitor.theme.dawn.theme", ETheme.DARK.css);
			break;
		case 2:
			getPreferenceStore().setValue("de.jaldavo.monitor.theme.dawn.theme", ETheme.GREY.css);
			break;

		default:
			break;
		}
		
		switch (cmbDarkTheme.getSelectionIndex()) {
		case 0:
			getPreferenceStore().setValue("de.jaldavo.monitor.theme.dusk.theme", ETheme.BRIGHT.css);
			break;
		case 1:
			getPreferenceStore().setValue("de.jaldavo.monitor.theme.dusk.theme", ETheme.DARK.css);
			break;
		case 2:
			getPreferenceStore().setValue("de.jaldavo.monitor.theme.dusk.theme", ETheme.GREY.css);
			break;

		default:
			break;
		}
		
		// Both times are checked whatever the switch mode, even when their fields are disabled.
		// The combo settings above are already written before this check, so returning false holds
		// back only the two times and keeps the page open with the message. Dusk is checked first,
		// so only one error shows at a time.
		if (!txtDusk.getText().matches(regex)) {
			setErrorMessage(Messages.ThemePreferencePage_DuskInvalid);
			return false;
		} else if (!txtDawn.getText().matches(regex)) {
			setErrorMessage(Messages.ThemePreferencePage_DawnInvalid);
			return false;
		}
		getPreferenceStore().setValue("de.jaldavo.monitor.theme.dusk", txtDusk.getText());
		getPreferenceStore().setValue("de.jaldavo.monitor.theme.dawn", txtDawn.getText());
		// Reached only after both times pass the pattern and are stored. Choosing yes calls
		// IWorkbench.restart, and choosing no just returns.
		boolean restart = MessageDialog.openQuestion(getShell(),
				Messages.ThemePreferencePage_RestartTitle, Messages.ThemePreferencePage_RestartText);
		if (restart) {
			PlatformUI.getWorkbench().restart();
		}
		// Returns the value from super.performOk rather than a fixed true, so the framework closes
		// the page only if that call succeeded.
		return ok;
	}
	
}
