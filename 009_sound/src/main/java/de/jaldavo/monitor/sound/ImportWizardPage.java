/*
 * Lets the user pick a CSV file, reads it into keyword and sound-path pairs, and shows them in a
 * two-column table whose rows can be fetched with getInputData. Pressing the button opens a file
 * dialog, stores the chosen path, and runs importFile inside the wizard container. importFile
 * fills inputData and the table. checkFinish then marks the page complete whenever path is still
 * set, and a failed read clears it.
 */
package de.jaldavo.monitor.sound;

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

public class ImportWizardPage extends WizardPage{

	private TableViewer tableViewer;
	private Composite composite;
	/**
	 * Chosen file; stays null after a cancelled dialog or a failed read, and that alone decides
	 * whether the page is complete.
	 */
	private String path;
	/**
	 * Null until the first import; each import replaces it with a new list.
	 */
	private List<String[]> inputData;
		
	protected ImportWizardPage() {
		super(Messages.ImportWizardPage_Title);
		this.setTitle(Messages.ImportWizardPage_Title);
		this.setDescription(Messages.ImportWizardPage_Description);
	}

	@Override
	public void createControl(Composite parent) {
		composite = new Composite(parent,SWT.NONE);
		composite.setLayout(new GridLayout());
		Button importButton = new Button(composite,SWT.PUSH);
		importButton.setText(Messages.ImportWizardPage_ChooseFile);
		importButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				super.widgetSelected(e);
				FileDialog fileDialog = new FileDialog(getShell(),SWT.OPEN);
				fileDialog.setFilterExtensions(new String[]{"*.csv"});//$NON-NLS-1$
				fileDialog.setFilterNames(new String[]{".csv"});//$NON-NLS-1$
				fileDialog.setText(Messages.ImportWizardPage_ChooseAFile); 
				// open returns null on cancel; a cancel after an earlier import leaves the old
				// inputData in place but makes the page incomplete.
				path = fileDialog.open();
				if(path != null){
					try {
						importFile();
					} catch (Exception e1) {
						StatusManager.getManager().handle(new Status(IStatus.ERROR, "de.jaldavo.monitor.sound", e1.getLocalizedMessage(), e1), StatusManager.LOG | StatusManager.SHOW); //$NON-NLS-1$
					}
				}
				// Runs after every dialog, so completeness always follows the latest path value.
				checkFinish();
			}
		});
		tableViewer = new TableViewer(composite,SWT.BORDER);
		Table table = tableViewer.getTable();
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		tableViewer.setContentProvider(ArrayContentProvider.getInstance());
		// One provider serves both columns and picks the array element by column index; rows
		// always have exactly two elements because of the length check in the reader.
		CellLabelProvider prov = new CellLabelProvider(){
			@Override
			public void update(ViewerCell cell) {
				Object o = cell.getElement();
				if(o instanceof String[]){
					cell.setText(((String[])o)[cell.getColumnIndex()]);
				}
			}
		};
		TableViewerColumn column = new TableViewerColumn(tableViewer, SWT.NONE);
		column.getColumn().setWidth(100);
		column.getColumn().setText(Messages.ImportWizardPage_Keyword);
		column.setLabelProvider(prov);
		column = new TableViewerColumn(tableViewer, SWT.NONE);
		column.getColumn().setWidth(300);
		column.getColumn().setText(Messages.ImportWizardPage_Path);
		column.setLabelProvider(prov);
		
		// The table stays empty until an import sets the list as input.
		tableViewer.setInput(null);
		
		GridData data = new GridData();
		data.grabExcessHorizontalSpace = true;
		data.grabExcessVerticalSpace = true;
		data.horizontalAlignment = SWT.FILL;
		data.verticalAlignment = SWT.FILL;
		table.setLayoutData(data);
		setControl(composite);
		setPageComplete(false);
	}	

	private void importFile() throws InvocationTargetException, InterruptedException {
		// fork=false runs the work on the UI thread, which lets it call tableViewer.setInput
		// directly; the second false makes it non-cancelable.
		getContainer().run(false, false, new IRunnableWithProgress(){

			@Override
			public void run(IProgressMonitor monitor)throws InvocationTargetException, InterruptedException {
				monitor.worked(-1);				
				File file = new File(path);
				try {
					BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "Cp1252"));  //$NON-NLS-1$
					inputData = new ArrayList<String[]>();
					while(true){
						String s;
						s = reader.readLine();
						if(s != null){
							// each line: keyword;path to a .wav file
							String[] arr = s.split(";");			 //$NON-NLS-1$
							// "Brand;C:\s\fire.wav" is kept, "Brand;a;b.wav" splits into three
							// parts and is dropped, and "Brand;fire.WAV" is dropped because the
							// suffix check is case-sensitive. "Brand;" splits into one part
							// because split discards trailing empty strings, so it is dropped too.
							if(arr.length == 2 && arr[1].endsWith(".wav")){ //$NON-NLS-1$
								inputData.add(arr);
							}	
						} else {							
							reader.close();
							// The table is refreshed once, after the whole file has been read.
							tableViewer.setInput(inputData);
							break;
						}
					}
				} catch (Exception e) {
					// Clearing path makes checkFinish mark the page incomplete; inputData may
					// still hold the rows read before the failure.
					path = null;
					StatusManager.getManager().handle(new Status(IStatus.ERROR, "de.jaldavo.monitor.sound", e.getLocalizedMessage(), e), StatusManager.LOG | StatusManager.SHOW); //$NON-NLS-1$
				}
				monitor.done();				
			}			
		});
	}
	
	private void checkFinish(){
		// A file with no valid lines still completes the page, with an empty list.
		setPageComplete(path != null);
	}

	public List<String[]> getInputData() {
		return this.inputData;
	}
}
