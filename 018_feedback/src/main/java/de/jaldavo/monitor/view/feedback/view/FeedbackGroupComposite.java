/*
 * Builds an SWT panel for one group: a bold header label above a single-column stack of person
 * rows and thin separator rows, laid out in the order they are added. addPerson increments a count
 * and rewrites the header from the name stored by setGroupName, so the header reads the name plus
 * the running count.
 */
package de.jaldavo.monitor.view.feedback.view;

import de.jaldavo.monitor.view.feedback.FeedbackController;
import de.jaldavo.monitor.view.feedback.data.FeedbackPerson;
import de.jaldavo.monitor.view.feedback.data.enums.EFeedback;
import de.jaldavo.monitor.view.utils.ETheme;
import de.jaldavo.monitor.view.utils.ResourceHelper;
import de.jaldavo.monitor.view.utils.ThemeManager;

import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

public class FeedbackGroupComposite extends Composite {
	private final Label groupLabel;
	private int count = 0;
	private String group;
	
	public FeedbackGroupComposite(Composite parent, int style) {
		super(parent, style);
		
		setBackground(ResourceHelper.getInstance().getColor("COLOR_BACKGROUND")); //$NON-NLS-1$
		
		GridLayout layout = new GridLayout();
		setLayout(layout);
		
		groupLabel = new Label(this,SWT.NONE);
		groupLabel.setFont(ResourceHelper.getInstance().getFont("FONT_12_BOLD")); //$NON-NLS-1$
		// The header takes the parent's background, not this composite's resource color.
		groupLabel.setBackground(parent.getBackground());
		// Text is forced white only in the dark theme; otherwise the default foreground stays.
		if(ThemeManager.THEME == ETheme.DARK)
			groupLabel.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
		GridData data = new GridData();
		data.grabExcessHorizontalSpace = true;
		groupLabel.setLayoutData(data);
	}
	
	public void setGroupName(String group) {
		this.group = group;
		// Shows the bare name; the count reappears only on the next addPerson.
		groupLabel.setText(group);
	}
	
	public void addPerson(FeedbackPerson person) {
		count++;
		FeedbackPainter entry = new FeedbackPainter(this, SWT.NONE);
		entry.setName(person.getName());
		entry.setSource(person.getSource());
		entry.setStatus(person.getFeedback());
		// Only FREE and TIME carry extra detail; other feedback values set just the status.
		if(person.getFeedback() == EFeedback.FREE) entry.setFree(person.getFree());
		else	if(person.getFeedback() == EFeedback.TIME) entry.setTime(person.getIncomingMinutes());
		
		//set Layout 
		GridData data = new GridData();
		data.grabExcessHorizontalSpace = true;
		data.horizontalAlignment = GridData.FILL;
		data.horizontalIndent = 15;
		// Row height is the configured feedback size times 1.5, rounded: 20 px gives 30.
		data.heightHint = (int) Math.round(FeedbackController.getInstance().getFeedbackSize().getPixel()*1.5);
		entry.setLayoutData(data);
		
		// For example, group "Team" after three adds reads "Team (3)".
		groupLabel.setText(NLS.bind("{0} ({1})", group,count)); //$NON-NLS-1$
	}
	
	public void addSeperator() {
		SeperatorPainter entry = new SeperatorPainter(this, SWT.NONE);
		//set Layout 
		GridData data = new GridData();
		data.grabExcessHorizontalSpace = true;
		data.horizontalAlignment = GridData.FILL;
		// Unlike person rows (indent 15), separators span the full width at a fixed 3 px height.
		data.horizontalIndent = 0;
		data.heightHint = 3;
		entry.setLayoutData(data);
	}

}
