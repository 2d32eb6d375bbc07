/*
 * Collects one KML layer definition: keyword, source, KML file path, icon URL and a show-always
 * flag. When built with a KmlFile, it prefills every field from it. Each edit calls checkFinish(),
 * which validates the fields in a fixed order and sets the error message, field decorations and
 * page completion. Validation stays silent until the user first types in the keyword or icon field
 * or toggles the checkbox. The getters read the widgets directly, so they only work while the
 * page's controls exist. The page owns one preview image, tmpImage, and disposes it when it is
 * replaced and in dispose().
 */
package de.jaldavo.monitor.view.googlemaps;

import de.jaldavo.monitor.view.googlemaps.data.KmlFile;
import de.jaldavo.monitor.view.utils.SourceCombo;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.statushandlers.StatusManager;

public class KMLImportWizardPage extends WizardPage {

	private Text txtKmlPath;
	private Text txtIconUrl;
	private Text txtParameter;
	private SourceCombo sourceCombo;
	private Button btnLoadImage;
	private Button btnShowAlways;
	private Label lblImage;
	private Label lblHint;
	
	/**
	 * The only image this page creates itself; the workbench shared images used on the buttons are
	 * not disposed here.
	 */
	private Image tmpImage;
	private ControlDecoration imageDecoration;
	private ControlDecoration pathDecoration;
	
	private KmlFile kmlFile;
	
	/**
	 * Holds either a custom source typed in the input dialog or the combo's source; initialised
	 * from the KmlFile when one is given.
	 */
	private String source;
	
	/**
	 * While true, checkFinish() returns at once. The file dialog and the combo call checkFinish()
	 * without clearing the flag, so picking only a KML path or a source does not validate the
	 * page.
	 */
	private boolean firstTimeNameField = true;
	
	/**
	 * Leaves kmlFile null, so createControl() skips prefilling and all fields start empty.
	 */
	protected KMLImportWizardPage() {
		super(Messages.KMLImportWizardPage_Title);
		setTitle(Messages.KMLImportWizardPage_Title);
		setDescription(Messages.KMLImportWizardPage_Description);
	}
	
	public KMLImportWizardPage(KmlFile kmlFile) {
		super(Messages.KMLImportWizardPage_PageTitle);
		setTitle(Messages.KMLImportWizardPage_PageTitle);
		setDescription(Messages.KMLImportWizardPage_PageDescription);
		this.kmlFile = kmlFile;
	}
	
	@Override
	public void createControl(Composite parent) {
		
		Composite composite = new Composite(parent, SWT.NONE);
		// Three columns: a label, a field, and a button or empty cell; full-width rows use
		// horizontalSpan 3.
		composite.setLayout(new GridLayout(3, false));
		
		btnShowAlways = new Button(composite, SWT.CHECK);
		btnShowAlways.setText(Messages.KMLImportWizardPage_ShowAlways);
		btnShowAlways.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				super.widgetSelected(e);
				select();
				firstTimeNameField = false;
				checkFinish();
			}
		});
		GridData gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalSpan = 3;
		btnShowAlways.setLayoutData(gridData);
		
		
		lblHint = new Label(composite, SWT.NONE);
		lblHint.setText(Messages.KMLImportWizardPage_ShowAlwaysHint);
		gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalSpan = 3;
		lblHint.setLayoutData(gridData);
		
		Label lblKeyword = new Label(composite, SWT.NONE);
		lblKeyword.setText(Messages.KMLImportWizardPage_Keyword);
		txtParameter = new Text(composite, SWT.BORDER);
		txtParameter.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				super.keyReleased(e);
				firstTimeNameField = false;
				checkFinish();
			}
		});
		txtParameter.setToolTipText(Messages.KMLImportWizardPage_KeywordToolTip);
		gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalSpan = 2;
		txtParameter.setLayoutData(gridData);
		
		Label sourceComboLabel = new Label(composite, SWT.NONE);
		sourceComboLabel.setText(Messages.KMLImportWizardPage_Source);
		
		// Returning a message marks the input invalid and null marks it valid, so the dialog
		// refuses an empty custom source.
		final IInputValidator validator = new IInputValidator() {
			@Override
			public String isValid(String newText) {
				if(newText.equals("")) //$NON-NLS-1$
					return Messages.KMLImportWizardPage_FeldNotEmpty;
				
				return null;
			}
		};
		
		sourceCombo = new SourceCombo(composite, SWT.READ_ONLY | SWT.DROP_DOWN);
		gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalAlignment = GridData.FILL;
		gridData.horizontalSpan = 2;
		sourceCombo.setLayoutData(gridData);
		sourceCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				super.widgetSelected(e);
				// the last entry lets the user enter a custom source
				if(sourceCombo.getSelectionIndex() == sourceCombo.getItemCount() - 1) {
					// The dialog is prefilled with the current source; on cancel, source keeps its
					// previous value, which may come from an earlier normal selection.
					InputDialog dlg = new InputDialog(getShell(), Messages.KMLImportWizardPage_InputTitle, Messages.KMLImportWizardPage_InputText, source, validator);
					if(dlg.open() == Window.OK){
						source = dlg.getValue();
						
					}	
				} else {
					source = sourceCombo.getSource();
				}
				checkFinish();
			}

		});
		
		Label shadow_sep_h = new Label(composite, SWT.SEPARATOR | SWT.SHADOW_OUT | SWT.HORIZONTAL);
		gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalAlignment = GridData.FILL;
		gridData.horizontalSpan = 3;
		shadow_sep_h.setLayoutData(gridData);
		
		Label labelName = new Label(composite, SWT.NONE);
		labelName.setText(Messages.KMLImportWizardPage_Path);
		txtKmlPath = new Text(composite, SWT.BORDER);
		txtKmlPath.setToolTipText(Messages.KMLImportWizardPage_PathTooltip);
		// Read-only, so the path can only be set through the folder button's file dialog.
		txtKmlPath.setEditable(false);
		
		gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		txtKmlPath.setLayoutData(gridData);
		// Shows an error icon from checkFinish() when the path is empty; cleared once another
		// check or all checks pass.
		pathDecoration = new ControlDecoration(txtKmlPath, SWT.TOP | SWT.RIGHT);
		
		Button btnOpenFileDialog = new Button(composite, SWT.PUSH);
		btnOpenFileDialog.setImage(PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_FOLDER));
		btnOpenFileDialog.setToolTipText(Messages.KMLImportWizardPage_OpenTooltip);
		
		btnOpenFileDialog.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				super.widgetSelected(e);
				FileDialog diag = new FileDialog(getShell(), SWT.OPEN);
				diag.setFilterExtensions(new String[] {"*.kml"}); //$NON-NLS-1$
				diag.setText(Messages.KMLImportWizardPage_FileDialogText);
				String tmp = diag.open();
				if(tmp != null) {
					txtKmlPath.setText(tmp);
					checkFinish();
				}
			}
			
		});
		
		Label hint = new Label(composite, SWT.NONE);
		hint.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_DARK_GRAY));
		hint.setText(Messages.KMLImportWizardPage_Hint);
		gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalSpan = 3;
		hint.setLayoutData(gridData);
		
		Label labelImage = new Label(composite, SWT.NONE);
		labelImage.setText(Messages.KMLImportWizardPage_Image);
		txtIconUrl = new Text(composite, SWT.BORDER);
		txtIconUrl.setToolTipText(Messages.KMLImportWizardPage_ImageTooltip);
		
		
		gridData = new GridData();
		gridData.horizontalAlignment = SWT.FILL;
		gridData.grabExcessHorizontalSpace = true;
		txtIconUrl.setLayoutData(gridData);
		
		imageDecoration = new ControlDecoration(txtIconUrl, SWT.TOP | SWT.RIGHT);
		txtIconUrl.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				super.keyReleased(e);
				firstTimeNameField = false;
				checkFinish();
			}
		} );
		
		btnLoadImage = new Button(composite, SWT.PUSH);
		btnLoadImage.setImage(PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_TOOL_REDO));
		btnLoadImage.setToolTipText(Messages.KMLImportWizardPage_LoadIcon);
		btnLoadImage.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				super.widgetSelected(e);
				try {
					// Disposing the previous preview before creating a new one keeps at most one
					// image alive per page.
					if(tmpImage != null && !tmpImage.isDisposed())
						tmpImage.dispose();
					tmpImage = ImageDescriptor.createFromURL(new URL(txtIconUrl.getText())).createImage();
					lblImage.setImage(tmpImage);
					// layout() is needed so the label's grid cell grows to the new image size.
					composite.redraw();
					composite.layout();
				} catch (MalformedURLException e1) {
					StatusManager.getManager().handle(new Status(IStatus.ERROR, "de.jaldavo.monitor.view.googlemaps", e1.getLocalizedMessage(), e1), StatusManager.LOG | StatusManager.SHOW); //$NON-NLS-1$
				}
			}
		});
		
		// Created after the load button's listener is installed, but that listener only runs on a
		// later click, when this field is already set.
		lblImage = new Label(composite, SWT.NONE);
		gridData = new GridData();
		gridData.horizontalAlignment = SWT.CENTER;
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalSpan = 3;
		lblImage.setLayoutData(gridData);
		
		if(kmlFile != null) {
			this.source = kmlFile.getSource();
			if(kmlFile.displayAlways()) {
				btnShowAlways.setSelection(true);
				txtParameter.setEnabled(false);
				sourceCombo.setEnabled(false);
				lblHint.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_DARK_GRAY));
			} else {
				txtParameter.setText(kmlFile.getParameter());
				txtParameter.setEnabled(true);
				lblHint.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
				sourceCombo.setEnabled(true);
				// A source not found in the combo (-1) selects the last, custom item; source then
				// still holds the KmlFile's value, which getSource() returns. Programmatic
				// select() fires no selection event, so the combo listener is not run here.
				int index = sourceCombo.getIndexFromCombo(source);
				
				if(index == -1)
					sourceCombo.select(sourceCombo.getItemCount() - 1);
				else
					sourceCombo.select(index);
				
			}
			
			
			txtKmlPath.setText(kmlFile.getKmlPath());
			txtIconUrl.setText(kmlFile.getIconUrl());
			try {
				// Loads the stored icon once so the existing layer shows its preview immediately.
				tmpImage = ImageDescriptor.createFromURL(new URL(kmlFile.getIconUrl())).createImage();
				lblImage.setImage(tmpImage);
			} catch (MalformedURLException e1) {
				StatusManager.getManager().handle(new Status(IStatus.ERROR, "de.jaldavo.monitor.view.googlemaps", e1.getLocalizedMessage(), e1), StatusManager.LOG | StatusManager.SHOW); //$NON-NLS-1$
			}
		}
		
		setControl(composite);
		// Even a fully prefilled page starts incomplete; the user must edit a field or toggle the
		// checkbox before checkFinish() can enable Finish.
		setPageComplete(false);
	}
	
	private void select() {
		// true means "show always" is unchecked, so keyword and source become editable and the
		// hint turns black.
		boolean tmp = !btnShowAlways.getSelection();
		
		txtParameter.setEnabled(tmp);
		sourceCombo.setEnabled(tmp);
		
		if(tmp)
			lblHint.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
		else
			lblHint.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_DARK_GRAY));
	}

	private void checkFinish() {
		if(firstTimeNameField)
			return;
		
		btnLoadImage.setEnabled(false);
		
		if(txtKmlPath.getText().equals("")) { //$NON-NLS-1$
			setErrorMessage(Messages.KMLImportWizardPage_ErrorKMLInvalid);
			setPageComplete(false);
			pathDecoration.setImage(FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_ERROR).getImage());
			pathDecoration.setDescriptionText(Messages.KMLImportWizardPage_ErrorKMLInvalid);
			imageDecoration.setImage(null);
		} else if(txtIconUrl.getText().equals("")) { //$NON-NLS-1$
			setErrorMessage(Messages.KMLImportWizardPage_ErrorImageInvalid);
			setPageComplete(false);
			imageDecoration.setImage(FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_ERROR).getImage());
			imageDecoration.setDescriptionText(Messages.KMLImportWizardPage_ErrorImageInvalid);
			pathDecoration.setImage(null);
		} else if(!(txtIconUrl.getText().startsWith("http") || txtIconUrl.getText().startsWith("ftp://"))) { //$NON-NLS-1$ //$NON-NLS-2$
			setErrorMessage(Messages.KMLImportWizardPage_ErrorImageInvalid);
			setPageComplete(false);
			imageDecoration.setImage(FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_ERROR).getImage());
			imageDecoration.setDescriptionText(Messages.KMLImportWizardPage_InvalidImageTooltip);
			pathDecoration.setImage(null);
		} else if(!btnShowAlways.getSelection() && txtParameter.getText().equals("")) {
			setErrorMessage(Messages.KMLImportWizardPage_KeywordIsEmpty);
			setPageComplete(false);
			imageDecoration.setImage(null);
			pathDecoration.setImage(null);
		} else {
			setErrorMessage(null);
			setPageComplete(true);
			btnLoadImage.setEnabled(true);
			pathDecoration.setImage(null);
			imageDecoration.setImage(null);
		}
	}
	
	public String getParameter() {
		return txtParameter.getText();
	}
	
	public boolean isShowAlways() {
		return btnShowAlways.getSelection();
	}
	
	/**
	 * Returns the custom source only while the last combo item is selected and a value exists;
	 * otherwise it asks the combo for the source of the selected item.
	 */
	public String getSource() {
		if(sourceCombo.getSelectionIndex() == sourceCombo.getItemCount() - 1 && source != null)
			return source;
		return sourceCombo.getSource();
	}
	
	public String getKmlPath() {
		return txtKmlPath.getText();
	}
	
	
	@Override
	public void dispose() {
		super.dispose();
		// Runs after super.dispose(); the isDisposed() check prevents disposing the preview twice.
		if(tmpImage != null && !tmpImage.isDisposed())
			tmpImage.dispose();
		
	}

	public String getIconUrl() {
		return txtIconUrl.getText();
	}

}
