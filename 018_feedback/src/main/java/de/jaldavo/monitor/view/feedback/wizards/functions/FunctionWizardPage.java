/*
 * Builds a JFace wizard page where the user picks a function from a read-only combo and chooses
 * four colors (background, positive, negative and function-name font) through color dialogs. Each
 * color is kept twice: as a "#rrggbb" string for the caller, and as an SWT Color painted on a
 * preview label. createControl lays out the widgets and ends by calling load, which schedules a
 * job to fill the combo and, when a FunctionStatus is being edited, copies its function and colors
 * into the fields. Each color getter disposes its SWT Color before returning the string.
 */
package de.jaldavo.monitor.view.feedback.wizards.functions;

import de.jaldavo.monitor.view.feedback.data.FunctionStatus;
import de.jaldavo.monitor.view.feedback.wizards.Messages;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.ColorDialog;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

public class FunctionWizardPage extends WizardPage {

	/**
	 * Stays null for the protected constructor, which is the create case; the public constructor
	 * sets it, and load and the dialogs then read it as the edit source.
	 */
	private FunctionStatus functionStatus;
	/**
	 * Defaults used when nothing is edited or chosen; they are replaced when a dialog returns a
	 * color or load copies the values of an edited status.
	 */
	private String color = "#24323D"; //$NON-NLS-1$
	private String colorForegroundYes = "#799235"; //$NON-NLS-1$
	private String colorForegroundNo = "#9d3129"; //$NON-NLS-1$
	private String colorForegroundFont = "#ffffff"; //$NON-NLS-1$
	/**
	 * Stays null until the user selects a combo item or load copies the edited status's function.
	 */
	private String function;
	private Label lblColorPreview, lblColorPreviewYes, lblColorPreviewNo, lblColorPreviewFont;
	private Combo functionField;
	/**
	 * Each SWT Color holds a native resource, so the handlers dispose the previous instance before
	 * creating a replacement.
	 */
	private Color background;
	private Color foregroundYes;
	private Color foregroundNo;
	private Color foregroundFont;
	
	/**
	 * Create mode: no status is given, so load only schedules the combo job.
	 */
	protected FunctionWizardPage() {
		super(Messages.FunctionWizardPage_Title);
		setTitle(Messages.FunctionWizardPage_Title);
		setDescription(Messages.FunctionWizardPage_Description);
	}

	/**
	 * Edit mode: the unit given here supplies the preselected function and the initial colors in
	 * load.
	 */
	public FunctionWizardPage(FunctionStatus unit) {
		super(Messages.FunctionWizardPage_TitleEdit);
		setTitle(Messages.FunctionWizardPage_TitleEdit);
		setDescription(Messages.FunctionWizardPage_DescriptionEdit);
		this.functionStatus = unit;
	}
	
	@Override
	public void createControl(final Composite parent) {
		final Composite composite = new Composite(parent, SWT.NONE);
		// Two columns are filled row by row: a label and a button, then an empty placeholder and a
		// preview label, so each preview sits under its button.
		composite.setLayout(new GridLayout(2, false));
		
		final Label lblFunction = new Label(composite, SWT.NONE);
		lblFunction.setText(Messages.FunctionWizardPage_Display);
		
		functionField = new Combo(composite, SWT.READ_ONLY | SWT.DROP_DOWN);
		functionField.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				super.widgetSelected(e);
				// Stores the selected item's text.
				function = functionField.getItem(functionField.getSelectionIndex());
			}
		});
		GridData gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		functionField.setLayoutData(gridData);
		
		final Label lblColor = new Label(composite, SWT.NONE);
		lblColor.setText(Messages.FunctionWizardPage_Color);
		
		final Button button = new Button(composite,SWT.PUSH);
		button.setText(Messages.FunctionWizardPage_Choose);
		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent event) {
				ColorDialog dlg = new ColorDialog(composite.getShell());				
				if (functionStatus != null) {
					// java.awt.Color.decode parses the stored string as a number and throws
					// NumberFormatException if it is not parseable. The dialog is seeded from the
					// edited status, not from the color last chosen on this page.
					final java.awt.Color cc = java.awt.Color.decode(functionStatus.getColor());
					dlg.setRGB(new RGB(cc.getRed(), cc.getGreen(), cc.getBlue()));
				}
				dlg.setText(Messages.FunctionWizardPage_ChooseHint);
				// open blocks until the dialog closes and returns null on cancel, which leaves the
				// string and preview unchanged.
				RGB rgb = dlg.open();				
				if(rgb != null) {
					// Formats each channel as two lowercase hex digits; for example, RGB (255, 0,
					// 10) becomes "#ff000a".
					color = String.format("#%02x%02x%02x",rgb.red,rgb.green,rgb.blue); //$NON-NLS-1$
					
					// Frees the previous Color's native handle before the field is pointed at a
					// new one.
					if (background != null) {
						background.dispose();
					}
					background = new Color(composite.getShell().getDisplay(), rgb);
					lblColorPreview.setBackground(background);
				}
			}
		});
		gridData = new GridData();
		gridData.horizontalAlignment=GridData.FILL;
		gridData.grabExcessHorizontalSpace=true;
		button.setLayoutData(gridData);
		// Hands the composite to the wizard here; the widgets created after this still appear
		// because they are children of the same composite.
		setControl(composite);
		
		// Fills the first column so that the preview label lands in the second.
		Label placeholder = new Label(composite, SWT.NONE);
		placeholder.setText(""); //$NON-NLS-1$
		
		lblColorPreview = new Label(composite, SWT.NONE);
		// The spaces give the label some width, so its background color is visible as a swatch.
		lblColorPreview.setText("       "); //$NON-NLS-1$
		gridData = new GridData();
		gridData.horizontalAlignment=GridData.FILL;
		gridData.grabExcessHorizontalSpace=true;
		lblColorPreview.setLayoutData(gridData);
		
		final Label lblColorYes = new Label(composite, SWT.NONE);
		lblColorYes.setText(Messages.FunctionWizardPage_Positive);
		
		final Button buttonColorYes =new Button(composite,SWT.PUSH);
		buttonColorYes.setText(Messages.FunctionWizardPage_Choose);
		buttonColorYes.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent event) {
				ColorDialog dlg = new ColorDialog(composite.getShell());
				// Unlike the background button, this one seeds the dialog only when the status
				// reports foreground colors.
				if (functionStatus != null && functionStatus.hasForeground()) {
					final java.awt.Color cc = java.awt.Color.decode(functionStatus.getForegroundYes());
					dlg.setRGB(new RGB(cc.getRed(), cc.getGreen(), cc.getBlue()));
				}
				
				dlg.setText(Messages.FunctionWizardPage_ChooseHint);
				RGB rgb = dlg.open();				
				if(rgb != null) {
					colorForegroundYes = String.format("#%02x%02x%02x",rgb.red,rgb.green,rgb.blue); //$NON-NLS-1$
					
					if (foregroundYes != null) {
						foregroundYes.dispose();
					}
					foregroundYes = new Color(composite.getShell().getDisplay(), rgb);
					lblColorPreviewYes.setBackground(foregroundYes);
				}
			}
		});
		gridData = new GridData();
		gridData.horizontalAlignment=GridData.FILL;
		gridData.grabExcessHorizontalSpace=true;
		buttonColorYes.setLayoutData(gridData);
		
		Label placeholderYes = new Label(composite, SWT.NONE);
		placeholderYes.setText(""); //$NON-NLS-1$
		
		lblColorPreviewYes = new Label(composite, SWT.NONE);
		lblColorPreviewYes.setText("       "); //$NON-NLS-1$
		gridData = new GridData();
		gridData.horizontalAlignment=GridData.FILL;
		gridData.grabExcessHorizontalSpace=true;
		lblColorPreviewYes.setLayoutData(gridData);
		
		final Label lblColorNo = new Label(composite, SWT.NONE);
		lblColorNo.setText(Messages.FunctionWizardPage_Negative);
		
		final Button buttonColorNo =new Button(composite,SWT.PUSH);
		buttonColorNo.setText(Messages.FunctionWizardPage_Choose);
		buttonColorNo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent event) {
				ColorDialog dlg = new ColorDialog(composite.getShell());
				// Same seeding rule as the positive button, reading the negative color.
				if (functionStatus != null && functionStatus.hasForeground()) {
					final java.awt.Color cc = java.awt.Color.decode(functionStatus.getForegroundNo());
					dlg.setRGB(new RGB(cc.getRed(), cc.getGreen(), cc.getBlue()));
				}
				
				dlg.setText(Messages.FunctionWizardPage_ChooseHint);
				RGB rgb = dlg.open();				
				if(rgb != null) {
					colorForegroundNo = String.format("#%02x%02x%02x",rgb.red,rgb.green,rgb.blue); //$NON-NLS-1$
					
					if (foregroundNo != null) {
						foregroundNo.dispose();
					}
					foregroundNo = new Color(composite.getShell().getDisplay(), rgb);
					lblColorPreviewNo.setBackground(foregroundNo);
				}
			}
		});
		gridData = new GridData();
		gridData.horizontalAlignment=GridData.FILL;
		gridData.grabExcessHorizontalSpace=true;
		buttonColorNo.setLayoutData(gridData);
		
		Label placeholderNo = new Label(composite, SWT.NONE);
		placeholderNo.setText(""); //$NON-NLS-1$
		
		lblColorPreviewNo = new Label(composite, SWT.NONE);
		lblColorPreviewNo.setText("       "); //$NON-NLS-1$
		gridData = new GridData();
		gridData.horizontalAlignment=GridData.FILL;
		gridData.grabExcessHorizontalSpace=true;
		lblColorPreviewNo.setLayoutData(gridData);
		
		final Label lblColorFont = new Label(composite, SWT.NONE);
		lblColorFont.setText(Messages.FunctionWizardPage_FunctionName);
		
		final Button buttonColorFont =new Button(composite,SWT.PUSH);
		buttonColorFont.setText(Messages.FunctionWizardPage_Choose);
		buttonColorFont.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent event) {
				ColorDialog dlg = new ColorDialog(composite.getShell());
				if (functionStatus != null) {
					// Seeds from the status's font color whenever a status exists, without the
					// hasForeground check that the positive and negative buttons make.
					final java.awt.Color cc = java.awt.Color.decode(functionStatus.getForegroundFont());
					dlg.setRGB(new RGB(cc.getRed(), cc.getGreen(), cc.getBlue()));
				}
				dlg.setText(Messages.FunctionWizardPage_ChooseHint);
				RGB rgb = dlg.open();				
				if(rgb != null) {
					colorForegroundFont = String.format("#%02x%02x%02x",rgb.red,rgb.green,rgb.blue); //$NON-NLS-1$
					
					if (foregroundFont != null) {
						foregroundFont.dispose();
					}
					foregroundFont = new Color(composite.getShell().getDisplay(), rgb);
					lblColorPreviewFont.setBackground(foregroundFont);
				}
			}
		});
		gridData = new GridData();
		gridData.horizontalAlignment=GridData.FILL;
		gridData.grabExcessHorizontalSpace=true;
		buttonColorFont.setLayoutData(gridData);
		
		Label placeholderFont = new Label(composite, SWT.NONE);
		placeholderFont.setText(""); //$NON-NLS-1$
		
		lblColorPreviewFont = new Label(composite, SWT.NONE);
		lblColorPreviewFont.setText("       "); //$NON-NLS-1$
		gridData = new GridData();
		gridData.horizontalAlignment=GridData.FILL;
		gridData.grabExcessHorizontalSpace=true;
		lblColorPreviewFont.setLayoutData(gridData);

		// Called last because load reads functionField and the preview labels, which must exist by
		// then.
		load();
	}

	/**
	 * Loads possible functions in a separate Job and sets them into the combo box. Also takes over the colors of the function status if we want to edit one.
	 */
	private void load() {
		// The job receives the combo and the status; scheduling it runs it asynchronously, so the
		// combo items may arrive after createControl returns.
		final LoadFunctionsJob loadJob = new LoadFunctionsJob(functionField, functionStatus);
		loadJob.schedule();
		if (functionStatus != null) {
			// Both the parsed Color and the raw string are kept, so the getters return the
			// status's value unless the user picks a new one.
			java.awt.Color cc = java.awt.Color.decode(functionStatus.getColor());
			color = functionStatus.getColor();
			// Uses Display.getDefault() rather than the composite's display, unlike the button
			// handlers.
			background = new Color(Display.getDefault(), new RGB(cc.getRed(), cc.getGreen(), cc.getBlue()));
			function = functionStatus.getFunction();
			// Only when the status carries foreground colors are the three foreground Colors and
			// strings copied; otherwise those fields keep their defaults.
			if (functionStatus.hasForeground()) {
				cc = java.awt.Color.decode(functionStatus.getForegroundYes());
				foregroundYes = new Color(Display.getDefault(), new RGB(cc.getRed(), cc.getGreen(), cc.getBlue()));
				colorForegroundYes = functionStatus.getForegroundYes();
				cc = java.awt.Color.decode(functionStatus.getForegroundNo());
				foregroundNo = new Color(Display.getDefault(), new RGB(cc.getRed(), cc.getGreen(), cc.getBlue()));
				colorForegroundNo = functionStatus.getForegroundNo();
				cc = java.awt.Color.decode(functionStatus.getForegroundFont());
				foregroundFont = new Color(Display.getDefault(), new RGB(cc.getRed(), cc.getGreen(), cc.getBlue()));
				colorForegroundFont = functionStatus.getForegroundFont();

				// Queues the preview updates on the UI thread to run after the current event
				// processing.
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						lblColorPreview.setBackground(background);
						lblColorPreviewYes.setBackground(foregroundYes);
						lblColorPreviewNo.setBackground(foregroundNo);
						lblColorPreviewFont.setBackground(foregroundFont);
					}
				});
			}
		}
	}
	
	/**
	 * Returns null if no item was selected and no edited status supplied a function.
	 */
	public String getFunction() {
		return function;
	}
	
	public String getColor() {
		// Disposes the background Color, which is then no longer usable for painting; the returned
		// string is unaffected.
		if (background != null) {
			background.dispose();
		}
		return color;
	}

	public String getForegroundYes() {
		// Same pattern as getColor: disposes the positive-color preview resource, then returns its
		// hex string.
		if (foregroundYes != null) {
			foregroundYes.dispose();
		}
		return colorForegroundYes;
	}
	
	public String getForegroundNo() {
		// Disposes the negative-color resource if one was created, then returns the string, which
		// may still be the default.
		if (foregroundNo != null) {
			foregroundNo.dispose();
		}
		return colorForegroundNo;
	}
	
	public String getForegroundFont() {
		// Disposes the font-color resource if present, then returns its string.
		if (foregroundFont != null) {
			foregroundFont.dispose();
		}
		return colorForegroundFont;
	}
	
}
