/*
 * Shows and stores the feedback settings through the preference store of the feedback plug-in.
 * Checkboxes and three combos are standard field editors, so the page loads and saves them itself.
 * A "collect" checkbox with a minutes text field is built by hand, read from the store when
 * created and written back in performOk. Helper methods can also build a mapping table with a
 * toolbar over the mappings held by FeedbackController. Wizards change those mappings, the table
 * is refreshed afterwards, and the remove item follows the table selection.
 */
package de.jaldavo.monitor.view.feedback.pref;

import de.jaldavo.monitor.view.feedback.Activator;
import de.jaldavo.monitor.view.feedback.FeedbackController;
import de.jaldavo.monitor.view.feedback.ImportWizardID;
import de.jaldavo.monitor.view.utils.SmartComboFieldEditor;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

/**
 * Preference page for feedback.
 */
public class FeedbackPreferences extends FieldEditorPreferencePage implements IWorkbenchPreferencePage, ISelectionChangedListener {

	/**
	 * These are created in createToolBar. The enabled state of itemRemove is turned on by
	 * selectionChanged and turned off again by updateTable.
	 */
	private ToolItem itemAdd;
	private ToolItem itemRemove;
	private ToolItem itemImport;
	
	private Text txtTime;
	private Button btnCollectAlarms;
	/**
	 * Created from the plug-in's icon in createToolBar, so this page owns it and dispose releases
	 * it, unlike the shared workbench images.
	 */
	private Image importImage;
	/**
	 * Used by updateTable, removeSelectedItems and selectionChanged, which therefore expect
	 * createTableView to have built it.
	 */
	private TableViewer tableViewer;
	
	public FeedbackPreferences(){
		// GRID style places each field editor's label and control in the columns of the parent
		// grid.
		super(GRID);
		setDescription(Messages.Description);
	}
	
	@Override
	public void init(IWorkbench workbench) {
		// Must be set before the controls are built, because createFieldEditors reads the collect
		// values straight from this store.
		setPreferenceStore(Activator.getDefault().getPreferenceStore());
	}
	
	@Override
	protected void createFieldEditors() {
		// Each editor binds one boolean key, and the page loads and stores it with no further code
		// here.
		addField(new BooleanFieldEditor("de.jaldavo.monitor.view.feedback.active", Messages.FeedbackPreferences_Active, getFieldEditorParent()));
		addField(new BooleanFieldEditor("de.jaldavo.monitor.view.feedback.fromLastAlarm", Messages.FeedbackPreferences_LastAlarm, getFieldEditorParent()));
		addField(new BooleanFieldEditor("de.jaldavo.monitor.view.feedback.hide.readreceived", Messages.FeedbackPreferences_HideRead, getFieldEditorParent()));
		addField(new BooleanFieldEditor("de.jaldavo.monitor.view.feedback.show.nos", Messages.FeedbackPreferences_HideNotComing, getFieldEditorParent()));
		addField(new BooleanFieldEditor("de.jaldavo.monitor.view.feedback.playsound", Messages.FeedbackPreferences_PlaySound, getFieldEditorParent()));
		addField(new BooleanFieldEditor("de.jaldavo.monitor.view.feedback.manual", Messages.FeedbackPreferences_Manual, getFieldEditorParent()));
		
		// Each row is {label, stored value}: the combo shows the first entry and writes the second
		// under the key. For example, choosing the 30-second entry stores "...refresh.30seconds"
		// under "...feedback.refresh".
		String[][] choices = new String[4][2];
		choices[0] = new String[] { Messages.FeedbackPreferences_Every10Seconds, "de.jaldavo.monitor.view.feedback.refresh.10seconds" };
		choices[1] = new String[] { Messages.FeedbackPreferences_Every30Seconds, "de.jaldavo.monitor.view.feedback.refresh.30seconds" };
		choices[2] = new String[] { Messages.FeedbackPreferences_EveryMinute, "de.jaldavo.monitor.view.status.feedback.refresh.everyminute" };
		choices[3] = new String[] { Messages.FeedbackPreferences_Every5Minutes, "de.jaldavo.monitor.view.status.feedback.refresh.5minutes" };

		SmartComboFieldEditor certEditor = new SmartComboFieldEditor("de.jaldavo.monitor.view.feedback.refresh", Messages.FeedbackPreferences_RefreshInterval, choices, getFieldEditorParent());
		addField(certEditor);
		
		// A new array is assigned here, so the editor created above keeps its own rows.
		choices = new String[4][2];
		choices[0] = new String[] { Messages.FeedbackPreferences_Small, "de.jaldavo.monitor.view.feedback.size.small" };
		choices[1] = new String[] { Messages.FeedbackPreferences_Medium, "de.jaldavo.monitor.view.feedback.size.medium" };
		choices[2] = new String[] { Messages.FeedbackPreferences_Big, "de.jaldavo.monitor.view.feedback.size.large" };
		choices[3] = new String[] { Messages.FeedbackPreferences_Huge, "de.jaldavo.monitor.view.feedback.size.huge" };

		certEditor = new SmartComboFieldEditor("de.jaldavo.monitor.view.feedback.size", Messages.FeedbackPreferences_Size, choices, getFieldEditorParent());
		addField(certEditor);
		
		choices = new String[2][2];
		choices[0] = new String[] { Messages.FeedbackPreferences_Var1, "de.jaldavo.monitor.view.feedback.design.1" };
		choices[1] = new String[] { Messages.FeedbackPreferences_Var2, "de.jaldavo.monitor.view.feedback.design.2" };

		certEditor = new SmartComboFieldEditor("de.jaldavo.monitor.view.feedback.design", Messages.FeedbackPreferences_Design, choices, getFieldEditorParent());
		addField(certEditor);
		
		// These plain SWT controls are not field editors, so the page does not load or store them.
		// The composite spans both page columns and has three inner columns: the checkbox fills a
		// full row, then the label, text field and unit label share the next.
		Composite group = new Composite(getFieldEditorParent(), SWT.NONE);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		gridData.horizontalSpan = 2;
		group.setLayoutData(gridData);
		group.setLayout(new GridLayout(3, false));
		btnCollectAlarms = new Button(group, SWT.CHECK);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		gridData.horizontalSpan = 3;
		btnCollectAlarms.setLayoutData(gridData);
		btnCollectAlarms.setText(Messages.FeedbackPreferences_CollectFeedback);
		btnCollectAlarms.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				super.widgetSelected(e);
				// The minutes field can only be edited while collecting is checked.
				txtTime.setEnabled(btnCollectAlarms.getSelection());
			}
		});
		// Restore Defaults resets only field editors, and no override here touches this checkbox.
		btnCollectAlarms.setSelection(getPreferenceStore().getBoolean("de.jaldavo.monitor.view.feedback.collect"));
		
		Label lblTime = new Label(group, SWT.NONE);
		lblTime.setText(Messages.FeedbackPreferences_Within);
		txtTime = new Text(group, SWT.BORDER);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		txtTime.setLayoutData(gridData);
		// Set by hand because setSelection above fires no selection event, so the listener has not
		// yet run.
		txtTime.setEnabled(btnCollectAlarms.getSelection());
		// The stored int is shown as text, for example 15 becomes "15". Any text can be typed
		// here, and it is checked only in performOk.
		txtTime.setText(getPreferenceStore().getInt("de.jaldavo.monitor.view.feedback.collect.time") + "");
		Label lblMinutes = new Label(group, SWT.NONE);
		lblMinutes.setText(Messages.FeedbackPreferences_Minutes);
	}
	
	
	@SuppressWarnings("unused")
	private void createToolBar(){
		ToolBar toolBar = new ToolBar(getFieldEditorParent(), SWT.RIGHT);
		itemAdd = new ToolItem(toolBar, SWT.PUSH);
		itemAdd.setImage(PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_ADD));
		itemAdd.setToolTipText(Messages.FeedbackPreferences_AddMapping);
		itemAdd.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				WizardDialog wizard = new WizardDialog(getShell(), new MappingWizard());
				// create() must come before pack() so the wizard's shell exists and can size
				// itself to its pages.
				wizard.create();
				wizard.getShell().pack();
				if (wizard.open() == Window.OK) {
					updateTable();
				}
			}
		});
		
		itemRemove = new ToolItem(toolBar, SWT.PUSH);
		itemRemove.setImage(PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_ETOOL_DELETE));
		itemRemove.setToolTipText(Messages.FeedbackPreferences_DeleteMapping);
		// Starts disabled because no row is selected yet.
		itemRemove.setEnabled(false);
		itemRemove.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				removeSelectedItems();
			}
		});
		
		new ToolItem(toolBar, SWT.SEPARATOR);
		
		itemImport = new ToolItem(toolBar, SWT.PUSH);
		// createImage makes a new image that dispose must release.
		importImage = de.jaldavo.monitor.view.feedback.Activator.getImageDescriptor("/icons/import_wiz.gif").createImage();
		itemImport.setImage(importImage);
		itemImport.setToolTipText(Messages.FeedbackPreferences_ImportMapping);
		itemImport.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				WizardDialog wizard = new WizardDialog(getShell(), new ImportWizardID());
				wizard.create();
				wizard.getShell().pack();
				if (wizard.open() == Window.OK) {
					updateTable();
				}
			}
		});
	}
	
	@SuppressWarnings("unused")
	private void createTableView(){
		GridData gridData = new GridData();
		gridData.horizontalSpan = 2;
		gridData.horizontalAlignment = SWT.FILL;
		gridData.heightHint = 300;
		gridData.verticalAlignment = SWT.FILL;
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = true;
		Table table = new Table(getFieldEditorParent(), SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		TableColumn nameColumn = new TableColumn(table, SWT.LEFT);
		nameColumn.setText(Messages.FeedbackPreferences_Name);
		nameColumn.setWidth(150);
		TableColumn groupColumn = new TableColumn(table, SWT.LEFT);
		groupColumn.setText(Messages.FeedbackPreferences_Group);
		groupColumn.setWidth(100);
		TableColumn idColumn = new TableColumn(table, SWT.LEFT);
		idColumn.setText(Messages.FeedbackPreferences_ID);
		idColumn.setWidth(200);
		table.setLayoutData(gridData);
		
		tableViewer = new TableViewer(table);
		tableViewer.setLabelProvider(new TableLabelProvider());
		tableViewer.setContentProvider(ArrayContentProvider.getInstance());
		tableViewer.addSelectionChangedListener(this);
		// refresh re-reads whatever this object holds at that moment, so changes to the mappings
		// appear after updateTable.
		tableViewer.setInput(FeedbackController.getInstance().getMappings());

		tableViewer.addDoubleClickListener(new IDoubleClickListener() {

			@Override
			public void doubleClick(DoubleClickEvent event) {
				// Opens an edit wizard for the first selected row only. Double clicks with no
				// selection, or rows whose data is not a PersonMapping, do nothing.
				Object source = event.getSource();
				if (source instanceof TableViewer) {
					TableViewer viewer = (TableViewer) source;
					if (viewer.getTable().getSelection().length>0){
						TableItem item = viewer.getTable().getSelection()[0];
						source = item.getData();
						if (source instanceof PersonMapping) {
							WizardDialog wizard = new WizardDialog(getShell(), new MappingWizard((PersonMapping) source));
							wizard.create();
							wizard.getShell().pack();
							if (wizard.open() == Window.OK) {
								updateTable();
							}
						}
					}
				}
			}
		});
		
		tableViewer.getTable().addControlListener(new ControlAdapter() {
			@Override
			public void controlResized(ControlEvent e) {
				super.controlResized(e);
				GridData tmpGridData = (GridData) tableViewer.getTable().getLayoutData();
				tmpGridData.heightHint = tableViewer.getTable().getParent().getBounds().x;
			}
		});
		// Sizes the table to its columns and contents.
		tableViewer.getTable().pack();
	}
	
	private void updateTable() {
		// The old selection may point at rows that no longer exist, so remove stays disabled until
		// selectionChanged sees a new selection.
		tableViewer.refresh();
		itemRemove.setEnabled(false);
	}
	
	/**
	 * Removes each selected row's mapping through the controller and skips data that is not a
	 * PersonMapping. The table is refreshed once after the loop, and also when the selection is
	 * empty.
	 */
	private void removeSelectedItems(){
		TableItem[] selection = tableViewer.getTable().getSelection();
		FeedbackController controller = FeedbackController.getInstance();
		for (TableItem item: selection){
			Object data = item.getData();
			if (data instanceof PersonMapping) {
				controller.removeMapping((PersonMapping) data);
			}
		}
		updateTable();
	}
	
	@Override
	public void dispose() {
		super.dispose();
		// Only the image created here is released, and only if it was created and not yet
		// disposed. It stays null when createToolBar never ran.
		if (importImage!=null && !importImage.isDisposed()) {
			importImage.dispose();
		}
	}
	
	@Override
	public boolean performOk() {
		// The field editors are stored first and the collect values next. If the minutes text
		// fails to parse, for example "" or "1 0", the checkbox value is already set but the time
		// is not. An error is shown, and false keeps the dialog open, which also skips the
		// controller save/load and the hint.
		boolean result = super.performOk();
		getPreferenceStore().setValue("de.jaldavo.monitor.view.feedback.collect", btnCollectAlarms.getSelection());
		try {
			// "-5" parses and is stored as -5. A number outside the int range throws and takes the
			// error path.
			int time = Integer.parseInt(txtTime.getText());
			getPreferenceStore().setValue("de.jaldavo.monitor.view.feedback.collect.time", time);
		} catch (NumberFormatException e) {
			setErrorMessage(NLS.bind(Messages.FeedbackPreferences_InvalidTimeFormat, txtTime.getText()));
			return false;
		}
		// Saving before loading means the controller reloads the state it just wrote.
		FeedbackController.getInstance().save();
		FeedbackController.getInstance().load();
		
		// The hint appears after each successful OK until the user ticks its toggle. The toggle
		// state is then stored under this key, so a ticked box stores true and hides the hint from
		// then on.
		if (!getPreferenceStore().getBoolean("de.jaldavo.monitor.feedback.pref.hideHint")) {
			MessageDialogWithToggle hintDialog = new MessageDialogWithToggle(getShell(), Messages.FeedbackPreferences_Hint, getImage(), Messages.FeedbackPreferences_HintMessage, MessageDialog.INFORMATION, new String[]{Messages.FeedbackPreferences_Ok}, 0, Messages.FeedbackPreferences_DontShowAgain, false);
			hintDialog.open();
			getPreferenceStore().setValue("de.jaldavo.monitor.feedback.pref.hideHint", hintDialog.getToggleState());
		}
		return result;
	}
	
	/**
	 * Returns a PersonMapping's name, group and id for columns 0 to 2. Any other element or column
	 * gives "", and no images are shown. The listener methods do nothing, and isLabelProperty
	 * returns false, so no property change asks the viewer to update a label.
	 */
	class TableLabelProvider implements ITableLabelProvider {
		@Override
		public void addListener(ILabelProviderListener listener) {}
		@Override
		public void dispose() {}
		@Override
		public boolean isLabelProperty(Object element, String property) {return false;}
		@Override
		public void removeListener(ILabelProviderListener listener) {}
		@Override
		public Image getColumnImage(Object element, int columnIndex) {return null;}
		@Override
		public String getColumnText(Object element, int columnIndex) {
			if (element instanceof PersonMapping) {
				PersonMapping mapping = (PersonMapping) element;
				switch (columnIndex) {
					case 0: return mapping.getName();
					case 1: return mapping.getGroup();
					case 2: return mapping.getId();
				}
			}
			return "";
		}
	}

	@Override
	public void selectionChanged(SelectionChangedEvent event) {
		// This only ever enables the item. updateTable is what disables it.
		if (tableViewer.getTable().getSelection().length>0){
			itemRemove.setEnabled(true);
		}
	}
}
