/*
 * Lets the user pick a CSV file, loads it through the import helper, lists the loaded entries in a
 * three-column table and enables Finish only when the helper reports it is ready. The choose-file
 * button opens a file dialog and hands the chosen path to loadFile, which runs the load inside the
 * wizard container and shows and logs any failure. The checkbox passes its state straight to the
 * helper, and page completeness is always taken from the helper's isReady.
 */
package de.jaldavo.monitor.view.status.imports;

import de.jaldavo.monitor.view.status.Messages;
import de.jaldavo.monitor.view.status.controller.helper.VehicleImportHelper;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.statushandlers.StatusManager;

public class ImportVehiclesWizardPage extends WizardPage {
	private TableViewer tableViewer;
	private Composite composite;
	private VehicleImportHelper importHelper;

	boolean deleteBeforeImport = false;
	
	protected ImportVehiclesWizardPage(VehicleImportHelper importHelper) {
		super(Messages.ImportWizardPage_Title);
		setTitle(Messages.ImportWizardPage_Title);
		setDescription(Messages.ImportWizardPage_Description);
		this.importHelper = importHelper;
	}

	@Override
	public void createControl(Composite parent) {
		composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		composite.setLayout(layout);

		Button importButton = new Button(composite, SWT.PUSH);
		importButton.setText(Messages.ImportWizardPage_ChooseFile);
		
		importButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				super.widgetSelected(e);
				FileDialog fileDialog = new FileDialog(getShell());
				fileDialog.setFilterExtensions(new String[] { "*.csv" });
				fileDialog
						.setFilterNames(new String[] { Messages.ImportWizardPage_CSV });
				fileDialog.setText(Messages.ImportWizardPage_FileDialogTitle);

				// FileDialog.open returns null when the user cancels, so nothing is loaded in that
				// case.
				String path = fileDialog.open();
				if (path != null) {
					loadFile(path);
				}
				
				// Runs even after a cancel, so the page's completeness is re-read from the helper
				// after every button press.
				checkFinish();
			}
		});
		
		final Button checkBox = new Button(composite, SWT.CHECK);
		checkBox.setText(Messages.ImportVehiclesWizardPage_DeleteAllVehiclesBeforeImport);
		
		checkBox.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				// The helper gets the checkbox state on each toggle, so it always holds the
				// current choice when the import runs.
				importHelper.setDeleteBeforeImport(checkBox.getSelection());
			}
		});

		tableViewer = new TableViewer(composite, SWT.BORDER);

		Table table = tableViewer.getTable();
		table.setLinesVisible(true);
		table.setHeaderVisible(true);

		tableViewer.setContentProvider(ArrayContentProvider.getInstance());
		tableViewer.setLabelProvider(new VehicleCsvEntryViewLabelProvider());

		TableColumn column = new TableColumn(tableViewer.getTable(), SWT.NULL);
		column.setWidth(100);
		column.setText(Messages.ImportWizardPage_Code);

		column = new TableColumn(tableViewer.getTable(), SWT.NULL);
		column.setWidth(100);
		column.setText(Messages.ImportWizardPage_Name);

		column = new TableColumn(tableViewer.getTable(), SWT.NULL);
		column.setWidth(200);
		column.setText(Messages.ImportWizardPage_Gruppe);

		// A null input gives the table no rows until a file has been loaded.
		tableViewer.setInput(null);

		GridData data = new GridData();
		data.grabExcessHorizontalSpace = true;
		data.grabExcessVerticalSpace = true;
		data.horizontalAlignment = GridData.FILL;
		data.verticalAlignment = GridData.FILL;
		table.setLayoutData(data);

		setControl(composite);
		// Finish stays disabled from the start until checkFinish finds the helper ready.
		setPageComplete(false);
	}

	private void loadFile(final String path) {
		try {
			// The first argument false runs the work in the UI thread, which setInput needs
			// because it touches the table widget; the second false makes the operation
			// non-cancelable.
			getContainer().run(false, false, new IRunnableWithProgress() {
				@Override
				public void run(IProgressMonitor monitor)
						throws InvocationTargetException, InterruptedException {
					monitor.worked(IProgressMonitor.UNKNOWN);
					try {
						tableViewer.setInput(importHelper.loadFromPath(path));
						checkFinish();
					} catch (Exception e) {
						// When the exception wraps another, the wrapped cause's message is shown;
						// otherwise a generic could-not-import message is used, and both cases are
						// shown to the user and logged.
						if(e.getCause() != null) {
							StatusManager.getManager().handle(
									new Status(IStatus.ERROR, "de.jaldavo.monitor.view.status", e.getCause()
											.getLocalizedMessage(), e), StatusManager.SHOW |
											StatusManager.LOG);
						} else {
							StatusManager.getManager().handle(
									new Status(IStatus.ERROR, "de.jaldavo.monitor.view.status",
											Messages.ImportVehiclesWizardPage_CouldNotImportCSV, e), StatusManager.SHOW |
											StatusManager.LOG);
						}
					}
					// Reached whether the load succeeded or failed, since the inner catch handles
					// every exception from the load.
					monitor.done();
				}
			});
		} catch (Exception e) {
			// Handles failures thrown by the container's run itself, such as an
			// InvocationTargetException or InterruptedException, rather than by the load.
			StatusManager.getManager().handle(
					new Status(IStatus.ERROR, "de.jaldavo.monitor.view.status", e
							.getLocalizedMessage(), e), StatusManager.SHOW |
							StatusManager.LOG);
		}
	}
	
	private void checkFinish() {
		setPageComplete(importHelper.isReady());
	}
}
