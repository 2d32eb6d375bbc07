/*
 * Lets the user pick a CSV file, reads it on the UI thread and shows its rows in a table with two
 * columns. The button handler sets path, importFile fills inputData and the table, and checkFinish
 * enables Finish only while path is non-null. Lines are read as Cp1252 and split on ";", and lines
 * that do not give exactly two parts are dropped without notice. getInputData hands the rows to
 * the caller and returns null until a file has been read.
 */
package de.jaldavo.monitor.view.logo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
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

/**
 * Funktionalität zum Öffnen einer CSV-Datei
 *
 */
public class ImportWizardPage extends WizardPage {
	
	private TableViewer tableViewer;
	private Composite composite;
	private String path;
	/**
	 * Rows of the last file read, each a two-element array; a new list replaces it on every
	 * import.
	 */
	private List<String[]> inputData;
	
	protected ImportWizardPage() {
		super(Messages.ImportWizardPage_constructor);
		setTitle(Messages.ImportWizardPage_title);
		setDescription(Messages.ImportWizardPage_description);
	}

	@Override
	public void createControl(Composite parent) {
		composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout());
		
		// Wird benötigt, um sich einen Pfad zur CSV-Datei zu besorgen.
		Button importButton = new Button(composite, SWT.PUSH);
		importButton.setText(Messages.ImportWizardPage_chooseButton);
		importButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				super.widgetSelected(e);
				FileDialog fileDialog = new FileDialog(getShell());
				fileDialog.setFilterExtensions(new String[] {"*.csv"}); //$NON-NLS-1$
				fileDialog.setFilterNames(new String[] {Messages.ImportWizardPage_fileFilterNames});
				fileDialog.setText(Messages.ImportWizardPage_fileDialogText);
				// FileDialog returns null on cancel, so cancelling clears path and the checkFinish
				// call below marks the page incomplete, even if a file was imported before.
				path = fileDialog.open();
				if (path != null) {
					try {
						importFile();
					} catch (Exception e1) {
						// importFile reports its own read errors, so this catch only sees failures
						// of the container's run call.
						StatusManager.getManager().handle(new Status(Status.ERROR, Activator.PLUGIN_ID, e1.getLocalizedMessage(),e1),StatusManager.SHOW | StatusManager.LOG);
					}
				}
				
				// Runs after importFile, which sets path back to null on a read error, so a failed
				// read leaves Finish disabled.
				checkFinish();
			}
		});	
		
		
		// Hier wird die TableView erzeugt in der der Inhalt der CSV-Datei
		// angezeigt werden soll
		tableViewer =new TableViewer(composite, SWT.BORDER);
		Table table = tableViewer.getTable();
		table.setLinesVisible(true);
		tableViewer.setContentProvider(ArrayContentProvider.getInstance());
		
		CellLabelProvider prov = new CellLabelProvider() {
			@Override
			public void update(ViewerCell cell) {
				Object o = cell.getElement();
				if (o instanceof String[]) {
					// Every element comes from inputData, which holds only two-element arrays, so
					// column index 0 or 1 always finds an entry.
					cell.setText(((String[]) o)[cell.getColumnIndex()]);
				}
			}
		};
		
		TableViewerColumn column = new TableViewerColumn(tableViewer, 0);
		column.getColumn().setWidth(100);
		column.getColumn().setText(Messages.ImportWizardPage_stichwort);
		column.setLabelProvider(prov);
		
		column = new TableViewerColumn(tableViewer, 0);
		column.getColumn().setWidth(300);
		column.getColumn().setText(Messages.ImportWizardPage_pfad);
		column.setLabelProvider(prov);
	
		// The table starts empty and gets rows only once importFile sets the list as input.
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
	
	/**
	 * Liest die CSV-Datei unter dem gewählten Pfad ein und zeigt die
	 * Einträge mit genau zwei Spalten in der Tabelle an.
	 * @throws InvocationTargetException
	 * @throws InterruptedException
	 */
	private void importFile() throws InvocationTargetException, InterruptedException {
		// With fork false the runnable runs in the UI thread, so it may update tableViewer
		// directly; with cancelable false no cancel button is offered.
		getContainer().run(false, false, new IRunnableWithProgress() {
			
			@Override
			public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
				monitor.worked(IProgressMonitor.UNKNOWN);
				
				File f = new File(path);
				try {	
					// Reads the file as Windows-1252 whatever the platform default is.
					BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(f),"Cp1252")); //$NON-NLS-1$
					
					inputData = new ArrayList<String[]>();
					while(true) {
						String s = reader.readLine();
						if(s==null)
							break;
						
						// split drops trailing empty parts, so "a;b" and "a;b;" give two parts and
						// are kept, while "a;" gives one and "a;b;c" gives three, and both are
						// skipped.
						String[] arr = s.split(";"); //$NON-NLS-1$
						if (arr.length == 2) {
							inputData.add(arr);
						}
					}

					reader.close();
					tableViewer.setInput(inputData);
				} catch (Exception e) {
					// A null path makes the later checkFinish in the button handler disable
					// Finish.
					path = null;
					StatusManager.getManager().handle(new Status(Status.ERROR, Activator.PLUGIN_ID, e.getLocalizedMessage(),e),StatusManager.SHOW | StatusManager.LOG);
				}
				
				monitor.done();
			}
		});
	}
	
	/**
	 * Hier wird überprüft ob die notwendigsten Daten gesetzt sind um
	 * den Finish-Button freizuschalten {@link #setPageComplete(boolean)}.
	 */
	private void checkFinish() {
		setPageComplete(path!=null);
	}
	
	
	

	public List<String[]> getInputData() {
		return inputData;
	}
	
	

}
