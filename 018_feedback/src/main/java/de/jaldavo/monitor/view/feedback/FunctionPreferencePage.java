/*
 * Preference page that stores a summary flag and four pairs, each a letter from A to Z plus a free
 * text, in the plugin preference store. The summary flag is a standard field editor that the base
 * class saves. The four combo/text pairs are plain widgets: createFieldEditors builds them and
 * fills them from the store, and performOk writes them back under keys ending in .1 to .4 and
 * .1.text to .4.text.
 */
package de.jaldavo.monitor.view.feedback;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Preference page for feedback functions.
 *
 */
public class FunctionPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

	// List of the 26 values
	private final static String[] values = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$ //$NON-NLS-11$ //$NON-NLS-12$ //$NON-NLS-13$ //$NON-NLS-14$ //$NON-NLS-15$
			"Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$ //$NON-NLS-11$ //$NON-NLS-12$ //$NON-NLS-13$ //$NON-NLS-14$

	/**
	 * Letter selectors for the four functions; the combo text is stored as it is, and the selected
	 * index equals the letter minus 'A'.
	 */
	private Combo cmb1;
	private Combo cmb2;
	private Combo cmb3;
	private Combo cmb4;

	/**
	 * Free texts paired with the combo in the same position; they are created in
	 * createFieldEditors and read in performOk.
	 */
	private Text txt1;
	private Text txt2;
	private Text txt3;
	private Text txt4;

	/**
	 * Standard Constructor
	 */
	public FunctionPreferencePage() {
		// GRID makes the base page lay out field editors in a two-column grid, which the composite
		// below spans.
		super(GRID);
		setDescription(Messages.FunctionPreferencePage_Description);
	}

	@Override
	public void init(IWorkbench workbench) {
		// Binds the page to the plugin's store; both createFieldEditors and performOk read it
		// through getPreferenceStore.
		setPreferenceStore(Activator.getDefault().getPreferenceStore());
	}

	@Override
	protected void createFieldEditors() {

		addField(new BooleanFieldEditor("de.jaldavo.monitor.view.feedback.functions.summary", //$NON-NLS-1$
				Messages.FunctionPreferencePage_Summary, getFieldEditorParent()));

		// The custom widgets share the field editor parent, so this composite spans both grid
		// columns and uses its own two-column layout with a combo followed by a text in each row.
		Composite c = new Composite(getFieldEditorParent(), SWT.NONE);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		gridData.horizontalSpan = 2;
		c.setLayoutData(gridData);
		GridLayout layout = new GridLayout(2, false);
		c.setLayout(layout);
		IPreferenceStore store = getPreferenceStore();

		cmb1 = new Combo(c, SWT.READ_ONLY);
		gridData = new GridData(SWT.FILL, SWT.FILL, false, true);
		cmb1.setLayoutData(gridData);
		cmb1.setItems(values);
		// The stored letter is turned into a combo index by subtracting 65, the character code of
		// 'A': a stored "C" selects item 2.
		cmb1.select(store.getString("de.jaldavo.monitor.view.feedback.function.1").charAt(0) - 65); //$NON-NLS-1$

		txt1 = new Text(c, SWT.BORDER);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		txt1.setLayoutData(gridData);
		txt1.setText(store.getString("de.jaldavo.monitor.view.feedback.function.1.text")); //$NON-NLS-1$

		cmb2 = new Combo(c, SWT.READ_ONLY);
		gridData = new GridData(SWT.FILL, SWT.FILL, false, true);
		cmb2.setLayoutData(gridData);
		cmb2.setItems(values);
		cmb2.select(store.getString("de.jaldavo.monitor.view.feedback.function.2").charAt(0) - 65); //$NON-NLS-1$

		txt2 = new Text(c, SWT.BORDER);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		txt2.setLayoutData(gridData);
		txt2.setText(store.getString("de.jaldavo.monitor.view.feedback.function.2.text")); //$NON-NLS-1$

		cmb3 = new Combo(c, SWT.READ_ONLY);
		gridData = new GridData(SWT.FILL, SWT.FILL, false, true);
		cmb3.setLayoutData(gridData);
		cmb3.setItems(values);
		cmb3.select(store.getString("de.jaldavo.monitor.view.feedback.function.3").charAt(0) - 65); //$NON-NLS-1$

		txt3 = new Text(c, SWT.BORDER);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		txt3.setLayoutData(gridData);
		txt3.setText(store.getString("de.jaldavo.monitor.view.feedback.function.3.text")); //$NON-NLS-1$

		cmb4 = new Combo(c, SWT.READ_ONLY);
		gridData = new GridData(SWT.FILL, SWT.FILL, false, true);
		cmb4.setLayoutData(gridData);
		cmb4.setItems(values);
		cmb4.select(store.getString("de.jaldavo.monitor.view.feedback.function.4").charAt(0) - 65); //$NON-NLS-1$

		txt4 = new Text(c, SWT.BORDER);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		txt4.setLayoutData(gridData);
		txt4.setText(store.getString("de.jaldavo.monitor.view.feedback.function.4.text")); //$NON-NLS-1$

		// The hint spans both columns below the four rows and is drawn in dark gray.
		Label hint = new Label(c, SWT.NONE);
		hint.setText(Messages.FunctionPreferencePage_Hint);
		hint.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_DARK_GRAY));
		gridData = new GridData();
		gridData.horizontalSpan = 2;
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		hint.setLayoutData(gridData);

	}

	@Override
	public void dispose() {
		super.dispose();
	}

	@Override
	public boolean performOk() {
		// The base call stores the boolean field editor. The combos and texts are not field
		// editors, so their values are written here by hand, and the base result is returned
		// unchanged.
		boolean result = super.performOk();

		// Handle the 4 functions
		IPreferenceStore store = getPreferenceStore();
		// The stored combo text is the letter itself, the same string the page reads back with
		// charAt(0) the next time it opens.
		store.setValue("de.jaldavo.monitor.view.feedback.function.1", cmb1.getText());
		store.setValue("de.jaldavo.monitor.view.feedback.function.1.text", txt1.getText());
		store.setValue("de.jaldavo.monitor.view.feedback.function.2", cmb2.getText());
		store.setValue("de.jaldavo.monitor.view.feedback.function.2.text", txt2.getText());
		store.setValue("de.jaldavo.monitor.view.feedback.function.3", cmb3.getText());
		store.setValue("de.jaldavo.monitor.view.feedback.function.3.text", txt3.getText());
		store.setValue("de.jaldavo.monitor.view.feedback.function.4", cmb4.getText());
		store.setValue("de.jaldavo.monitor.view.feedback.function.4.text", txt4.getText());

		return result;
	}
}
