/*
 * A wizard page lets the user pick a CSV file, reads it as semicolon-separated rows and previews
 * the accepted rows in a five-column table. The button handler stores the chosen path, runs
 * importFile through the wizard container, then calls checkFinish, which marks the page complete
 * whenever a path is set. importFile fills inputData and the table; on a read error it resets path
 * to null so the page stays incomplete. getInputData returns the parsed rows and is null until a
 * file has been read.
 */
package de.jaldavo.monitor.view.feedback.wizards;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.ViewerCell;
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
import org.eclipse.ui.statushandlers.StatusManager;

public class ImportPersonWizardPage extends WizardPage {

	private TableViewer tableViewer;
	private Composite composite;
	/**
	 * The chosen file. It is null when none was picked, when the dialog was cancelled or when
	 * reading failed, and it alone decides whether the page is complete.
	 */
	private String path;

	/**
	 * Each entry is one split line; its fields map by index to the Name, Group, Code, Male and
	 * Image path columns.
	 */
	private List<String[]> inputData;

	protected ImportPersonWizardPage() {
		super(Messages.ImportPersonsWizard_Title);

		setTitle(Messages.ImportPersonsWizard_Title);
		setDescription(Messages.ImportPersonWizardPage_Description);
	}

	@Override
	public void createControl(Composite parent) {

		composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout());

		Button importButton = new Button(composite, SWT.PUSH);
		importButton.setText(Messages.ImportPersonWizardPage_ChooseFile);
		importButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				super.widgetSelected(e);
				FileDialog fileDialog = new FileDialog(getShell(), SWT.OPEN);
				fileDialog.setFilterExtensions(new String[] { "*.csv" });
				fileDialog.setFilterNames(new String[] { Messages.ImportPersonWizardPage_CSV });
				fileDialog.setText(Messages.ImportPersonWizardPage_ImportFile);

				// A cancelled dialog overwrites an earlier path with null, so the page becomes
				// incomplete while the table and inputData keep the previous rows.
				path = fileDialog.open();
				if (path != null) {
					try {
						importFile();
					} catch (Exception e1) {
						StatusManager.getManager().handle(new Status(IStatus.ERROR, "de.jaldavo.monitor.view.feedback", e1.getLocalizedMessage(), e1), StatusManager.LOG | StatusManager.SHOW);
					}
				}
				checkFinish();
			}
		});

		tableViewer = new TableViewer(composite, SWT.BORDER);
		Table table = tableViewer.getTable();
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		tableViewer.setContentProvider(ArrayContentProvider.getInstance());

		CellLabelProvider prov = new CellLabelProvider() {

			@Override
			public void update(ViewerCell cell) {
				Object o = cell.getElement();
				if (o instanceof String[]) {
					String[] arr = (String[]) o;
					// Rows with fewer fields than columns leave the remaining cells empty; a
					// 2-field row fills only Name and Group.
					if (arr.length > cell.getColumnIndex()) {
						cell.setText(((String[]) o)[cell.getColumnIndex()]);
					} else {
						cell.setText("");
					}

				}
			}
		};
		TableViewerColumn column = new TableViewerColumn(tableViewer, SWT.NONE);
		column.getColumn().setWidth(100);
		column.getColumn().setText(Messages.ImportPersonWizardPage_Name);
		column.setLabelProvider(prov);

		column = new TableViewerColumn(tableViewer, SWT.NONE);
		column.getColumn().setWidth(100);
		column.getColumn().setText(Messages.ImportPersonWizardPage_Group);
		column.setLabelProvider(prov);

		column = new TableViewerColumn(tableViewer, SWT.NONE);
		column.getColumn().setWidth(200);
		column.getColumn().setText(Messages.ImportPersonWizardPage_Code);
		column.setLabelProvider(prov);

		column = new TableViewerColumn(tableViewer, SWT.NONE);
		column.getColumn().setWidth(50);
		column.getColumn().setText(Messages.ImportPersonWizardPage_Male);
		column.setLabelProvider(prov);

		column = new TableViewerColumn(tableViewer, SWT.NONE);
		column.getColumn().setWidth(50);
		column.getColumn().setText(Messages.ImportPersonWizardPage_ImagePath);
		column.setLabelProvider(prov);

		// A null input leaves the table empty until a file is imported.
		tableViewer.setInput(null);

		GridData data = new GridData();
		data.grabExcessHorizontalSpace = true;
		data.grabExcessVerticalSpace = true;
		data.horizontalAlignment = GridData.FILL;
		data.verticalAlignment = GridData.FILL;
		table.setLayoutData(data);

		setControl(composite);
		setPageComplete(false);
	}

	private void importFile() throws InvocationTargetException, InterruptedException {

		// With fork set to false the runnable runs in the UI thread and cannot be cancelled, which
		// is why it may set the table viewer input directly.
		getContainer().run(false, false, new IRunnableWithProgress() {

			@Override
			public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
				monitor.worked(-1);
				File f = new File(path);

				try {
					// Lines are decoded with the Windows-1252 charset, whatever the platform
					// default is.
					BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(f), "Cp1252"));
					// Each import builds a new list and replaces the rows of any earlier file.
					inputData = new ArrayList<>();
					while (true) {
						String s = reader.readLine();
						if (s == null) {
							break;
						}
						// split drops trailing empty strings, so "Anna;Team A;;" has 2 fields and
						// is kept, while a 3-field line is skipped without any message.
						String[] arr = s.split(";");
						// only rows with 2, 4 or 5 columns are imported
						if (arr.length == 2 || arr.length == 4 || arr.length == 5) {
							inputData.add(arr);
						}
					}
					reader.close();
					tableViewer.setInput(inputData);

				} catch (Exception e) {
					// Resetting path makes the following checkFinish mark the page incomplete;
					// inputData may still hold rows from a partial or earlier read.
					path = null;
					StatusManager.getManager().handle(new Status(IStatus.ERROR, "de.jaldavo.monitor.view.feedback", e.getLocalizedMessage(), e), StatusManager.LOG | StatusManager.SHOW);
				}

				monitor.done();
			}
		});

	}

	private void checkFinish() {
		// Completion depends only on a chosen path, so a file with no accepted rows still
		// completes the page with an empty list.
		setPageComplete(path != null);
	}

	public List<String[]> getInputData() {
		return inputData;
	}
}
