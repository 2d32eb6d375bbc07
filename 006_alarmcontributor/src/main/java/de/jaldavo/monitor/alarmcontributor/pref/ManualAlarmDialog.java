/*
 * Title-area dialog for sending a manual alarm: keyword, keyword description, street, house,
 * postal code, city, building, building addition, a print flag and a message. The fields start
 * from preference-store values, which are then overwritten by the last alarm saved as JSON in
 * alarm.txt in the plugin state location, when that file exists. Pressing the alarm button first
 * saves the current field values to that file, then hands them to ManualAlarm.sendManualAlarm and
 * closes the dialog. The two fonts created with the dialog area are disposed in close.
 */
package de.jaldavo.monitor.alarmcontributor.pref;

import com.google.gson.reflect.TypeToken;

import de.jaldavo.monitor.alarmcontributor.Activator;
import de.jaldavo.monitor.alarmcontributor.ManualAlarm;
import de.jaldavo.monitor.view.utils.Helper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.statushandlers.StatusManager;

/**
 * Dialog used to send an manual alarm
 * @see TitleAreaDialog
 */
public class ManualAlarmDialog extends TitleAreaDialog {

	private Text txtMessage;
	private Text txtKeyword;
	private Text txtKeywordDesc;
	private Text txtStreet;
	private Text txtHouse;
	private Text txtCity;
	private Text txtPostalCode;
	private Text txtBuilding;
	private Text txtAddition;
	/**
	 * Both fonts are created in createDialogArea and disposed in close; bigFont is used for
	 * labels, boldFont for inputs and buttons.
	 */
	private Font boldFont;
	private Font bigFont;
	/**
	 * Print checkbox; its state is passed to sendManualAlarm but is not part of the saved alarm
	 * file.
	 */
	private Button btnPrint;

	/**
	 * Constructor with parent shell
	 * @param parentShell	Parent shell
	 */
	public ManualAlarmDialog(Shell parentShell) {
		super(parentShell);
	}

	/**
	 * Sets title and description
	 */
	@Override
	public void create() {
		// super.create() builds the title area first, so it exists before the title and message
		// are set on it.
		super.create();
		setTitle(Messages.ManualAlarmDialog_Title);
		setMessage(Messages.ManualAlarmDialog_Description, IMessageProvider.INFORMATION);
	}

	/**
	 * Creates the dialog area and fill it with controls
	 * @param parent	The parent composite to contain the dialog area
	 * @return The dialog area control
	 */
	protected Control createDialogArea(Composite parent) {
		// The grid has three columns: a label column plus two input columns. A row with only one
		// input lets it span two columns, and a row without a label uses an empty Label as a
		// placeholder.
		parent.setLayout(new GridLayout(3, false));
		IPreferenceStore pref = Activator.getDefault().getPreferenceStore();

		// New fonts are allocated on each call and must be disposed; close does that.
		boldFont= new Font(Display.getDefault(), "Arial", 14, SWT.BOLD);
		bigFont= new Font(Display.getDefault(), "Arial", 14, SWT.NORMAL);

		Label lblKeyword = new Label(parent, SWT.NONE);
		lblKeyword.setFont(bigFont);
		lblKeyword.setText(Messages.ManualAlarmDialog_Keyword);
		txtKeyword = new Text(parent, SWT.BORDER);
		txtKeyword.setFont(boldFont);
		// Preference-store values are only defaults; load() at the end replaces them with the
		// saved alarm when alarm.txt exists.
		txtKeyword.setText(pref.getString("de.jaldavo.monitor.alarmcontributor.keyword"));
		GridData gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalSpan = 2;
		txtKeyword.setLayoutData(gridData);

		Label lblKeywordDesc = new Label(parent, SWT.NONE);
		lblKeywordDesc.setFont(bigFont);
		lblKeywordDesc.setText(Messages.ManualAlarmDialog_KeywordDescription);
		txtKeywordDesc = new Text(parent, SWT.BORDER);
		txtKeywordDesc.setFont(boldFont);
		txtKeywordDesc.setText(pref.getString("de.jaldavo.monitor.alarmcontributor.keyword_desc"));
		gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalSpan = 2;
		txtKeywordDesc.setLayoutData(gridData);

		Label lblStreet = new Label(parent, SWT.NONE);
		lblStreet.setFont(bigFont);
		lblStreet.setText(Messages.ManualAlarmDialog_Street);
		txtStreet = new Text(parent, SWT.BORDER);
		txtStreet.setFont(boldFont);
		txtStreet.setText(pref.getString("de.jaldavo.monitor.alarmcontributor.street"));
		gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		txtStreet.setLayoutData(gridData);
		// The house number sits in the third column with a fixed width hint of 100 instead of
		// stretching.
		txtHouse = new Text(parent, SWT.BORDER);
		txtHouse.setFont(boldFont);
		gridData = new GridData();
		gridData.widthHint = 100;
		txtHouse.setLayoutData(gridData);
		txtHouse.setText(pref.getString("de.jaldavo.monitor.alarmcontributor.house"));

		// An empty label fills the first column, so postal code and city line up under street and
		// house.
		new Label(parent, SWT.NONE);
		txtPostalCode = new Text(parent, SWT.BORDER);
		txtPostalCode.setFont(boldFont);
		txtPostalCode.setText(pref.getString("de.jaldavo.monitor.alarmcontributor.postalCode"));
		gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		txtPostalCode.setLayoutData(gridData);
		txtCity = new Text(parent, SWT.BORDER);
		txtCity.setFont(boldFont);
		txtCity.setText(pref.getString("de.jaldavo.monitor.alarmcontributor.city"));
		gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		txtCity.setLayoutData(gridData);

		// The same placeholder is used for the building row.
		new Label(parent, SWT.NONE);
		txtBuilding = new Text(parent, SWT.BORDER);
		txtBuilding.setFont(boldFont);
		txtBuilding.setText(pref.getString("de.jaldavo.monitor.alarmcontributor.building"));
		gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		txtBuilding.setLayoutData(gridData);

		txtAddition = new Text(parent, SWT.BORDER);
		txtAddition.setFont(boldFont);
		txtAddition.setText(pref.getString("de.jaldavo.monitor.alarmcontributor.building_additional"));
		gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		txtAddition.setLayoutData(gridData);

		// The checkbox spans all three columns, so it takes a whole row on its own.
		btnPrint = new Button(parent, SWT.CHECK);
		btnPrint.setFont(boldFont);
		btnPrint.setText(Messages.ManualAlarmDialog_Print);
		gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalSpan = 3;
		btnPrint.setLayoutData(gridData);

		Label lblMessage = new Label(parent, SWT.NONE);
		lblMessage.setFont(this.bigFont);
		lblMessage.setText(Messages.ManualAlarmDialog_Message);
		gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalSpan = 3;
		lblMessage.setLayoutData(gridData);
		txtMessage = new Text(parent, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER);
		txtMessage.setFont(boldFont);
		txtMessage.setText(pref.getString("de.jaldavo.monitor.alarmcontributor.message"));
		gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		gridData.verticalAlignment = GridData.FILL;
		gridData.grabExcessVerticalSpace = false;
		// The message box is 150 high and takes no extra vertical space; the alarm button below
		// takes it instead.
		gridData.heightHint = 150;
		gridData.horizontalSpan = 3;
		txtMessage.setLayoutData(gridData);
		Button btnAlarm = new Button(parent, SWT.PUSH);
		btnAlarm.setFont(boldFont);
		btnAlarm.setText(Messages.ManualAlarmDialog_Alert);
		btnAlarm.forceFocus();
		gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		gridData.verticalAlignment = GridData.FILL;
		gridData.grabExcessVerticalSpace = true;
		gridData.horizontalSpan = 3;
		btnAlarm.setLayoutData(gridData);
		btnAlarm.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				super.widgetSelected(e);
				// Saving comes before sending, so the entered values are already in alarm.txt even
				// if the send call throws; close() then disposes the fonts.
				saveAlarm();
				ManualAlarm.sendManualAlarm(txtMessage.getText(), txtKeyword.getText(), txtKeywordDesc.getText(), txtStreet.getText(),
						txtHouse.getText(), txtPostalCode.getText(), txtCity.getText(), txtBuilding.getText(), txtAddition.getText(),
						btnPrint.getSelection());
				close();
			}
		});

		// load() is called last, after every Text exists, because it writes into all of them.
		load();

		return parent;
	}

	/**
	 * Removes default buttons
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
	
	}

	/**
	 * Saves the current alarm to file
	 */
	@SuppressWarnings("resource")
	private void saveAlarm() {
		// Writes the nine text values, under the same keys the preference store uses, as one JSON
		// object built by Helper.gson in Cp1252 encoding, replacing any previous alarm.txt. The
		// print flag is not stored.
		IPath stateLocation = Activator.getDefault().getStateLocation();
		File stateFile = stateLocation.append("alarm.txt").toFile(); //$NON-NLS-1$
		PrintWriter writer = null;
		Map<String, String> alarm = new HashMap<>();
		alarm.put("de.jaldavo.monitor.alarmcontributor.keyword", txtKeyword.getText());
		alarm.put("de.jaldavo.monitor.alarmcontributor.city", txtCity.getText());
		alarm.put("de.jaldavo.monitor.alarmcontributor.street", txtStreet.getText());
		alarm.put("de.jaldavo.monitor.alarmcontributor.house", txtHouse.getText());
		alarm.put("de.jaldavo.monitor.alarmcontributor.postalCode", txtPostalCode.getText());
		alarm.put("de.jaldavo.monitor.alarmcontributor.building", txtBuilding.getText());
		alarm.put("de.jaldavo.monitor.alarmcontributor.message", txtMessage.getText());
		alarm.put("de.jaldavo.monitor.alarmcontributor.building_additional", txtAddition.getText());
		alarm.put("de.jaldavo.monitor.alarmcontributor.keyword_desc", txtKeywordDesc.getText());
		try {
			// Any failure while creating or writing the file is both logged and shown through
			// StatusManager; the method then returns, and the caller still goes on to send the
			// alarm.
			writer = new PrintWriter(stateFile, "Cp1252"); //$NON-NLS-1$
			String json = Helper.gson.toJson(alarm);
			writer.println(json);
			writer.flush();
			writer.close();
		} catch (Exception e) {
			StatusManager.getManager().handle(new Status(IStatus.ERROR, Activator.getPluginID(), e.getLocalizedMessage()), StatusManager.LOG | StatusManager.SHOW);
			return;
		} finally {
			if (writer != null) {
				writer.close();
			}
		}
	}

	/**
	 * Loads the alarm from file and fills all controls
	 */
	@SuppressWarnings("resource")
	private void load() {
		// Reads the first line of alarm.txt, parses it with Helper.gson as a string-to-string map
		// and copies each of the nine keys into its Text. The reader is closed right after reading
		// and again in finally.
		IPath stateLocation = Activator.getDefault().getStateLocation();
		File stateFile = stateLocation.append("alarm.txt").toFile(); //$NON-NLS-1$
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(stateFile), "Cp1252")); //$NON-NLS-1$
			String json = reader.readLine();
			reader.close();
			Type collectionType = new TypeToken<Map<String, String>>() {
			}.getType();

			// The keys read here must stay identical to those written in saveAlarm.
			Map<String, String> map = Helper.gson.fromJson(json, collectionType);
			txtKeyword.setText(map.get("de.jaldavo.monitor.alarmcontributor.keyword"));
			txtCity.setText(map.get("de.jaldavo.monitor.alarmcontributor.city"));
			txtStreet.setText(map.get("de.jaldavo.monitor.alarmcontributor.street"));
			txtHouse.setText(map.get("de.jaldavo.monitor.alarmcontributor.house"));
			txtPostalCode.setText(map.get("de.jaldavo.monitor.alarmcontributor.postalCode"));
			txtBuilding.setText(map.get("de.jaldavo.monitor.alarmcontributor.building"));
			txtMessage.setText(map.get("de.jaldavo.monitor.alarmcontributor.message"));
			txtAddition.setText(map.get("de.jaldavo.monitor.alarmcontributor.building_additional"));
			txtKeywordDesc.setText(map.get("de.jaldavo.monitor.alarmcontributor.keyword_desc"));
		} catch (FileNotFoundException e1) {
			// Nothing to do here, es gibt kein gespeichertes Alarm im Dateisystem!
		} catch (IOException e1) {
			// Read errors other than a missing file go to the plugin log only, with no dialog.
			// Because they occur before any setText call, the fields keep their preference-store
			// defaults.
			Activator.getDefault().getLog().log(new Status(IStatus.ERROR, Activator.getPluginID(), Messages.ManualAlarmDialog_CouldNotLoadSavedAlarm, e1));
		} finally {
			if(reader != null) {
				try {
					reader.close();
				} catch (IOException e) {}
			}
		}
	}

	/**
	 * Dispose fonts
	 */
	@Override
	public boolean close() {
		// The shell and its widgets are closed first, so the fonts are disposed only after no
		// control uses them; the isDisposed checks keep a second close from disposing a font
		// twice.
		final boolean closed = super.close();
		if (this.boldFont != null && !this.boldFont.isDisposed()) {
			this.boldFont.dispose();
		}

		if (this.bigFont != null && !this.bigFont.isDisposed()) {
			this.bigFont.dispose();
		}
		
		return closed;
	}
}
