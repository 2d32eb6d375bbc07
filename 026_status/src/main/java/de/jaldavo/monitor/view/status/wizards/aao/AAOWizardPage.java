/*
 * Wizard page for creating a new AAO keyword or editing an existing one. It lets the user enter
 * keywords one per line, choose whether any single keyword is enough or all are needed, and set
 * weekdays, a start and end time and an extra condition. Layout and prefilling happen in
 * createControl and createValid. checkFinish runs on key release in the three text fields and sets
 * the error message and page completion. The wizard reads the results afterwards through the
 * public getters.
 */
package de.jaldavo.monitor.view.status.wizards.aao;

import de.jaldavo.monitor.view.status.Activator;
import de.jaldavo.monitor.view.status.Messages;
import de.jaldavo.monitor.view.status.data.AAOKeyword;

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
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class AAOWizardPage extends WizardPage {

	/**
	 * Time pattern of two digits, a colon and two digits, where the first hour digit is 0 to 2 and
	 * the first minute digit is 0 to 5; "08:30" matches, while "8:30" and "08:60" do not.
	 */
	private static String regex = "[0|1|2]\\d:[0|1|2|3|4|5]\\d";

	private Text textKeywords;
	private Button btnOrInsteadOfAnd;
	private ControlDecoration textDecoration;
	/**
	 * Null when a new keyword is being created; otherwise the keyword whose values prefill every
	 * field.
	 */
	private final AAOKeyword keyword;

	// validation
	private Button monday;
	private Button tuesday;
	private Button wednesday;
	private Button thursday;
	private Button friday;
	private Button saturday;
	private Button sunday;
	private Text validTimeEnd;
	private Text validTimeStart;
	private Text condition;

	/**
	 * The page name is always the create title; only the visible title and description switch
	 * between create and edit texts, based on whether keyword is null.
	 */
	protected AAOWizardPage(AAOKeyword keyword) {
		super(Messages.AAOWizardPage_AAOTitle);

		if (keyword == null) {
			setTitle(Messages.AAOWizardPage_AAOTitle);
			setDescription(Messages.AAOWizardPage_AAODesc);
		} else {
			setTitle(Messages.AAOWizardPage_EditAAO);
			setDescription(Messages.AAOWizardPage_EditAAODescription);
		}
		this.keyword = keyword;
	}

	/**
	 * Creates all elements of this Wizard Page
	 */
	@Override
	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		// Seven columns, so the seven day checkboxes share one row, and each label plus a field
		// spanning six columns also fills exactly one row.
		composite.setLayout(new GridLayout(7, false));

		// create AAO Keyword fields
		Label labelName = new Label(composite, SWT.NONE);
		labelName.setText(Messages.AAOWizardPage_AAOLabel);
		GridData gridData = new GridData();
		gridData.horizontalSpan = 7;
		labelName.setLayoutData(gridData);

		textKeywords = new Text(composite, SWT.BORDER | SWT.MULTI
				| SWT.V_SCROLL);
		textKeywords.setToolTipText(Messages.AAOWizardPage_AAOToolTipText);

		StringBuffer buf = new StringBuffer();
		// Each stored keyword is written on its own line, in the same form getKeywords later
		// splits on.
		if (keyword != null) {
			for (String key : keyword.getKeywords())
				buf.append(key + "\n");
			textKeywords.setText(buf.toString());
		}
		gridData = new GridData();
		gridData.horizontalAlignment = SWT.FILL;
		gridData.verticalAlignment = SWT.FILL;
		gridData.grabExcessVerticalSpace = true;
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalSpan = 7;
		gridData.heightHint = 200;
		textKeywords.setLayoutData(gridData);
		// Rechecks the whole page after each key release, so the error message follows the typing.
		textKeywords.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				super.keyReleased(e);
				checkFinish();

			}
		});

		// add ControlDecoration for mandatory field
		textDecoration = new ControlDecoration(textKeywords, SWT.RIGHT | SWT.TOP);
		setControl(composite);

		btnOrInsteadOfAnd = new Button(composite, SWT.CHECK);
		btnOrInsteadOfAnd.setText(Messages.AAOWizardPage_OnlyOneKeywordHasToExist);
		gridData = new GridData();
		gridData.horizontalAlignment = SWT.FILL;
		gridData.verticalAlignment = SWT.FILL;
		gridData.grabExcessVerticalSpace = true;
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalSpan = 7;
		btnOrInsteadOfAnd.setLayoutData(gridData);

		// hint on how the keywords are combined
		Label lblHint = new Label(composite, SWT.NONE);
		lblHint.setText(Messages.AAOWizardPage_Hint);
		lblHint.setBackground(composite.getBackground());
		lblHint.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_DARK_GRAY));
		gridData = new GridData();
		gridData.horizontalAlignment = SWT.FILL;
		gridData.verticalAlignment = SWT.FILL;
		gridData.grabExcessVerticalSpace = true;
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalSpan = 7;
		lblHint.setLayoutData(gridData);

		// Keeps the hint label in step with the checkbox: one text when a single keyword is
		// enough, another when all are combined.
		btnOrInsteadOfAnd.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				super.widgetSelected(e);
				if (btnOrInsteadOfAnd.getSelection()) {
					lblHint.setText(Messages.AAOWizardPage_HintOnlyOneKeyword);
				} else {
					lblHint.setText(Messages.AAOWizardPage_Hint);
				}
			}

		});
		// The hint is set again after loading the stored flag, because setSelection in code does
		// not fire the selection listener.
		if (this.keyword != null)
			btnOrInsteadOfAnd.setSelection(keyword.isORinsteadOfAND());
		if (btnOrInsteadOfAnd.getSelection()) {
			lblHint.setText(Messages.AAOWizardPage_HintOnlyOneKeyword);
		} else {
			lblHint.setText(Messages.AAOWizardPage_Hint);
		}

		Label valid = new Label(composite, SWT.NONE);
		valid.setText(Messages.AAOWizardPage_Valid);
		gridData = new GridData();
		gridData.horizontalSpan = 7;
		valid.setLayoutData(gridData);

		createValid(composite);
		// an existing keyword can be finished right away
		setPageComplete(keyword != null);
	}

	/**
	 * Create all elements for the validation of this AAO Keyword
	 * 
	 * @param composite
	 *            parent
	 */
	private void createValid(Composite composite) {
		GridData gridData;

		// every day is checked by default for creation of the keyword
		boolean[] validDays = new boolean[7];
		for (int i = 0; i < validDays.length; i++)
			validDays[i] = true;

		// The stored array is used as it is and must have at least seven entries, or the indexing
		// below throws.
		if (keyword != null)
			validDays = keyword.getValidDays();

		monday = new Button(composite, SWT.CHECK);
		monday.setText(Messages.AAOWizardPage_Monday);
		monday.setSelection(validDays[0]);
		gridData = new GridData();
		gridData.horizontalAlignment = SWT.RIGHT;
		monday.setLayoutData(gridData);

		tuesday = new Button(composite, SWT.CHECK);
		tuesday.setText(Messages.AAOWizardPage_Tuesday);
		tuesday.setSelection(validDays[1]);

		wednesday = new Button(composite, SWT.CHECK);
		wednesday.setText(Messages.AAOWizardPage_Wednesday);
		wednesday.setSelection(validDays[2]);

		thursday = new Button(composite, SWT.CHECK);
		thursday.setText(Messages.AAOWizardPage_Thursday);
		thursday.setSelection(validDays[3]);

		friday = new Button(composite, SWT.CHECK);
		friday.setText(Messages.AAOWizardPage_Friday);
		friday.setSelection(validDays[4]);

		saturday = new Button(composite, SWT.CHECK);
		saturday.setText(Messages.AAOWizardPage_Saturday);
		saturday.setSelection(validDays[5]);

		sunday = new Button(composite, SWT.CHECK);
		sunday.setText(Messages.AAOWizardPage_Sunday);
		sunday.setSelection(validDays[6]);

		Label validTimeStartLabel = new Label(composite, SWT.NONE);
		validTimeStartLabel.setText(Messages.AAOWizardPage_ValidTimeStart);
		// Spans six columns so that, together with its label, it fills one row of the seven-column
		// grid.
		validTimeStart = new Text(composite, SWT.BORDER);
		gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalAlignment = GridData.FILL;
		gridData.horizontalSpan = 6;
		validTimeStart.setLayoutData(gridData);
		validTimeStart.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				super.keyReleased(e);
				checkFinish();
			}
		});

		Label validTimeEndLabel = new Label(composite, SWT.NONE);
		validTimeEndLabel.setText(Messages.AAOWizardPage_ValidTimeEnd);
		validTimeEnd = new Text(composite, SWT.BORDER);
		gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalAlignment = GridData.FILL;
		gridData.horizontalSpan = 6;
		validTimeEnd.setLayoutData(gridData);
		validTimeEnd.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				super.keyReleased(e);
				checkFinish();

			}
		});

		Label lblCondition = new Label(composite, SWT.NONE);
		lblCondition.setText(Messages.AAOWizardPage_AdditionalCondition);
		condition = new Text(composite, SWT.BORDER);
		gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalAlignment = GridData.FILL;
		gridData.horizontalSpan = 6;
		condition.setLayoutData(gridData);

		// hint on the additional condition
		Label lblHint = new Label(composite, SWT.NONE);
		// The stored preference value is inserted into the hint message through NLS.bind as its
		// {0} placeholder.
		lblHint.setText(NLS.bind(
				Messages.AAOWizardPage_ConditionHint,
				Activator.getDefault().getPreferenceStore()
						.getString("de.jaldavo.monitor.view.status.condition")));
		lblHint.setBackground(composite.getBackground());
		lblHint.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_DARK_GRAY));
		gridData = new GridData();
		gridData.horizontalAlignment = SWT.FILL;
		gridData.verticalAlignment = SWT.FILL;
		gridData.grabExcessVerticalSpace = true;
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalSpan = 7;
		lblHint.setLayoutData(gridData);

		// The stored start time, end time and condition replace the defaults only when editing; a
		// new keyword gets the default time range instead.
		if (keyword != null) {
			validTimeStart.setText(keyword.getValidTimeStart());
			validTimeEnd.setText(keyword.getValidTimeEnd());
			condition.setText(keyword.getAdditionalCondition());
		} else {
			// new keyword: default start and end time
			validTimeStart.setText(Messages.AAOWizardPage_0Clock);
			validTimeEnd.setText(Messages.AAOWizardPage_24Clock);
		}
	}

	/**
	 * Check if the new AAO keyword has a valid configuration for all fields
	 */
	private void checkFinish() {
		// The checks run in a fixed order and only the first failure is reported: days, then start
		// time, then end time, then keywords.
		if (!monday.getSelection() && !tuesday.getSelection()
				&& !wednesday.getSelection() && !thursday.getSelection()
				&& !friday.getSelection() && !saturday.getSelection()
				&& !sunday.getSelection()) {
			setErrorMessage(Messages.AAOWizardPage_NoValidDay);
			setPageComplete(false);
		} else if (!validTimeStart.getText().matches(regex)) {
			setErrorMessage(Messages.AAOWizardPage_StartTimeInvalid);
			setPageComplete(false);
		} else if (!validTimeEnd.getText().matches(regex)) {
			setErrorMessage(Messages.AAOWizardPage_EndTimeInvalid);
			setPageComplete(false);
		} else if (textKeywords.getText().equals("")) {
			setErrorMessage(Messages.AAOWizardPage_ErrorNoKeyword);
			setPageComplete(false);
			// The decoration is set only in this branch and cleared only when every check passes.
			textDecoration.setImage(FieldDecorationRegistry.getDefault()
					.getFieldDecoration(FieldDecorationRegistry.DEC_ERROR)
					.getImage());
			textDecoration.setDescriptionText(Messages.AAOWizardPage_ErrorNoKeyword);

		} else {
			textDecoration.setImage(null);
			setErrorMessage(null);
			setPageComplete(true);
		}
	}

	public String[] getKeywords() {
		// Splits on Unix or Windows line endings; String.split drops trailing empty strings, so
		// "a\nb\n" gives ["a", "b"], while a blank middle line still yields an empty entry and
		// empty text yields one empty string.
		return textKeywords.getText().split("\\r?\\n");
	}

	public String getAdditionalCondition() {
		return condition.getText();
	}

	public boolean isORselected() {
		return btnOrInsteadOfAnd.getSelection();
	}

	public boolean[] getValidDays() {
		// A new array is built on each call from the current checkbox states, in the
		// Monday-to-Sunday order createValid reads them in.
		boolean[] tmp = new boolean[7];

		tmp[0] = monday.getSelection();
		tmp[1] = tuesday.getSelection();
		tmp[2] = wednesday.getSelection();
		tmp[3] = thursday.getSelection();
		tmp[4] = friday.getSelection();
		tmp[5] = saturday.getSelection();
		tmp[6] = sunday.getSelection();

		return tmp;
	}

	public String getValidStartTime() {
		// Returned as typed; the format is enforced only through checkFinish blocking page
		// completion.
		return validTimeStart.getText();
	}

	public String getValidEndTime() {
		return validTimeEnd.getText();
	}

}
