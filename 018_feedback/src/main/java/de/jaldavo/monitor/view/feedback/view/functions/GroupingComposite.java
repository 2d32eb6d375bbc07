/*
 * Stacks a function group's child widgets vertically in a themed composite, with the background
 * picked once from the global theme when the composite is built.
 */
package de.jaldavo.monitor.view.feedback.view.functions;

import de.jaldavo.monitor.view.utils.ETheme;
import de.jaldavo.monitor.view.utils.ResourceHelper;
import de.jaldavo.monitor.view.utils.ThemeManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

/**
 * Composite holding the entries of one function group as a single column.
 */
public class GroupingComposite extends Composite {

	public GroupingComposite(final Composite parent) {
		super(parent, SWT.NONE);
		// One column with unequal widths allowed, so each child lands on its own row.
		final GridLayout layout = new GridLayout(1, false);
		this.setLayout(layout);
		// The theme is read only here, so the background stays as it was when the composite was
		// constructed.
		if (ThemeManager.THEME == ETheme.DARK) {
			this.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
		} else {
			// Any theme other than dark uses the shared color registered under this key.
			this.setBackground(ResourceHelper.getInstance().getColor("COLOR_BACKGROUND"));
		}
	}

}
