/*
 * Preference page listing WmsController's endpoints in a URL/layer table with add and delete
 * toolbar buttons. Adding runs WmsAddWizard, deleting asks first and removes the selection through
 * the controller, and each change rebuilds the table from the controller. Restore Defaults calls
 * controller.clear() and OK calls controller.save(); the table only mirrors the controller.
 */
package de.jaldavo.monitor.view.googlemaps.prefs.wms;

import de.jaldavo.monitor.view.googlemaps.Activator;
import de.jaldavo.monitor.view.googlemaps.controller.WmsController;
import de.jaldavo.monitor.view.googlemaps.data.WmsEndpoint;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

public class WmsWorkbenchPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {
	
	private ToolItem itemAdd;
	private ToolItem itemDelete;
	private TableViewer tableViewer;
	/**
	 * One label provider instance serves both columns, so it alone decides the text each cell
	 * shows.
	 */
	private WmsCellLabelProvider cellProvider = new WmsCellLabelProvider();
	/**
	 * Obtained once in the constructor; delete, reset, save and the table's input all go through
	 * it.
	 */
	private WmsController controller;

	public WmsWorkbenchPreferencePage() {
		super(FieldEditorPreferencePage.GRID);
		controller = WmsController.getInstance();
		setDescription(de.jaldavo.monitor.view.googlemaps.Messages.WmsWorkbenchPreferencePage_Description);
	}
	
	@Override
	public void init(IWorkbench workbench) {
		// Gives the page the plugin's preference store, which super.performOk and
		// super.performDefaults work on.
		setPreferenceStore(Activator.getDefault().getPreferenceStore());
	}

	@Override
	protected void createFieldEditors() {
		// Placeholder editor that stores and loads nothing; it reports two controls only so the
		// page grid gets two columns, which the group's horizontalSpan of 2 fills.
		addField(new FieldEditor(){

			@Override
			public int getNumberOfControls() {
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
		
		// The table goes under getFieldEditorParent(), so it is built here; it must exist before
		// updateTable, which dereferences tableViewer.
		createTableView();
		
		updateTable();
	}
	
	private void createTableView() {
		GridData gridData = new GridData();
		// Span of 2 matches the two columns the placeholder editor forces, so the group takes the
		// full width.
		gridData.horizontalSpan = 2;
		gridData.horizontalAlignment = GridData.FILL;
		gridData.verticalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = true;
		
		Group group = new Group(getFieldEditorParent(), SWT.SHADOW_ETCHED_IN);
		group.setText(de.jaldavo.monitor.view.googlemaps.Messages.WmsWorkbenchPreferencePage_Group);
		group.setLayout(new GridLayout());
		group.setLayoutData(gridData);
		
		ToolBar toolBar = new ToolBar(group, SWT.RIGHT);

		itemAdd = new ToolItem(toolBar, SWT.PUSH);
		itemAdd.setImage(PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_ADD));
		itemAdd.setToolTipText(de.jaldavo.monitor.view.googlemaps.Messages.WmsWorkbenchPreferencePage_Add);
		itemAdd.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				WizardDialog wizard = new WizardDialog(getShell(), new WmsAddWizard());
				wizard.create();
				// setSize works only after create(), since the dialog's shell does not exist
				// before it.
				wizard.getShell().setSize(500, 700);
				// Only a finished wizard refreshes the table; Cancel leaves it as is.
				if (wizard.open() == Window.OK){
					updateTable();
				}
			}
		});
		
		itemDelete = new ToolItem(toolBar, SWT.PUSH);
		itemDelete.setImage(PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_TOOL_DELETE));
		itemDelete.setToolTipText(de.jaldavo.monitor.view.googlemaps.Messages.WmsWorkbenchPreferencePage_Delete);
		itemDelete.addSelectionListener(new SelectionAdapter() {	
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The prompt shows the selection count; with nothing selected it still asks, and
				// the loop below then removes nothing.
				boolean delete = MessageDialog.openQuestion(getShell(), de.jaldavo.monitor.view.googlemaps.Messages.PointsWorkbenchPreferencePage_ConfirmDelete,
						NLS.bind(de.jaldavo.monitor.view.googlemaps.Messages.PointsWorkbenchPreferencePage_ConfirmDeleteText, tableViewer.getTable().getSelectionCount()));
				if (delete) {
					for (TableItem item : tableViewer.getTable().getSelection()) {
						// Each row's data is the endpoint object ArrayContentProvider fed from the
						// controller's list.
						WmsEndpoint file = (WmsEndpoint) item.getData();
						controller.removeWmsEndpoint(file);
					}
					updateTable();
				}		
			}
		});
		
		gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		toolBar.setLayoutData(gridData);
		
		tableViewer = new TableViewer(group, SWT.BORDER);
		Table table = tableViewer.getTable();
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		
		tableViewer.setContentProvider(ArrayContentProvider.getInstance());

		gridData = new GridData();
		gridData.horizontalSpan = 2;
		gridData.horizontalAlignment = GridData.FILL;
		gridData.verticalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = true;
		table.setLayoutData(gridData);
		
		TableViewerColumn column = new TableViewerColumn(tableViewer, SWT.NONE);
		column.getColumn().setText(de.jaldavo.monitor.view.googlemaps.Messages.WmsWorkbenchPreferencePage_Url);
	    column.setLabelProvider(cellProvider);
	    column.getColumn().setWidth(200);

	    column = new TableViewerColumn(tableViewer, SWT.NONE);
	    column.getColumn().setWidth(80);
	    column.getColumn().setText(de.jaldavo.monitor.view.googlemaps.Messages.WmsWorkbenchPreferencePage_Layer);
	    column.setLabelProvider(cellProvider);
	}
	
	@Override
	public void dispose() {
		super.dispose();
	}
	
	private void updateTable() {
		// Clearing the items before setInput drops the old rows before the controller's current
		// endpoints are loaded again.
		tableViewer.getTable().removeAll();
		tableViewer.setInput(controller.getWmsEndpoints());
	}
	
	@Override
	protected void performDefaults() {
		super.performDefaults();
		// Runs after super.performDefaults resets the field editors, then the table is reloaded to
		// show the controller's state after clear().
		controller.clear();
		updateTable();
	}
	
	@Override
	public boolean performOk() {
		// Field editors store first, then controller.save() runs whatever ok is; the super result
		// is what decides if the dialog closes.
		boolean ok = super.performOk();
		controller.save();
		return ok;
	}

}
