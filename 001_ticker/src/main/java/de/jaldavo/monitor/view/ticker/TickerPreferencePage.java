/*
 * Builds a preference page for the ticker: two boolean flags, a source-mode combo, an additional
 * source picked from a SourceCombo or typed in a dialog, and a list of keywords, each tied to an
 * information text. Keywords and their texts live in the shared TickerController instance. The
 * page shows them as a sorted list and writes the text area back to the controller before the
 * selection changes, before a keyword is added or renamed, and when the page is confirmed. The
 * field currentKeyword records which keyword the text area belongs to. performOk then pushes the
 * stored flags and source to the controller, reloads the source and saves the data.
 */
package de.jaldavo.monitor.view.ticker;

import de.jaldavo.monitor.view.ticker.controller.TickerController;
import de.jaldavo.monitor.view.ticker.controller.TickerException;
import de.jaldavo.monitor.view.utils.SmartComboFieldEditor;
import de.jaldavo.monitor.view.utils.SourceCombo;

import java.util.Arrays;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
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
 * Preference page for ticker. Allows to set information/keywords, which are
 * shown in the ticker.
 */
public class TickerPreferencePage extends FieldEditorPreferencePage implements
		IWorkbenchPreferencePage {

	/**
	 * Sorted keywords from the controller; several can be selected, but the text area is bound to
	 * a keyword only when exactly one is selected.
	 */
	private List list;
	private ToolItem itemAdd;	
	private ToolItem itemAddDefault;	
	/**
	 * Disabled when created and whenever the list becomes empty; select() enables it again.
	 */
	private ToolItem itemRemove;

	private Text text;
	/**
	 * Additional source value; read from the preference store in init, changed by the combo or the
	 * custom-source dialog, and written back only in performOk.
	 */
	private String textSource;
	private SourceCombo sourceCombo;

	/**
	 * Owns the images created for the toolbar and is tied to the field editor parent, so they are
	 * disposed with it.
	 */
	private LocalResourceManager resources;
	
	private TickerController controller;
	/**
	 * Keyword whose information the text area currently shows, or null; its text must be written
	 * to the controller before this changes or the text area is overwritten.
	 */
	private String currentKeyword;
	
	public TickerPreferencePage() {
		super(GRID);
		setDescription(Messages.TickerPreferencePage_Desc);
	}
	
	@Override
	public void init(IWorkbench workbench) {
		setPreferenceStore(Activator.getDefault().getPreferenceStore());
		controller = TickerController.getInstance();
		// Read here because createFieldEditors uses it to choose the initial combo entry.
		textSource = getPreferenceStore().getString("de.jaldavo.monitor.view.ticker.additional");
	}

	@Override
	protected void createFieldEditors() {
    	// Must exist before createToolBar, which creates the add-default image through it.
    	resources = new LocalResourceManager(JFaceResources.getResources(), getFieldEditorParent());
		
		addField(new BooleanFieldEditor("de.jaldavo.monitor.view.ticker.colorChange", 
				Messages.TickerPreferencePage_ColorChange, 
				getFieldEditorParent()));
		addField(new BooleanFieldEditor("de.jaldavo.monitor.view.ticker.showkey", 
				Messages.TickerPreferencePage_ShowKey, 
				getFieldEditorParent()));
		
		// Each row pairs a display label with the value string for the source preference.
		String[][] tmp = new String[3][2];
		
		tmp[0] = new String[] {Messages.TickerPreferencePage_SourceOnly, "de.jaldavo.monitor.view.ticker.source.direct"}; 
		tmp[1] = new String[] {Messages.TickerPreferencePage_SourceField, "de.jaldavo.monitor.view.ticker.source.field"};
		tmp[2] = new String[] {Messages.TickerPreferencePage_SourceBoth, "de.jaldavo.monitor.view.ticker.source.both"};
		addField(new SmartComboFieldEditor("de.jaldavo.monitor.view.ticker.source", Messages.TickerPreferencePage_Source, tmp, getFieldEditorParent()));
		
		Label sourceComboLabel = new Label(getFieldEditorParent(), SWT.NONE);	
		sourceComboLabel.setText(Messages.TickerPreferencePage_Additional);
		
		// Used only by the custom-source dialog; an empty entry returns the error message, and
		// null means the input is accepted.
		final IInputValidator validator = new IInputValidator() {
			@Override
			public String isValid(String newText) {
				if (newText.equals("")) return Messages.TickerPreferencePage_Validator;//$NON-NLS-1$
				return null;
			}
		};
		
		sourceCombo = new SourceCombo(getFieldEditorParent(), SWT.DROP_DOWN | SWT.READ_ONLY);
		GridData gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalAlignment = GridData.FILL;
		
		sourceCombo.setLayoutData(gridData);
		sourceCombo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				super.widgetSelected(e);
				// the last entry lets the user enter a custom source
				if (sourceCombo.getSelectionIndex() == sourceCombo.getItemCount()-1) {
					// Cancelling keeps the previous textSource even though the combo now shows the
					// last entry.
					InputDialog dlg = new InputDialog(getShell(), Messages.TickerPreferencePage_DialogTitle, Messages.TickerPreferencePage_DialogMessage, textSource, validator);
					if (dlg.open() == Window.OK) {
						textSource = dlg.getValue();
					}
				}else {
					textSource = sourceCombo.getSource();
				}
			}
		});
		
		// A stored source that the combo does not list (index -1) is shown as the custom last
		// entry, so a typed value appears selected again when the page reopens.
		int index = sourceCombo.getIndexFromCombo(this.textSource);
		if (index == -1) {
			sourceCombo.select(sourceCombo.getItemCount()-1);
		}else {
			sourceCombo.select(index);			
		}
		
		createToolBar();
		
		// Created after the toolbar, so it follows the toolbar in the parent's grid.
		list = new List (getFieldEditorParent(), SWT.MULTI | SWT.BORDER);
		list.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				select();			
			}
		});
		list.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				super.mouseDoubleClick(e);
				// Renaming works only on a single selection; a cancelled dialog or an unchanged
				// name does nothing.
				if (list.getSelectionCount() == 1) {
					
					String oldValue = list.getSelection()[0];
					
					InputDialog dlg = new InputDialog(Display.getCurrent().getActiveShell(), Messages.TickerPreferencePage_AddClue, Messages.TickerPreferencePage_AddClueTitle, oldValue,null);
					if (dlg.open() == Window.OK && !oldValue.equals(dlg.getValue())) {
						// Writes pending edits first, so the information fetched just below
						// includes them if the renamed keyword is the current one.
						if (currentKeyword != null) {
							controller.setInformation(currentKeyword, text.getText());
							currentKeyword = null;
						}
						// A rename is done as add-new then remove-old with the copied information;
						// if addInformation throws, the remove is skipped and the old keyword
						// stays.
						String information = controller.getInformation(oldValue);
						try {
							controller.addInformation(dlg.getValue(), information);
							controller.removeInformation(oldValue);
						} catch (TickerException e1) {
							StatusManager.getManager().handle(new Status(IStatus.ERROR, "de.jaldavo.monitor.view.ticker", e1.getLocalizedMessage()), StatusManager.LOG | StatusManager.SHOW);
						}
						
						// After the rebuild the first item is selected, not the renamed one;
						// currentKeyword is already null, so select() loads text without writing
						// anything back.
						updateList();
						if (list.getItemCount() > 0) {
							list.setSelection(0);
							select();
							itemRemove.setEnabled(true);
						} else {
							itemRemove.setEnabled(false);
							text.setText("");//$NON-NLS-1$
						}
					}
				}
			}
		});

		gridData = new GridData();
		gridData.horizontalSpan = 2;
		gridData.horizontalAlignment = GridData.FILL;
		gridData.verticalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = true;
		list.setLayoutData(gridData);

		// The text area fills the group through FillLayout, so the grid layout data goes on the
		// group instead.
		Group group = new Group(getFieldEditorParent(), SWT.FILL);
		group.setLayout(new FillLayout());
		group.setText(Messages.TickerPreferencePage_InformationText);
		
		text = new Text(group, SWT.MULTI | SWT.BORDER);
		gridData = new GridData();
		gridData.horizontalSpan = 2;
		gridData.horizontalAlignment = GridData.FILL;
		gridData.verticalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = true;
		
		group.setLayoutData(gridData);
		
		updateList();
	}
	
	/**
	 * Writes the text of the previous keyword to the controller, then binds the text area to the
	 * single selected keyword, or clears and disables it when zero or several are selected.
	 */
	private void select() {
		itemRemove.setEnabled(true);
		
		if (currentKeyword != null) {
			controller.setInformation(currentKeyword, text.getText());
		}

		if (list.getSelectionCount() != 1) {
			text.setEnabled(false);
			text.setText("");
			currentKeyword = null;
		} else {
			currentKeyword = list.getSelection()[0];
			text.setEnabled(true);
			text.setText(controller.getInformation(currentKeyword));
			text.forceFocus();
		}
	}
	
	private void createToolBar() {
		final ToolBar toolBar = new ToolBar(getFieldEditorParent(), SWT.RIGHT);
		itemAdd = new ToolItem(toolBar, SWT.PUSH);
		itemAdd.setImage(PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_ADD));
		itemAdd.setToolTipText(Messages.TickerPreferencePage_AddInformation);
		itemAdd.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				
				// No validator here, so the dialog itself does not reject an empty keyword.
				InputDialog dlg = new InputDialog(Display.getCurrent().getActiveShell(), Messages.TickerPreferencePage_AddClue, Messages.TickerPreferencePage_AddClueTitle, "", null);//$NON-NLS-1$
				
				if (dlg.open() == Window.OK) {
					try {
						String keyword = dlg.getValue();
						controller.addInformation(keyword, "");//$NON-NLS-1$
						if (!text.isEnabled()) text.setEnabled(true);
						// Saves the text of the previously bound keyword before the text area is
						// rebound to the new keyword with empty information.
						if (currentKeyword != null) {
							controller.setInformation(currentKeyword, text.getText());
							
							currentKeyword = null;
							text.setText("");//$NON-NLS-1$
						}

						// The new keyword becomes current, and the loop finds it in the rebuilt
						// sorted list by linear search; select() is not called, so the controller
						// keeps the empty text until the next flush.
						currentKeyword = keyword;
						updateList();
						
						for (int i = 0; i < list.getItems().length; i++) {
							if (list.getItems()[i].equals(keyword)) {
								list.setSelection(i);
								break;
							}
						}
						
						text.forceFocus();
					}catch (TickerException ex) {
						StatusManager.getManager().handle(new Status(IStatus.ERROR, "de.jaldavo.monitor.view.ticker", ex.getLocalizedMessage()), StatusManager.LOG | StatusManager.SHOW);
					}
				}
			}
		});
		
		itemAddDefault = new ToolItem(toolBar, SWT.PUSH);
		itemAddDefault.setImage(resources.createImage(Activator.getImageDescriptor("/icons/add_default.png")));
		itemAddDefault.setToolTipText(Messages.TickerPreferencePage_Default);
		itemAddDefault.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				try {
					// Same steps as the add button, but with the fixed keyword "Standard" and no
					// dialog.
					String keyword = "Standard";
					controller.addInformation(keyword, "");//$NON-NLS-1$
					if (!text.isEnabled()) text.setEnabled(true);
					if (currentKeyword != null) {
						controller.setInformation(currentKeyword, text.getText());
						
						currentKeyword = null;
						text.setText("");//$NON-NLS-1$
					}

					currentKeyword = keyword;
					updateList();
					
					for (int i = 0; i < list.getItems().length; i++) {
						if (list.getItems()[i].equals(keyword)) {
							list.setSelection(i);
							break;
						}
					}
					
					text.forceFocus();
				}catch (TickerException ex) {
					StatusManager.getManager().handle(new Status(IStatus.ERROR, "de.jaldavo.monitor.view.ticker", ex.getLocalizedMessage()), StatusManager.LOG | StatusManager.SHOW);
				}
			}
		});
		
		itemRemove = new ToolItem(toolBar, SWT.PUSH);
		itemRemove.setImage(PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_ETOOL_DELETE));
		itemRemove.setToolTipText(Messages.TickerPreferencePage_RemoveInformation);
		itemRemove.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Each selected keyword is removed on its own; a failure is logged and shown, and
				// the remaining ones are still processed.
				for (final String selected : list.getSelection()) {
					try {
						controller.removeInformation(selected);
					} catch (TickerException ex) {
						StatusManager.getManager().handle(new Status(IStatus.ERROR, "de.jaldavo.monitor.view.ticker", ex.getLocalizedMessage()), StatusManager.LOG | StatusManager.SHOW);
					}
				}
				// Cleared before select() runs, so the text of a removed keyword is not written
				// back.
				currentKeyword = null;
				text.setText(""); //$NON-NLS-1$
				updateList();
				
				if (list.getItemCount() > 0) {
					list.setSelection(0);
					select();
					itemRemove.setEnabled(true);
				} else {
					itemRemove.setEnabled(false);
					text.setText("");//$NON-NLS-1$
				}
			}
		});
		itemRemove.setEnabled(false);
	}
	
	private void updateList() {
		// Copied to an array and sorted in natural String order, which is case-sensitive: "b",
		// "a", "A" become "A", "a", "b".
		String[] arr = controller.getKeywords().toArray(new String[controller.getKeywords().size()]);
		Arrays.sort(arr);
		list.setItems(arr);
	}

	@Override
	protected void performDefaults() {
		super.performDefaults();
		// Only the text area is cleared; the keywords and their information in the controller stay
		// unchanged.
		text.setText("");//$NON-NLS-1$
	}
	
	@Override
	public boolean performOk() {
		// The field editors are stored first, so the getBoolean calls below read the values just
		// confirmed.
		boolean ok = super.performOk();
		
		// Writes text-area edits that no selection change has flushed yet.
		if (currentKeyword != null) controller.setInformation(currentKeyword, text.getText());
		
		getPreferenceStore().setValue("de.jaldavo.monitor.view.ticker.additional", textSource);
		controller.setChangeColor(getPreferenceStore().getBoolean("de.jaldavo.monitor.view.ticker.colorChange"));
		controller.setAdditional(textSource);
		controller.setShowKey(getPreferenceStore().getBoolean("de.jaldavo.monitor.view.ticker.showkey"));
		// The controller receives all new settings before loadSource and saveData run.
		controller.loadSource();
		controller.saveData();
		
		return ok;
	}

}
