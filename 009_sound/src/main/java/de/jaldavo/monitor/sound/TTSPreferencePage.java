/*
 * Builds the text-to-speech preference page: three boolean switches handled by standard field
 * editors, and a hand-built grid for engine, voice, repeat count and interval, an extra sound
 * file, a help link and a template text with insertable placeholders. The custom controls are
 * filled from the preference store in createFieldEditors. The engine and voice combos update the
 * mode and voice fields through their listeners, and addValue edits the template in place. Nothing
 * custom reaches the store until performOk, which writes the values, tells SoundController the
 * engine choice and rejects non-positive or non-numeric repeat settings.
 */
package de.jaldavo.monitor.sound;

import de.jaldavo.monitor.sound.tts.TTSController;
import de.jaldavo.monitor.sound.tts.TTSVoice;
import de.jaldavo.monitor.sound.tts.enums.ETTSMode;

import java.awt.Desktop;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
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

public class TTSPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {
	
	private Text txtTTS;
	private Text txtRepeat;
	private Text txtRepeatSeconds;
	private Text txtSound;	
	private Combo cmbField;
	private Combo modeField;
	private Combo voiceField;
	
	/**
	 * Current engine choice, set from the stored mode during createFieldEditors and then by the
	 * engine combo; persisted only in performOk.
	 */
	private ETTSMode mode = ETTSMode.INTERNAL;
	/**
	 * Stays null when the voice list is empty; performOk then leaves the stored voice unchanged.
	 */
	private TTSVoice voice = null;
	
	/**
	 * Same order as voiceField's items, so a combo index maps directly to a voice.
	 */
	private List<TTSVoice> lstOfVoices;
	
	
	public TTSPreferencePage() {
		super(GRID);
		setDescription(Messages.TTSPreferencePage_Description);
	}
	
	public void init(IWorkbench workbench) {
		setPreferenceStore(Activator.getDefault().getPreferenceStore());
	}
	
	@Override
	protected void createFieldEditors() {
		// These three booleans are loaded and stored by the field editor machinery; everything
		// built in the composite below is read and written by hand.
		addField(new BooleanFieldEditor("de.jaldavo.monitor.sound.tts.active", Messages.TTSPreferencePage_Read, getFieldEditorParent())); //$NON-NLS-1$
		addField(new BooleanFieldEditor("de.jaldavo.monitor.sound.tts.optimize", Messages.TTSPreferencePage_Otimize, getFieldEditorParent())); //$NON-NLS-1$
		addField(new BooleanFieldEditor("de.jaldavo.monitor.sound.aao", Messages.SoundWorkbenchPreferencePage_AAO, getFieldEditorParent())); //$NON-NLS-1$
		
		Composite c = new Composite(getFieldEditorParent(), SWT.NONE);
		GridData data = new GridData();
		data.grabExcessHorizontalSpace = true;
		data.grabExcessVerticalSpace = true;
		data.horizontalAlignment = GridData.FILL;
		data.verticalAlignment = GridData.FILL;
		c.setLayoutData(data);
		// Three columns: most rows are a label plus a control spanning two cells.
		c.setLayout(new GridLayout(3, false));
		
		Label lblEngine = new Label(c, SWT.NONE);
		lblEngine.setText(Messages.TTSPreferencePage_Engine);
		data = new GridData();
		data.grabExcessHorizontalSpace = true;
		data.horizontalAlignment = GridData.FILL;
		lblEngine.setLayoutData(data);

		modeField = new Combo(c, SWT.DROP_DOWN | SWT.READ_ONLY);
		// Item order fixes the index mapping used below: 0 internal, 1 Balabolka.
		modeField.setItems(new String[] { Messages.TTSPreferencePage_Internal, Messages.TTSPreferencePage_Balabolkia });
		data = new GridData();
		data.grabExcessHorizontalSpace = true;
		data.horizontalAlignment = GridData.FILL;
		data.horizontalSpan = 2;
		modeField.setLayoutData(data);
		modeField.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Any index other than 1 falls back to INTERNAL.
				switch (modeField.getSelectionIndex()) {
				case 1:
					mode = ETTSMode.BALABOLKA;
					break;
				default:
					mode = ETTSMode.INTERNAL;
					break;
				}
				// Voice choice applies only to the internal engine, so the voice combo is disabled
				// for any other mode.
				voiceField.setEnabled(mode == ETTSMode.INTERNAL);
			}
		});
		// The stored string must be the exact name of an ETTSMode constant; valueOf throws
		// IllegalArgumentException for anything else, including an empty string.
		mode = ETTSMode.valueOf(getPreferenceStore().getString("de.jaldavo.monitor.sound.tts.mode")); //$NON-NLS-1$
		
		switch (mode) {
		case BALABOLKA:
			modeField.select(1);
			break;
		default:
			modeField.select(0);
			break;
		}
		
		final Label lblVoice = new Label(c, SWT.NONE);
		lblVoice.setText(Messages.TTSPreferencePage_Language);
		data = new GridData();
		data.grabExcessHorizontalSpace = true;
		data.horizontalAlignment = GridData.FILL;
		lblVoice.setLayoutData(data);

		voiceField = new Combo(c, SWT.DROP_DOWN | SWT.READ_ONLY);
		
		List<String> tmp = new ArrayList<>();
		// Voices come from TTSController, and the combo items are their toString values.
		lstOfVoices = TTSController.getInstance().getLstOfVoices();
		for (TTSVoice v : lstOfVoices) {
			tmp.add(v.toString());
		}
		
		voiceField.setItems(tmp.toArray(new String[tmp.size()]));
		data = new GridData();
		data.grabExcessHorizontalSpace = true;
		data.horizontalAlignment = GridData.FILL;
		data.horizontalSpan = 2;
		voiceField.setLayoutData(data);
		// Applies the listener's rule to the initial mode; the mode listener refers to voiceField,
		// which is assigned before any user selection can fire it.
		voiceField.setEnabled(mode == ETTSMode.INTERNAL);
		voiceField.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (!lstOfVoices.isEmpty()) {
					// The list index equals the combo index because both come from the same list
					// in the same order.
					voice = lstOfVoices.get(voiceField.getSelectionIndex());
				}
			}
		});
		
		String voiceName = getPreferenceStore().getString("de.jaldavo.monitor.sound.tts.voice"); //$NON-NLS-1$
		if (!voiceName.equals("")) { //$NON-NLS-1$
			// The scan does not stop at the first hit, so if two voices share the stored name, the
			// later one is selected.
			for (int i = 0; i < lstOfVoices.size(); i++) {
				TTSVoice v = lstOfVoices.get(i);
				if (v.getName().equals(voiceName)) {
					voiceField.select(i);
					voice = v;
				}
			}
			// A stored name that matches no voice falls back to the first voice.
			if (voice == null && !lstOfVoices.isEmpty()) {
				voice = lstOfVoices.get(0);
				voiceField.select(0);
			}
		} else if (!lstOfVoices.isEmpty()) {
			voice = lstOfVoices.get(0);
			voiceField.select(0);
		}
		
		Label lblRepeat = new Label(c, SWT.NONE);
		lblRepeat.setText(Messages.TTSPreferencePage_NbrRepeats);
		txtRepeat = new Text(c, SWT.BORDER);
		// getInt yields 0 when the key has neither a value nor a default, which performOk would
		// reject.
		txtRepeat.setText(Integer.toString(getPreferenceStore().getInt("de.jaldavo.monitor.sound.tts.repeat"))); //$NON-NLS-1$
		data = new GridData();
		data.grabExcessHorizontalSpace = true;
		data.horizontalAlignment = GridData.FILL;
		data.horizontalSpan = 2;
		txtRepeat.setLayoutData(data);
		
		Label lblSeconds = new Label(c, SWT.NONE);
		lblSeconds.setText(Messages.TTSPreferencePage_HintSeconds);
		txtRepeatSeconds = new Text(c, SWT.BORDER);
		// The same integer read, turned into text by string concatenation.
		txtRepeatSeconds.setText(getPreferenceStore().getInt("de.jaldavo.monitor.sound.tts.repeat.seconds") + ""); //$NON-NLS-1$ //$NON-NLS-2$
		data = new GridData();
		data.grabExcessHorizontalSpace = true;
		data.horizontalAlignment = GridData.FILL;
		data.horizontalSpan = 2;
		txtRepeatSeconds.setLayoutData(data);
		
		Label lblSound = new Label(c, SWT.NONE);
		lblSound.setText(Messages.TTSPreferencePage_PlaySound);
		txtSound = new Text(c, SWT.BORDER);
		data = new GridData();
		data.grabExcessHorizontalSpace = true;
		data.horizontalAlignment = GridData.FILL;
		txtSound.setLayoutData(data);
		txtSound.setText(getPreferenceStore().getString("de.jaldavo.monitor.sound.tts.sound")); //$NON-NLS-1$
		Button btnOpenFile = new Button(c, SWT.PUSH);
		btnOpenFile.setImage(PlatformUI.getWorkbench().getSharedImages()
				.getImage(ISharedImages.IMG_OBJ_FOLDER));
		btnOpenFile.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				super.widgetSelected(e);
				FileDialog dia = new FileDialog(getShell(), SWT.OPEN);
				dia.setFilterExtensions(new String[] { "*.wav" }); //$NON-NLS-1$

				final String filePath = dia.open();

				// Cancel leaves the field as it was; the path is stored only in performOk.
				if (filePath != null) {
					txtSound.setText(filePath);
					txtSound.setSelection(txtSound.getText().length());
				}
			}
		});
		
		Link link = new Link(c, SWT.NONE);
		link.setText(Messages.TTSPreferencePage_HelpLink);
		data = new GridData();
		data.grabExcessHorizontalSpace = true;
		data.horizontalAlignment = GridData.FILL;
		data.horizontalSpan = 3;
		link.setLayoutData(data);
		link.addListener (SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				try {
					// Opens the help page in the system browser; any failure, including missing
					// desktop support, shows an information dialog instead.
					Desktop.getDesktop().browse(new URI("https://docs.example/wiki/tts")); //$NON-NLS-1$
				} catch (Exception e) {
					MessageDialog.openInformation(getShell(), Messages.TTSPreferencePage_CouldNotOpenBrowser, Messages.TTSPreferencePage_OpenBrowser);
				}
			}
		});
		
		// Item order fixes the placeholder chosen in addValue: indexes 0 to 7 map to fixed names,
		// and index 8 asks for a custom name.
		cmbField = new Combo(c, SWT.DROP_DOWN | SWT.READ_ONLY);
		cmbField.setItems(new String[] { 
				Messages.TTSPreferencePage_Message,
				Messages.TTSPreferencePage_Keyword,
				Messages.TTSPreferencePage_KeywordDesc,
				Messages.TTSPreferencePage_KeywordMisc,
				Messages.TTSPreferencePage_Address,
				Messages.TTSPreferencePage_Location,
				Messages.TTSPreferencePage_Longdescription,
				Messages.TTSPreferencePage_AAO,
				Messages.TTSPreferencePage_OwnValue });
		cmbField.select(0);
		data = new GridData();
		data.grabExcessHorizontalSpace = true;
		data.horizontalAlignment = GridData.FILL;
		data.horizontalSpan = 2;
		cmbField.setLayoutData(data);
		
		Button btnAdd = new Button(c, SWT.PUSH);
		btnAdd.setImage(PlatformUI.getWorkbench().getSharedImages()
				.getImage(ISharedImages.IMG_OBJ_ADD));
		btnAdd.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				super.widgetSelected(e);
				addValue();
			}
		});
		data = new GridData();
		btnAdd.setLayoutData(data);
		
		// Multi-line template text; addValue appends placeholders to it.
		txtTTS = new Text(c, SWT.BORDER | SWT.MULTI);
		data = new GridData();
		data.grabExcessHorizontalSpace = true;
		data.grabExcessVerticalSpace = true;
		data.horizontalAlignment = GridData.FILL;
		data.verticalAlignment = GridData.FILL;
		data.horizontalSpan = 3;
		txtTTS.setLayoutData(data);
		txtTTS.setText(getPreferenceStore().getString("de.jaldavo.monitor.sound.tts.text")); //$NON-NLS-1$
	}
	
	/**
	 * Appends a space and a placeholder in the form &name& to the template; for example, text
	 * Alarm with index 1 becomes Alarm &keyword&. Index 8 opens a dialog pre-filled with address
	 * whose validator accepts only word characters. On cancel the text is set back unchanged.
	 */
	private void addValue() {
		String text = txtTTS.getText();
		switch (cmbField.getSelectionIndex()) {
		case 0:
			text = NLS.bind("{0} &{1}&", text, "pluginmessage"); //$NON-NLS-1$ //$NON-NLS-2$
			break;
		case 1:
			text = NLS.bind("{0} &{1}&", text, "keyword"); //$NON-NLS-1$ //$NON-NLS-2$
			break;
		case 2:
			text = NLS.bind("{0} &{1}&", text, "keyword_description"); //$NON-NLS-1$ //$NON-NLS-2$
			break;
		case 3:
			text = NLS.bind("{0} &{1}&", text, "keyword_misc"); //$NON-NLS-1$ //$NON-NLS-2$
			break;
		case 4:
			text = NLS.bind("{0} &{1}&", text, "address"); //$NON-NLS-1$ //$NON-NLS-2$
			break;
		case 5:
			text = NLS.bind("{0} &{1}&", text, "location"); //$NON-NLS-1$ //$NON-NLS-2$
			break;
		case 6:
			text = NLS.bind("{0} &{1}&", text, "longdescription"); //$NON-NLS-1$ //$NON-NLS-2$
			break;
		case 7:
			text = NLS.bind("{0} &{1}&", text, "aao"); //$NON-NLS-1$ //$NON-NLS-2$
			break;
		default:
			InputDialog dlg = new InputDialog(getShell(), Messages.TTSPreferencePage_DlgTitle, Messages.TTSPreferencePage_DlgText, "address", new IInputValidator() { //$NON-NLS-1$
				
				@Override
				public String isValid(String newText) {
					// An empty entry also matches; the dialog keeps OK enabled only while this
					// returns null.
					if (newText.matches("[\\w_]*")) { //$NON-NLS-1$
						return null;
					} 
					return Messages.TTSPreferencePage_Validator;
				}
			});
			if (dlg.open() == InputDialog.OK) {
				text = NLS.bind("{0} &{1}&", text, dlg.getValue()); //$NON-NLS-1$
			}
			break;
		}
		
		txtTTS.setText(text);
	}
	
	@Override
	protected void performDefaults() {
		// Resets the boolean editors; of the hand-built fields only the template text is reset, to
		// the store's default, and only on screen until OK.
		super.performDefaults();
		txtTTS.setText(getPreferenceStore().getDefaultString("de.jaldavo.monitor.sound.tts.text")); //$NON-NLS-1$
	}
	
	@Override
	public boolean performOk() {
		boolean ok = super.performOk();
		// Text, sound, mode and voice are written before the numbers are checked, so they are kept
		// even when a repeat value is rejected below.
		getPreferenceStore().setValue("de.jaldavo.monitor.sound.tts.text", txtTTS.getText()); //$NON-NLS-1$
		getPreferenceStore().setValue("de.jaldavo.monitor.sound.tts.sound", txtSound.getText()); //$NON-NLS-1$
		getPreferenceStore().setValue("de.jaldavo.monitor.sound.tts.mode", mode.name()); //$NON-NLS-1$
		// Pushes the engine choice into SoundController immediately, not only into the store.
		SoundController.getInstance().setUseInternalTTSEngine(mode == ETTSMode.INTERNAL);
		if (voice != null) {
			getPreferenceStore().setValue("de.jaldavo.monitor.sound.tts.voice", voice.getName()); //$NON-NLS-1$
		}
		
		try {
			// Text such as abc or an empty field throws NumberFormatException, and 0 or a negative
			// value fails the check; both set the error message and return false, which keeps the
			// preference dialog open. A value such as 3 is stored.
			int tmp = Integer.parseInt(txtRepeat.getText());
			if (tmp <= 0) {
				setErrorMessage(Messages.TTSPreferencePage_ValidNumberRepeats);	
				return false;
			}
			getPreferenceStore().setValue("de.jaldavo.monitor.sound.tts.repeat", tmp); //$NON-NLS-1$
		} catch (Exception e) {
			setErrorMessage(Messages.TTSPreferencePage_ValidNumberRepeats);	
			return false;
		}
		try {
			// The same rule applies to the seconds field, which is checked only after the repeat
			// count has passed.
			int tmp = Integer.parseInt(txtRepeatSeconds.getText());
			if (tmp <= 0) {
				setErrorMessage(Messages.TTSPreferencePage_ValidNumberSeconds);	
				return false;
			}
			getPreferenceStore().setValue("de.jaldavo.monitor.sound.tts.repeat.seconds", tmp); //$NON-NLS-1$
		} catch (Exception e) {
			setErrorMessage(Messages.TTSPreferencePage_ValidNumberSeconds);	
			return false;
		}
		// Returns the base result only when both numbers are valid.
		return ok;
	}
}
