/*
 * Timer task that, on each run, flips its own flag on the UI thread, copies the flag to every
 * person in the list it was given, and asks the controller for a free-text update.
 */
package de.jaldavo.monitor.view.feedback.view.persons;

import de.jaldavo.monitor.view.feedback.FeedbackController;
import de.jaldavo.monitor.view.feedback.data.FeedbackPerson;

import java.util.List;
import java.util.TimerTask;

import org.eclipse.swt.widgets.Display;

/**
 * Task which toggles the free-text display of all entries and triggers a view update
 */
public class FreeTextTimerTask extends TimerTask{

	private final List<FeedbackPerson> entries;
	private boolean showFreeText = false;
	
	public FreeTextTimerTask(List<FeedbackPerson> entries) {
		this.entries = entries;
	}
	
	@Override
	public void run() {
		// The toggle and the view update run on the UI thread, and syncExec makes the timer thread
		// wait until they finish.
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				showFreeText = !showFreeText;
				for(FeedbackPerson entry : entries) {
					entry.setShowFreeText(showFreeText);
				}
				FeedbackController.getInstance().update(true);
			}
		});
	}

}
