/*
 * Preference page where the user turns automatic perspective switching on or off, picks a default
 * sleep perspective, chooses a change source and edits a table of keyword-to-perspective mappings.
 * The switch checkbox is a field editor that the base class stores itself. The sleep combo text
 * and the source string are written by hand in performOk. The mappings belong to the
 * PerspectiveController singleton: the table shows its mapping list, and the add, edit and remove
 * actions change that controller and then refresh the viewer. performOk ends by calling
 * saveAndLoad on the controller.
 */
package de.jaldavo.monitor.perspectives;

import de.jaldavo.monitor.view.utils.SourceCombo;

import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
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
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

public class PerspectivePreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage, ISelectionChangedListener {

	private Table table;
	private Combo sleepCombo;
	/**
	 * Current source choice. It is read from the store in init, changed by the source combo
	 * listener or the input dialog, and written back only in performOk, so Cancel leaves the
	 * stored value alone.
	 */
	private String sourceText;
	private ToolItem itemAdd;
	private ToolItem itemRemove;
	private TableViewer tableViewer;

	public PerspectivePreferencePage() {
		super(GRID);
		setDescription(Messages.PerspectivePreferencePage_Desc);
	}

	/**
	 * The workbench calls init before the page contents are built, so sourceText is already loaded
	 * when createFieldEditors looks it up in the source combo.
	 */
	public void init(IWorkbench workbench) {
		setPreferenceStore(Activator.getDefault().getPreferenceStore());
		sourceText = getPreferenceStore().getString("de.jaldavo.monitor.perspectives.change.source");
	}

	protected void createFieldEditors() {
		addField(new BooleanFieldEditor(PluginIDs.SWITCH, Messages.PerspectivePreferencePage_Switch, getFieldEditorParent()));
		
		// This composite spans both columns of the GRID layout and holds its own two-column grid
		// of label and control pairs, with the mapping group below them.
		Composite composite = new Composite(getFieldEditorParent(), SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		GridData data = new GridData();
		data.grabExcessHorizontalSpace = true;
		data.grabExcessVerticalSpace = true;
		data.horizontalAlignment = SWT.FILL;
		data.verticalAlignment = SWT.FILL;
		data.horizontalSpan = 2;
		composite.setLayoutData(data);
		
		Label sleepLabel = new Label(composite, SWT.NONE);
		sleepLabel.setText(Messages.PerspectivePreferencePage_SleepLabel);
		
	    sleepCombo = new Combo(composite, SWT.DROP_DOWN | SWT.READ_ONLY);
		IPerspectiveDescriptor[] perspectives = PlatformUI.getWorkbench().getPerspectiveRegistry().getPerspectives();
		String[] names = new String[perspectives.length];
		// The stored value is a perspective label, not an id. If no label matches, or the store is
		// empty, index stays 0 and the first perspective is selected. For example, a saved "Sleep"
		// with labels [Resource, Alarm, Sleep] gives index 2.
		String sleepSaved = getPreferenceStore().getString("de.jaldavo.monitor.perspectives.sleep.default");
		int index = 0;
		for(int i = 0; i < perspectives.length; i++) {
			names[i] = perspectives[i].getLabel();
			if(names[i].equals(sleepSaved))
				index = i;
		}
		sleepCombo.setItems(names);
		sleepCombo.select(index);
		data = new GridData();
		data.grabExcessHorizontalSpace = true;
		data.horizontalAlignment = SWT.FILL;
		sleepCombo.setLayoutData(data);
		
		Label sourceComboLabel = new Label(composite, SWT.NONE);
		sourceComboLabel.setText(Messages.PerspectivePreferencePage_SourceLabel);
		
		// Rejects only empty text. Returning null tells InputDialog the input is acceptable.
		final IInputValidator validator = new IInputValidator() {
			public String isValid(String newText) {
				if(newText.equals("")) //$NON-NLS-1$
					return Messages.PerspectivePreferencePage_Validator;
				return null;
			}
		};
		
		final SourceCombo sourceCombo = new SourceCombo(composite, SWT.DROP_DOWN | SWT.READ_ONLY);
		data = new GridData();
		data.grabExcessHorizontalSpace = true;
		data.horizontalAlignment = SWT.FILL;
		sourceCombo.setLayoutData(data);
		
		sourceCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				super.widgetSelected(e);
				// the last entry lets the user type in a custom source
				if(sourceCombo.getSelectionIndex() == sourceCombo.getItemCount() - 1) {
					// The dialog opens prefilled with the current sourceText. On Cancel sourceText
					// keeps its old value, even though the combo still shows the custom entry.
					InputDialog dlg = new InputDialog(getShell(), Messages.PerspectivePreferencePage_DialogTitle, Messages.PerspectivePreferencePage_DialogMessage, 
							sourceText, validator);
					if(dlg.open() == Window.OK) {
						sourceText = dlg.getValue();
					}
				} else
					sourceText = sourceCombo.getSource();
			}
		});
		// The index variable is reused here. A result of -1 is taken to mean sourceText is not one
		// of the fixed entries, so the custom last entry is selected instead.
		index = sourceCombo.getIndexFromCombo(sourceText);
		if(index == -1) 
			sourceCombo.select(sourceCombo.getItemCount() - 1);
		else
			sourceCombo.select(index);
		
		createTableView(composite);
	}
	
	private void createTableView(Composite parent) {
		GridData gridData = new GridData();
		gridData.horizontalSpan = 2;
		gridData.horizontalAlignment = SWT.FILL;
		gridData.verticalAlignment = SWT.FILL;
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = true;
		
		Group group = new Group(parent, SWT.SHADOW_ETCHED_IN);
		group.setText(Messages.PerspectivePreferencePage_PerspectiveChangeGroup);
		group.setLayout(new GridLayout());
		group.setLayoutData(gridData);
		
		ToolBar toolBar = new ToolBar(group, SWT.RIGHT);
		itemAdd = new ToolItem(toolBar, SWT.PUSH);
		itemAdd.setImage(PlatformUI.getWorkbench().getSharedImages().getImage(org.eclipse.ui.ISharedImages.IMG_OBJ_ADD));
		itemAdd.setToolTipText(Messages.PerspectivePreferencePage_AddMapping);
		itemAdd.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// create() must come before pack() because the dialog shell exists only after
				// create. pack then sizes the shell to the wizard content before it opens.
				WizardDialog wizard = new WizardDialog(getShell(), new MappingWizard());
				wizard.create();
				wizard.getShell().pack();
				if(wizard.open() == Window.OK) {
					updateTable();
				}
			}
		});
		
		itemRemove = new ToolItem(toolBar, SWT.PUSH);
		itemRemove.setImage(PlatformUI.getWorkbench().getSharedImages().getImage(org.eclipse.ui.ISharedImages.IMG_TOOL_DELETE));
		itemRemove.setToolTipText(Messages.PerspectivePreferencePage_RemoveMapping);
		// Starts disabled, and selectionChanged enables it once a row is selected.
		itemRemove.setEnabled(false);
		itemRemove.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				removeSelectedItems();
			}
		});
		
		gridData = new GridData();
		gridData.horizontalAlignment = SWT.FILL;
		gridData.grabExcessHorizontalSpace= true;
		toolBar.setLayoutData(gridData);
		
		table = new Table(group, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		
		TableColumn columnSwitch = new TableColumn(table, SWT.LEFT);
		columnSwitch.setText(Messages.PerspectivePreferencePage_KeywordHeader);
		columnSwitch.setWidth(150);
		
		TableColumn columnPerspective = new TableColumn(table, SWT.LEFT);
		columnPerspective.setText(Messages.PerspectivePreferencePage_PerspectiveHeader);
		columnPerspective.setWidth(150);
		
		tableViewer = new TableViewer(table);
		tableViewer.setLabelProvider(new TableLabelProvider());
		tableViewer.setContentProvider(ArrayContentProvider.getInstance());
		tableViewer.addSelectionChangedListener(this);
		// The viewer keeps this input object. updateTable only calls refresh, which re-reads this
		// same object through the content provider.
		tableViewer.setInput(PerspectiveController.getInstance().getPerspectiveMapping());
		
		tableViewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				// For a viewer double-click the event source is the TableViewer. Each row's data
				// is the mapping element it displays.
				Object source = event.getSource();
				if(source instanceof TableViewer) {
					TableViewer viewer = (TableViewer) source;
					if(viewer.getTable().getSelection().length > 0) {
						// Only the first selected row is opened, in a MappingWizard prefilled with
						// that mapping.
						TableItem item = viewer.getTable().getSelection()[0];
						source = item.getData();
						if(source instanceof String[]) {
							String[] mapping = (String[]) source;
							WizardDialog wizard = new WizardDialog(getShell(), new MappingWizard(mapping));
							wizard.create();
							wizard.getShell().pack();
							if(wizard.open() == Window.OK) {
								updateTable();
							}
						}
					}
				}
			}
		});
		
		gridData = new GridData();
		gridData.horizontalSpan = 2;
		gridData.horizontalAlignment = SWT.FILL;
		gridData.verticalAlignment = SWT.FILL;
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = true;
		table.setLayoutData(gridData);
	}
	
	/**
	 * Called after every add, edit or remove. Remove is disabled again until the next selection
	 * event turns it back on.
	 */
	private void updateTable() {
		tableViewer.refresh();
		itemRemove.setEnabled(false);
	}
	
	private void removeSelectedItems() {
		// Removes each selected row's mapping by its first element, the keyword column. Rows whose
		// data is not a String[] are skipped.
		TableItem[] selection = tableViewer.getTable().getSelection();
		PerspectiveController controller = PerspectiveController.getInstance();
		Object data;
		for(TableItem item : selection) {
			data = item.getData();
			if(data instanceof String[])
				controller.removeMapping(((String[]) data)[0]);
		}
		updateTable();
	}
	
	@Override
	public boolean performOk() {
		// super.performOk stores the field editor values, such as the switch checkbox. saveAndLoad
		// is called only after the two hand-written values are also in the store.
		boolean ok = super.performOk();
		getPreferenceStore().setValue("de.jaldavo.monitor.perspectives.sleep.default", sleepCombo.getText());
		getPreferenceStore().setValue("de.jaldavo.monitor.perspectives.change.source", sourceText);
		PerspectiveController.getInstance().saveAndLoad();
		return ok;
	}
	
	/**
	 * Only getColumnText produces output. There are no images, and listener registration is
	 * ignored.
	 */
	class TableLabelProvider implements ITableLabelProvider {

		public void addListener(ILabelProviderListener listener) { }

		public void dispose() { }

		public boolean isLabelProperty(Object element, String property) {
			return false;
		}

		public void removeListener(ILabelProviderListener listener) { }
		
		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		public String getColumnText(Object element, int columnIndex) {
			// Column 0 shows mapping[0], the keyword, and column 1 shows mapping[1], the
			// perspective. Each mapping array therefore needs at least two entries, one per
			// column.
			if(element instanceof String[]) {
				String[] mapping = (String[]) element;
				return mapping[columnIndex];
			}
			return ""; //$NON-NLS-1$
		}
		
	}

	/**
	 * Only enables the remove button. Disabling happens in updateTable.
	 */
	public void selectionChanged(SelectionChangedEvent event) {
		if(tableViewer.getTable().getSelection().length > 0)
			itemRemove.setEnabled(true);
	}
	
}
