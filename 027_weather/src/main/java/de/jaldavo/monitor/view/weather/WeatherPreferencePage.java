/*
 * Builds a preference page for the weather view. It mixes JFace field editors, which load and
 * store their own keys, with plain SWT widgets whose values this class reads and writes by hand.
 * createFieldEditors lays the controls out top to bottom, then adds a toolbar with up and down
 * buttons and a list showing the warning types in the order held by WarningsPriorityController.
 * Selecting one list entry enables the move buttons, and each move reorders the controller's list
 * and redraws it. performOk writes the hand-made values, saves that order and restarts the weather
 * timer, while performDefaults resets the field editors and the warning order together.
 */
package de.jaldavo.monitor.view.weather;

import de.jaldavo.monitor.view.utils.SmartComboFieldEditor;
import de.jaldavo.monitor.view.weather.enums.ECountry;
import de.jaldavo.monitor.view.weather.enums.EWarningType;

import java.util.ArrayList;

import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class WeatherPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

	/**
	 * Move buttons for the selected warning; each is enabled only while exactly one entry is
	 * selected and that entry is not already first (for up) or last (for down).
	 */
	private ToolItem itemUp;
	private ToolItem itemDown;
	private Combo cmbCountry;
	private Spinner spinnerInterval;

	private Button btnWeatherChange;
	private LocalResourceManager resources;

	/**
	 * Shows warning type names in priority order; its indexes match positions in the controller's
	 * ordered list because updateList rebuilds it from that list every time.
	 */
	private List listView;
	public WeatherPreferencePage() {
		super(GRID);
	}

	@Override
	public void init(IWorkbench workbench) {
		// The page reads and writes the weather plug-in's own store, and the field editors created
		// later are bound to it.
		setPreferenceStore(Activator.getDefault().getPreferenceStore());
		setDescription(Messages.WeatherPreferencePage1_Description);
	}

	@Override
	public boolean performOk() {
		// Field editors store their own values first; the combo, checkbox and spinner are not
		// field editors, so they are written by hand below.
		final boolean result = super.performOk();
		// The combo index decides the stored country: 1 gives AUSTRIA, 2 gives SWITZERLAND, and 0
		// or no selection (-1) falls through to GERMANY.
		switch(cmbCountry.getSelectionIndex()){
		case 1:
			getPreferenceStore().setValue("de.jaldavo.monitor.view.weather.country", ECountry.AUSTRIA.getName());
			break;
		case 2:
			getPreferenceStore().setValue("de.jaldavo.monitor.view.weather.country", ECountry.SWITZERLAND.getName());
			break;
		default:
			getPreferenceStore().setValue("de.jaldavo.monitor.view.weather.country", ECountry.GERMANY.getName());
		}

		getPreferenceStore().setValue("de.jaldavo.monitor.view.weather.warningchange", btnWeatherChange.getSelection());
		getPreferenceStore().setValue("de.jaldavo.monitor.view.weather.interval", spinnerInterval.getSelection());

		// Reverts the stored OpenWeatherMap response and its companion entry to their defaults, so
		// the response cached under the previous settings is no longer held under these keys when
		// the controller reloads and the timer restarts.
		Activator.getDefault().getPreferenceStore().setToDefault("de.jaldavo.monitor.view.weather.run.owm.json");
		Activator.getDefault().getPreferenceStore().setToDefault("de.jaldavo.monitor.view.weather.run.owm.last");
		// Order matters: the controller reloads after the store has been written, the warning
		// order edited in the list is saved, and only then is the timer restarted.
		WeatherController.getInstance().load();
		WarningsPriorityController.getInstance().save();
		WeatherController.getInstance().startWeatherTimer(true);
		return result;
	}


	@Override
	protected void createFieldEditors() {
		final Composite fieldEditorParent = getFieldEditorParent();

		// The tooltip goes on the editor's own text control, fetched with the same parent, before
		// addField registers the editor for load and store.
		final StringFieldEditor location = new StringFieldEditor("de.jaldavo.monitor.view.weather.location", Messages.WeatherPreferencePage1_Location, fieldEditorParent);
		final Text locationText = location.getTextControl(fieldEditorParent);
		locationText.setToolTipText(Messages.WeatherPreferencePage1_LocationTooltip);
		addField(location);

		final Label lblCountry = new Label(getFieldEditorParent(), SWT.NONE);
		lblCountry.setText(Messages.WeatherPreferencePage1_Country);
		cmbCountry = new Combo(getFieldEditorParent(), SWT.NONE);
		cmbCountry.setItems(new String[]{Messages.WeatherPreferencePage1_Germany, Messages.WeatherPreferencePage1_Austria, Messages.WeatherPreferencePage1_Switzerland});
		GridData data = new GridData();
		data.grabExcessHorizontalSpace = true;
		data.horizontalAlignment = GridData.FILL;
		cmbCountry.setLayoutData(data);
		// Maps the stored country back to a combo index: "Germany" selects 0, "Austria" selects 1,
		// and any other stored value selects 2.
		final String country = getPreferenceStore().getString("de.jaldavo.monitor.view.weather.country");
		switch(country){
		case "Germany":
			cmbCountry.select(0);
			break;
		case "Austria":
			cmbCountry.select(1);
			break;
		default:
			cmbCountry.select(2);
		}

		  // Each pair is a label followed by the stored value, so the source key holds
		  // "openweathermap", the string WeatherView compares against when titling its tab.
		  String[][] items = new String[][] { {Messages.WeatherPreferencePage_owm,"openweathermap"} };
		  SmartComboFieldEditor sourceField = new SmartComboFieldEditor("de.jaldavo.monitor.view.weather.source", Messages.WeatherPreferencePage_Source, items, getFieldEditorParent());
		  addField(sourceField);

		final StringFieldEditor tempHeat = new StringFieldEditor("de.jaldavo.monitor.view.weather.temperature.heat", Messages.WeatherPreferencePage1_Heat, fieldEditorParent);
		final Text tempHeatText = tempHeat.getTextControl(fieldEditorParent);
		tempHeatText.setToolTipText(Messages.WeatherPreferencePage1_HeatToolTip);
		addField(tempHeat);
		final StringFieldEditor tempFrost = new StringFieldEditor("de.jaldavo.monitor.view.weather.temperature.cold", Messages.WeatherPreferencePage1_Cold, fieldEditorParent);
		final Text tempFrostText = tempFrost.getTextControl(fieldEditorParent);
		tempFrostText.setToolTipText(Messages.WeatherPreferencePage1_ColdToolTip);
		addField(tempFrost);

		// Same label and value layout, so the icons key holds one of the two value strings.
		items = new String[][]{
				{Messages.DesignWorkbenchPreferencePage_Simple,"de.jaldavo.monitor.view.weather.icons.simple"},
				{Messages.DesignWorkbenchPreferencePage_Modern,"de.jaldavo.monitor.view.weather.icons.modern"}
		};

		final SmartComboFieldEditor iconsField = new SmartComboFieldEditor("de.jaldavo.monitor.view.weather.icons", Messages.DesignWorkbenchPreferencePage_Icons, items, getFieldEditorParent());
		addField(iconsField);

		btnWeatherChange = new Button(getFieldEditorParent(), SWT.CHECK);
		btnWeatherChange.setText(Messages.WeatherPreferencePage_WeatherWarningChange);
		// Toggling the checkbox enables or disables the interval spinner; the listener runs only
		// on user clicks, after spinnerInterval has been created below.
		btnWeatherChange.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				super.widgetSelected(e);
				spinnerInterval.setEnabled(btnWeatherChange.getSelection());
			}
		});

		data = new GridData();
		data.horizontalSpan = 2;
		btnWeatherChange.setLayoutData(data);
		// The checkbox starts from the stored flag, and the spinner's enabled state is derived
		// from it once the spinner exists.
		btnWeatherChange.setSelection(getPreferenceStore().getBoolean("de.jaldavo.monitor.view.weather.warningchange"));

		final Label lblSpinner = new Label(getFieldEditorParent(), SWT.NONE);
		lblSpinner.setText(Messages.WeatherPreferencePage_Interval);
		spinnerInterval = new Spinner(getFieldEditorParent(), SWT.NONE);
		// A stored interval outside 5..120 is pulled into that range by setSelection, for example
		// 200 shows as 120 and 0 as 5, and performOk then saves the adjusted value.
		spinnerInterval.setMinimum(5);
		spinnerInterval.setMaximum(120);
		spinnerInterval.setIncrement(1);
		spinnerInterval.setPageIncrement(5);
		spinnerInterval.setSelection(getPreferenceStore().getInt("de.jaldavo.monitor.view.weather.interval"));
		spinnerInterval.setEnabled(btnWeatherChange.getSelection());

		// Tied to the field editor parent, so the arrow images it creates are released when that
		// composite is disposed; it must exist before createToolBar asks it for images.
		resources = new LocalResourceManager(
				JFaceResources.getResources(),fieldEditorParent);

		createToolBar();
		createListElement();

	}
	private void createToolBar(){
		// Both buttons start disabled because the list begins with no selection.
		final ToolBar toolBar = new ToolBar(getFieldEditorParent(), SWT.RIGHT);
		itemUp = new ToolItem(toolBar, SWT.PUSH);
		final Image upImage = resources.createImage(Activator
				.getImageDescriptor("/icons/up.gif"));
		itemUp.setImage(upImage);
		itemUp.setEnabled(false);
		itemUp.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				up();
			}
		});

		itemDown = new ToolItem(toolBar, SWT.PUSH);
		final Image downImage = resources.createImage(Activator
				.getImageDescriptor("/icons/down.gif"));
		itemDown.setImage(downImage);
		itemDown.setEnabled(false);
		itemDown.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				down();
			}
		});

	}
	private void createListElement(){

		GridData gridData = new GridData();
		gridData.horizontalSpan = 2;
		gridData.horizontalAlignment = GridData.FILL;
		gridData.verticalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = true;
		gridData.heightHint = 300;
		// SINGLE keeps at most one selected entry, which enableItems, up and down rely on.
		listView = new List(getFieldEditorParent(), SWT.SINGLE | SWT.FILL | SWT.BORDER | SWT.V_SCROLL);
		listView.setLayoutData(gridData);
		// Button states are recomputed after each mouse release from the list's current selection;
		// if the source is not a List, the null selection disables both buttons.
		listView.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {

				final Object o = e.getSource();
				List l = null;
				String[] selectedElements = null;
				if (o instanceof List){
					l = (List) o;
					selectedElements = l.getSelection();
				}
				enableItems(selectedElements);
			}
		});

		// An index of -1 selects nothing, so the list starts unselected and both buttons disabled.
		updateList(-1);
	}
	@Override
	protected void performDefaults() {
		// Field editors fall back to their defaults, then the warning order is reset and the list
		// is redrawn without a selection.
		super.performDefaults();
		WarningsPriorityController.getInstance().reset();
		updateList(-1);
	}

	protected void enableItems(String[] selectedElements) {
		if (selectedElements != null && selectedElements.length == 1) {  //ist nur ein Element ausgewählt
			itemUp.setEnabled(true);
			itemDown.setEnabled(true);
			// Compares by name against the controller's current first and last entries; a single
			// entry that is both first and last leaves both buttons disabled.
			if (selectedElements[0].equals(WarningsPriorityController.getInstance().getOrderedWarnings().get(0).getName())) {
				itemUp.setEnabled(false);
			}
			if (selectedElements[0].equals(WarningsPriorityController.getInstance().getOrderedWarnings().get(WarningsPriorityController.getInstance().getOrderedWarnings().size()-1).getName())) {
				itemDown.setEnabled(false);
			}
		} else {
			itemUp.setEnabled(false);
			itemDown.setEnabled(false);
		}
	}

	private void updateList(final int selectedIndex) {
		// Clears first so each rebuild mirrors the controller's order exactly; with a null order
		// the list stays empty.
		listView.removeAll();
		if (WarningsPriorityController.getInstance().getOrderedWarnings() == null) {
			return;
		}
		final ArrayList<EWarningType> orderedWarnings = (ArrayList<EWarningType>) WarningsPriorityController.getInstance().getOrderedWarnings();
		for (final EWarningType t : orderedWarnings) {
			listView.add(t.getName());
		}
		// An index outside the list, such as -1, selects nothing, and enableItems then sets the
		// buttons for whatever ended up selected.
		listView.select(selectedIndex);

		enableItems(listView.getSelection());

	}

	private void up() {

		if (listView.getSelection() != null && listView.getSelection().length != 0) {
			// With SINGLE selection the first selected entry is the only one.
			final String selectedElement = listView.getSelection()[0];
			WarningsPriorityController.getInstance().moveItemUp(selectedElement);
			// getSelectionIndex is evaluated before updateList clears the list, so it is the old
			// position: moving the entry at index 3 up reselects index 2, following the entry one
			// place up.
			updateList(listView.getSelectionIndex() - 1);
		}
	}

	private void down() {

		if (listView.getSelection() != null && listView.getSelection().length != 0) {
			final String selectedElement = listView.getSelection()[0];
			WarningsPriorityController.getInstance().moveItemDown(selectedElement);
			// Mirrors up with +1, so the entry at index 3 is reselected at index 4; the last entry
			// cannot reach here through the button because enableItems disables down for it.
			updateList(listView.getSelectionIndex() + 1);

		}
	}
}
