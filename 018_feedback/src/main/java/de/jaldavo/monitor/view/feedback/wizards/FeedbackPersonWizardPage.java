/*
 * A wizard page edits one person: name, code, a male flag, an optional own PNG icon path and a
 * semicolon-separated list of functions. Either constructor fills plain fields, and createControl
 * copies them into widgets; after that, the getters read the widgets rather than those fields. Key
 * releases, the own-icon checkbox and the icon file dialog all lead into checkFinish. checkFinish
 * validates the name and then the image path, and sets the error message, the completion flag and
 * the field decorations. The name field shows a grey hint text until the first key press clears
 * it.
 */
package de.jaldavo.monitor.view.feedback.wizards;

import de.jaldavo.monitor.view.feedback.data.FeedbackPerson;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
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

public class FeedbackPersonWizardPage extends WizardPage {

	private Text txtAddress;
	private Text txtName;
	private Text txtImage;
	private Text txtFunctions;

	private Button btnIsMale;
	private Button btnSetIcon;
	private Button btnOpenFile;

	private ControlDecoration nameDecoration;
	private ControlDecoration imageDecoration;

	private String code;
	private String name;
	private String imagePath;
	/**
	 * Defaults for a new person: the male box starts checked and the own-icon box unchecked.
	 */
	private boolean isMale = true;
	private boolean isUseOwnImage = false;
	private List<String> functions;

	/**
	 * Stays true until the first key release in the name field; while it is true, checkFinish
	 * silently ignores an empty or hint-only name, so a fresh page shows no error before any
	 * typing.
	 */
	private boolean firstTimeNameField = true;

	protected FeedbackPersonWizardPage() {
		super(Messages.UnitWizardPage_Title);

		functions = new ArrayList<String>();

		setTitle(Messages.UnitWizardPage_Title);
		setDescription(Messages.UnitWizardPage_Description);
	}

	/**
	 * The list from person.getFunctions() is kept as it is, and getFunctions later clears and
	 * refills that same list object; person must not be null.
	 */
	public FeedbackPersonWizardPage(FeedbackPerson person) {
		super(Messages.UnitWizardPage_TitleChange);

		functions = new ArrayList<String>();

		setTitle(Messages.UnitWizardPage_TitleChange);
		setDescription(Messages.UnitWizardPage_DescriptionChange);

		this.code = person.getCode();
		this.name = person.getName();
		this.isMale = person.isMale();
		this.isUseOwnImage = person.isUseOwnImage();
		this.imagePath = person.getImagePath();
		this.functions = person.getFunctions();
	}

	@Override
	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(3, false);
		composite.setLayout(layout);

		Label labelName = new Label(composite, SWT.NONE);
		labelName.setText(Messages.UnitWizardPage_Name);

		txtName = new Text(composite, SWT.BORDER);
		GridData gridData = new GridData();
		gridData.horizontalAlignment = SWT.FILL;
		gridData.grabExcessHorizontalSpace = true;
		// The label takes one column and the text the other two, filling the three-column grid
		// row.
		gridData.horizontalSpan = 2;
		txtName.setLayoutData(gridData);
		txtName.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				// The hint is cleared on key press, before the typed character is inserted, so the
				// character replaces the hint instead of being appended to it, and the colour
				// returns to black.
				if (txtName.getText().equals(Messages.FeedbackPersonWizardPage_NameHint)) {
					txtName.setText("");
					txtName.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
				}
				super.keyPressed(e);
			}

			@Override
			public void keyReleased(KeyEvent e) {
				super.keyReleased(e);
				// Cleared before checkFinish, so from this point an empty or hint-only name is
				// reported as an error.
				firstTimeNameField = false;
				checkFinish();
			}
		});
		nameDecoration = new ControlDecoration(txtName, SWT.RIGHT | SWT.TOP);
		// An existing name is shown in the default colour; otherwise the grey hint is shown, which
		// checkFinish treats the same as an empty name.
		if (name != null) {
			txtName.setText(name);
		} else {
			txtName.setText(Messages.FeedbackPersonWizardPage_NameHint);
			txtName.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_DARK_GRAY));
		}

		Label labelAddress = new Label(composite, SWT.NONE);
		labelAddress.setText(Messages.UnitWizardPage_Code);

		txtAddress = new Text(composite, SWT.BORDER);
		txtAddress.setToolTipText(Messages.UnitWizardPage_CodeToolTip);
		txtAddress.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				super.keyReleased(e);
				checkFinish();
			}
		});
		gridData = new GridData();
		gridData.horizontalAlignment = SWT.FILL;
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalSpan = 2;
		txtAddress.setLayoutData(gridData);
		if (code != null) {
			txtAddress.setText(code);
		}

		btnIsMale = new Button(composite, SWT.CHECK);
		btnIsMale.setText(Messages.UnitWizardPage_Male);
		btnIsMale.setSelection(isMale);
		gridData = new GridData();
		gridData.horizontalAlignment = SWT.FILL;
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalSpan = 3;
		btnIsMale.setLayoutData(gridData);

		btnSetIcon = new Button(composite, SWT.CHECK);
		btnSetIcon.setText(Messages.FeedbackPersonWizardPage_OwnIcon);
		gridData = new GridData();
		gridData.horizontalAlignment = SWT.FILL;
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalSpan = 3;
		btnSetIcon.setLayoutData(gridData);
		btnSetIcon.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				super.widgetSelected(e);
				// Checking own icon enables the path field and browse button and disables the male
				// box; unchecking reverses this. checkFinish reruns, so an empty path is flagged
				// at once.
				boolean isSelected = btnSetIcon.getSelection();
				txtImage.setEnabled(isSelected);
				btnOpenFile.setEnabled(isSelected);
				btnIsMale.setEnabled(!isSelected);
				checkFinish();
			}
		});

		txtImage = new Text(composite, SWT.BORDER);
		gridData = new GridData();
		gridData.horizontalAlignment = SWT.FILL;
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalSpan = 2;
		txtImage.setLayoutData(gridData);
		imageDecoration = new ControlDecoration(txtImage, SWT.RIGHT | SWT.TOP);
		if (imagePath != null) {
			txtImage.setText(imagePath);
		}

		btnOpenFile = new Button(composite, SWT.PUSH);
		btnOpenFile.setImage(PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_FOLDER));
		btnOpenFile.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				super.widgetSelected(e);

				FileDialog dlg = new FileDialog(getShell(), SWT.OPEN);
				dlg.setFilterExtensions(new String[] { "*.png" });
				dlg.setText(Messages.FeedbackPersonWizardPage_ChooseAIcon);
				String fileName = dlg.open();
				// Null means the dialog was cancelled; the path field keeps its earlier text, but
				// checkFinish still runs.
				if (fileName != null) {
					try {
						txtImage.setText(fileName);

					} catch (Exception e1) {
						StatusManager.getManager().handle(new Status(IStatus.ERROR, "de.jaldavo.monitor.view.feedback", e1.getLocalizedMessage(), e1), StatusManager.LOG | StatusManager.SHOW);
					}
				}
				checkFinish();
			}
		});

		// Sets the starting enable state to match what the selection listener would produce,
		// because setting the selection in code does not fire that listener.
		if (isUseOwnImage) {
			btnIsMale.setEnabled(false);
			btnSetIcon.setSelection(true);
		} else {
			btnOpenFile.setEnabled(false);
			txtImage.setEnabled(false);
		}

		Label labelFunctions = new Label(composite, SWT.NONE);
		labelFunctions.setText(Messages.FeedbackPersonWizardPage_Functions);

		txtFunctions = new Text(composite, SWT.BORDER);
		txtFunctions.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				super.keyReleased(e);
				checkFinish();
			}
		});
		gridData = new GridData();
		gridData.horizontalAlignment = SWT.FILL;
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalSpan = 2;
		txtFunctions.setLayoutData(gridData);

		// Joins the functions with ";" and no trailing separator, the reverse of getFunctions:
		// ["A", "B"] gives "A;B", and an empty list gives an empty field.
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < functions.size(); i++) {
			buf.append(functions.get(i));
			if (i != functions.size() - 1) {
				buf.append(";");
			}
		}
		txtFunctions.setText(buf.toString());

		setControl(composite);
		// The starting completion depends only on whether both code and name were supplied, as the
		// edit constructor does; checkFinish never validates the code field.
		if (code != null && name != null) {
			setPageComplete(true);
		} else {
			setPageComplete(false);
		}

		// The hint starts a new grid row under the functions field and spans the first two of the
		// three columns.
		Label hint = new Label(composite, SWT.NONE);
		hint.setText(Messages.FeedbackPersonWizardPage_FunctionsHint);
		hint.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_DARK_GRAY));
		gridData = new GridData();
		gridData.horizontalSpan = 2;
		gridData.horizontalAlignment = SWT.FILL;
		gridData.grabExcessHorizontalSpace = true;
		hint.setLayoutData(gridData);

	}

	private void checkFinish() {
		// The name is checked first, and the image path is checked only once the name is valid; on
		// success both decorations are cleared.
		if (txtName.getText().equals("") || txtName.getText().equals(Messages.FeedbackPersonWizardPage_NameHint)) {
			if (firstTimeNameField) {
				return;
			}
			setErrorMessage(Messages.UnitWizardPage_ErrorNameEmpty);
			setPageComplete(false);
			nameDecoration.setImage(FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_ERROR).getImage());
			nameDecoration.setDescriptionText(Messages.UnitWizardPage_ErrorNameEmpty);
		} else {
			if (btnSetIcon.getSelection()) {
				// Only an empty path is rejected; the path is not checked to exist or to point to
				// a PNG.
				if (txtImage.getText().equals("")) {
					setErrorMessage(Messages.FeedbackPersonWizardPage_ImageCannotBeEmpty);
					setPageComplete(false);
					imageDecoration.setImage(FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_ERROR).getImage());
					imageDecoration.setDescriptionText(Messages.FeedbackPersonWizardPage_ImageCannotBeEmpty);
					return;
				}
			}
			setErrorMessage(null);
			setPageComplete(true);

			imageDecoration.setImage(null);
			nameDecoration.setImage(null);

		}

	}

	/**
	 * These getters read the widgets, so they must be called after createControl and before the
	 * page's controls are disposed.
	 */
	public String getPersonCode() {
		return txtAddress.getText();
	}

	public String getPersonName() {
		return txtName.getText();
	}

	public String getImagePath() {
		return txtImage.getText();
	}

	public boolean isUseOwnImage() {
		return btnSetIcon.getSelection();
	}

	public boolean isMale() {
		return btnIsMale.getSelection();
	}

	/**
	 * Splits on ";" and drops empty pieces without trimming: "A;;B;" gives [A, B], and "A; B"
	 * gives "A" and " B". The same list object is cleared and refilled on every call, so a
	 * reference returned earlier changes too.
	 */
	public List<String> getFunctions() {
		String tmp = txtFunctions.getText();
		String[] arr = tmp.split(";");
		functions.clear();
		for (String s : arr) {
			if (!s.equals("")) {
				functions.add(s);
			}
		}
		return functions;
	}
}
