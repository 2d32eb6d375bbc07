/*
 * Preference page for editing the text description of each status. createFieldEditors registers an
 * empty two-control field editor, then builds a two-column table of {status code, description}
 * rows taken from EStatus, followed by a hint label. Clicking a row opens an inline Text over the
 * description cell, and that Text copies every change back into the table item. performOk reads
 * the items back, builds a code-to-description map, saves it through StatusController and installs
 * it in EStatus.
 */
package de.jaldavo.monitor.view.status.preferences;

import de.jaldavo.monitor.view.status.Activator;
import de.jaldavo.monitor.view.status.Messages;
import de.jaldavo.monitor.view.status.controller.StatusController;
import de.jaldavo.monitor.view.utils.EStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class StatusDescriptionPreferencePage extends
		FieldEditorPreferencePage implements IWorkbenchPreferencePage {
	private TableViewer tableViewer;

	public StatusDescriptionPreferencePage() {
		super(GRID);
		setDescription(Messages.StatusDescriptionPreferencePage_Description);
	}

	@Override
	public void init(IWorkbench workbench) {
		setPreferenceStore(Activator.getDefault().getPreferenceStore());
	}

	@Override
	protected void createFieldEditors() {
		// Adding a dummy to place it correctly
		addField(new FieldEditor() {
			@Override
			public int getNumberOfControls() {
				// Reporting 2 controls makes the GRID layout use two columns, so the table and the
				// hint can each span both. The editor creates no widgets and loads or stores
				// nothing.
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

		createTableView();

		// Hint
		Label hint = new Label(getFieldEditorParent(), SWT.NONE);
		hint.setText(Messages.StatusDescriptionPreferencePage_Hint);
		hint.setForeground(Display.getDefault().getSystemColor(
				SWT.COLOR_DARK_GRAY));
		GridData gridData = new GridData();
		gridData.horizontalSpan = 2;
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		hint.setLayoutData(gridData);
	}

	private void createTableView() {
		GridData gridData = new GridData();
		gridData.horizontalSpan = 2;
		gridData.horizontalAlignment = GridData.FILL;
		gridData.verticalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = true;

		// MULTI selection is allowed, but the inline editor follows only the item carried by each
		// selection event.
		final Table table = new Table(getFieldEditorParent(), SWT.MULTI
				| SWT.FULL_SELECTION | SWT.BORDER);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);

		TableColumn statusColumn = new TableColumn(table, SWT.LEFT);
		statusColumn
				.setText(Messages.StatusDescriptionPreferencePage_Status);
		statusColumn.setWidth(50);

		TableColumn descriptionColumn = new TableColumn(table, SWT.LEFT);
		descriptionColumn
				.setText(Messages.StatusDescriptionPreferencePage_StatusDescription);
		descriptionColumn.setWidth(400);
		table.setLayoutData(gridData);

		// The input rows are String[] pairs rendered by TableLabelProvider; ArrayContentProvider
		// takes the List directly.
		tableViewer = new TableViewer(table);
		tableViewer.setLabelProvider(new TableLabelProvider());
		tableViewer.setContentProvider(ArrayContentProvider.getInstance());

		// resize of the table view
		tableViewer.getTable().addControlListener(new ControlAdapter() {
			@Override
			public void controlResized(ControlEvent event) {
				super.controlResized(event);
				GridData gridData = (GridData) tableViewer.getTable()
						.getLayoutData();
				gridData.heightHint = tableViewer.getTable().getParent()
						.getBounds().x;
			}
		});
		tableViewer.getTable().pack();

		// A single TableEditor is reused for every row. It always edits column 1, so the status
		// code in column 0 cannot be changed.
		final TableEditor editor = new TableEditor(table);
		editor.horizontalAlignment = SWT.LEFT;
		editor.grabHorizontal = true;
		editor.minimumWidth = 400;

		table.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Only one Text editor exists at a time: the previous one is disposed before a new
				// one is created for the newly selected row.
				Control oldEditor = editor.getEditor();
				if (oldEditor != null) {
					oldEditor.dispose();
				}
				TableItem item = (TableItem) e.item;
				if (item == null) {
					return;
				}

				final Text newEditor = new Text(table, SWT.NONE);
				newEditor.setText(item.getText(1));
				newEditor.addModifyListener(new ModifyListener() {
					public void modifyText(ModifyEvent me) {
						Text text = (Text) editor.getEditor();
						// Each change is written straight into the TableItem, not into the
						// String[] input rows, and performOk later reads these item texts.
						editor.getItem().setText(1, text.getText());
					}
				});
				// Selecting all of the text lets typing replace the old description at once.
				newEditor.selectAll();
				newEditor.setFocus();
				editor.setEditor(newEditor, item, 1);
			}
		});

		// Each row is {code, current description from EStatus}, added in EStatus.values() order.
		List<String[]> data = new ArrayList<String[]>();
		for (EStatus status : EStatus.values()) {
			data.add(new String[] {
					status.getStatus(),
					EStatus.getStatusDescription(status.getStatus()) });
		}
		tableViewer.setInput(data);
	}

	@Override
	public boolean performOk() {
		// The table is not a field editor, so super.performOk does not save it; the descriptions
		// are collected from the table items below.
		boolean ok = super.performOk();

		Map<String, String> mapping = new HashMap<String, String>();
		Table table = tableViewer.getTable();
		for (TableItem item : table.getItems()) {
			String status = item.getText(0);
			// Rows whose code matches no EStatus are skipped, and the break stops the search at
			// the first match.
			for (EStatus eStatus : EStatus.values()) {
				if (eStatus.getStatus().equals(status)) {
					mapping.put(eStatus.getStatus(), item.getText(1));
					break;
				}
			}
		}

		// The same map is persisted through the controller and also installed as EStatus's current
		// description mapping.
		StatusController.getInstance().saveStatusMapping(mapping);
		EStatus.setDescriptionMapping(mapping);

		return ok;
	}

	class TableLabelProvider implements ITableLabelProvider {

		@Override
		public void addListener(ILabelProviderListener listener) {

		}

		@Override
		public void dispose() {

		}

		@Override
		public boolean isLabelProperty(Object element, String property) {
			return false;
		}

		@Override
		public void removeListener(ILabelProviderListener listener) {

		}

		@Override
		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		@Override
		public String getColumnText(Object element, int columnIndex) {
			// Rows are two-element arrays, so columnIndex 0 gives the code and 1 gives the
			// description; any other element type shows as empty text.
			if (element instanceof String[]) {
				String[] row = (String[]) element;
				return row[columnIndex];
			} else {
				return ""; //$NON-NLS-1$
			}
		}

	}
}
