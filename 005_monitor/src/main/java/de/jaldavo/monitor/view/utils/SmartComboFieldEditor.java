package de.jaldavo.monitor.view.utils;

import org.eclipse.jface.preference.ComboFieldEditor;
import org.eclipse.swt.widgets.Composite;

/**
 * A combo field editor whose entries are given as {label, value} pairs.
 */
public class SmartComboFieldEditor extends ComboFieldEditor {

	public SmartComboFieldEditor(String name, String labelText, String[][] entryNamesAndValues, Composite parent) {
		super(name, labelText, entryNamesAndValues, parent);
	}
}
