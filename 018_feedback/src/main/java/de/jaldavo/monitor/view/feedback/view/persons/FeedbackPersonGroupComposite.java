/*
 * Single-column container whose background is black in the dark theme and the parent's otherwise.
 * When disposed, it frees the color it created itself, then its children, then itself.
 */
package de.jaldavo.monitor.view.feedback.view.persons;

import de.jaldavo.monitor.view.utils.ETheme;
import de.jaldavo.monitor.view.utils.ThemeManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class FeedbackPersonGroupComposite extends Composite {

	private Color black;
	
	public FeedbackPersonGroupComposite(Composite parent) {
		super(parent, SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		setLayout(layout);
		if(ThemeManager.THEME == ETheme.DARK) {
			black = new Color(this.getDisplay(), 0, 0, 0);
			setBackground(black);
		} else {
			setBackground(parent.getBackground());
		}
	}

	@Override
	public void dispose() {
		// Only the dark theme creates this color, so in other themes it is null.
		if(black != null && !black.isDisposed()) {
			black.dispose();
		}
		for(Control control : getChildren()) {
			if(!control.isDisposed()) {
				control.dispose();
			}
		}
		super.dispose();
	}
	
	
	
}
