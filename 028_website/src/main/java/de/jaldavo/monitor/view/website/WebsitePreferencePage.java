/*
 * Builds the preference page for the website view: field editors for the rendering engine, refresh
 * interval and refresh mode, a source combo whose last entry asks for free text, and a keyword
 * list with add and remove buttons and a URL box, all backed by the shared WebsiteController. The
 * currentKeyword field records which keyword the URL box belongs to, and its text is written back
 * to the controller before another keyword takes over the box. performOk stores the source text,
 * writes back the current URL, saves the controller, restarts its refresh timer and offers a
 * workbench restart when the engine changed. init must run before createFieldEditors, since it
 * sets the controller and textSource that the widgets use.
 */
package de.jaldavo.monitor.view.website;

import de.jaldavo.monitor.view.utils.SmartComboFieldEditor;
import de.jaldavo.monitor.view.utils.SourceCombo;
import de.jaldavo.monitor.view.website.controller.WebsiteController;

import java.util.Arrays;
import java.util.NoSuchElementException;

import javax.management.openmbean.KeyAlreadyExistsException;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.statushandlers.StatusManager;

/**
 * Einstellungen für das Browser-Modul.
 * 
 */
public class WebsitePreferencePage extends FieldEditorPreferencePage  implements
		IWorkbenchPreferencePage {
	
	/**
	 * Preference key of the rendering engine; performOk reads it before and after storing to
	 * detect a change.
	 */
	final private static String KEY_ENGINE = "de.jaldavo.monitor.view.website.browser";
	
	/**
	 * Shows the URL of currentKeyword; select() disables and empties it unless exactly one list
	 * entry is selected.
	 */
	private Text txtURL;
	
	private SourceCombo sourceCombo;
	
	private List list;
	
	private ToolItem itemAdd;
	
	private ToolItem itemRemove;
	
	private WebsiteController controller;
	
	/**
	 * Keyword whose URL the URL box is showing, or null when none; its URL is copied from the box
	 * into the controller before switching keywords and in performOk.
	 */
	private String currentKeyword;
	
	/**
	 * Source field value, read from the store in init, changed by the combo or its input dialog,
	 * and written back to the store only in performOk.
	 */
	private String textSource;

	/**
	 * Standardkonstruktor für die Einstellungen.
	 */
	public WebsitePreferencePage() {
		// GRID lays the field editors out in two columns, which is why the extra widgets below use
		// horizontalSpan 2 to fill a whole row.
		super(GRID);
		setDescription(Messages.WebsitePreferencePage_Description);
	}

	@Override
	public void init(IWorkbench workbench) {
		setPreferenceStore(Activator.getDefault().getPreferenceStore());
		controller = WebsiteController.getInstance();
		// Read here so that createFieldEditors can preselect the matching combo entry.
		textSource = getPreferenceStore().getString("de.jaldavo.monitor.view.website.field");
	}

	@Override
	protected void createFieldEditors() {
		// Each row is a pair of two strings handed to SmartComboFieldEditor; tmp is reused with
		// new arrays for the two later editors.
		String[][] tmp = new String[2][2];
		tmp[0] = new String[]{Messages.WebsitePreferencePage_IE, Messages.WebsitePreferencePage_KeyIE};
		tmp[1] = new String[]{Messages.WebsitePreferencePage_Chromium, Messages.WebsitePreferencePage_KeyChromium};
		addField(new SmartComboFieldEditor(KEY_ENGINE, Messages.WebsitePreferencePage_Rendering, tmp, getFieldEditorParent()));
		
		Label sourceComboLabel = new Label(getFieldEditorParent(), SWT.NONE);
		sourceComboLabel.setText(Messages.WebsitePreferencePage_Field);
		
		sourceCombo = new SourceCombo(getFieldEditorParent(), SWT.DROP_DOWN | SWT.READ_ONLY);
		GridData gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalAlignment = GridData.FILL;
		sourceCombo.setLayoutData(gridData);
		
		// Rejects only the exact empty string; input of spaces alone passes.
		final IInputValidator validator = new IInputValidator() {

			@Override
			public String isValid(String newText) {
				if (newText.equals(""))
					return Messages.WebsitePreferencePage_Validator;
				return null;
			}
		};
		
		sourceCombo.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				super.widgetSelected(e);
				// The last combo item stands for free-text input: the dialog starts with the
				// current textSource, and on cancel textSource stays as it was while the combo
				// remains on the last item.
				if (sourceCombo.getSelectionIndex() == sourceCombo.getItemCount() - 1) {
					final InputDialog dlg = new InputDialog(getShell(), Messages.WebsitePreferencePage_InputTitle, Messages.WebsitePreferencePage_InputMessage, textSource, validator);
					if (dlg.open() == Window.OK) {
						textSource = dlg.getValue();
					}
				} else {
					textSource = sourceCombo.getSource();
				}
			}
		});
		
		// A stored source that matches no combo entry (index -1) selects the last item, so a
		// custom value shows as the free-text choice and textSource is kept.
		int index = sourceCombo.getIndexFromCombo(textSource);
		if (index == -1) {
			sourceCombo.select(sourceCombo.getItemCount() - 1);
		} else {
			sourceCombo.select(index);
		}
		
		tmp = new String[4][2];
		tmp[0] = new String[]{Messages.WebsitePreferencePage_None, "de.jaldavo.monitor.view.website.refresh.none"};
		tmp[1] = new String[]{Messages.WebsitePreferencePage_EveryMinute, "de.jaldavo.monitor.view.website.refresh.1minute"};
		tmp[2] = new String[]{Messages.WebsitePreferencePage_Every10Minutes, "de.jaldavo.monitor.view.website.refresh.10minutes"};
		tmp[3] = new String[]{Messages.WebsitePreferencePage_AtAlarm, "de.jaldavo.monitor.view.website.refresh.alarm"};
		addField(new SmartComboFieldEditor("de.jaldavo.monitor.view.website.refresh", Messages.WebsitePreferencePage_Refresh, tmp, getFieldEditorParent()));
		
		tmp = new String[2][2];
		tmp[0] = new String[]{Messages.WebsitePreferencePage_OnlyAlarms, "de.jaldavo.monitor.view.website.refresh.mode.alarm"};
		tmp[1] = new String[]{Messages.WebsitePreferencePage_Everything, "de.jaldavo.monitor.view.website.refresh.mode.all"};
		addField(new SmartComboFieldEditor("de.jaldavo.monitor.view.website.refresh.mode", Messages.WebsitePreferencePage_WhatCountsAsAlarm, tmp, getFieldEditorParent()));
		
		createToolBar();
		
		gridData = new GridData();
		gridData.horizontalSpan = 2;
		gridData.horizontalAlignment = GridData.FILL;
		gridData.verticalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = true;
		// MULTI lets the remove button delete several keywords at once, while the URL box is only
		// editable with exactly one selected.
		list = new List(getFieldEditorParent(), SWT.BORDER | SWT.MULTI);
		list.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				select();
			}
		});
		list.setLayoutData(gridData);
		list.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseDoubleClick(MouseEvent e) {
				super.mouseDoubleClick(e);
				if (list.getSelectionCount() == 0) {
					return;
				}
				// Renaming uses the first selected keyword; the new name is added with the old URL
				// before the old one is removed, so a duplicate name leaves the old entry
				// untouched and only reports the error.
				final String oldValue = list.getSelection()[0];
				final InputDialog dlg = new InputDialog(Display.getCurrent().getActiveShell(), Messages.WebsitePreferencePage_ChangeKeywordTitle, Messages.WebsitePreferencePage_ChangeKeywordDescription, oldValue, null);
				if (dlg.open() == Window.OK && !oldValue.equals(dlg.getValue())) {
					String website = controller.getURL(oldValue);
					try {
						controller.addWebsite(dlg.getValue(), website);
					} catch (KeyAlreadyExistsException ex) {
						StatusManager.getManager().handle(new Status(IStatus.ERROR, "de.jaldavo.monitor.view.website", ex.getLocalizedMessage()), StatusManager.LOG | StatusManager.SHOW);
						return;
					}
					controller.removeWebsite(oldValue);
					// The list is rebuilt and its first sorted entry selected, while
					// currentKeyword is set to the new name.
					updateList();
					if (list.getItemCount() > 0) {
						list.setSelection(0);
						itemRemove.setEnabled(true);
					} else {
						itemRemove.setEnabled(false);
						txtURL.setText("");
					}
					currentKeyword = dlg.getValue();
				}
			}
		});
		
		Group group = new Group(getFieldEditorParent(), SWT.SHADOW_IN);
		group.setLayout(new FillLayout());
		group.setText(Messages.WebsitePreferencePage_URL);
		txtURL = new Text(group, SWT.BORDER);
		gridData = new GridData();
		gridData.horizontalSpan = 2;
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		group.setLayoutData(gridData);
		
		Label lblHint = new Label(getFieldEditorParent(), SWT.WRAP);
		lblHint.setText(Messages.WebsitePreferencePage_Hint);
		lblHint.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_DARK_GRAY));
		lblHint.setBackground(getFieldEditorParent().getBackground());
		gridData = new GridData();
		gridData.horizontalSpan = 2;
		lblHint.setLayoutData(gridData);
		
		updateList();
	}
	
	/**
	 * Writes the URL box back to the previous keyword before loading the next one; e.g. with "a"
	 * shown and "b" clicked, the box text becomes a's URL and then b's URL is loaded. The remove
	 * button is enabled even when the selection became empty.
	 */
	private void select() {
		itemRemove.setEnabled(true);
		if (currentKeyword != null) {
			controller.setWebsite(currentKeyword, txtURL.getText());
		}
		if (list.getSelectionCount() != 1) {
			txtURL.setEnabled(false);
			txtURL.setText("");
			currentKeyword = null;
		} else {
			currentKeyword = list.getSelection()[0];
			txtURL.setEnabled(true);
			txtURL.setText(controller.getURL(currentKeyword));
			// Puts the caret at the end of the loaded URL.
			txtURL.setSelection(txtURL.getText().length());
			txtURL.forceFocus();
		}
	}
	
	private void createToolBar() {
		ToolBar toolBar = new ToolBar(getFieldEditorParent(), SWT.RIGHT);
		itemAdd = new ToolItem(toolBar, SWT.PUSH);
		itemAdd.setImage(PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_ADD));
		itemAdd.setToolTipText(Messages.WebsitePreferencePage_AddWebsite);
		itemAdd.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// A new keyword starts with an empty URL; the previous keyword's box text is
				// stored after the add succeeds, and a name the controller already holds raises
				// KeyAlreadyExistsException, which is logged and shown.
				final InputDialog dlg = new InputDialog(Display.getCurrent().getActiveShell(), Messages.WebsitePreferencePage_AddKeywordTitle, Messages.WebsitePreferencePage_NewKeyword, "", null);
				if (dlg.open() == Window.OK) {
					try {
						if (!txtURL.isEnabled()) {
							txtURL.setEnabled(true);
						}
						String keyword = dlg.getValue();
						controller.addWebsite(keyword, "");
						if (currentKeyword != null) {
							controller.setWebsite(currentKeyword, txtURL.getText());
							txtURL.setText("");
						}
						currentKeyword = keyword;
						updateList();
						// Finds the new keyword in the sorted list by exact match and selects it.
						for (int i = 0; i < list.getItems().length; i++) {
							if (list.getItems()[i].equals(keyword)) {
								list.setSelection(i);
								break;
							}
						}
						txtURL.forceFocus();
					} catch (KeyAlreadyExistsException ex) {
						StatusManager.getManager().handle(new Status(IStatus.ERROR, "de.jaldavo.monitor.view.website", ex.getLocalizedMessage()), StatusManager.LOG | StatusManager.SHOW);
					}
				}
			}
		});
		
		itemRemove = new ToolItem(toolBar, SWT.PUSH);
		itemRemove.setImage(PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_ETOOL_DELETE));
		itemRemove.setToolTipText(Messages.WebsitePreferencePage_RemoveEntry);
		itemRemove.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Each selected keyword is removed on its own; one the controller does not know is
				// logged and shown, and the rest are still removed.
				for (String selected : list.getSelection()) {
					try {
						controller.removeWebsite(selected);
					} catch (NoSuchElementException ex) {
						StatusManager.getManager().handle(new Status(IStatus.ERROR, "de.jaldavo.monitor.view.website", ex.getLocalizedMessage()), StatusManager.LOG | StatusManager.SHOW);
					}
				}
				updateList();
				if (list.getItemCount() > 0) {
					list.setSelection(0);
					currentKeyword = list.getItem(0);
					txtURL.setText(controller.getURL(currentKeyword));
					// Remove stays disabled when the first remaining entry equals the Default
					// message text.
					itemRemove.setEnabled(!currentKeyword.equals(Messages.WebsitePreferencePage_Default));
				} else {
					itemRemove.setEnabled(false);
					txtURL.setText("");
				}
			}
		});
		// Disabled until a list selection enables it.
		itemRemove.setEnabled(false);
	}
	
	private void updateList() {
		// Arrays.sort uses natural string order, so uppercase sorts before lowercase, e.g. "Zeta"
		// before "alpha".
		String[] arr = controller.getKeywords().toArray(new String[controller.getKeywords().size()]);
		Arrays.sort(arr);
		list.setItems(arr);
	}
	
	@Override
	protected void performDefaults() {
		// Resets the field editors and the source combo to its first entry; the keyword list and
		// URLs are left unchanged.
		super.performDefaults();
		sourceCombo.select(0);
		textSource = sourceCombo.getSource();
	}
	
	@Override
	public boolean performOk() {
		// super.performOk writes the field editor values into the store, so reading the engine key
		// before and after shows whether it changed.
		final String currentEngine = getPreferenceStore().getString(KEY_ENGINE);
		boolean ok = super.performOk();
		final String newEngine = getPreferenceStore().getString(KEY_ENGINE);
		getPreferenceStore().setValue("de.jaldavo.monitor.view.website.field", textSource);
		if (currentKeyword != null) {
			controller.setWebsite(currentKeyword, txtURL.getText());
		}
		controller.save();
		// The timer is stopped and started again on every OK, whether or not the refresh settings
		// changed.
		controller.stopRefreshTimer();
		controller.startRefreshTimer();
		// A restart is offered only when the engine value differs, and only happens if the user
		// agrees; ok is returned either way.
		if (!newEngine.equals(currentEngine)) {
			boolean restart = MessageDialog.openQuestion(getShell(), Messages.WebsitePreferencePage_RestartTitle, Messages.WebsitePreferencePage_RestartMessage);
			if (restart) {
				PlatformUI.getWorkbench().restart();
			}
		}
		return ok;
	}
}
