/*
 * Edits one keyword-to-logo pair: a text field for the keyword, a read-only combo of logos plus a
 * folder button for picking an image file, and a scaled preview of the chosen image. The
 * no-argument constructor starts an empty page, while the two-argument one preloads a keyword and
 * path that createControl writes into the widgets after building them. Changes to the keyword or
 * logo go through checkFinish, which sets the error message and the page-complete flag. getKeyword
 * and getPath read the widgets, so they work only after createControl.
 */
package de.jaldavo.monitor.view.logo;

import de.jaldavo.monitor.view.logo.controller.LogoController;
import de.jaldavo.monitor.view.utils.ImageScalingLabel;

import java.io.File;

import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

/**
 * Funktionalität für den Wizard um Stichwort, das bei einem Alarm geparsed werden soll,
 * zu erstellen bzw. zu bearbeiten
 *
 */
public class KeywordWizardPage extends WizardPage {
	
	private Text txtKeyword;
	private Combo cmbPath;
	private Button btnFileChooser;
	private String keyword;
	private String path;
	private ControlDecoration codeDecoration;
	private ImageScalingLabel lblPreviewImage;
	/**
	 * Holds validation back until a logo has been chosen, so typing the keyword first shows no
	 * error; a combo selection, a picked file or a preloaded path clears it.
	 */
	private boolean firstTimePathField = true;
	
	protected KeywordWizardPage() {
		super(Messages.KeywordWizardPage_constructor);
		setTitle(Messages.KeywordWizardPage_title);
		setDescription(Messages.KeywordWizardPage_description);
	}
	
	public KeywordWizardPage(String keyword, String path){
		super(Messages.KeywordWizardPage_changeConstructor);
		setTitle(Messages.KeywordWizardPage_changeTitle);
		setDescription(Messages.KeywordWizardPage_changeDescription);
		this.keyword=keyword;
		this.path=path;
	}

	@Override
	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(3,false));
		
		Label labelKeyword=new Label(composite, SWT.NONE);
		labelKeyword.setText(Messages.KeywordWizardPage_keyword);
		txtKeyword=new Text(composite,SWT.BORDER);
		txtKeyword.setToolTipText(Messages.KeywordWizardPage_keywordTooltip);
		
		codeDecoration = new ControlDecoration(txtKeyword, SWT.RIGHT | SWT.TOP);
		
		txtKeyword.addKeyListener(new KeyAdapter() {

			@Override
			public void keyReleased(KeyEvent e) {
				super.keyReleased(e);
				
				checkFinish();
			}
		});
		
		GridData gridData=new GridData();
		gridData.horizontalAlignment=GridData.FILL;
		gridData.grabExcessHorizontalSpace=true;
		gridData.horizontalSpan=2;
		txtKeyword.setLayoutData(gridData);
		GridData gridData2;
		
		Label labelPath = new Label(composite, SWT.NONE);
		labelPath.setText(Messages.KeywordWizardPage_logo);
		cmbPath = new Combo(composite, SWT.DROP_DOWN|SWT.READ_ONLY);
		
		
		cmbPath.setToolTipText(Messages.KeywordWizardPage_logoTooltip);
		// The combo starts with the logos LogoController supplies; picked or preloaded file paths
		// are appended later.
		cmbPath.setItems(LogoController.getInstance().getInitialLogos());
		cmbPath.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				super.widgetSelected(e);
				
				path = cmbPath.getText();
				
				// Ohne Pfadtrenner ist es ein mitgeliefertes Logo, sonst eine Datei
				if(!(path.indexOf("/") != -1 || path.indexOf("\\") != -1)){
					lblPreviewImage.setFile(LogoController.getInstance().createImageDescriptor(path));
				}else{
					lblPreviewImage.setFile(new File(path));					
				}
				
				firstTimePathField = false;
				checkFinish();
			}
		});
		
		gridData2=new GridData();
		gridData2.horizontalAlignment=GridData.FILL;
		gridData2.grabExcessHorizontalSpace=true;
		cmbPath.setLayoutData(gridData2);
		
		btnFileChooser = new Button(composite, SWT.NONE);
		btnFileChooser.setImage(PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_FOLDER));
		btnFileChooser.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				FileDialog dlg = new FileDialog(btnFileChooser.getShell(), SWT.OPEN);
				dlg.setText(Messages.KeywordWizardPage_openButtonText);
				
				String p = dlg.open();
				
				if(p == null){
					return;
				}
				// The path is appended even if the list already holds it; select does not fire the
				// combo's selection listener, so preview and validation are updated here instead.
				cmbPath.add(p);
				cmbPath.select(cmbPath.getItemCount()-1);
				
				if(!p.isEmpty()){					
					firstTimePathField = false;
					lblPreviewImage.setFile(new File(p));
					checkFinish();
				}
			}
		});
		
		setControl(composite);
		if(keyword!=null&&!keyword.isEmpty()){
			txtKeyword.setText(keyword);
		}
		// In edit mode, with both values given, Finish starts enabled without running checkFinish.
		if(keyword!=null && path!=null){
			setPageComplete(true);
		}else{
			setPageComplete(false);
		}
		// Created after the listeners that use it; they read the field only when an event fires,
		// by which time it exists.
		lblPreviewImage = new ImageScalingLabel(composite, SWT.NONE);
		gridData2 = new GridData();
		gridData2.grabExcessHorizontalSpace = true;
		gridData2.grabExcessVerticalSpace = true;
		gridData2.horizontalAlignment = GridData.FILL;
		gridData2.verticalAlignment = GridData.FILL;
		gridData2.horizontalSpan = 3;
		lblPreviewImage.setLayoutData(gridData2);
		
		if(path!=null && !path.isEmpty()){
			firstTimePathField = false;
			boolean found = false;
			// Reuses the matching entry when the preloaded path is one of the initial logos,
			// otherwise appends it so the read-only combo can show it.
			for(int i=0; i<cmbPath.getItemCount(); i++){
				if(path.equals(cmbPath.getItem(i))){
					cmbPath.select(i);
					found = true;
					break;
				}
			}
			if(!found){			
				cmbPath.add(path);
				cmbPath.select(cmbPath.getItemCount()-1);
			}
			if(!(path.indexOf("/") != -1 || path.indexOf("\\") != -1)){
				lblPreviewImage.setFile(LogoController.getInstance().createImageDescriptor(path));
			}else{
				lblPreviewImage.setFile(new File(path));					
			}
		}
	}
	
	/**
	 * Hier wird überprüft ob die notwendigsten Daten gesetzt sind um
	 * den Finish-Button freizuschalten {@link #setPageComplete(boolean)}.
	 */
	private void checkFinish() {
		if(firstTimePathField){
			return;
		}
		// The order of checks decides the message shown: missing logo first, then empty keyword,
		// then image size; only the first failing one is reported.
		if (cmbPath.getText().equals("")) { //$NON-NLS-1$
			setErrorMessage(Messages.KeywordWizardPage_ChooseLogo);
			setPageComplete(false);			
		} else if (txtKeyword.getText().equals("")) { //$NON-NLS-1$
			setErrorMessage(Messages.KeywordWizardPage_keywordErrorMessage);
			setPageComplete(false);
			codeDecoration.setImage(FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_ERROR).getImage());
			codeDecoration.setDescriptionText(Messages.KeywordWizardPage_keywordErrorDescription);
		} else if (!lblPreviewImage.isImageBoundsInLimit()){
			setErrorMessage(NLS.bind(Messages.KeywordWizardPage_ImageSizeNotValid, Integer.valueOf(1024)));
			setPageComplete(false);
		} else {
			setErrorMessage(null);
			setPageComplete(true);
			codeDecoration.setImage(null);
		}
	}
	
	public String getKeyword(){
		return txtKeyword.getText();
	}
	
	public String getPath(){
		// For the read-only combo this is the selected entry, or "" when none is chosen.
		return cmbPath.getText();
	}
}
